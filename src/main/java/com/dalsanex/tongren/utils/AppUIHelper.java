/*
 * Shared helpers for the app's web-based screens. They configure a WebView, register the
 * JavaScript bridge objects under the names pages use, build the bottom tab bar, and open
 * activities by code, label or URL. Each bridge object is given the screen's Handler.
 * handlerCommonMessage maps the Message codes a screen does not handle itself to intents, push
 * calls, a network request, or calls back into the page. The 1015 request answers through the
 * handler as code 100001, so that handler must forward such messages back to handlerCommonMessage.
 */
package com.dalsanex.tongren.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.activity.AdShareActivity;
import com.dalsanex.tongren.activity.NotifacationMsgListActivity;
import com.dalsanex.tongren.activity.QRCodeActivity;
import com.dalsanex.tongren.bean.AppInfo;
import com.dalsanex.tongren.bean.YmfUser;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.config.UrlSum;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.GztPayjs;
import com.dalsanex.tongren.interactjs.InquiryJs;
import com.dalsanex.tongren.interactjs.MotorCityJs;
import com.dalsanex.tongren.interactjs.NetWorkJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.jpushmsg.JPushManager;
import com.dalsanex.tsm.util.GsonTransUtils;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.dalsanex.tongren.entry.AdvList;
import com.draledor.buscardhce.PayQrCodeActivity;
import com.draledor.buscardhce.SupportCityActivity;
import com.orhanobut.logger.Logger;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.ShareActivity;
import com.dalsanex.tsm.view.TabItem;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;

import java.io.File;

public class AppUIHelper {

    private static String Tag = "AppUIHelper";

