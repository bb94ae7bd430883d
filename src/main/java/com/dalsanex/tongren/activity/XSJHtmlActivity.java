/*
 * Loads the URL passed in the launching Intent into a full-screen WebView and connects the page to
 * native features through JavaScript bridge objects that all report back through one Handler.
 * Bridge calls arrive as Messages in handlerToDo. Each one is either answered at once by calling
 * page JavaScript through WebViewUtils, turned into a new activity (camera, file chooser, QR
 * scanner, map, share, payment), or passed on to AppUIHelper. Results of those activities return
 * in onActivityResult, keyed by request code, and go back to the page through the bridge objects
 * or through pending file-chooser callbacks. State shared across these steps includes mPhotoUri,
 * the two upload callbacks and ConfigMsg settings such as photo type and scan type.
 */
package com.dalsanex.tongren.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.xsjshopping.SellerMapActivity;
import com.android.xsjshopping.util.AppSpUtils;
import com.android.xsjshopping.util.LocationClientUtils;
import com.baidu.location.BDLocation;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.ecash.utils.LogUtils;
import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.base.BaseAppCompatActivity;
import com.dalsanex.tongren.clip.BitmapUtils;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.GztPayjs;
import com.dalsanex.tongren.interactjs.InquiryJs;
import com.dalsanex.tongren.interactjs.MotorCityJs;
import com.dalsanex.tongren.interactjs.NetWorkJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tongren.utils.PhotoUtils;
import com.dalsanex.tongren.webhelper.MyDownLoadListener;
import com.dalsanex.tongren.webhelper.MyWebChromeClient;
import com.dalsanex.tongren.bean.LocationInfo;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tsm.util.GsonTransUtils;
import com.dalsanex.tongren.utils.WebViewUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the click listener for its own buttons and the location callback, so
 * getLoacation can register the activity itself with LocationClientUtils.
 */
public class XSJHtmlActivity extends BaseAppCompatActivity implements View.OnClickListener, LocationClientUtils.LocationOcalback {

