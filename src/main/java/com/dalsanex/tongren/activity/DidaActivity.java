/*
 * Shows a web page under its own title, calling useOpenedUrl before super.onCreate so
 * WebViewActivity's setup runs after it.
 */
package com.dalsanex.tongren.activity;

import android.os.Bundle;

import com.dalsanex.tongren.R;

/**
 * 嘀嗒速贷（网页以 openLocalApp("didaSudai", url) 打开）
 */
public class DidaActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useOpenedUrl(R.string.h5_dida_title);
        super.onCreate(savedInstanceState);
    }
}
