/*
 * Shows one station passed as the "station" extra and the lines through it, loaded from the server
 * by stationid. Collecting writes two rows. The station itself goes to the station table, with a
 * line count and joined line names computed from the loaded list. A copy of its identity and
 * location goes to the commonly table, so it appears among the collected items.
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
import com.lanbetia.realtimebs.bean.StationBean;
import com.lanbetia.realtimebs.db.XutilsDataDao;
import com.lanbetia.realtimebs.recycleview.BaseViewHolder;
import com.lanbetia.realtimebs.recycleview.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个站点（extra "station"）：站名和经过它的线路；收藏时存为常用站点，
 * 并存站点表（线路数 stationnum、线路名 linestr，首页显示第一个）
 */
public class StationActivity extends BaseActivity {

    private StationBean station;
    private final List<CommonlyBean> lines = new ArrayList<>();
    private CommonlyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.realtimebus_activity_station;
    }

    @Override
    protected void initView() {
        // The extra must be present and must be a StationBean, because later steps dereference it.
        station = (StationBean) getIntent().getSerializableExtra("station");
        ((TextView) findViewById(R.id.stationName)).setText(station.getStationname());
        RecyclerView list = (RecyclerView) findViewById(R.id.stationLines);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DefaultItemDecoration(this, 0.8f, Apis.lineItem));
        adapter = new CommonlyAdapter(lines, this, 0);
        list.setAdapter(adapter);
        adapter.setOnItemClickLitener(new CommonlyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, BaseViewHolder holder) {
                open(lines.get(pos));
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
        // Replaces the whole list on each response; collect later reads this same list.
        requestList(Apis.queryBusStationInfo, Collections.singletonMap("stationid", station.getStationid()), new OnListListener() {
            @Override
            public void onList(List<CommonlyBean> list) {
                lines.clear();
                lines.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void collect() {
        XutilsDataDao dao = XutilsDataDao.getInstance(this);
        // Only the station table is checked for an existing stationid. A null result on error
        // counts as no row.
        List<StationBean> saved = dao.query("stationid", station.getStationid(), StationBean.class);
        if (saved != null && saved.size() > 0) {
            Toast.makeText(this, R.string.realtimebus_collected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Builds linestr from whatever lines the station request has delivered so far. For lines
        // "A" and "B" it yields "A，B" with stationnum "2"; before the request returns, it yields
        // "" and "0".
        StringBuilder names = new StringBuilder();
        for (CommonlyBean line : lines) {
            if (names.length() > 0) {
                names.append("，");
            }
            names.append(line.getLinename());
        }
        station.setStationnum(String.valueOf(lines.size()));
        station.setLinestr(names.toString());
        dao.save(station);

        // A new CommonlyBean with stationid set, so code that tests for an empty stationid treats
        // it as a station. Its lineid, linename, start and end stay null.
        CommonlyBean bean = new CommonlyBean();
        bean.setId(station.getId());
        bean.setStationid(station.getStationid());
        bean.setStationname(station.getStationname());
        bean.setLatitude(station.getLatitude());
        bean.setLongitude(station.getLongitude());
        bean.setRadius(station.getRadius());
        bean.setDirection(station.getDirection());
        bean.setOrder(station.getOrder());
        // The collect time drives newest-first ordering in CollectionActivity.
        bean.setTime(System.currentTimeMillis());
        dao.save(bean);
        Toast.makeText(this, R.string.realtimebus_collect_ok, Toast.LENGTH_SHORT).show();
    }
}
