package com.dalsanex.tongren.activity;

/**
 * 信用等网页（extras title、url），与 WebViewActivity 相同
 */
public class OhterWebActivity extends WebViewActivity {
}
