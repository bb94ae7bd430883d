/*
 * Hosts a WebView showing a web storefront and connects it to native features through JavaScript
 * bridge objects and a Handler. onCreateView builds the title bar, configures WebSettings,
 * registers the bridges, and records the home URL and its host; onResume then loads strUrl every
 * time the fragment resumes. The bridges and the chrome client post Messages to the shared
 * handler, and handlerToDo turns each message code into a native action or a JavaScript callback
 * into the page. MyWebViewClient copies every finished URL into strUrl and sends the user-info
 * JSON only to pages on the home host. It also toggles the title bar and the no-network view.
 * Scanner and gallery results come back through onActivityResult to photoInterJs.
 */
package com.dalsanex.tongren.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.activity.YmfMerchatActivity;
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

public class MakerFragment extends Fragment {
    private NetWorkJs netWorkJs;
    private ShareInterJs shareInterJs;
    private MyWebChromeClient webClient;
    private WebView webView;                  //主页面
    private GztInteractJs gztInteractJs;
    /**
     * URL loaded by onResume. It starts as the home page and is then overwritten by
     * onPageFinished, so a resume reloads the last finished page rather than always the home page.
     */
    private String strUrl;
    /**
     * Host of the home URL, compared with the current page's host before user info is sent to the
     * page.
     */
    private String homeHost;
    private GztPayjs gztPayjs;
    private PhotoInterJs photoInterJs;
    private InquiryJs inquiryJs;
    private MotorCityJs motorCityJs;
    private View viewTitle;
    private TextView title, rigthText;
    /**
     * Shared with the chrome client and the bridge objects, which post message codes that
     * handlerToDo dispatches.
     */
    private MyHandler handler;
    /**
     * No-network view, shown by onReceivedError and hidden again after a successful reload.
     */
    private View noNet;
    private View view;
    /**
     * Static pointer to the most recently created instance, set in onCreateView and null until the
     * first view is built; other classes can use it to reach setDate, backHtml and cleanDate.
     */
    public static MakerFragment makerFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.fragment_web, container, false);
        makerFragment = this;
        webView = (WebView) view.findViewById(R.id.webView);
        // The close button from the shared layout is hidden because this page has no close action.
        view.findViewById(R.id.close).setVisibility(View.GONE);
        title = (TextView) view.findViewById(R.id.title_text);
        rigthText = (TextView) view.findViewById(R.id.ritgh_text);
        viewTitle = view.findViewById(R.id.viewTitle);
        title.setText("玺商街");
        rigthText.setText("店铺");
        rigthText.setVisibility(View.VISIBLE);
        noNet = view.findViewById(R.id.noNet);
        //点击店铺：未登录跳转登录，已登录进入商户页面
        rigthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty is true for both null and "", so a missing user id of either
                // kind opens the login screen instead of the merchant screen.
                if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), YmfMerchatActivity.class);
                    startActivity(intent);
                }
            }
        });
        rigthText.setTextColor(Color.parseColor("#2d81ec"));
        // Created before the chrome client and the bridges because their constructors take it.
        // With the no-argument Handler constructor it binds to this thread's looper, the main
        // thread here, so handlerToDo's view and WebView calls run on the UI thread.
        handler = new MyHandler(getActivity());
        view.findViewById(R.id.reLoad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the URL that onReceivedError stored in PbocDatas, not strUrl, so the
                // button reloads the page that actually failed.
                webView.loadUrl(PbocDatas.getInstance().getCurrentUrl());
                noNet.setVisibility(View.GONE);
            }
        });
        webView.setWebViewClient(new MyWebViewClient());
        webClient = new MyWebChromeClient(webView, handler);
        webView.setWebChromeClient(webClient);

        //设置webview属性
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        //设置默认比例缩放
        webSettings.setLoadWithOverviewMode(true);
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        //设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // Multiple windows are disabled, so requests to open a new window are handled in this same
        // WebView.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置缓存的模式(有网就获取最新,没网就用之前的缓存)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //修改ua
        String ua = webSettings.getUserAgentString();
        // Appends a marker to the default user agent so the page can tell that it runs inside this
        // app.
        webSettings.setUserAgentString(ua + ";gztpay");
        //允许https访问http请求
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode exists only from API 21, which is why the call is guarded.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //允许localStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        //开启应用缓存
        webSettings.setAppCacheEnabled(true);

        //允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCachePath(ContextUtil.webViewAppCacheDir);
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        //实例化页面交互类
        gztInteractJs = new GztInteractJs(handler, getActivity(), webView);
        netWorkJs = new NetWorkJs(getActivity());
        shareInterJs = new ShareInterJs(getActivity());
        gztPayjs = new GztPayjs(getActivity(), webView);
        photoInterJs = new PhotoInterJs(handler, webView, getActivity(), webView);
        inquiryJs = new InquiryJs(webView, getActivity(), handler);
        // These second arguments are the global object names the page's JavaScript uses, such as
        // gztObj; renaming one breaks every page call made through it.
        webView.addJavascriptInterface(inquiryJs, "inquiryJs");
        webView.addJavascriptInterface(gztInteractJs, "gztObj");
        webView.addJavascriptInterface(photoInterJs, "photoObj");
        webView.addJavascriptInterface(gztPayjs, "gztPay");
        webView.addJavascriptInterface(netWorkJs, "AndroidWebView");
        webView.addJavascriptInterface(shareInterJs, "shareInterJs");
        //主页面地址
        strUrl = "https://front.pay.example/qpayIscroll/CBD/static/index.html?platform=android";
        // Parsed once here. For example, a later URL on the same host but with a different path
        // still matches, while a page from any other host does not receive user info.
        homeHost = Uri.parse(strUrl).getHost();


        return view;
    }

    /**
     * Each message is forwarded to the fragment's handlerToDo; the weak activity reference is
     * stored here but is not read in handleMessage.
     */
    private class MyHandler extends Handler {
        private final WeakReference<Activity> mainActivity;

        private MyHandler(Activity mActivity) {
            super();
            mainActivity = new WeakReference<Activity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerToDo(msg);
        }
    }

    /**
     * Dispatches on msg.what. Each code expects its own msg.obj type: a String for 885, 1019,
     * 100001 and 100010, an AppInfo for 1002, and a LocationInfo for 100008. A different type
     * throws ClassCastException, and a null obj breaks the cases that call toString on it.
     */
    private void handlerToDo(Message msg) {
        switch (msg.what) {
            case 882:
                //活动弹框
                Logger.t("GAO").i("ACTIVEPOPWINDOW" + msg.obj);
                break;
            case 883:
                //跳转二维码或者切换为其他tab
                ContextUtil.isLocationPageChange = true;
                break;
            case 884:
                //复制粘贴额度
                WebViewUtils.invokeParamVoid(webView, "copySuccess");
                break;
            case 885:
                String indextFlag = ((String) msg.obj);
                Boolean isFirst = Boolean.valueOf(indextFlag);
                break;
            case 886:
                webView.setVisibility(View.VISIBLE);
                break;
            case 887:
                webView.setVisibility(View.INVISIBLE);
                break;
            case 999:
                //通知NFC模块
                WebViewUtils.invokeParamStr(webView, "isNFC", "NFC");
                break;
            case 1001:
                //拨打电话
                LogUtils.logi("MainActivity", "phone: " + ConfigMsg.getInstance().getPhone());
                LogUtils.logi("MainActivity", "msg.obj: " + msg.obj);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The number always comes from ConfigMsg; msg.obj is only logged.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + ConfigMsg.getInstance().getPhone()));
                LogUtils.logi("MainActivity", "call");
                startActivity(intent);
                break;
            case 1002:
                //跳转app
                AppUtils.openApp(getActivity(), (AppInfo) msg.obj);
                break;
            case 1004:
                //下载更新
                gztInteractJs.finishDownload();

                DownLoadApp loadApp = new DownLoadApp(getActivity());

                loadApp.installApk();
                break;
            case 1005:
                //保存图片
                ContentValues values = new ContentValues();
                break;
            case 1006:

                //调用系统图库
                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent2, 4);
                break;
            case 1008:
                //理赔查询
                inquiryJs.returnGGJResult(GsonTransUtils.transToJsonStr(msg.obj));
                break;
            case 1009:
                //进入二维码扫描界面
                Intent intents = new Intent(getActivity(), QRCodeActivity.class);
                // Request code 1009 is matched in onActivityResult, where a result_type of 1 sends
                // the scan text to the page.
                startActivityForResult(intents, 1009);
                break;
            case 1010:
                //跳转第三方应用
                String App = msg.obj.toString();
                SkipAppUtils.getInstance().skipApp(getActivity(), msg.obj.toString());
                break;
            case 1011:
                //开启推送服务
                JPushManager.startJPush();
                // The push alias is set to the current user id right after the service starts, so
                // pushes can target this user.
                JPushManager.setAlias(ContextUtil.getUserId_2(), null);
                break;
            case 1012:
                //关闭推送服务
                JPushManager.stopJPush();
                break;
            case 1013:
                //到马上分享界面
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
            case 1014:
                gztInteractJs.retrunHttpsResult();
                break;

            case 1015:
                //执行验证商户可用性请求
                YmfUser ymfUser = new YmfUser();
                ContextUtil.getInstance();
                String useName = ContextUtil.getUserId_2();
                ymfUser.setUserid(useName);
                HttpsPostHandler.startRequest(GsonTransUtils.transToJsonStr(ymfUser),
                        UrlSum.VERIFYSELLER, handler, getActivity());
                break;
            case 1016:
                //跳转到广告分享界面
                startActivity(new Intent(getActivity(), AdShareActivity.class));
                break;
            case 1018:
                //跳转推送消息界面
                Intent i = new Intent(getActivity(), NotifacationMsgListActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the current task before the message
                // list starts, so back does not return to the host activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;
            case 1019:
                gztInteractJs.returnIp(((String) msg.obj));
                break;
            case 1020:
                //理赔查询银行卡信息
                inquiryJs.returnBankCardNumber(msg.obj.toString());
                break;
            case 1101:
                // Relies on the static HomeActivity.homeActivity being set; a null value throws
                // NullPointerException here.
                HomeActivity.homeActivity.getBankList();
                HomeActivity.homeActivity.getUserLog();
                break;
            case 100001:
                String httpResult = ((String) msg.obj);
                YmfUtil.dealYmfQueryResult(handler, getActivity(), httpResult, gztInteractJs);

                break;
            case 100002:
                //请求失败
                ToastUtils.showShort(getActivity(), msg.obj.toString());
                break;
            case 100007:
                ToastUtils.showShort(getActivity(), "请使用正确的二维码！");
                break;
            case 100008:
                //返回定位数据
                gztInteractJs.returnLocation(GsonTransUtils.transToJsonStr(msg.obj));
                ConfigMsg.getInstance().setLocationInfo(((LocationInfo) msg.obj));
                break;
            case 100009:
                //停止nfc扫码
                CardService.stopSelfService();
                getActivity().finish();
                break;
            case 100010:
                //安逸车返回数据
                inquiryJs.renturnJZLCData((String) msg.obj);
                break;
            default:
                // 其余消息（定位、GPS 等）按网页界面共用的方式处理；finishPage 不关闭主界面
                if (msg.what != 100005) {
                    AppUIHelper.handlerCommonMessage(msg, getActivity(), webView, handler);
                }
                break;
        }
    }


    /*
*给前端传递用户名字的方法
*/
    public void setDate() {
        // Collects username, token, imei, incode, ip and a "manufacturer  model" string into one
        // JSON object for the page's getUserInfo function.
        final JSONObject object = new JSONObject();
        try {
            object.put("username", ContextUtil.getUserId_2());
            String token = "" + SpUtils.getInstance().getString(getActivity(), "token", "");
            object.put("token", token);
            object.put("imei", Utils.getImei(getActivity()));
            object.put("incode", Utils.IN_CODE);
            object.put("ip", Utils.ip);
            object.put("phoneModel", Build.MANUFACTURER + "  " + Build.MODEL);
            Log.i("setDate---", "getUserInfo");
            // post runs the check later on the UI thread, so the host comparison uses the URL that
            // is current at that moment rather than when setDate was called.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String url = webView.getUrl();
                    if (homeHost != null && url != null && homeHost.equals(Uri.parse(url).getHost())) {
                        WebViewUtils.invokeParamJson(webView, "getUserInfo", object.toString());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 返回到 首页的方法
    * */
    public boolean backHtml() {
        // Returns true only when it actually navigated back. For a strUrl containing
        // static/index.html, or when there is no history, it returns false so the caller handles
        // the back press itself.
        boolean isBack = false;
        if (strUrl != null && !strUrl.contains("static/index.html")) {
            if (webView.canGoBack()) {
                webView.goBack();
                isBack = true;
            }
        }
        return isBack;
    }

    /*
    * 清除用户名和token
    * */
    public void cleanDate() {
        ContextUtil.getInstance();
        // The page is told to clear its stored data only when no user id is present. When a user
        // is logged in, only a log line is written.
        if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
            Log.i("MakeFragment", "cleanDate-----");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs inside post so the JavaScript call is made on the UI thread after
                    // pending WebView work.
                    webView.loadUrl("javascript: CleanDate()");
                }
            });
        } else {
            Log.i("MakeFragment", "AAAAAAAAAAAAAAAAA-----");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "onResume-----");
        //重新加载的url
        webView.loadUrl(strUrl);
    }


    /**
     * Pairs two fields across callbacks. doUpdateVisitedHistory becomes non-null once history has
     * changed, isSuccessReLoad becomes false when an error arrives, and onPageFinished reads both
     * and then resets them.
     */
    class MyWebViewClient extends WebViewClient {
        private String doUpdateVisitedHistory = null;
        private boolean isSuccessReLoad = true;

        //处理界面切换拦截
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs containing static/index.html return false and load normally. Any other URL
            // returns true, which cancels the default load. It is loaded by hand only when a user
            // id exists; otherwise the login screen opens and the current page stays. For example,
            // a detail page tapped while logged out opens login and is never loaded.
            if (!url.contains("static/index.html")) {//判断是点击门店导航还是底部切换（首页点击门店导航是static/index.html，其他页面点击底部切换没有该路径）
                if (TextUtils.isEmpty(ContextUtil.getUserId_2())) {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                } else {
                    view.loadUrl(url);
                }
            }
            return !url.contains("static/index.html");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("url---", url + "");
            // Every finished URL is stored in ConfigMsg and strUrl, including pages on other
            // hosts.
            ConfigMsg.getInstance().setRefreshBannerUrl(url);
            strUrl = url;
            // User info, including the token, is sent only when the finished page's host equals
            // homeHost.
            if (homeHost != null && url != null && homeHost.equals(Uri.parse(url).getHost())) {
            JSONObject object = new JSONObject();
            try {
                object.put("username", ContextUtil.getUserId_2());
                String token = "" + SpUtils.getInstance().getString(getActivity(), "token", "");
                object.put("token", token);
                object.put("imei", Utils.getImei(getActivity()));
                object.put("incode", Utils.IN_CODE);
                object.put("ip", Utils.ip);
                object.put("phoneModel", Build.MANUFACTURER + "  " + Build.MODEL);
                WebViewUtils.invokeParamJson(webView, "getUserInfo", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
            // The native title bar is shown only on URLs containing static/index.html and is
            // hidden on every other page.
            if (url.contains("static/index.html")) {
                viewTitle.setVisibility(View.VISIBLE);
            } else {
                viewTitle.setVisibility(View.GONE);
            }
            /**
             * 访问历史更新后，根据加载是否出错切换无网络页面
             */
            if (doUpdateVisitedHistory != null) {
                if (isSuccessReLoad) {
                    com.dalsanex.ecash.utils.LogUtils.logi("MyWebViewClient", "onPageFinished: success");
                    noNet.setVisibility(View.GONE);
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

        //证书校验失败时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load, so a page whose certificate fails is never shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            com.dalsanex.ecash.utils.LogUtils.logi("MyWebViewClient", "onReceivedError: " + failingUrl);
            // Hides the WebView behind the no-network view and remembers failingUrl so the reload
            // button can retry it.
            noNet.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            PbocDatas.getInstance().setCurrentUrl(failingUrl);
            // The page state is cleared both in memory and in the saved preferences.
            ConfigMsg.getInstance().setPageState("");
            SpUtils.getInstance().save(getActivity(), "pageState", "");
            // Read by the next onPageFinished that follows a history update, which keeps the
            // no-network view showing.
            isSuccessReLoad = false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            com.dalsanex.ecash.utils.LogUtils.logi("MyWebViewClient", "doUpdateVisitedHistory: ");
            this.doUpdateVisitedHistory = url;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled activity usually returns null data; this also guards against results that
        // arrive before the bridges exist.
        if (data == null || photoInterJs == null) {
            return;
        }
        // The scanner result is used only when its result_type extra is 1, and only its
        // result_string is passed to the page.
        if (requestCode == 1009 && data.getExtras() != null && data.getExtras().getInt("result_type") == 1) {
            photoInterJs.returnScanResult(data.getExtras().getString("result_string"));
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // An empty or unresolved path ends the result silently. Otherwise a thumbnail is made
            // from the path with the value 800, Base64-encoded, and sent to the page.
            String path = ImageUtil.getPhotoPath(getActivity(), null, data);
            if (!TextUtils.isEmpty(path)) {
                photoInterJs.returnBitmap(ImageUtil.bitmapToBase64(BitmapUtils.createImageThumbnailScale(path, 800)));
            }
        }
    }
}
