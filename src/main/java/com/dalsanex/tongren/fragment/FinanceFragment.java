/*
 * Hosts a WebView that opens HOME_URL, exposes several Java bridge objects to its JavaScript, and
 * keeps a title bar and a no-network view in step with page loads. The chrome client and bridge
 * objects are given MyHandler, and every message it receives is routed to handlerToDo, which
 * answers the page, starts activities or hands the rest to AppUIHelper. User data (user id, token,
 * IMEI, IP, phone model) is sent to the page's getUserInfo function, but only while the loaded
 * page is on HOME_URL's host over https. MyWebViewClient records the last finished URL for
 * backHtml and combines onReceivedError with doUpdateVisitedHistory to decide whether a reload
 * worked.
 */
package com.dalsanex.tongren.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.AdShareActivity;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.NotifacationMsgListActivity;
import com.dalsanex.tongren.activity.QRCodeActivity;
import com.dalsanex.tongren.activity.ShareActivity;
import com.dalsanex.tongren.bean.AppInfo;
import com.dalsanex.tongren.bean.LocationInfo;
import com.dalsanex.tongren.bean.YmfUser;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.config.UrlSum;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.GztPayjs;
import com.dalsanex.tongren.interactjs.InquiryJs;
import com.dalsanex.tongren.interactjs.MotorCityJs;
import com.dalsanex.tongren.interactjs.NetWorkJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.jpushmsg.JPushManager;
import com.dalsanex.tongren.clip.BitmapUtils;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.DownLoadApp;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.SkipAppUtils;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.ToastUtils;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tongren.utils.YmfUtil;
import com.dalsanex.tongren.webhelper.MyWebChromeClient;
import com.dalsanex.tsm.util.GsonTransUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遵义版本玺金融界面
 */

public class FinanceFragment extends Fragment {
    private WebView webView;
    private View view;
    private MyWebChromeClient webClient;
    private TextView title;
    private ImageView close;
    private GztInteractJs gztInteractJs;
    private PhotoInterJs photoInterJs;
    private GztPayjs gztPayjs;
    private NetWorkJs netWorkJs;
    private ShareInterJs shareInterJs;
    private View noNet;
    private MotorCityJs motorCityJs;
    /**
     * Last URL reported by onPageFinished; it stays null until the first page finishes, and while
     * null backHtml returns false.
     */
    private String strUrl;
    private View viewTitle;
    private InquiryJs inquiryJs;
    /**
     * Gives other code access to the newest instance; it is set in onCreateView and not cleared
     * here.
     */
    public static FinanceFragment financeFragment;
    private MyHandler handler;
    /**
     * Both the first page loaded and the origin check in isHomeOrigin come from this constant, so
     * changing it moves both.
     */
    private static final String HOME_URL = "https://front.portal.example/pay/index/finance0101version.html?channel=zunyi";

