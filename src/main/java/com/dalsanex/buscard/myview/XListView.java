/*
 * Adds pull-to-refresh and load-more to a ListView using two plain TextView rows: a header added
 * first and a footer added last. onTouchEvent compares the finger's down and up positions. A
 * downward drag past the touch slop at the top starts a refresh, an upward drag at the bottom
 * starts a load, and a tap on the footer also loads. Each start sets a busy flag and calls the
 * listener once. The caller must then call stopRefresh or stopLoadMore, or later gestures are
 * ignored.
 */
package com.dalsanex.buscard.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部占第0行(列表项从1开始)；底部"加载更多"可点击或上拉触发。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    /**
     * Both rows exist for the life of the view and are only shown or hidden, never removed.
     */
    private final TextView header;
    private final TextView footer;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    /**
     * Set by startRefresh and startLoadMore and cleared only by stopRefresh and stopLoadMore.
     * While set, a second gesture cannot call the listener again.
     */
    private boolean refreshing;
    private boolean loading;
    private String refreshTime = "";
    private float downY;
    private final int touchSlop;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newRow(context, "下拉刷新");
        footer = newRow(context, "加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The header counts as list position 0 even while GONE, so adapter item n sits at list
        // position n+1. Passing false makes both rows non-selectable.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        header.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
    }

    private static TextView newRow(Context context, String text) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        // Converts 12dp of padding to pixels, for example 36px at density 3.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setText(text);
        return row;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            header.setVisibility(View.GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** 底部文字；show为false时隐藏底部(没有更多数据) */
    public void setFooterName(String name, boolean show) {
        // A null or empty name restores the default text.
        footer.setText(name == null || name.length() == 0 ? "加载更多" : name);
        footer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setFooterVisibility(boolean visible) {
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("加载更多");
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        header.setText("下拉刷新  最近更新:" + refreshTime);
    }

    private void startLoadMore() {
        // The footer must be visible, so hiding it with setFooterName(name, false) also blocks
        // loading by gesture or tap. Loading is off until setPullLoadEnable(true), because
        // pullLoadEnable starts false.
        if (!pullLoadEnable || loading || listener == null || footer.getVisibility() != View.VISIBLE) {
            return;
        }
        loading = true;
        footer.setText("正在加载...");
        listener.onLoadMore();
    }

    private void startRefresh() {
        if (!pullRefreshEnable || refreshing || listener == null) {
            return;
        }
        refreshing = true;
        header.setVisibility(View.VISIBLE);
        header.setText("正在刷新...");
        listener.onRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                // dy is measured only between down and up. For example, with a slop of 24px, a
                // 30px drag down while row 0 is visible refreshes. getCount includes the header
                // and footer rows, so the load test needs the last row, the footer, in view.
                if (dy > touchSlop && getFirstVisiblePosition() == 0) {
                    startRefresh();
                } else if (-dy > touchSlop && getLastVisiblePosition() >= getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        // The event is always passed on to ListView, so normal scrolling continues alongside these
        // checks.
        return super.onTouchEvent(ev);
    }
}