    /**
     * userAgent drives a string switch, so a null value throws NullPointerException. Only "gztpay"
     * changes the agent, appending ";gztpay" to the default string; any other value keeps the
     * default.
     */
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
        // getDir creates the private "cache" and "database" directories if they are missing, so
        // the app cache and the geolocation database always have a writable path.
        String cacheDirPath = webView.getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        bookSetting.setAppCachePath(cacheDirPath);
        // 设置定位
        bookSetting.setGeolocationEnabled(true);
        String dir = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        bookSetting.setGeolocationDatabasePath(dir);
    }

    /**
     * Tabs are added in display order, so index 0 is the home tab and index 4 the account tab. Any
     * code that selects tabs by index depends on this order.
     */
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

    /**
     * 首页入口按编号打开界面：1001 公交云卡，1002 云卡支持城市，1003 乘车码，1004 消息列表
     */
    public static void setActivity(Context context, int code) {
        // Codes other than 1001 to 1004 are ignored. 1001 goes through ActivityUtil, so it gets
        // the login check and usage log there; the other codes open their screens directly with no
        // login check.
        switch (code) {
            case 1001:
                ActivityUtil.startActivity(context, "公交云卡");
                break;
            case 1002:
                context.startActivity(new Intent(context, SupportCityActivity.class));
                break;
            case 1003:
                context.startActivity(new Intent(context, PayQrCodeActivity.class));
                break;
            case 1004:
                Intent intent = new Intent(context, NotifacationMsgListActivity.class);
                // NEW_TASK allows starting from a non-activity context. CLEAR_TOP brings an
                // existing message list to the front and closes the screens above it, instead of
                // stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * 打开广告链接（WebViewActivity 带 adv、isadv="1"）
     */
    public static void setOpenAdvUrl(Context context, AdvList advList) {
        // The whole AdvList travels as a Serializable extra under "adv". The isadv marker is the
        // string "1", not a boolean.
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("adv", advList);
        intent.putExtras(bundle);
        intent.putExtra("isadv", "1");
        context.startActivity(intent);
    }

    /**
     * 打开有赞商城页面；needLogin 时未登录先去登录
     */
    public static void openYouZanHtml(Context context, String url, String name, boolean needLogin) {
        // Without needLogin the page opens even for a guest. With needLogin, a guest gets only the
        // login screen, and this method does not reopen the page afterwards.
        if (needLogin && TextUtils.isEmpty(ContextUtil.getUserId_2())) {
            context.startActivity(new Intent(context, UserLoginActivity.class));
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 打开 url?query 页面
     */
    public static void setOpenUrlTow(Context context, String url, String query) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The two parts are joined with a literal "?" and neither is encoded. For example, url
        // "a.html" and query "id=3" give "a.html?id=3".
        intent.putExtra("url", url + "?" + query);
        context.startActivity(intent);
    }

    /**
     * 创建并注册网页的 js 对象（名称与其他网页界面相同）
     */
    public static GztInteractJs createGztInteractJs(Handler handler, Context context, WebView webView) {
        // Each create method binds its object under a fixed name that page scripts call, so
        // renaming one breaks those scripts. WebView exposes an injected object only from the next
        // page load, so these calls must come before the page is loaded.
        GztInteractJs js = new GztInteractJs(handler, context, webView);
        webView.addJavascriptInterface(js, "gztObj");
        return js;
    }

    public static InquiryJs createInquiryJs(Handler handler, Context context, WebView webView) {
        InquiryJs js = new InquiryJs(webView, context, handler);
        webView.addJavascriptInterface(js, "inquiryJs");
        return js;
    }

    public static PhotoInterJs createPhotoInterJs(Handler handler, Context context, WebView webView) {
        PhotoInterJs js = new PhotoInterJs(handler, webView, context, webView);
        webView.addJavascriptInterface(js, "photoObj");
        return js;
    }

    public static MotorCityJs createMotorCityJs(Handler handler, Context context, WebView webView) {
        MotorCityJs js = new MotorCityJs(context, handler, webView);
        webView.addJavascriptInterface(js, "motorCity");
        return js;
    }

    public static NetWorkJs createNetWorkJs(Context context, WebView webView) {
        NetWorkJs js = new NetWorkJs(context);
        webView.addJavascriptInterface(js, "AndroidWebView");
        return js;
    }

    public static GztPayjs createGztPayjs(Activity activity, WebView webView) {
        GztPayjs js = new GztPayjs(activity, webView);
        webView.addJavascriptInterface(js, "gztPay");
        return js;
    }

    /**
     * 拍照，照片存到 photoUri 对应的文件，结果回到 requestCode
     */
    public static void startTakePhotoActivity(Activity activity, int requestCode, Uri photoUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null photoUri gives an empty path. If the Uri resolves to a file path, the camera
        // writes to a file Uri for that path; otherwise the original Uri is used. With no Uri, no
        // EXTRA_OUTPUT is set, and the camera returns only a small bitmap in the result data.
        String path = photoUri == null ? "" : ImageUtil.getPhotoPath(activity, photoUri, null);
        if (!TextUtils.isEmpty(path)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        } else if (photoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 网页界面共用的消息处理（js 对象发来的消息），界面自己不处理的消息交给这里
     */
    public static void handlerCommonMessage(Message msg, Activity activity, WebView webView, Handler handler) {
        // Unknown codes reach default and are ignored, so a screen can forward every message it
        // does not handle itself.
        switch (msg.what) {
            case 1001: //拨打电话
                // When obj is null, the phone number from ConfigMsg is used. ACTION_DIAL only
                // fills in the dialer, so no call permission is required.
                String phone = msg.obj != null ? msg.obj.toString() : ConfigMsg.getInstance().getPhone();
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                break;
            case 1002: //打开第三方app
                AppUtils.openApp(activity, (AppInfo) msg.obj);
                break;
            case 1006: //打开相册
                Intent album = new Intent(Intent.ACTION_PICK, null);
                album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The gallery result returns on request code 4 and the scan result on 1009, both
                // to the calling activity's onActivityResult, which must handle these codes.
                activity.startActivityForResult(album, 4);
                break;
            case 1009: //扫码
                activity.startActivityForResult(new Intent(activity, QRCodeActivity.class), 1009);
                break;
            case 1010: //打开本地应用
                if (msg.obj != null) {
                    SkipAppUtils.getInstance().skipApp(activity, msg.obj.toString());
                }
                break;
            case 1011:
                JPushManager.startJPush();
                JPushManager.setAlias(ContextUtil.getUserId_2(), null);
                break;
            case 1012:
                JPushManager.stopJPush();
                break;
            case 1013:
                showShareActivity(activity);
                break;
            case 1015: //验证卖家，结果为 100001
                YmfUser ymfUser = new YmfUser();
                ymfUser.setUserid(ContextUtil.getUserId_2());
                // The user id is posted as JSON. Because the reply arrives on this handler, the
                // 100001 case below runs only if that handler forwards unhandled messages here.
                HttpsPostHandler.startRequest(GsonTransUtils.transToJsonStr(ymfUser), UrlSum.VERIFYSELLER, handler, activity.getApplicationContext());
                break;
            case 100001:
                YmfUtil.dealYmfQueryResult(handler, activity, (String) msg.obj, null);
                break;
            case 1016:
                activity.startActivity(new Intent(activity, AdShareActivity.class));
                break;
            case 1018: //推送消息列表
                // Reuses setActivity, so the list opens with the NEW_TASK and CLEAR_TOP flags set
                // there.
                setActivity(activity, 1004);
                break;
            case 884: //已复制
                WebViewUtils.invokeParamVoid(webView, "copySuccess");
                break;
            case 100008: //定位结果
            case 880:
                // Both codes store the location in ConfigMsg first and then call a page function
                // with it as JSON: 880 calls indexLocation and 100008 calls theLocation. The cast
                // throws ClassCastException if obj is not a LocationInfo.
                ConfigMsg.getInstance().setLocationInfo((com.dalsanex.tongren.bean.LocationInfo) msg.obj);
                WebViewUtils.invokeParamJson(webView, msg.what == 880 ? "indexLocation" : "theLocation", GsonTransUtils.transToJsonStr(msg.obj));
                break;
            case 883: //首页定位
                // LocationUtils is given this same handler, so its results come back through this
                // message path.
                LocationUtils.initLocationUtils(handler);
                LocationUtils.startLocation();
                break;
            case 897: //GPS 是否打开
                // Concatenating with an empty string sends the boolean to the page as the text
                // "true" or "false".
                WebViewUtils.invokeParamStr(webView, "getGpsOpen", "" + LocationUtils.isOPen(activity));
                break;
            case 896: //GPS 设置
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case 100005:
                activity.finish();
                break;
            case 100009: //退出
                // This case stops CardService before finishing. 100005 only finishes the activity
                // and leaves the service running.
                CardService.stopSelfService();
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * type goes to setParams, so a type other than "match" or "wrap" yields null params, and
     * setLayoutParams rejects null with NullPointerException.
     */
    public static WebView createWebView(Context mContext, String type) {
        WebView mWebview=new WebView(mContext);
        mWebview.setLayoutParams(setParams(type));
        return mWebview;
    }

    /**
     * Both options size the view the same way in width and height; a null type throws in the
     * switch.
     */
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
