/*
 * Each request a page makes through requestList is tagged with the activity and cancelled in
 * onDestroy, so its callbacks never reach a destroyed page. A row picked from a list goes through
 * open: a line goes to BusLineActivity, and a station, converted to a StationBean, goes to
 * StationActivity. Both go through startActivity, which re-adds the current city. requestList
 * turns the server's JSON into a CommonlyBean list or shows a toast.
 */
package com.lanbetia.realtimebs.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbetia.realtimebs.bean.CommonlyBean;
import com.lanbetia.realtimebs.bean.StationBean;
import com.lanbetia.realtimebs.ui.BusLineActivity;
import com.lanbetia.realtimebs.ui.StationActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 实时公交各页的基类：setContentView(getLayoutId())，ButterKnife 绑定后 initView()
 * 首页从 Intent 收到的城市（extra "city"）随 startActivity 带给后面的页面，请求服务器时带上
 */
public abstract class BaseActivity extends Activity {

    public static final String EXTRA_CITY = "city";

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind looks up views, and initView runs last so
        // the bound fields are ready.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops every request that requestList tagged with this activity, so their callbacks do
        // not run after the page is gone.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 本页的城市（extra "city"），可能为 null
     */
    protected String getCity() {
        return getIntent().getStringExtra(EXTRA_CITY);
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Added after the bundle, so it overrides any "city" the bundle held; a null city is still
        // put.
        intent.putExtra(EXTRA_CITY, getCity());
        startActivity(intent);
    }

    /**
     * 打开一条线路（stationid 为空，extra "bus"）或一个站点（extra "station"）
     */
    protected void open(CommonlyBean bean) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(bean.getStationid())) {
            bundle.putSerializable("bus", bean);
            startActivity(BusLineActivity.class, bundle);
        } else {
            // Stations are sent as a StationBean copy, while lines travel as the CommonlyBean
            // itself.
            bundle.putSerializable("station", toStation(bean));
            startActivity(StationActivity.class, bundle);
        }
    }

    /**
     * 站点行的站点字段
     */
    protected static StationBean toStation(CommonlyBean bean) {
        // Only these eight fields carry over; line fields such as linename are not copied.
        StationBean station = new StationBean();
        station.setLatitude(bean.getLatitude());
        station.setStationname(bean.getStationname());
        station.setStationid(bean.getStationid());
        station.setRadius(bean.getRadius());
        station.setDirection(bean.getDirection());
        station.setId(bean.getId());
        station.setOrder(bean.getOrder());
        station.setLongitude(bean.getLongitude());
        return station;
    }

    public interface OnListListener {
        void onList(List<CommonlyBean> list);
    }

    /**
     * POST 表单（city 与 params，值为 null 的不发）到公交服务器；
     * 回答 {code, msg, data:[线路或站点]}，code 为 "0" 时把 data 交给 listener，否则提示 msg
     */
    protected void requestList(String url, Map<String, String> params, final OnListListener listener) {
        PostRequest<String> request = OkGo.<String>post(url).tag(this);
        // The city is added only when present.
        if (getCity() != null) {
            request.params(EXTRA_CITY, getCity());
        }
        // Params with null values are skipped the same way; params itself must not be null,
        // because its entries are iterated.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                request.params(e.getKey(), e.getValue());
            }
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    // optString turns a numeric 0 into "0" as well, and turns a missing code into
                    // "", which counts as failure and shows msg, possibly an empty one.
                    if (!"0".equals(json.optString("code"))) {
                        Toast.makeText(BaseActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // getJSONArray throws when data is missing or is not an array; that, and any
                    // exception from listener.onList, lands in the catch and shows the data-error
                    // toast.
                    List<CommonlyBean> list = new Gson().fromJson(json.getJSONArray("data").toString(),
                            new TypeToken<List<CommonlyBean>>() {
                            }.getType());
                    listener.onList(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BaseActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The listener is not invoked on this path, so the page gets no list at all.
                Toast.makeText(BaseActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
