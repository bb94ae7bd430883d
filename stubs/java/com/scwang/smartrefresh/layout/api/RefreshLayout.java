// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.api), not served by Maven Central.
package com.scwang.smartrefresh.layout.api;

/** The layout handed to the refresh and load-more listeners. */
public interface RefreshLayout {
    /**
     * Returns nothing here, while SmartRefreshLayout's finishRefresh and finishLoadMore return the
     * layout.
     */
    void finishRefresh();

    void finishLoadMore();
}
