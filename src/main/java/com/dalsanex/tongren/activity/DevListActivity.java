/*
 * Lists nearby Bluetooth LE devices as they are found and hands the tapped one back to the caller.
 * Scan results arrive through scanCallback into addDevice, which keeps devices and labels
 * index-aligned so a list position maps straight to a ScanResult. onItemClick builds the JSON
 * result from that entry plus the comId and a extras. Scanning starts in onCreate only when a
 * Bluetooth adapter exists and is enabled, and stops in onDestroy.
 */
package com.dalsanex.tongren.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.tongren.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到设备列表：扫描附近的蓝牙签到设备（信标），选中的设备以 resultCode 10、Bundle "result"
 * （JSON：comId、a、name、address、rssi）交回 CloudSignActivity（isInDistance）。
 * Extras: comId（单位编号），a（签到类型）。
 */
public class DevListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Parallel to labels: entry i of both lists is the same device, and each address appears once.
     */
    private final List<ScanResult> devices = new ArrayList<ScanResult>();
    private final List<String> labels = new ArrayList<String>();
    /**
     * Wraps labels itself, so changes to that list show once notifyDataSetChanged is called.
     */
    private ArrayAdapter<String> adapter;
    private TextView empty;
    /**
     * Stays null when the device has no Bluetooth or it is off; then no scan is started and no
     * device is ever listed.
     */
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            addDevice(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.h5_dev_list_title);
        findViewById(R.id.close).setOnClickListener(this);
        empty = (TextView) findViewById(R.id.dev_empty);
        ListView list = (ListView) findViewById(R.id.dev_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    /**
     * Repeat advertisements from a listed address replace that entry in place, refreshing its RSSI
     * instead of adding a row; only a new address is appended and hides the empty text. The search
     * is linear over the list.
     */
    void addDevice(ScanResult result) {
        String address = result.getDevice().getAddress();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevice().getAddress().equals(address)) {
                devices.set(i, result);
                labels.set(i, label(result));
                adapter.notifyDataSetChanged();
                return;
            }
        }
        devices.add(result);
        labels.add(label(result));
        adapter.notifyDataSetChanged();
        empty.setVisibility(View.GONE);
    }

    private String label(ScanResult result) {
        String name = result.getDevice().getName();
        // Example: an unnamed device heard at -70 dBm is labelled with its address, two spaces and
        // "-70dBm".
        return (name == null ? result.getDevice().getAddress() : name) + "  " + result.getRssi() + "dBm";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScanResult device = devices.get(position);
        JSONObject result = new JSONObject();
        try {
            result.put("comId", getIntent().getStringExtra("comId"));
            result.put("a", getIntent().getStringExtra("a"));
            // An unnamed device gives a null name, and org.json's put with a null value removes
            // the key, so such a result has no name field.
            result.put("name", device.getDevice().getName());
            result.put("address", device.getDevice().getAddress());
            result.put("rssi", device.getRssi());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("result", result.toString());
        setResult(10, new Intent().putExtras(bundle));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping needs the same callback instance that started the scan; without it results
        // would keep arriving for a destroyed activity.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        super.onDestroy();
    }
}
