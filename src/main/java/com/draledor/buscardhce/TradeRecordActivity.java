/*
 * Fetches the user's recent trade records and lists them. getRecode signs the user id and posts it
 * to Config.baseUrl plus "/app/recent", with handler as the receiver. handler parses a 1024 reply
 * into a list of TradeRecode objects and refreshes the adapter, and shows an error toast for 1025.
 * Tapping a record opens TranstionDetailsActivity with that record's money and time, plus the
 * device IMEI.
 */
package com.draledor.buscardhce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.adapter.TradeRecodeAdapter;
import com.draledor.config.Config;
import com.draledor.entity.TradeRecode;
import com.draledor.util.AlertWait;
import com.draledor.util.DataUtil;
import com.draledor.util.IteamBean;
import com.draledor.util.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.LogUtils;
import com.dalsanex.tsm.util.NetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TradeRecordActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView tv_cardName;
    private TextView tv_date;
    private TextView tv_times;
    private TextView tv_amount;
    private TextView tv_success;
    // 默认数据
    private String cardName = "贵阳公交卡";
    private String data = "2016-11-17";
    private String times = "15:45";
    private String amount = "50.00元";
    private static String fileName;
    private Adapter adapter;
    // 返回
    private TextView iv_Tradeback;
    private ListView list_view;

    TradeRecodeAdapter tradeAdapter;
    /**
     * This field is replaced by the parsed list in handler, and onItemClick reads from it, so list
     * positions index the latest parsed records.
     */
    LinkedList<TradeRecode> tradeRecodeLists;
    private TextView noTrade;
    AlertWait alertWait = new AlertWait();
    public List<IteamBean> ibList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trade_record);
        iv_Tradeback = (TextView) findViewById(R.id.iv_Tradeback);
        iv_Tradeback.setOnClickListener(this);
        // 交易列表
        initView();
        getRecode();
    }



    private void initView() {
        list_view = (ListView) findViewById(R.id.list_view);

        tradeRecodeLists = new LinkedList<>();
        tradeAdapter = new TradeRecodeAdapter(tradeRecodeLists);
        list_view.setAdapter(tradeAdapter);
        list_view.setOnItemClickListener(this);

        noTrade = (TextView) findViewById(R.id.noTrade);
        // noTrade shows while the adapter has no rows, including before the reply arrives.
        list_view.setEmptyView(noTrade);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_Tradeback) {
            finish();
        }
    }
    private void getRecode(){
        // The signature is computed from ContextUtil.userId and the fixed hex string. It is sent
        // together with getUserId_2.
        String sign = DataUtil.enHceCardData(ContextUtil.userId, "00112233445566778899AABBCCDDEEFF");
        // The request needs Config.baseUrl to already hold the server address; handler expects
        // what 1024 with the response string or 1025 on failure.
        NetUtils.postStr(Config.baseUrl + "/app/recent",ContextUtil.getUserId_2(), sign, handler);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1024:
                    String result = (String) msg.obj;
                    LogUtils.logi("TradeRecordActivity：：handler", "result: " + result);
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // LinkedList of TradeRecode objects instead of untyped maps.
                    Type listType = new TypeToken<LinkedList<TradeRecode>>(){}.getType();
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which is why the result is null-checked
                    // below.
                    tradeRecodeLists = gson.fromJson(result, listType);
                    // When the result is null or empty, only a toast is shown and the adapter
                    // keeps its earlier rows.
                    if (tradeRecodeLists != null && tradeRecodeLists.size() > 0){
                        tradeAdapter.notifyDate(tradeRecodeLists);
                    } else {
                        Toast.makeText(getApplication(), "您还没有交易记录哦！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1025:
                    Toast.makeText(getApplication(), "获取数据失败,请检查您的网络设置！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 交易列表的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(TradeRecordActivity.this, TranstionDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The list has no header, so position indexes tradeRecodeLists directly.
        bundle.putString("amount", tradeRecodeLists.get(position).getMoney());
        bundle.putString("date", tradeRecodeLists.get(position).getTime());
        // termno is the device IMEI from PhoneUtil, not a field of the record.
        bundle.putString("termno", PhoneUtil.getImei());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
