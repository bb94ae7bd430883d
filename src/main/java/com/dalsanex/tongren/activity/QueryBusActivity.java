/*
 * Bus-query web screen; useOpenedUrl runs before super.onCreate so the parent finds a page and
 * title in the Intent.
 */
package com.dalsanex.tongren.activity;

import android.os.Bundle;

import com.dalsanex.tongren.R;

/**
 * 公交查询（网页以 openLocalApp("queryBus", url) 打开）
 */
public class QueryBusActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useOpenedUrl(R.string.h5_query_bus_title);
        super.onCreate(savedInstanceState);
    }
}
