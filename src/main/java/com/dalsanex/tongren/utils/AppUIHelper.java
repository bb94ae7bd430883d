package com.dalsanex.tongren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.ShareActivity;
import com.dalsanex.tsm.view.TabItem;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;

public class AppUIHelper {

    private static String Tag = "AppUIHelper";

    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView webView, String userAgent) {
        WebSettings bookSetting = webView.getSettings();
        bookSetting.setDefaultTextEncodingName("utf-8");       //编码
        bookSetting.setSupportZoom(true);     // 设置可以支持缩放
        bookSetting.setLoadWithOverviewMode(true);
        bookSetting.setUseWideViewPort(true);   // 扩大比例的缩放
        bookSetting.setLoadsImagesAutomatically(true);
        bookSetting.setJavaScriptEnabled(true);
        bookSetting.setSupportMultipleWindows(false);
        bookSetting.setJavaScriptCanOpenWindowsAutomatically(true);  //支持自动打开新窗口
        bookSetting.setCacheMode(WebSettings.LOAD_DEFAULT);        //设置缓存模式
        String ua=bookSetting.getUserAgentString();
        switch (userAgent){
            case "gztpay":
                bookSetting.setUserAgentString(ua+";gztpay");
                break;
        }
        bookSetting.setDomStorageEnabled(true);
        bookSetting.setDatabaseEnabled(true);
        bookSetting.setAppCacheEnabled(true);
        bookSetting.setAllowFileAccess(true);   // 设置可以访问文件
        String cacheDirPath = webView.getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        bookSetting.setAppCachePath(cacheDirPath);
        // 设置定位
        bookSetting.setGeolocationEnabled(true);
        String dir = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        bookSetting.setGeolocationDatabasePath(dir);
    }

    public static  NavigationController initMainBottomTab(Context context, PageBottomTabLayout buttomTab) {
        NavigationController navigationController = buttomTab.custom()
                .addItem(TabItem.newItem(context,R.drawable.index,R.drawable.index_active,"首页"))
                .addItem(TabItem.newItem(context,R.drawable.finance,R.drawable.finance_active,"金融派"))
                .addItem(TabItem.newItem(context,R.drawable.enterprise,R.drawable.enterprise_active,"创客云"))
                .addItem(TabItem.newItem(context,R.drawable.ffb_x,R.drawable.ffb_2x,"客服吧"))
                .addItem(TabItem.newItem(context,R.drawable.account,R.drawable.account_active,"我"))

                .build();
        return navigationController;
    }

    /**
     * 跳转到分享界面的方法
     * @param context
     */
    public static void showShareActivity(Context context) {
        Intent intent=new Intent(context,ShareActivity.class);
        context.startActivity(intent);
        Logger.t(Tag).i("进入到分享界面");
    }

    public static WebView createWebView(Context mContext, String type) {
        WebView mWebview=new WebView(mContext);
        mWebview.setLayoutParams(setParams(type));
        return mWebview;
    }

    public static LinearLayout.LayoutParams setParams(String type) {
        LinearLayout.LayoutParams params=null;
        switch (type){
            case "match":
                params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                break;
            case "wrap":
                params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                break;
        }
        return params;
    }
}
