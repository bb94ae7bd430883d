/*
 * Home screen of the real-time bus feature, showing saved lines and stations plus a header card
 * for one line and one station. initView binds the views, wires the click handlers and starts a
 * one-shot location request with this activity as the callback. Both the success and the failure
 * callback set flagLoacl, may update the shared Apis coordinates, and then call initData. initData
 * re-reads the local database into the adapter's list, picks the cards' entries and computes the
 * station distance from the Apis position. Once flagLoacl is set, onResume repeats that reload.
 */
package com.lanbetia.realtimebs.ui;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.location.BDLocation;
import com.lanbetia.realtimebs.R;
import com.lanbetia.realtimebs.adapter.CommonlyAdapter;
import com.lanbetia.realtimebs.api.Apis;
import com.lanbetia.realtimebs.base.BaseActivity;
import com.lanbetia.realtimebs.bean.CommonlyBean;
import com.lanbetia.realtimebs.bean.SearchBean;
import com.lanbetia.realtimebs.bean.StationBean;
import com.lanbetia.realtimebs.db.XutilsDataDao;
import com.lanbetia.realtimebs.recycleview.BaseViewHolder;
import com.lanbetia.realtimebs.recycleview.DefaultItemDecoration;
import com.lanbetia.realtimebs.utils.HomeBussComparatorDate;
import com.lanbetia.realtimebs.utils.LocationClientUtils;
import com.lanbetia.realtimebs.utils.LogUtil;
import com.lanbetia.realtimebs.utils.SettingUtil;
import com.lanbetia.realtimebs.utils.SpUtils;
import com.lanbetia.realtimebs.utils.TmsUtil;
import com.lanbetia.realtimebs.widget.BaseDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class RealTimeHomeActivity extends BaseActivity implements View.OnClickListener, LocationClientUtils.LocationOcalback {
    private View layout1;
    private View cyLayout;
    private String TAG = RealTimeHomeActivity.class.getName();
    @BindView(R.id.bussName)
    TextView bussName;
    @BindView(R.id.jlText)
    TextView jlText;
    @BindView(R.id.searchLayout)
    LinearLayout searchLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private CommonlyAdapter adapter;
    /**
     * Backs the adapter by reference. initData clears and refills it in place rather than
     * replacing it, so the adapter keeps seeing the same list.
     */
    private List<CommonlyBean> commonlyBeen;
    private List<SearchBean> list;
    BaseDialog dialog;

    private XutilsDataDao dataDao;


    /**
     * First saved entry whose stationid is empty, which the code treats as a line. When null,
     * cyLayout is hidden and its click does nothing.
     */
    CommonlyBean bes = null;

    TextView realClose;
    ImageView realCollection;
    ImageView realMap;
    @BindView(R.id.jl_text1)
    TextView jlText1;
    @BindView(R.id.bussnum)
    TextView bussnum;
    @BindView(R.id.stationname)
    TextView stationname;
    @BindView(R.id.lux_all)
    TextView luxAll;
    private List<StationBean> stationBeanList;

    /**
     * Stays false until a location success or failure callback arrives, so onResume reloads only
     * after a position has been settled.
     */
    private boolean flagLoacl;

    @Override
    protected int getLayoutId() {
        return R.layout.realtimebus_activity_ssgj_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.printLogi(TAG, "------------onResume");
        // After the first location result, every return to this screen re-reads the database, so
        // entries changed while it was hidden show up.
        if (flagLoacl)
            initData();
    }

    private void initData() {
        // Reset both before querying, so stale entries or a stale header line never survive a
        // reload that finds fewer rows.
        commonlyBeen.clear();
        bes = null;
        List<CommonlyBean> type = dataDao.queryAll(CommonlyBean.class, "number");
        if (type != null && type.size() > 0) {
            commonlyBeen.addAll(type);
            //线有了
            adapter.notifyDataSetChanged();
            //判断是否有公交车
            for (int j = 0; j < type.size(); j++) {
                // An empty stationid marks a line rather than a station. The break keeps the first
                // such entry in query order.
                if (TextUtils.isEmpty(type.get(j).getStationid())) {
                    //有车
                    bes = type.get(j);
                    break;
                }
            }
            //判断有没有线路
            if (bes == null) {
                cyLayout.setVisibility(View.GONE);
            } else {
                cyLayout.setVisibility(View.VISIBLE);
                //设置线路名
                bussName.setText(bes.getLinename());
                jlText.setText(bes.getStart() + "-" + bes.getEnd());
            }
        } else {
            cyLayout.setVisibility(View.GONE);
        }

        ///站点数据
        stationBeanList = dataDao.queryAll(StationBean.class, "number");
        if (stationBeanList != null && stationBeanList.size() > 0) {
            System.out.println(stationBeanList);
            layout1.setVisibility(View.VISIBLE);
            // Distance from the current Apis position to the first saved station, passed longitude
            // before latitude. It is rounded half-up to two places, e.g. 1.2367 becomes 1.24 and
            // 3.141 becomes 3.14, and the text labels it km.
            double distatce = SettingUtil.getDistatce(Apis.longitude, Apis.latitude, stationBeanList.get(0).getLongitude(), stationBeanList.get(0).getLatitude());
            BigDecimal decimal = new BigDecimal(distatce);
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            distatce = decimal.doubleValue();
            jlText1.setText("" + distatce + "km");
            bussnum.setText(stationBeanList.get(0).getStationnum() + "路");
            luxAll.setText(stationBeanList.get(0).getLinestr());
            stationname.setText(stationBeanList.get(0).getStationname());

            // Set again on each reload, replacing the old listener. It reads
            // stationBeanList.get(0) at click time, so it opens the latest first station.
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("station", stationBeanList.get(0));
                    startActivity(StationActivity.class, bundle);
                }
            });

        } else {
            layout1.setVisibility(View.GONE);
        }
        /**排序规则*/
        HomeBussComparatorDate comparator = new HomeBussComparatorDate();

        // Sorted after the first notify, so the second notify is what shows the final order.
        Collections.sort(commonlyBeen, comparator);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void initView() {
        TmsUtil.baiduMd(this,"RealTimeHomeActivity");

        cyLayout = findViewById(R.id.cyLayout);
        layout1 = findViewById(R.id.layout1);
        realClose = (TextView) findViewById(R.id.realClose);
        realCollection = (ImageView) findViewById(R.id.realCollection);
        realMap = (ImageView) findViewById(R.id.realMap);

        realClose.setOnClickListener(this);
        realCollection.setOnClickListener(this);
        realMap.setOnClickListener(this);


        // Must be set before any initData call, since every reload queries through it.
        dataDao = XutilsDataDao.getInstance(this);

        // Used only to fill the header once at start-up; initData later overwrites the header from
        // the CommonlyBean rows.
        list = dataDao.queryAll(SearchBean.class, "number");

        commonlyBeen = new ArrayList<>();

        // The RecyclerView itself never scrolls vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            //禁止滑动
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.addItemDecoration(new DefaultItemDecoration(this, 0.8f, Apis.lineItem));
        adapter = new CommonlyAdapter(commonlyBeen, this, 1);
        recyclerView.setAdapter(adapter);


        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchAcitity.class);
            }
        });

        // If nothing has been searched, the line card is hidden until initData finds a line.
        if (list != null && list.size() > 0) {//if has data,now set datas
            bussName.setText(list.get(0).getLinename());
            jlText.setText(list.get(0).getStart() + "-" + list.get(0).getEnd());
        } else {//if hasnot data
            cyLayout.setVisibility(View.GONE);
        }
        // Reads bes when clicked, so it follows the most recent reload.
        cyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后
                if (bes != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bus", bes);
                    startActivity(BusLineActivity.class, bundle);
                }
            }
        });
        adapter.setOnItemClickLitener(new CommonlyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, BaseViewHolder holder) {
                CommonlyBean bean = commonlyBeen.get(pos);
                Bundle bundle = new Bundle();
                // Lines go to BusLineActivity as the whole bean. Stations are copied field by
                // field into a new StationBean, so StationActivity gets the same "station" key and
                // type as the station card sends.
                if (TextUtils.isEmpty(bean.getStationid())) {
                    ///是线
                    bundle.putSerializable("bus", bean);
                    startActivity(BusLineActivity.class, bundle);
                } else {
                    StationBean station = new StationBean();
                    station.setLatitude(bean.getLatitude());
                    station.setStationname(bean.getStationname());
                    station.setStationid(bean.getStationid());
                    station.setRadius(bean.getRadius());
                    station.setDirection(bean.getDirection());
                    station.setId(bean.getId());
                    station.setOrder(bean.getOrder());
                    station.setLongitude(bean.getLongitude());
                    bundle.putSerializable("station", station);
                    startActivity(StationActivity.class, bundle);
                }
            }
        });

        // The tips dialog only informs: location is started below either way, and this dialog
        // occupies the shared dialog field.
        if (SettingUtil.lacksPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})) {
            loactionTips();
        }
        getLoacation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.realClose) {
            finish();
        } else if (id == R.id.realCollection) {
            startActivity(CollectionActivity.class);
        } else if (id == R.id.realMap) {
            startActivity(StationMapActivity.class);
        }
    }

    @Override
    public void getLoactionInfo(String loactionInfo, BDLocation bdLocation) {
        // The raw location string is saved under "realLogin". loactionFail later parses it as JSON
        // with string latitude and longitude fields.
        SpUtils.getInstance().save(this, "realLogin", loactionInfo);
        // One-shot: updates stop after the first fix.
        LocationClientUtils.getLocationIns().stopLocation();
        flagLoacl = true;
        try {
            // Only a fix in the named city replaces the shared coordinates. Otherwise the previous
            // values stay, and the out-of-area dialog appears only if no dialog was created yet,
            // including the permission tips. A null city makes contains throw, and the catch then
            // skips initData for this callback.
            if (bdLocation.getCity().contains("铜仁")) {
                Apis.latitude = bdLocation.getLatitude();
                Apis.longitude = bdLocation.getLongitude();
            } else {
                if (dialog == null)
                    loactionView();
            }
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loactionFail() {
        // Set on failure too, so onResume still reloads later.
        flagLoacl = true;
        String info = SpUtils.getInstance().getString(this, "realLogin", "");

        // Falls back to the last saved fix. A missing key or bad number is caught and leaves the
        // current coordinates, but initData still runs.
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                Apis.latitude = Double.parseDouble(json.getString("latitude"));
                Apis.longitude = Double.parseDouble(json.getString("longitude"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initData();
    }

    private void getLoacation() {
        // The activity is both the argument to startLocation and the registered callback, so every
        // result comes back to getLoactionInfo or loactionFail.
        LocationClientUtils.getLocationIns().startLocation(this);
        LocationClientUtils.getLocationIns().setLocationOcalback(this);
    }

    private void loactionView() {
        View view11 = LayoutInflater.from(RealTimeHomeActivity.this).inflate(R.layout.loaction_view, null);
        TextView vure = (TextView) view11.findViewById(R.id.sure);
        vure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Stored in the shared field so the sure button can dismiss it and getLoactionInfo does
        // not open a second one.
        dialog = new BaseDialog(RealTimeHomeActivity.this, view11);
        dialog.showDialog();
    }

    private void loactionTips() {
        View view = LayoutInflater.from(RealTimeHomeActivity.this).inflate(R.layout.loacation_tips, null);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        View small = view.findViewById(R.id.cancel);
        small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Opens settings through SettingUtil.openNoti without dismissing the dialog; only cancel
        // dismisses it.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUtil.openNoti(RealTimeHomeActivity.this);
            }
        });
        dialog = new BaseDialog(RealTimeHomeActivity.this, view);
        dialog.showDialog();
    }
}
