/*
 * Credit-check web screen; useOpenedUrl fills in the url and title before the inherited onCreate
 * reads them.
 */
package com.dalsanex.tongren.activity;

import android.os.Bundle;

import com.dalsanex.tongren.R;

/**
 * 全联征信（网页以 openLocalApp("quanLianzhengxin", url) 打开）
 */
public class QuanLianActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useOpenedUrl(R.string.h5_quanlian_title);
        super.onCreate(savedInstanceState);
    }
}