    private ShareInterJs shareInterJs;
    private PhotoInterJs photoInterJs;
    /**
     * Comes from the "url" extra and is loaded once in initView. onPageFinished also checks it for
     * "shop_details" on every page that finishes, not only the first.
     */
    private String otherHtmlUrl;
    private String otherHtmlName;
    private String otherHtmlTitleLayoutFlag;
    private WebView webView;
    private ImageView close;
    private LinearLayout ll_webViewContainer;
    private View title_layout;
    private ImageView share;
    private String Tag = "XSJHtmlActivity";
    private TextView title_text;
    private GztPayjs gztPayjs;
    private GztInteractJs gztInteractJs;
    private InquiryJs inquiryJs;
    private String shopInfo;
    private String backUrl;
    /**
     * Holds the URL of the most recently finished page, so the "notice_details" check follows
     * navigation inside the WebView.
     */
    private String backLoadUrl;
    private MyDownLoadListener myDownLoadListener;
    private MyWebChromeClient webChromeClient;
    private MotorCityJs motorCityJs;
    private String json;
    private NetWorkJs netWorkJs;
    private View noNet;
    /**
     * Read once in onCreate and pushed to every page that finishes loading, so a page shown after
     * navigation still gets the same stored JSON.
     */
    private String locationJSON;
    private ImageView ivRightIconOne;
    /**
     * Chooses what the right-hand icon does: when true it loads the payment-channel page in this
     * WebView, and when false it opens the share screen. It starts false.
     */
    private boolean feeListFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_html);
        Intent intent = getIntent();
        // The extras are read before initView because both the WebViewClient callbacks and the
        // first loadUrl use these fields. Any extra that is absent is null.
        shopInfo = intent.getStringExtra("shopInfo");
        json = intent.getStringExtra("json");
        // Falls back to an empty string when nothing is stored, so getLocationJSON is still called
        // with a value.
        locationJSON = AppSpUtils.getInstance().getString(this,"locationjson", "");
        otherHtmlUrl = intent.getStringExtra("url");
        backUrl = otherHtmlUrl;
        Logger.t(Tag).i("OtherHtmlActivity");
        initView();
    }

    /**
     * findViewById must run before initWebView because initWebView dereferences webView. Both
     * clients and the JS interfaces are attached before loadUrl, so the first page already gets
     * the callbacks and can call the bridge.
     */
    private void initView() {
        /*
          初始化控件
         */
        findViewById();
        /*
          初始化webview
         */
        initWebView();
         // noNet is the error overlay swapped in for the WebView by the error callbacks below. Its
         // reLoad button is handled in onClick.
         noNet = findViewById(R.id.noNet);
         noNet.findViewById(R.id.reLoad).setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("url----", url);
                super.onPageFinished(view, url);
                // Shop info is keyed on the starting URL, while notice data is keyed on the URL
                // that just finished. A notice page reached by navigation still receives json, and
                // a session that started on a shop page re-sends shopInfo after every later page
                // load.
                backLoadUrl = url;
                if(otherHtmlUrl.contains("shop_details")){
                    Log.e("shopInfo----",shopInfo);
                    WebViewUtils.invokeParamMap(webView, "setShopInfo", shopInfo);
                }
                if (backLoadUrl.contains("notice_details")) {
                    // Concatenating with "" turns a null json into the text "null", so the page
                    // always receives a string.
                    Log.e("json---", "" + json);
                    WebViewUtils.invokeParamMap(webView, "getNoticeDetails", "" + json);
                }
                // Location JSON is sent to every finished page regardless of URL. The page-side
                // function getLocationJSON must exist, or the call has no effect.
                WebViewUtils.invokeParamMap(webView, "getLocationJSON", locationJSON);
                // A successful finish undoes the overlay that onReceivedError shows, for example
                // after a reload from the reLoad button.
                noNet.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                LogUtils.logi("MyWebViewClient", "onReceivedError: " + s1);
                String refreshBannerUrl = ConfigMsg.getInstance().getRefreshBannerUrl();
                if (TextUtils.isEmpty(refreshBannerUrl)) {

                }
                // The page is hidden and the retry overlay is shown for any error delivered here.
                noNet.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {

                // Every certificate error cancels the request, so a page with an invalid
                // certificate never loads in this WebView.
                handler.cancel();
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document switches to the overlay. Failed subresources
                // such as images leave the page visible.
                if (request.isForMainFrame()){
                    noNet.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }

            }
        });

        // Answers <input type=file> from the page. Every chooser opened from here is limited to
        // images, and the stored callback is answered and cleared in onActivityResult.
        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 旧版接口的文件选择
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // These overloads are not part of the public WebChromeClient API, so they carry no
                // @Override. Older WebView builds find them by this exact name and parameter list.
                // The callback is answered under FILECHOOSER_RESULTCODE.
                mUploadMessage = uploadMsg;
                openImageChooserActivity();
            }
            /**
             * 旧版接口的文件选择
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                openImageChooserActivity();
            }
            /**
             * 旧版接口的文件选择
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            /**
             * 显示并选择,使用新的回调方式
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app will deliver the result. It
                // arrives under FILECHOOSER_RESULTCODE_FOR_ANDROID_5 and is resolved in
                // onActivityResultAboveL. fileChooserParams is ignored, so the accept types the
                // page asks for have no effect.
                mUploadMessage5 = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");//设置选择的格式
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                return true;
            }

        });
        /*
         调用webview里面的js
         */
        initJs();
        // The download listener and MyWebChromeClient get the same handler as the bridge objects,
        // so their messages are also dispatched by handlerToDo.
        myDownLoadListener = new MyDownLoadListener(handler, this);
        webView.setDownloadListener(myDownLoadListener);
        // This instance is not the WebView's chrome client; the anonymous one above is. It is kept
        // for its uploadMessage and uploadMessageAboveL fields and for cancleFilePathCallback,
        // which onActivityResult uses for request codes 2 and 4.
        webChromeClient = new MyWebChromeClient(webView, handler);
        close.setOnClickListener(this);

        Logger.t(Tag).i("otherHtmlUrl" + otherHtmlUrl);
        title_text.setText("" + otherHtmlName);
        // The load happens after every client, listener and JS interface is attached. Interfaces
        // added with addJavascriptInterface only become visible on the next page load.
        webView.loadUrl(otherHtmlUrl);

        // The share icon appears only when the page name is non-null and contains the marker text.
        // The null check comes first so contains is never called on null.
        if (otherHtmlName != null && otherHtmlName.contains("摇号")) {
            Drawable drawable = getResources().getDrawable(R.mipmap.share);
            share.setImageDrawable(drawable);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(this);

        }
    }


    //选择文件的回调方法(单个Uri),必须调用
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes for the two file-chooser paths. They must differ from the other codes handled
     * in onActivityResult (1, 2, 3, 4 and 1009), or results would be routed to the wrong case.
     */
    public final static int FILECHOOSER_RESULTCODE = 5173;

    //选择文件的回调方法(Uri数组),必须调用
    private ValueCallback<Uri[]> mUploadMessage5;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;

    /**
     * Shared by the three legacy openFileChooser overloads. It asks for one openable image, and
     * the single Uri comes back under FILECHOOSER_RESULTCODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE);
    }


    /**
     * Configures the WebView found by findViewById. It must run after findViewById and before any
     * page is loaded, so the settings apply to the first page.
     */
    public void initWebView() {
        // 取消滚动条白边效果
        webView.setScrollbarFadingEnabled(false);
        WebSettings settings = webView.getSettings();
        // 设置支持Javascript
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        // Mixed-content mode can only be set from Lollipop onward, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //支持缩放
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式根据cache-control判断缓存
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.getUserAgentString();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        // The app cache directory comes from ContextUtil. The geolocation database below lives in
        // the app-private "database" directory.
        settings.setAppCachePath(ContextUtil.webViewAppCacheDir);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(webView.getContext().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath());

    }


    /**
     * 初始化与网页交互的js接口
     */
    private void initJs() {
        // Every factory receives the same handler, so calls the page makes on these objects come
        // back as Messages to handlerToDo. MotorCityJs and GztPayjs are given the activity rather
        // than the application context.
        gztInteractJs = AppUIHelper.createGztInteractJs(handler, getApplicationContext(), webView);
        inquiryJs = AppUIHelper.createInquiryJs(handler, getApplicationContext(), webView);
        photoInterJs = AppUIHelper.createPhotoInterJs(handler, getApplicationContext(), webView);
        motorCityJs = AppUIHelper.createMotorCityJs(handler, this, webView);
        netWorkJs = AppUIHelper.createNetWorkJs(getApplication(), webView);
        shareInterJs = new ShareInterJs(handler);
        // "shareInterJs" is the global name page scripts use to reach this object. It must be
        // registered before loadUrl in initView to be visible to the first page.
        webView.addJavascriptInterface(shareInterJs, "shareInterJs");
        gztPayjs = AppUIHelper.createGztPayjs(this, webView);
    }

    /**
     * This no-argument overload sits beside Activity.findViewById(int); the calls inside resolve
     * to the framework version. Both right icons and the title bar start hidden, and initView may
     * show the share icon later.
     */
    private void findViewById() {
        share = (ImageView) findViewById(R.id.ritgh_icon);
        share.setVisibility(View.INVISIBLE);
        ivRightIconOne = (ImageView) findViewById(R.id.ritgh_icon_one);
        ivRightIconOne.setVisibility(View.INVISIBLE);
        title_layout = findViewById(R.id.activity_otherhtml_title_layout);
        title_layout.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.web);
        ll_webViewContainer = (LinearLayout) findViewById(R.id.ll_webViewContainer);
        close = (ImageView) findViewById(R.id.close);
        title_text = (TextView) findViewById(R.id.title_text);
    }

    /**
     * Holds the MediaStore entry created before the camera starts (message 1005). Request codes 2
     * and 4 read it, and it is cleared on cancel and after a crop result.
     */
    private Uri mPhotoUri = null;

    /**
     * 处理消息
     */
    private Handler handler = new Handler() {
        // The Handler is built without a Looper, so it binds to the thread that creates the
        // activity, which is the main thread. Messages posted from bridge calls therefore run
        // handlerToDo on the UI thread, where WebView calls are allowed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerToDo(msg);
        }
    };

    /**
     * Dispatches on msg.what, and each case expects a particular type in msg.obj. Codes without a
     * case, and message 1010 unless its text is "zcm", go to AppUIHelper.handlerCommonMessage.
     */
    private void handlerToDo(Message msg) {
        switch (msg.what) {
            case 5://网页调用的消息
                // Expects a JSONObject with string fields "method" and "data". A missing key
                // throws JSONException, which is caught, so nothing is invoked. For example,
                // {"method":"foo","data":"{}"} calls foo in the page with that data.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String method = obj.getString("method");
                    String data = obj.getString("data");
                    com.dalsanex.tongren.utils.LogUtils.logi("MainActivity::WEBCALLBACK", "method: " + method);
                    com.dalsanex.tongren.utils.LogUtils.logi("MainActivity::WEBCALLBACK", "data: " + data);
                    if (!TextUtils.isEmpty(method) && !TextUtils.isEmpty(data)) {
                        WebViewUtils.invokeParamJson(webView, method, data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //拍照
            case 1005:
                // Inserting empty ContentValues creates a blank image entry for the camera to
                // write into. Its Uri is kept in mPhotoUri and read back when request code 2,
                // passed here, returns.
                ContentValues values = new ContentValues();
                mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                AppUIHelper.startTakePhotoActivity(this, 2, mPhotoUri);
                break;
            //获取ip
            case 1019:
                // msg.obj must be a String here. The value is handed straight to the page through
                // gztInteractJs.
                String ip = (String) msg.obj;
                gztInteractJs.returnIp(ip);
                break;
            case 1014:
                gztInteractJs.retrunHttpsResult();
                break;
            // Starts a location request. The result reaches the page through getLoactionInfo.
            case 120:
                getLoacation();
                break;

            case 111:
                Logger.t("GAO").i("fhjgkl;");
                // Only logs the size and contents of the WebView history; it does not navigate.
                WebBackForwardList copy = webView.copyBackForwardList();
                int size = copy.getSize();
                Logger.t("GAO").i("历史记录 size" + size);

                Logger.t("GAO").i("历史记录" + copy.toString());

                break;
            case 121:
                // msg.obj must be a String, and it is passed unchanged to SellerMapActivity as the
                // "info" extra.
                String info = (String) msg.obj;
                Intent intent1 = new Intent(this, SellerMapActivity.class);
                intent1.putExtra("info", info);
                startActivity(intent1);
                break;
            case 100008:
                // msg.obj must be a LocationInfo. It is serialized for the page and also cached in
                // ConfigMsg for later readers.
                gztInteractJs.returnLocation(GsonTransUtils.transToJsonStr(msg.obj));
                ConfigMsg.getInstance().setLocationInfo((LocationInfo) msg.obj);
                break;
            case 1009:
                Intent intent = new Intent(getApplicationContext(), QRCodeActivity.class);
                // Request code 1009 makes the scanner's result come back to the 1009 case of
                // onActivityResult.
                startActivityForResult(intent, 1009);
                break;
            case 1010:
                String finish = (String) msg.obj;
                // Only the exact text "zcm" opens YmfMerchatActivity. null, empty or any other
                // value goes to the common handler instead.
                if (!TextUtils.isEmpty(finish) && finish.equals("zcm")) {
                    Intent intent2 = new Intent(this, YmfMerchatActivity.class);
                    startActivity(intent2);
                } else {
                    AppUIHelper.handlerCommonMessage(msg, this, webView, handler);
                }

                break;
            case 1008: //公积金查询结果
                inquiryJs.returnGGJResult(GsonTransUtils.transToJsonStr(msg.obj));
                break;
            case 1020: //银行卡数量
                // msg.obj is converted with toString, while the neighbouring cases either cast to
                // String or serialize with Gson.
                inquiryJs.returnBankCardNumber(msg.obj.toString());
                break;
            case 100010:
                inquiryJs.renturnJZLCData((String) msg.obj);
                break;
            case 1013:
                Bundle data = new Bundle();
                // String.valueOf turns a null obj into the text "null", so ShareActivity always
                // gets a "type" extra.
                data.putString("type", String.valueOf(msg.obj));
                getShare(data);
                break;
            default:
                AppUIHelper.handlerCommonMessage(msg, this, webView, handler);
                break;
        }
    }

    /**
     * 分享：打开分享面板（分享内容由页面经 ShareInterJs 设置）
     */
    private void getShare(Bundle data) {
        // Only forwards the given bundle as extras; nothing else is added here.
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code: 5173 and 5174 are the file choosers, 2 and 4 are photo results,
        // 3 is a crop file, 1 is a payment result and 1009 is a scan. Early returns skip the rest
        // of the method.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult---", "" + requestCode);
        String photoPath;
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
                if (null == mUploadMessage) {
                    return;
                }
                // A cancelled chooser or missing data still answers the callback with null, which
                // tells the WebView no file was chosen.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                // The callback is cleared after one answer so a later result cannot answer it
                // again.
                mUploadMessage = null;
                break;
            case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
                if (null == mUploadMessage5) {
                    return;
                }
                Log.e("FILECHOOSER_RESULTCODE_FOR_ANDROID_5---", "WWWWWWWWW");
                // The pending-callback check above is repeated inside onActivityResultAboveL, so
                // that method also works when called on its own.
                onActivityResultAboveL(requestCode, resultCode, data);
                break;
            // A result is only delivered when both a photo path and a photo type exist. With
            // "updateHead" nothing is sent. With "third_party_board" the Uri from data answers the
            // pending upload callbacks. Any other type sends a scaled Base64 image through
            // photoInterJs.
            case 4:
                if (resultCode == RESULT_OK) {
                    //获取到图片路径
                    photoPath = ImageUtil.getPhotoPath(this, mPhotoUri, data);

                    if (!TextUtils.isEmpty(photoPath)) {
                        if (!TextUtils.isEmpty(ConfigMsg.getInstance().getGetPhotoType())) {
                            String getPhotoType_4 = ConfigMsg.getInstance().getGetPhotoType();
                            if (!getPhotoType_4.equals("updateHead")) {
                                if (getPhotoType_4.equals("third_party_board")) {
                                    // Neither upload callback is pending, so there is nothing to
                                    // answer and the method returns.
                                    if (null == webChromeClient.uploadMessage && null == webChromeClient.uploadMessageAboveL) {
                                        return;
                                    }
                                    Uri result_4 = data == null || resultCode != RESULT_OK ? null : data.getData();
                                    // The array callback is tried first. A null Uri becomes a null
                                    // array, meaning no file.
                                    if (null != webChromeClient.uploadMessageAboveL) {
                                        webChromeClient.uploadMessageAboveL.onReceiveValue(result_4 == null ? null : new Uri[]{result_4});
                                        webChromeClient.uploadMessageAboveL = null;
                                    } else if (null != webChromeClient.uploadMessage) {
                                        webChromeClient.uploadMessage.onReceiveValue(result_4);
                                        webChromeClient.uploadMessage = null;
                                    }
                                } else {
                                    //压缩并旋转图片
                                    Bitmap newBitmap = BitmapUtils.createImageThumbnailScale(photoPath, 800);
                                    // 800 is the size limit passed to createImageThumbnailScale,
                                    // and the Base64 text is what the page receives.
                                    photoInterJs.returnBitmap(ImageUtil.bitmapToBase64(newBitmap));
                                }
                            }
                            return;
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    //failed getting this picture ,just assign null to uri
                    try {
                        mPhotoUri = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This runs in finally, so a pending upload callback in webChromeClient is
                        // released on every cancel, even if clearing the field had failed.
                        webChromeClient.cancleFilePathCallback();
                    }
                }


                break;
            // The camera result for message 1005. Unlike case 4, the upload callbacks get
            // mPhotoUri, the entry the camera wrote to, rather than the Uri from data. There is
            // also no "updateHead" exception, so every other non-empty type sends a bitmap.
            case 2:
                if (resultCode == RESULT_OK) {
                    //获取到图片路径
                    photoPath = ImageUtil.getPhotoPath(this, mPhotoUri, data);
                    System.out.println("photoPath------" + photoPath);

                    if (!TextUtils.isEmpty(photoPath)) {
                        if (!TextUtils.isEmpty(ConfigMsg.getInstance().getGetPhotoType())) {
                            String getPhotoType_4 = ConfigMsg.getInstance().getGetPhotoType();
                            if (getPhotoType_4.equals("third_party_board")) {
                                if (null == webChromeClient.uploadMessage && null == webChromeClient.uploadMessageAboveL) {
                                    System.out.println("uploadMessage=null------");
                                    return;
                                }
                                Uri result_4 = data == null || resultCode != RESULT_OK ? null : data.getData();
                                if (null != webChromeClient.uploadMessageAboveL) {
                                    webChromeClient.uploadMessageAboveL.onReceiveValue(mPhotoUri == null ? null : new Uri[]{mPhotoUri});
                                    webChromeClient.uploadMessageAboveL = null;
                                } else if (null != webChromeClient.uploadMessage) {
                                    result_4 = mPhotoUri;
                                    webChromeClient.uploadMessage.onReceiveValue(result_4);
                                    webChromeClient.uploadMessage = null;
                                }
                            } else {
                                //压缩并旋转图片
                                Bitmap newBitmap = BitmapUtils.createImageThumbnailScale(photoPath, 800);
                                photoInterJs.returnBitmap(ImageUtil.bitmapToBase64(newBitmap));
                            }
                        } else {
                            Log.i("getGetPhotoType---", "null");
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    //failed getting this picture ,just assign null to uri
                    try {
                        mPhotoUri = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // As in case 4, cancelling always releases the pending page upload.
                        webChromeClient.cancleFilePathCallback();
                    }
                }
                break;
            case 3:
                // Fixed crop location: external storage, then download, then the user id, then
                // crop.png. A successful result is only used if that file decodes to a bitmap.
                String SD_PIC_PATH3 = Environment.getExternalStorageDirectory().getPath()
                        + File.separator
                        + "download"
                        + File.separator
                        + ContextUtil.getUserId_2()
                        + File.separator
                        + "crop.png";

                if (resultCode == RESULT_OK) {
                    Bitmap bitMap = PhotoUtils.getbitMap(SD_PIC_PATH3);
                    if (bitMap != null) {
                        String url = SD_PIC_PATH3;
                        System.out.println("url----" + url);
                        // The file is decoded again with getPhotoBitmap. The earlier getbitMap
                        // result serves only as the check that the file exists and decodes.
                        Bitmap bitmap_3 = PhotoUtils.getPhotoBitmap(url);
                        String headStr = PhotoUtils.bitmapToBase64(bitmap_3);
                        photoInterJs.returnBitmap(headStr);
                        com.dalsanex.tongren.utils.LogUtils.logi("MainActivty", "headStr:" + headStr);
                        mPhotoUri = null;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    mPhotoUri = null;
                }
                break;
            // Payment result extras are read under the keys as spelled: "return", "oderInfo",
            // "payType" and "msg". When data is null, nothing is reported.
            case 1:
                if (data != null) {
                    String rCode = data.getStringExtra("return");
                    Log.i("rCode", "rCode: " + rCode);
                    String orderInfo = data.getStringExtra("oderInfo");
                    String type = data.getStringExtra("payType");
                    String msg = data.getStringExtra("msg");

                    com.dalsanex.tongren.utils.LogUtils.logi("MainActivity", "msg: " + msg);
                    ContextUtil.getInstance();
                    String phoneUserId = ContextUtil.getUserId_2();
                    // An empty code or "3" reports nothing to the page.
                    if (TextUtils.isEmpty(rCode))
                        return;
                    if (rCode.equals("3")) {
                        return;
                    }
                    String r_code = "success";
                    // Only "2" maps to "success"; every other code becomes "error". For example,
                    // rCode "2" gives returnYMFTradeResult("success", userId), and rCode "0" gives
                    // "error". The raw code still goes to the other calls.
                    if (rCode.equals("2")){
                        r_code = "success";
                    }else {
                        r_code = "error";
                    }

                    // Both overloads are called, so the page receives the same result once without
                    // msg and once with it.
                    gztPayjs.returnTradeResult(orderInfo, rCode, type);
                    gztPayjs.returnTradeResult(orderInfo, rCode, type,msg);
                    gztPayjs.returnYMFTradeResult(r_code, phoneUserId);

                    // MotorCityJs takes the code first and the order info second, the reverse of
                    // the gztPayjs calls.
                    motorCityJs.returnTradeResult(rCode, orderInfo);

                    Log.i("TAG", "rcode" + rCode);
                }
                break;

            // Handles the QRCodeActivity started by message 1009. result_type 1 carries the text
            // under "result_string", 2 shows a short toast asking for a valid code, and any other
            // value is ignored.
            case 1009:
                if (data == null) {
                    return;
                }
                //处理扫描结果
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }
                if (extras.getInt("result_type") == 1) {
                    String result_5 = extras.getString("result_string");
                    String scanType = ConfigMsg.getInstance().getScanType();
                    Log.i("mainActivity:", "scanType: " + scanType);
                    // "YMF" is checked before "pay", so a scan type containing both returns the
                    // raw text to the page. A type containing neither drops the result.
                    if (scanType.contains("YMF")) {
                        photoInterJs.returnScanResult(result_5);
                    } else if (scanType.contains("pay")) {
                    	Logger.t("GAO").i("result"+result_5);
                        // Text starting with either of the two known prefixes opens YMFActivity
                        // with that URL; any other text goes back to the page.
                        if (result_5.startsWith("https://pay.cardservice.example/UCPService/Trade/allot?") || result_5.startsWith("https://qr.95516.com/")) {
                            Intent intent5 = new Intent(this, YMFActivity.class);
                            intent5.putExtra("url", result_5);
                            startActivity(intent5);
                        } else {
                            photoInterJs.returnScanResult(result_5);
                        }
                    }
                } else if (extras.getInt("result_type") == 2) {
                    Toast.makeText(this, "请使用正确的二维码！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Log.e("onActivityResultAboveL-------", "AAAAAAAAA");
        // It returns without touching the callback unless the code matches and a callback is
        // pending.
        if (requestCode != FILECHOOSER_RESULTCODE_FOR_ANDROID_5 || null == mUploadMessage5) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            Log.e("onActivityResultAboveL-------", "BBBBBBBBBBB");
            if (intent != null) {
                Log.e("onActivityResultAboveL-------", "CCCCCCCCCCCCCC");
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-selection arrives as ClipData with one Uri per item. For example, three
                // picked files give a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any ClipData array with a single-element array,
                // so the single Uri wins when both are present.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        mUploadMessage5.onReceiveValue(results);
        mUploadMessage5 = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String state;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            state = AppSpUtils.getInstance().getString(this, "UserInfo", "pageState", "");
            com.dalsanex.tongren.utils.LogUtils.logi(Tag, "pagestate: " + state);
            if (!TextUtils.isEmpty(state)) {
                switch (state) {
                    case "h5rights":
                        finish();
                        return true;

                    case "index":
                        finish();
                        return true;
                    case "jumpHref":
                        WebViewUtils.invokeParamVoid(webView, "jumpHref");
                        // After jumpHref the switch breaks to return false without calling super,
                        // so the activity does not handle back itself.
                        break;

                    // Here "default" is a literal page state, distinct from the switch's default
                    // label.
                    case "default":
                        String phoneUserId = ContextUtil.getUserId_2();
                        if (!TextUtils.isEmpty(phoneUserId)) {
                            String setBackHome = SpUtils.getInstance().getString(phoneUserId, "setBackHome", "");
                            // When the user's "setBackHome" flag is "true", back loads the fixed
                            // home page instead of stepping through history.
                            if ("true".equals(setBackHome)) {
                                webView.loadUrl("https://front.citypay.example/app/index/account.html");
                                return true;
                            }
                        }
                        if (webView.canGoBack()) {
                            webView.goBack();//返回上一页面
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();//返回上一页面
                    return true;
                }
                // With no stored state and no history left, super handles the key with the
                // activity's normal back behaviour.
                return super.onKeyDown(keyCode, event);
            }
            // Reached by "jumpHref", by "default" with no history, and by unknown states. The
            // event is reported as not handled and super is skipped.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.ritgh_icon:
                if (feeListFlag) {
                    Logger.t(Tag).i("androidChooseChannel");
                    webView.loadUrl("https://front.citypay.example/app/index/bianmin/choosePaymentChannel.html");
                    Logger.t(Tag).i("androidChooseChannel over");
                } else {
                    intent = new Intent(this, AdShareActivity.class);
                    startActivity(intent);
                    // Picks the share URL variant from the page name, using the same marker text
                    // that made the icon visible, and stores it in ConfigMsg.
                    String url = otherHtmlName.contains("摇号") ? "https://front.citypay.example/app/index/share.html?share=yaohao" : "https://front.citypay.example/app/index/share.html?";
                    ConfigMsg.getInstance().setShareHtmlUrl(url);
                }
                break;
            case R.id.reLoad:
                // Reload uses the URL tracked by PbocDatas, not otherHtmlUrl. If it fails again,
                // onReceivedError shows the overlay again.
                webView.loadUrl(PbocDatas.getInstance().getCurrentUrl());
                noNet.setVisibility(View.GONE );
                break;
            case R.id.ritgh_icon_one:
                // Dials only when ConfigMsg holds a non-empty number.
                String number = ConfigMsg.getInstance().getPayTheFeesNumber();
                if (!TextUtils.isEmpty(number)) {
                    gztInteractJs.toDail(number);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is emptied, its history cleared and it is detached from its parent before
        // destroy, because a WebView should be removed from the view hierarchy before it is
        // destroyed.
        super.onDestroy();

        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Pending messages are dropped because handlerToDo dereferences webView, which is null
        // from this point on.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void getLoactionInfo(String s, BDLocation bdLocation) {
        WebViewUtils.invokeParamMap(webView, "getLocationCallBack", s);
        LocationClientUtils.getLocationIns().stopLocation();
    }

    @Override
    public void loactionFail() {

    }

    /**
     * Called for message 120. The activity is passed both as the start argument and as the
     * callback that receives getLoactionInfo.
     */
    private void getLoacation(){
        LocationClientUtils.getLocationIns().startLocation(this);
        LocationClientUtils.getLocationIns().setLocationOcalback(this);
    }
}
