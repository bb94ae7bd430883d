/*
 * Shows one bus line passed in the "bus" extra. The header text comes from the bean, and the stop
 * list is loaded from the server by lineid. A collect button stores the line in the commonly
 * table. Tapping a stop hands it to the inherited open method.
 */
package com.lanbetia.realtimebs.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetia.realtimebs.R;
import com.lanbetia.realtimebs.adapter.CommonlyAdapter;
import com.lanbetia.realtimebs.api.Apis;
import com.lanbetia.realtimebs.base.BaseActivity;
import com.lanbetia.realtimebs.bean.CommonlyBean;
import com.lanbetia.realtimebs.db.XutilsDataDao;
import com.lanbetia.realtimebs.recycleview.BaseViewHolder;
import com.lanbetia.realtimebs.recycleview.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一条线路（extra "bus"）：名称、起终点和沿途站点（按顺序），可收藏为常用线路
 */
public class BusLineActivity extends BaseActivity {

    private CommonlyBean bus;
    private final List<CommonlyBean> stations = new ArrayList<>();
    private CommonlyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.realtimebus_activity_busline;
    }

    @Override
    protected void initView() {
        // The extra must be present, because every later step dereferences bus.
        bus = (CommonlyBean) getIntent().getSerializableExtra("bus");
        ((TextView) findViewById(R.id.lineName)).setText(bus.getLinename());
        ((TextView) findViewById(R.id.lineInfo)).setText(bus.getStart() + "-" + bus.getEnd());
        RecyclerView list = (RecyclerView) findViewById(R.id.lineStations);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Apis.lineItem is parsed as the divider's color string.
        list.addItemDecoration(new DefaultItemDecoration(this, 0.8f, Apis.lineItem));
        adapter = new CommonlyAdapter(stations, this, CommonlyAdapter.TYPE_DISTANCE);
        list.setAdapter(adapter);
        adapter.setOnItemClickLitener(new CommonlyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, BaseViewHolder holder) {
                open(stations.get(pos));
            }
        });
        findViewById(R.id.realBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect();
            }
        });
        // Each response replaces the list rather than appending to it. The adapter holds this same
        // list object, so a full refresh is all it needs.
        requestList(Apis.queryBusStation, Collections.singletonMap("lineid", bus.getLineid()), new OnListListener() {
            @Override
            public void onList(List<CommonlyBean> list) {
                stations.clear();
                stations.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Saves the line unless a row with its lineid is already stored. A null query result, which
     * the DAO returns on error, counts as not stored, so the line is saved in that case.
     */
    private void collect() {
        XutilsDataDao dao = XutilsDataDao.getInstance(this);
        List<CommonlyBean> saved = dao.query("lineid", bus.getLineid(), CommonlyBean.class);
        if (saved != null && saved.size() > 0) {
            Toast.makeText(this, R.string.realtimebus_collected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stamps the collect time before saving, because CollectionActivity sorts by it, newest
        // first.
        bus.setTime(System.currentTimeMillis());
        dao.save(bus);
        Toast.makeText(this, R.string.realtimebus_collect_ok, Toast.LENGTH_SHORT).show();
    }
}
