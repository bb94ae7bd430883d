/*
 * Hides the title bar of the inherited web layout; the lookup works only because super.onCreate
 * has already built that layout.
 */
package com.dalsanex.tongren.activity;

import android.os.Bundle;
import android.view.View;

import com.dalsanex.tongren.R;

/**
 * 不带原生标题栏的网页（地址和名称同 OtherHtmlActivity，取自 ConfigMsg）
 */
public class LoadHtmlNoProtogenicTitleActivity extends OtherHtmlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.activity_otherhtml_title_layout).setVisibility(View.GONE);
    }
}
