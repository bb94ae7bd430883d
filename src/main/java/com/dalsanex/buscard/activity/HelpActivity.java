package com.dalsanex.buscard.activity;

import com.dalsanex.tongren.activity.WebViewActivity;

/**
 * 帮助页：打开 extra "url" 的网页。与通用网页界面 WebViewActivity 相同。
 */
public class HelpActivity extends WebViewActivity {
}
