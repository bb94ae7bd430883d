/*
 * Lists every collected line and station from the commonly table, newest collection first, with an
 * empty-state text when there are none. The list is rebuilt in onResume, so items collected on
 * other pages show up when the user returns.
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
import com.lanbetia.realtimebs.db.XutilsDataDao;
import com.lanbetia.realtimebs.recycleview.BaseViewHolder;
import com.lanbetia.realtimebs.recycleview.DefaultItemDecoration;
import com.lanbetia.realtimebs.utils.HomeBussComparatorDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收藏的线路和站点（最近收藏的在前）
 */
public class CollectionActivity extends BaseActivity {

    /**
     * Shared with the adapter; onResume refills this one list in place instead of replacing it.
     */
    private final List<CommonlyBean> saved = new ArrayList<>();
    private CommonlyAdapter adapter;
    private View emptyText;

    @Override
    protected int getLayoutId() {
        return R.layout.realtimebus_activity_collection;
    }

    @Override
    protected void initView() {
        emptyText = findViewById(R.id.emptyText);
        RecyclerView list = (RecyclerView) findViewById(R.id.collectionList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DefaultItemDecoration(this, 0.8f, Apis.lineItem));
        adapter = new CommonlyAdapter(saved, this, CommonlyAdapter.TYPE_DISTANCE);
        list.setAdapter(adapter);
        adapter.setOnItemClickLitener(new CommonlyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, BaseViewHolder holder) {
                open(saved.get(pos));
            }
        });
        findViewById(R.id.realBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        saved.clear();
        // Rows arrive in number order. A null result on error leaves the list empty.
        List<CommonlyBean> rows = XutilsDataDao.getInstance(this).queryAll(CommonlyBean.class, "number");
        if (rows != null) {
            saved.addAll(rows);
        }
        // Re-sorts by collect time, newest first. Collections.sort is stable, so rows with equal
        // times keep their number order. Times 100, 300, 200 end up as 300, 200, 100.
        Collections.sort(saved, new HomeBussComparatorDate());
        adapter.notifyDataSetChanged();
        // Recomputed on every resume, so it tracks the current row count.
        emptyText.setVisibility(saved.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