    /**
     * 判断页面是否与首页同源（https 且主机相同）
     */
    private static boolean isHomeOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String homeHost = Uri.parse(HOME_URL).getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && homeHost != null && homeHost.equalsIgnoreCase(uri.getHost());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web, container, false);
        financeFragment = this;
        webView = (WebView) view.findViewById(R.id.webView);
        view.findViewById(R.id.close).setVisibility(View.GONE);
        title = (TextView) view.findViewById(R.id.title_text);
        viewTitle = view.findViewById(R.id.viewTitle);
        title.setText("玺金融");
        noNet = view.findViewById(R.id.noNet);
        // The chrome client and the bridge objects below all receive this handler, so their
        // messages reach handlerToDo.
        handler = new MyHandler(getActivity());
        view.findViewById(R.id.reLoad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the URL that onReceivedError stored in PbocDatas, that is the one that
                // failed last, not necessarily HOME_URL.
                webView.loadUrl(PbocDatas.getInstance().getCurrentUrl());
                noNet.setVisibility(View.GONE);
            }
        });

        webView.setWebViewClient(new MyWebViewClient());
        webClient = new MyWebChromeClient(webView, handler);
        webView.setWebChromeClient(webClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);                      // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);                           // 支持 viewport
        webSettings.setLoadsImagesAutomatically(true);                  // 支持自动加载图片
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);                   // 不支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);     // JS 是否能开启新窗口；
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);             // 默认缓存模式

        String ua = webSettings.getUserAgentString();
        // The page sees ";gztpay" appended to the default string, both in navigator.userAgent and
        // in the User-Agent header.
        webSettings.setUserAgentString(ua + ";gztpay");
        // 启动数据库
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);             // 设置可以访问文件
        // The app cache location is taken from ContextUtil rather than built here.
        String appCacheDir = ContextUtil.webViewAppCacheDir;
        webSettings.setAppCachePath(appCacheDir);
        // 启动定位
        webSettings.setGeolocationEnabled(true);
        // The geolocation permission database lives in the app-private directory named "database".
        String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        gztInteractJs = new GztInteractJs(handler, getActivity(), webView);
        netWorkJs = new NetWorkJs(getActivity());
        shareInterJs = new ShareInterJs(getActivity());
        gztPayjs = new GztPayjs(getActivity(), webView);
        photoInterJs = new PhotoInterJs(handler, webView, getActivity(), webView);
        inquiryJs = new InquiryJs(webView, getActivity(), handler);
        // Each object becomes a global under the given name in page JavaScript; interfaces added
        // before loadUrl are present on the first page.
        webView.addJavascriptInterface(inquiryJs, "inquiryJs");
        // 注入 js 接口
        webView.addJavascriptInterface(gztInteractJs, "gztObj");
        webView.addJavascriptInterface(photoInterJs, "photoObj");
        webView.addJavascriptInterface(gztPayjs, "gztPay");
        webView.addJavascriptInterface(netWorkJs, "AndroidWebView");
        webView.addJavascriptInterface(shareInterJs, "shareInterJs");
        // Loaded last, after the settings and bridges, so the first page runs with all of them in
        // place.
        webView.loadUrl(HOME_URL);
        return view;
    }

    /**
     * 处理传过来的消息
     *
     * @param msg
     */

    private void handlerToDo(final Message msg) {
        // Codes arrive only through this fragment's own handler; any code not listed here except
        // 100005 goes to AppUIHelper, and 100005 is dropped.
        switch (msg.what) {
            case 882:
                Logger.t("GAO").i("ACTIVEPOPWINDOW" + msg.obj);
                break;
            case 883:
                ContextUtil.isLocationPageChange = true;
                break;
            case 884:
                // Calls the page's copySuccess function with no argument.
                WebViewUtils.invokeParamVoid(webView, "copySuccess");
                break;
            case 885:
                String indexFlag = (String) msg.obj;
                boolean isIndex = Boolean.valueOf(indexFlag);
                break;
            case 886:
                webView.setVisibility(View.VISIBLE);
                break;
            case 887:
                webView.setVisibility(View.INVISIBLE);
                break;
            case 999:     // 提示H5打开NFC
                WebViewUtils.invokeParamStr(webView, "isNFC", "NFC");
                break;
            case 1001:    // 拨打电话
                // The dialer opens with the number from ConfigMsg; msg.obj is only logged, and
                // ACTION_DIAL shows the number without placing the call.
                Uri telUri = Uri.parse("tel:" + ConfigMsg.getInstance().getPhone());
                LogUtils.logi("MainActivity", "phone: " + ConfigMsg.getInstance().getPhone());
                LogUtils.logi("MainActivity", "msg.obj: " + msg.obj);
                Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                LogUtils.logi("MainActivity", "call");
                startActivity(intent);
                break;
            case 1002:
                AppUtils.openApp(getActivity(), (AppInfo) msg.obj);
                break;
            case 1004:    // 下载完成后安装
                // The bridge is told the download finished before the APK install starts.
                gztInteractJs.finishDownload();
                DownLoadApp loadApp = new DownLoadApp(getActivity());
                loadApp.installApk();
                break;
            case 1005:
                new ContentValues();
                break;
            case 1006:    // 从相册选取图片
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                // The picked image comes back in onActivityResult with request code 4.
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, 4);
                break;
            case 1008:
                inquiryJs.returnGGJResult(GsonTransUtils.transToJsonStr(msg.obj));
                break;
            case 1009:    // 扫描二维码
                Intent qrIntent = new Intent(getActivity(), QRCodeActivity.class);
                // The message code 1009 doubles as the request code, which onActivityResult
                // matches to pass the scan text to photoInterJs.
                startActivityForResult(qrIntent, 1009);
                break;
            case 1010:
                SkipAppUtils.getInstance().skipApp(getActivity(), msg.obj.toString());
                break;
            case 1011:
                JPushManager.startJPush();
                // Push is started first, then its alias is set to the current user id.
                JPushManager.setAlias(ContextUtil.getUserId_2(), null);
                break;
            case 1012:
                JPushManager.stopJPush();
                break;
            case 1013:
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
            case 1014:
                gztInteractJs.retrunHttpsResult();
                break;
            case 1015:
                YmfUser ymfUser = new YmfUser();
                ContextUtil.getInstance();
                String userName = ContextUtil.getUserId_2();
                ymfUser.setUserid(userName);
                // The request is given this same handler, so its reply comes back through this
                // switch.
                HttpsPostHandler.startRequest(GsonTransUtils.transToJsonStr(ymfUser), UrlSum.VERIFYSELLER, handler, getActivity());
                break;
            case 1016:
                startActivity(new Intent(getActivity(), AdShareActivity.class));
                break;
            case 1018:
                Intent msgIntent = new Intent(getActivity(), NotifacationMsgListActivity.class);
                msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(msgIntent);
                break;
            case 1019:
                gztInteractJs.returnIp((String) msg.obj);
                break;
            case 1020:
                inquiryJs.returnBankCardNumber(msg.obj.toString());
                break;
            case 1101:    // 获取银行卡列表
                // Both requests go through the static HomeActivity instance, bank list first, then
                // user log.
                HomeActivity.homeActivity.getBankList();
                HomeActivity.homeActivity.getUserLog();
                break;
            case 100001:
                String httpResult = (String) msg.obj;
                // msg.obj must be the response String; YmfUtil also receives the handler and
                // gztInteractJs.
                YmfUtil.dealYmfQueryResult(handler, getActivity(), httpResult, gztInteractJs);
                break;
            case 100002:
                ToastUtils.showShort(getActivity(), msg.obj.toString());
                break;
            case 100007:
                ToastUtils.showShort(getActivity(), "请使用正确的二维码！");
                break;
            case 100008: // 推送定位信息给H5
                // msg.obj must be a LocationInfo: it is serialized for the page first and then
                // cached in ConfigMsg, so a different type fails at the cast after the page call
                // has already happened.
                gztInteractJs.returnLocation(GsonTransUtils.transToJsonStr(msg.obj));
                ConfigMsg.getInstance().setLocationInfo((LocationInfo) msg.obj);
                break;
            case 100009:  // 停止服务并关闭页面
                CardService.stopSelfService();
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case 100010:
                inquiryJs.renturnJZLCData((String) msg.obj);  // 直接返回
                break;
            default:
                // 其余消息（定位、GPS 等）按网页界面共用的方式处理；finishPage 不关闭主界面
                if (msg.what != 100005) {
                    AppUIHelper.handlerCommonMessage(msg, getActivity(), webView, handler);
                }
                break;
        }
    }

    /**
     * 给H5加载数据
     */
    public void setDate() {
        // Built before posting so the Runnable captures a finished object; concatenating the token
        // with "" makes the stored value always a String.
        final  JSONObject object = new JSONObject();
        try {
            object.put("username", ContextUtil.getUserId_2());
            String token = "" + SpUtils.getInstance().getString(getActivity(), "token", "");
            object.put("token", token);
            object.put("imei", Utils.getImei(getActivity()));
            object.put("incode", Utils.IN_CODE);
            object.put("ip", Utils.ip);
            object.put("phoneModel", Build.MANUFACTURER + "  " + Build.MODEL);
            // The posted call runs on the WebView's thread after pending work, and the origin
            // check is made inside run against the URL current at that moment, so a page that
            // changed in the meantime receives nothing.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (isHomeOrigin(webView.getUrl())) {
                        WebViewUtils.invokeParamJson(webView, "getUserInfo", object.toString());         // 传用户数据给js
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps state across callbacks: onReceivedError clears isSuccessReLoad, doUpdateVisitedHistory
     * records a URL, and the next onPageFinished uses both and then resets them.
     */
    class MyWebViewClient extends WebViewClient {
        /**
         * Starts true and is set back to true after each checked load, so only an error since the
         * last check counts.
         */
        private boolean isSuccessReLoad = true;
        /**
         * Non-null only between a history update and the next onPageFinished; while it is null the
         * no-network view is left as it is.
         */
        private String doUpdateVisitedHistory = null;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("url---", "" + url);
            // Every finished URL is stored, home page or not.
            ConfigMsg.getInstance().setRefreshBannerUrl(url);
            strUrl = url;
            // Sends the same data as setDate, directly, since this callback already runs on the
            // WebView's thread.
            if (isHomeOrigin(url)) {
                JSONObject object = new JSONObject();
                try {
                    object.put("username", ContextUtil.getUserId_2());
                    String token = "" + SpUtils.getInstance().getString(getActivity(), "token", "");
                    object.put("token", token);
                    object.put("imei", Utils.getImei(getActivity()));
                    object.put("incode", Utils.IN_CODE);
                    object.put("ip", Utils.ip);
                    object.put("phoneModel", Build.MANUFACTURER + "  " + Build.MODEL);
                    WebViewUtils.invokeParamJson(webView, "getUserInfo", object.toString());         // 传用户数据给js
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The title bar shows only when the URL contains the home page's path, whatever the
            // host.
            if (url.contains("index/finance0101version.html")) {
                viewTitle.setVisibility(View.VISIBLE);
            } else {
                viewTitle.setVisibility(View.GONE);
            }
            // Example: if onReceivedError ran since the last check and a history update has
            // happened, the flag is false here, so noNet is shown and the WebView hidden; without
            // an error the flag is true and the reverse happens.
            if (doUpdateVisitedHistory != null) {
                if (isSuccessReLoad) {
                    com.dalsanex.ecash.utils.LogUtils.logi("MyWebViewClient", "onPageFinished: success");
                    noNet.setVisibility(View.GONE);
                    // Here view is the WebView parameter, which shadows the fragment's root view
                    // field, so only the WebView is shown or hidden.
                    view.setVisibility(View.VISIBLE);
                } else {
                    com.dalsanex.ecash.utils.LogUtils.logi("MyWebViewClient", "onPageFinished: fail ");
                    noNet.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                }
                isSuccessReLoad = true;
                doUpdateVisitedHistory = null;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            com.dalsanex.ecash.utils.LogUtils.logi("MyWebViewClient", "onReceivedError: " + failingUrl);
            noNet.setVisibility(View.VISIBLE);
            // As above, view is the failing WebView, not the fragment root; the failing URL is
            // kept so the reload button can retry it, and the page state is cleared in memory and
            // in preferences.
            view.setVisibility(View.GONE);
            PbocDatas.getInstance().setCurrentUrl(failingUrl);
            ConfigMsg.getInstance().setPageState("");
            SpUtils.getInstance().save(getActivity(), "pageState", "");
            isSuccessReLoad = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);// 拒绝无效证书
        }

        // 与 onPageFinished 配合，判断重新加载是否成功
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            com.dalsanex.ecash.utils.LogUtils.logi("MyWebViewClient", "doUpdateVisitedHistory: " + url);
            // Only the latest URL is kept; onPageFinished checks it for non-null and clears it.
            doUpdateVisitedHistory = url;
        }
    }

    /**
     * 设置返回的H5的url
     *
     * @return
     */
    public boolean backHtml() {
        // Example: with strUrl ".../index/finance0101version.html?channel=x" the result is false;
        // any other page returns true and goes back when history allows, still returning true when
        // there is no history.
        boolean flag = false;
        if (strUrl != null && !strUrl.contains("index/finance0101version.html")) {  // 返回
            if (webView.canGoBack()) {
                webView.goBack();
            }
            flag = true;
        }
        return flag;
    }


    /**
     * 未登录时通知H5清除数据
     */
    public void cleanDate() {
        ContextUtil.getInstance();
        // Clears only when no user id is set, running CleanDate as a javascript: URL on the
        // WebView's thread.
        if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("FinanceFragment", "cleanDate-----");
                    webView.loadUrl("javascript: CleanDate()");
                }
            });
        } else {
            Log.i("FinanceFragment", "BBBBBBBBBBBBBBBBBBB-----");
        }
    }

    private class MyHandler extends Handler {
        private final WeakReference<Activity> mainActivity;

        private MyHandler(Activity mActivity) {
            this.mainActivity = new WeakReference<Activity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its code, goes to handlerToDo on the thread whose Looper
            // this handler was built with, here the one that ran onCreateView.
            handlerToDo(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, or one arriving before onCreateView created photoInterJs, is
        // ignored.
        if (data == null || photoInterJs == null) {
            return;
        }
        // A scan result needs extras with result_type 1; resultCode is not checked on this branch.
        if (requestCode == 1009 && data.getExtras() != null && data.getExtras().getInt("result_type") == 1) {
            photoInterJs.returnScanResult(data.getExtras().getString("result_string"));
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Example: a picked image path becomes a thumbnail from
            // createImageThumbnailScale(path, 800), then Base64 text handed to the page through
            // photoInterJs; an empty path sends nothing.
            String path = ImageUtil.getPhotoPath(getActivity(), null, data);
            if (!TextUtils.isEmpty(path)) {
                photoInterJs.returnBitmap(ImageUtil.bitmapToBase64(BitmapUtils.createImageThumbnailScale(path, 800)));
            }
        }
    }
}
