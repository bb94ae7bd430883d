/*
 * Searches lines and stations on the server and shows both in one list, lines first. initView runs
 * an empty search to list everything, and the search button sends the trimmed text. Tapping a line
 * records it in the search table before opening it; stations open without a record.
 */
package com.lanbetia.realtimebs.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetia.realtimebs.R;
import com.lanbetia.realtimebs.adapter.CommonlyAdapter;
import com.lanbetia.realtimebs.api.Apis;
import com.lanbetia.realtimebs.base.BaseActivity;
import com.lanbetia.realtimebs.bean.CommonlyBean;
import com.lanbetia.realtimebs.bean.SearchBean;
import com.lanbetia.realtimebs.db.XutilsDataDao;
import com.lanbetia.realtimebs.recycleview.BaseViewHolder;
import com.lanbetia.realtimebs.recycleview.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索线路和站点：打开时列出本城市的全部线路和站点，输入关键字后"搜索"只列名称含关键字的
 * 打开的线路记入搜索记录（首页在没有常用线路时显示第一条）
 */
public class SearchAcitity extends BaseActivity {

    private EditText searchEdit;
    private TextView emptyText;
    private final List<CommonlyBean> results = new ArrayList<>();
    private CommonlyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.realtimebus_activity_search;
    }

    @Override
    protected void initView() {
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        emptyText = (TextView) findViewById(R.id.emptyText);
        RecyclerView list = (RecyclerView) findViewById(R.id.searchList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DefaultItemDecoration(this, 0.8f, Apis.lineItem));
        adapter = new CommonlyAdapter(results, this, 0);
        list.setAdapter(adapter);
        adapter.setOnItemClickLitener(new CommonlyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, BaseViewHolder holder) {
                CommonlyBean bean = results.get(pos);
                // An empty stationid marks a line, and only lines are written to the search table.
                if (TextUtils.isEmpty(bean.getStationid())) {
                    saveSearch(bean);
                }
                open(bean);
            }
        });
        findViewById(R.id.realBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString().trim());
            }
        });
        // search turns the empty keyword into null, so the first load requests the full lists.
        search("");
    }

    /**
     * 先查线路再查站点，两次都回来后一起显示（线路在前）
     */
    private void search(String keyword) {
        // Blank input is sent as null rather than an empty string, which Collections.singletonMap
        // accepts as a value. The variable is final so both nested callbacks can read it.
        final String key = TextUtils.isEmpty(keyword) ? null : keyword;
        requestList(Apis.queryBusLine, Collections.singletonMap("keyword", key), new OnListListener() {
            @Override
            public void onList(final List<CommonlyBean> lines) {
                // The station request starts only after the line list arrives, so the two calls
                // run one after the other, and results changes once, when both are in.
                requestList(Apis.queryBusStation, Collections.singletonMap("keyword", key), new OnListListener() {
                    @Override
                    public void onList(List<CommonlyBean> stations) {
                        // Clearing here rather than before the requests keeps the old results on
                        // screen until the new set is complete.
                        results.clear();
                        results.addAll(lines);
                        results.addAll(stations);
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Stores one row per lineid: if a row already exists, nothing is written. A null query result,
     * returned on error, counts as no row, so the line is saved.
     */
    private void saveSearch(CommonlyBean line) {
        XutilsDataDao dao = XutilsDataDao.getInstance(this);
        List<SearchBean> saved = dao.query("lineid", line.getLineid(), SearchBean.class);
        if (saved != null && saved.size() > 0) {
            return;
        }
        SearchBean bean = new SearchBean();
        bean.setLineid(line.getLineid());
        bean.setLinename(line.getLinename());
        bean.setStart(line.getStart());
        bean.setEnd(line.getEnd());
        dao.save(bean);
    }
}
