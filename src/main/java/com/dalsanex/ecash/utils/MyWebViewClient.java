/*
 * Gives the e-cash H5 screen its own WebViewClient type, while all behaviour comes from the app's
 * shared client built with the same noNet view and context.
 */
package com.dalsanex.ecash.utils;

import android.content.Context;
import android.view.View;

/**
 * WebViewClient of the e-cash H5 screen. The app's shared client does the work: it shows the
 * WebView when a page has loaded, shows the noNet view on a load error and keeps the failing URL
 * in PbocDatas for the reload button.
 */
public class MyWebViewClient extends com.dalsanex.tongren.webhelper.MyWebViewClient {

    public MyWebViewClient(View noNet, Context context) {
        super(noNet, context);
    }
}
