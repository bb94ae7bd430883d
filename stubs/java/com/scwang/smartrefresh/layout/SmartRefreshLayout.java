// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), not served by Maven Central.
// A small working pull-to-refresh layout over the support library's SwipeRefreshLayout: pulling
// down at the top of its one child refreshes (with the support library's spinner); pulling up when
// the child cannot scroll further down asks for more. Each stays busy until its finish call.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // fully qualified: inside this class the simple name is SwipeRefreshLayout's own listener type
    public void setOnRefreshListener(final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        // Returns nothing, while SmartRefreshLayout's setOnRefreshListener returns the layout so
        // that calls can be chained.
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void finishLoadMore() {
        // Only clears the busy flag, because no footer view is shown, while SmartRefreshLayout's
        // finishLoadMore also closes its loading footer.
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop && canLoadMore()) {
                    loadingMore = true;
                    // Load-more fires as soon as the finger moves up past the touch slop and shows
                    // no footer, unlike SmartRefreshLayout, which shows a loading footer while it
                    // loads.
                    loadMoreListener.onLoadMore(this);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        if (loadMoreListener == null || loadingMore || isRefreshing() || getChildCount() == 0) {
            return false;
        }
        View target = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // SwipeRefreshLayout adds its own spinner view; the content is the other child
            if (!child.getClass().getName().startsWith("android.support.v4.widget.")) {
                target = child;
            }
        }
        return target != null && !target.canScrollVertically(1);
    }
}
