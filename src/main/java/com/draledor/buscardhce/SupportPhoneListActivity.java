/*
 * Shows the phone models the service supports. initView adds a header and binds the adapter to
 * devices. initData posts to the device-info URL on a background thread, parses the JSON reply
 * into CloudDeviceInfo objects, replaces the contents of devices, and then refreshes the adapter
 * on the UI thread.
 */
package com.draledor.buscardhce;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.adapter.SupportPhoneAdapter;
import com.draledor.entity.CloudDeviceInfo;
import com.draledor.util.HttpUtil;
import com.draledor.util.JsonUtil;
import com.draledor.util.UrlUtil;
import com.dalsanex.buscard.R;
import com.dalsanex.tsm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 支持型号的列表
 */
public class SupportPhoneListActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView title;
    private ListView support_phone_list;
    private List<CloudDeviceInfo> devices = new ArrayList<>();
    /**
     * Holds the raw response body and is written by the background thread.
     */
    private String response = "";
    private SupportPhoneAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_phone_list);
        initView();
        initData();
    }

    private void initView() {

        findViewById(R.id.close).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_text);
        title.setText("支持型号");

        // The header is inflated with no root and without attaching, so that addHeaderView can
        // take ownership of it.
        View head = LayoutInflater.from(this).inflate(R.layout.support_phone_list_head,null,false);
        support_phone_list = (ListView) findViewById(R.id.support_phone_list);
        support_phone_list.addHeaderView(head);
        adapter = new SupportPhoneAdapter(devices);
        support_phone_list.setAdapter(adapter);
    }

    private void initData() {
        // The HTTP call runs on its own thread because Android throws NetworkOnMainThreadException
        // for network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The POST is sent with an empty body.
                response = HttpUtil.doPost1(UrlUtil.GET_SUPPORT_DEVICE_INFO,"");
                LogUtils.logi("SupportPhoneListActivity::initData","str: " + response);
                JsonUtil<CloudDeviceInfo> util = new JsonUtil<CloudDeviceInfo>();
                ArrayList<CloudDeviceInfo> deviceInfos = util.fromJsonToList(response, CloudDeviceInfo.class);
                // The list is cleared and refilled in place, so the adapter's reference to devices
                // sees the new items.
                devices.clear();
                devices.addAll(deviceInfos);
                LogUtils.logi("SupportPhoneListActivity::initData","devices: " + deviceInfos);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDate(devices);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so any click ends the screen.
        finish();
    }
}
