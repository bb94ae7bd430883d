/*
 * Lists stations near the coordinates held in Apis.latitude and Apis.longitude, fetched once when
 * the page is built. They appear in the order the server returns them. Tapping one hands it to the
 * inherited open method, and an empty-state text shows when the server returns no stations.
 */
package com.lanbetia.realtimebs.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanbetia.realtimebs.R;
import com.lanbetia.realtimebs.adapter.CommonlyAdapter;
import com.lanbetia.realtimebs.api.Apis;
import com.lanbetia.realtimebs.base.BaseActivity;
import com.lanbetia.realtimebs.bean.CommonlyBean;
import com.lanbetia.realtimebs.recycleview.BaseViewHolder;
import com.lanbetia.realtimebs.recycleview.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近站点：当前位置（Apis.latitude/longitude）附近的站点，由近到远，带距离
 */
public class StationMapActivity extends BaseActivity {

    /**
     * Shared with the adapter; the callback refills it in place.
     */
    private final List<CommonlyBean> stations = new ArrayList<>();
    private CommonlyAdapter adapter;
    private View emptyText;

    @Override
    protected int getLayoutId() {
        return R.layout.realtimebus_activity_station_map;
    }

    @Override
    protected void initView() {
        emptyText = findViewById(R.id.emptyText);
        RecyclerView list = (RecyclerView) findViewById(R.id.nearbyList);
        list.setLayoutManager(new LinearLayoutManager(this));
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
        // The coordinates are read from the static Apis fields at this moment and sent as strings.
        // Later changes to those fields do not reload the list.
        Map<String, String> params = new HashMap<>();
        params.put("latitude", String.valueOf(Apis.latitude));
        params.put("longitude", String.valueOf(Apis.longitude));
        requestList(Apis.queryNearbyBusStationInfo, params, new OnListListener() {
            @Override
            public void onList(List<CommonlyBean> list) {
                stations.clear();
                stations.addAll(list);
                adapter.notifyDataSetChanged();
                // Visibility is set only in this callback, so until the first response the text
                // keeps whatever visibility the layout gives it.
                emptyText.setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
