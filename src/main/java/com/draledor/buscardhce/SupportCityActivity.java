/*
 * Shows the cities supported by the online service. onCreate sets up the list, the empty view and
 * the close button, then initData sends a request built from the user id with code "00030021". The
 * request callback passes the outcome to handler as message 2013 or 2014. handler then refreshes
 * the adapter or shows a network toast.
 */
package com.draledor.buscardhce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.adapter.SupportCityAdapter;
import com.draledor.entity.City;
import com.draledor.hce.OnLineService;
import com.draledor.proto.Content;
import com.draledor.util.TransUtil;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SupportCityActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The list starts empty and is given to the adapter, so the empty view shows until a response
     * arrives.
     */
    private List<City> citys = new ArrayList<>();
    private ListView support_city_list;
    private SupportCityAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_city);
        init();
        initData();
    }

    private void init() {
        support_city_list = (ListView) findViewById(R.id.support_city_list);
        adapter = new SupportCityAdapter(citys);
        support_city_list.setAdapter(adapter);
        View emptyView = findViewById(R.id.layout_empty);
        // The empty view also stays visible when the request fails, because the list is never
        // filled.
        support_city_list.setEmptyView(emptyView);
        findViewById(R.id.close).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText("支持城市列表");
    }

    private void initData() {
        Content content = new Content();
        content.setUserid(ContextUtil.getUserId_2());
        String requestStr = TransUtil.transToJsonStr(content);
        LogUtils.logi("SupportCityActivity::initData", "requestStr: " + requestStr);
        // Neither callback touches views; both forward their result through handler, so the UI
        // work runs on the main thread.
        OnLineService.doHceRequest(requestStr, "00030021", new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {
                LogUtils.logi("SupportCityActivity::initData", "requestResult: " + object.toString());
                // Message 2013 carries the raw response object, which handleMessage casts to
                // Content.
                handler.obtainMessage(2013,object).sendToTarget();
            }

            @Override
            public void fail(String msg) {
                LogUtils.loge("SupportCityActivity::initData", "fail msg: " + msg);
                handler.obtainMessage(2014,msg).sendToTarget();
            }
        });
    }
    /**
     * Created without a Looper argument, this Handler is bound to the thread that builds the
     * activity, which is the main thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2013:
                    // The success object must be a Content, or this cast throws
                    // ClassCastException.
                    Content content = (Content) msg.obj;
                    List<City> city_list = content.getCity_list();
                    LogUtils.loge("SupportCityActivity::initData", "city_list: " + city_list);
                    adapter.notifyDate(city_list);
                    break;
                // 2014 is the last case, so it needs no break.
                case 2014:
                    Toast.makeText(getApplicationContext(),"没有获取到数据哎，请检查您的网络！",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        }
    }
}
