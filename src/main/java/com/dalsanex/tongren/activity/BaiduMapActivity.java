package com.dalsanex.tongren.activity;

/**
 * 公交路线查询（百度地图网页，extra url）
 */
public class BaiduMapActivity extends WebViewActivity {
}
