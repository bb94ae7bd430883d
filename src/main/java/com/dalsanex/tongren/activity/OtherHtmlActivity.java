/*
 * Hosts a configurable web page inside a WebView and carries out native actions the page asks for.
 * The page name and address come from the shared ConfigMsg singleton, and several JavaScript
 * bridge objects are registered under fixed names. Those bridges, the WebViewClient and the HTTPS
 * helper all post to one Handler, which dispatches on message codes to start the camera, gallery,
 * QR scanner, dialer, other activities or push setup. Results come back through onActivityResult,
 * which routes each request code to the page, to a bridge, or to the file-chooser callbacks held
 * by the inner HBNWebChromeClient. ConfigMsg flags such as the photo type, scan type and page
 * state are read and written across these steps.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.bean.AppInfo;
import com.dalsanex.tongren.bean.YmfUser;
import com.dalsanex.tongren.clip.BitmapUtils;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.config.UrlSum;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.GztPayjs;
import com.dalsanex.tongren.interactjs.MotorCityJs;
import com.dalsanex.tongren.interactjs.NetWorkJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.jpushmsg.JPushManager;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.PhotoUtils;
import com.dalsanex.tongren.utils.SkipAppUtils;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tongren.webhelper.MyWebChromeClient;
import com.dalsanex.tongren.webhelper.MyWebViewClient;
import com.dalsanex.tsm.util.GsonTransUtils;

import java.io.File;

/**
 * Also acts as the click listener for the close button, the share icon and the reload button
 * inside the no-network view.
 */
public class OtherHtmlActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private String Tag = "OtherHtmlActivity";
    private LinearLayout ll_webViewContainer;
    /**
     * Content URI of the MediaStore row made for the latest camera shot; it is read later when the
     * capture result arrives and cleared on cancel.
     */
    private Uri mPhotoUri = null;
    private TextView title_text;
    private PhotoInterJs photoInterJs;
    private String otherHtmlName;
    private String otherHtmlUrl;
    /**
     * Kept as a field so onActivityResult can reach the pending upload callbacks it stores.
     */
    private HBNWebChromeClient webChromeClient;
    private ImageView share;
    private GztPayjs gztPayjs;
    private MotorCityJs motorCityJs;
    private NetWorkJs netWorkJs;
    private GztInteractJs gztInteractJs;
    /**
     * No-network view; MyWebViewClient gets it, and its reload button hides it again.
     */
    private View noNet;
    private ShareInterJs shareInterJs;
    private ImageView close;
    private View title_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_html);
        // The name and address must be read before initView, because findViewById checks the name
        // to decide whether the title bar shows.
        Logger.t(Tag).i("OtherHtmlActivity");
        Log.i("AAAAAAAAAAA","BBBBBBBB");
        otherHtmlName = ConfigMsg.getInstance().getOtherHtmlName();
        otherHtmlUrl = ConfigMsg.getInstance().getOtherHtmlUrl();

        initView();

    }

    private void initView() {

        //init
        findViewById();
        //分享图标
        Drawable drawable = getResources().getDrawable(R.mipmap.share);
        share.setImageDrawable(drawable);
        share.setOnClickListener(OtherHtmlActivity.this);
        share.setVisibility(View.INVISIBLE);

        // Shared WebView setup has to run before the clients and JavaScript interfaces are
        // attached below.
        AppUIHelper.initWebView(webView, "");

        //无网络提醒
        noNet = findViewById(R.id.noNet);
        noNet.findViewById(R.id.reLoad).setOnClickListener(this);
        // Passing noNet and the handler lets the client show the offline view and post messages
        // into handlerToDo.
        webView.setWebViewClient(new MyWebViewClient(noNet,OtherHtmlActivity.this,handler));

        // Every bridge that needs to trigger native work gets the same handler, so their requests
        // are all dispatched in handlerToDo on the main thread.
        gztInteractJs = new GztInteractJs(handler, getApplicationContext(), webView);
        shareInterJs = new ShareInterJs(this);
        gztPayjs = new GztPayjs(OtherHtmlActivity.this, webView);
        motorCityJs = new MotorCityJs(OtherHtmlActivity.this, handler, webView);
        netWorkJs = new NetWorkJs(getApplication());
        photoInterJs = new PhotoInterJs(handler, webView, OtherHtmlActivity.this, ll_webViewContainer);
        // The second argument of each call is the global name the page uses in JavaScript, such as
        // window.photoObj; renaming one breaks the pages that call it.
        webView.addJavascriptInterface(gztPayjs, "gztPay");
        webView.addJavascriptInterface(photoInterJs, "photoObj");
        webView.addJavascriptInterface(motorCityJs, "motorCity");
        webView.addJavascriptInterface(netWorkJs,"AndroidWebView");
        webView.addJavascriptInterface(shareInterJs,"shareInterJs");
        webView.addJavascriptInterface(gztInteractJs, "gztObj");

        // Replaces any chrome client set during shared setup, so file-chooser and new-window
        // requests reach the inner class below.
        webChromeClient = new HBNWebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        close.setOnClickListener(this);
        Logger.t(Tag).i("otherHtmlUrl" + otherHtmlUrl);
        title_text.setText("" + otherHtmlName);
        webView.loadUrl(otherHtmlUrl);
        // The share icon starts invisible and becomes visible only when the page name contains 摇号.
        if (otherHtmlName != null && otherHtmlName.contains("摇号")){
            share.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds the views; the title bar is hidden when the configured name equals the marker
     * loadhtmlnoprotogenictitle, so that page supplies its own title.
     */
    private void findViewById() {

        title_layout = findViewById(R.id.activity_otherhtml_title_layout);
        if("loadhtmlnoprotogenictitle".equals(otherHtmlName)){

            title_layout.setVisibility(View.GONE);
        }
        webView = (WebView) findViewById(R.id.web);
        ll_webViewContainer = (LinearLayout) findViewById(R.id.ll_webViewContainer);
        close = (ImageView)findViewById(R.id.close);
        title_text = (TextView) findViewById(R.id.title_text);
        share = (ImageView) findViewById(R.id.ritgh_icon);

    }

    //小线程中传递信息给主线程，在这里处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            handlerToDo(msg);
        }
    };

    /**
     * Central dispatcher for the handler. Codes come from the chrome client (1, 2), the bridges
     * and other helpers; any code not matched here falls to AppUIHelper.handlerCommonMessage with
     * this activity, the WebView and the handler.
     */
    private void handlerToDo(Message msg) {
        switch (msg.what) {
            // Camera request: an empty MediaStore row is inserted first so its URI can serve as
            // the capture target and later as the upload result; the result comes back as request
            // code 2.
            case 1:

                //打开相机
                ContentValues contentValues = new ContentValues();
                mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                startTakePhotoActivity(this, 2, mPhotoUri);

                break;
            // Gallery request: the pick result comes back as request code 4 and is handled there,
            // not in the camera branch.
            case 2:

                //打开相册
                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent2, 4);

                break;
            case 100005:

                finish();
                break;
            // Same camera flow as code 1, sent from the page bridges instead of the file chooser.
            case 1005:

                //打开相机
                Logger.t("GAO").i("OPENCAMERA");
                ContentValues contentValues1 = new ContentValues();
                mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues1);

                startTakePhotoActivity(this, 2, mPhotoUri);

                break;
            case 1006:

                //打开相册
                Logger.t("GAO").i("OPENALBUM");
                Intent intent3 = new Intent(Intent.ACTION_PICK, null);
                intent3.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent3, 4);

                break;
            // The scanner result returns under request code 1009, where ConfigMsg's scan type
            // decides where it goes.
            case 1009:

                //打开二维码扫描
                Intent intents = new Intent(getApplicationContext(), QRCodeActivity.class);
                startActivityForResult(intents, 1009);
                break;


            // The number dialed comes from ConfigMsg, not from msg.obj; ACTION_DIAL only fills in
            // the dialer, so no call starts by itself.
            case 1001:
                //拨打电话
                LogUtils.logi(Tag, "phone: " + ConfigMsg.getInstance().getPhone());
                LogUtils.logi(Tag, "msg.obj: " + msg.obj);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ConfigMsg.getInstance().getPhone()));
                LogUtils.logi(Tag, "call");
                startActivity(intent);



                break;
            // msg.obj must be an AppInfo here, or the cast throws.
            case 1002:

                //打开第三方app
                AppInfo appInfo = (AppInfo) msg.obj;
                AppUtils.openApp(OtherHtmlActivity.this, appInfo);

                break;
            case 1010:

                String appName = msg.obj.toString();
                Logger.t(Tag).i("appName: " + appName);
                SkipAppUtils.getInstance().skipApp(this, msg.obj.toString());

                break;
            // Push is started before the alias is set, and the alias is the current user id from
            // ContextUtil.
            case 1011:
                JPushManager.startJPush();
                JPushManager.setAlias(ContextUtil.getUserId_2(), null);

                break;
            case 1012:
                JPushManager.stopJPush();

                break;

            case 1013:
                startActivity(new Intent(OtherHtmlActivity.this, ShareActivity.class));
                break;
            case 1014:
                gztInteractJs.retrunHttpsResult();
                break;
            // Builds a body holding only the user id, serializes it with Gson and posts it; the
            // reply comes back through this same handler.
            case 1015:

                //验证卖家
                YmfUser ymfUser = new YmfUser();
                ContextUtil.getInstance();
                String useName = ContextUtil.getUserId_2();
                ymfUser.setUserid(useName);
                HttpsPostHandler.startRequest(GsonTransUtils.transToJsonStr(ymfUser),
                        UrlSum.VERIFYSELLER, handler,getApplication());
                break;

            case 1016:
                startActivity(new Intent(OtherHtmlActivity.this, AdShareActivity.class));
                break;
            // NEW_TASK with CLEAR_TOP reuses an existing list activity in the stack instead of
            // stacking another one.
            case 1018: //跳转到推送消息列表activity

                Intent i = new Intent(this, NotifacationMsgListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                break;
            // msg.obj must be a String address, which is handed back to the page through
            // gztInteractJs.
            case 1019:
                String ip = (String) msg.obj;
                gztInteractJs.returnIp(ip);

                break;
            case 884:

                WebViewUtils.invokeParamVoid(webView, "copySuccess");
                break;
            // Stops the card service before closing, unlike code 100005, which only finishes.
            case 100009:
                CardService.stopSelfService();
                finish();
                break;
            default:
                AppUIHelper.handlerCommonMessage(msg, this, webView, handler);
                break;
        }
    }

    /**
     * Resolves a file path for the MediaStore URI and gives the camera that file as EXTRA_OUTPUT,
     * so the picture is written where mPhotoUri points.
     */
    private void startTakePhotoActivity(Context context, int requestCode, Uri mPhotoUri) {

        File mCameraFile = new File(ImageUtil.getPhotoPath(context, mPhotoUri, null));
        Uri uri = Uri.fromFile(mCameraFile);
        Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent3.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent3, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult---", requestCode + "");

        // Request codes: 2 is camera, 4 is gallery and 1009 is the QR scanner, all started from
        // handlerToDo; 1 carries a payment result and 3 a cropped image.
        switch (requestCode) {

            case 1:
                if (data != null) {
                    String rCode = data.getStringExtra("return");
                    Log.i("rCode", "rCode: " + rCode);
                    String tradeResult = data.getStringExtra("oderInfo");
                    String payType = data.getStringExtra("payType");
                    String msg = data.getStringExtra("msg");
                    LogUtils.logi("MainActivity", "msg: " + msg);
                    ContextUtil.getInstance();
                    String userId = ContextUtil.getUserId_2();
                    String ymfTradeResult = "";
                    // rCode maps as follows: 2 gives success, 0 or 1 gives error, and any other
                    // value leaves the empty string; a missing rCode skips all callbacks.
                    if (!TextUtils.isEmpty(rCode)) {
                        if (rCode.equals("2")) {
                            //支付成功
                            ymfTradeResult = "success";
                        } else if (rCode.equals("0")) {
                            //支付失败
                            ymfTradeResult = "error";
                        } else if (rCode.equals("1")) {
                            ymfTradeResult = "error";
                        }

                        // The same result goes to both returnTradeResult overloads, then to the
                        // YMF callback with the user id, then to the motor-city bridge, so each
                        // page API gets its own form.
                        gztPayjs.returnTradeResult(tradeResult, rCode, payType);
                        gztPayjs.returnTradeResult(tradeResult, rCode, payType, msg);
                        gztPayjs.returnYMFTradeResult(ymfTradeResult, userId);
                        motorCityJs.returnTradeResult(rCode, tradeResult);

                        Log.i("TAG", "rcode" + rCode);
                    }
                }

                break;
            // Camera result. The photo type set in ConfigMsg decides whether the picture answers a
            // file input on the page or is returned as base64 through photoInterJs.
            case 2:
                if (resultCode == RESULT_OK) {

                    String photoPath = ImageUtil.getPhotoPath(OtherHtmlActivity.this, mPhotoUri, data);
                    System.out.println("photoPath------" + photoPath);

                    if (!TextUtils.isEmpty(photoPath)) {

                        if (!TextUtils.isEmpty(ConfigMsg.getInstance().getGetPhotoType())) {

                            if (ConfigMsg.getInstance().getGetPhotoType().equals("third_party_board")) {

                                //第三方网页
                                if (webChromeClient.uploadMessage == null && webChromeClient.uploadMessageAboveL == null) {
                                    System.out.println("uploadMessage=null------");
                                    return;
                                }
                                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                                // On API 21 and later the array callback is answered in
                                // onActivityResultAboveL; the older single-URI callback gets
                                // mPhotoUri directly, because the camera wrote into that URI.
                                if (webChromeClient.uploadMessageAboveL != null) {//高版本
                                    onActivityResultAboveL(resultCode, data);
                                } else if (webChromeClient.uploadMessage != null) {//低版本
                                    result = mPhotoUri;
                                    webChromeClient.uploadMessage.onReceiveValue(result);
                                    webChromeClient.uploadMessage = null;
                                }

                            } else {
                                // Decodes a thumbnail scaled with 800 as the limit and sends it to
                                // the page as base64 rather than as a file.
                                Bitmap bitmap = BitmapUtils.createImageThumbnailScale(photoPath, 800);
                                photoInterJs.returnBitmap(ImageUtil.bitmapToBase64(bitmap));
                            }
                        } else {
                            Log.i("getGetPhotoType---", "null");
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling answers any pending callback with null, which releases the page's
                    // file input so it can be opened again.
                    try {
                        mPhotoUri = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        webChromeClient.cancleFilePathCallback();
                    }
                }
                break;
            // Gallery result; same routing as the camera case, except that type updateHead is
            // skipped entirely and the legacy callback gets the picked data URI instead of
            // mPhotoUri.
            case 4:
                if (resultCode == RESULT_OK) {

                    String photoPath = ImageUtil.getPhotoPath(OtherHtmlActivity.this, mPhotoUri, data);

                    if (!TextUtils.isEmpty(photoPath)) {

                        if (!TextUtils.isEmpty(ConfigMsg.getInstance().getGetPhotoType())) {

                            if (!ConfigMsg.getInstance().getGetPhotoType().equals("updateHead")) {

                                if (ConfigMsg.getInstance().getGetPhotoType().equals("third_party_board")) {

                                    //第三方网页
                                    if (webChromeClient.uploadMessage == null && webChromeClient.uploadMessageAboveL == null) {
                                        return;
                                    }
                                    Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                                    if (webChromeClient.uploadMessageAboveL != null) {//高版本
                                        onActivityResultAboveL(resultCode, data);
                                    } else if (webChromeClient.uploadMessage != null) {//低版本
                                        webChromeClient.uploadMessage.onReceiveValue(result);
                                        webChromeClient.uploadMessage = null;
                                    }

                                } else {
                                    Bitmap bitmap = BitmapUtils.createImageThumbnailScale(photoPath, 800);
                                    photoInterJs.returnBitmap(ImageUtil.bitmapToBase64(bitmap));
                                }
                            }
                        }
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    try {
                        mPhotoUri = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        webChromeClient.cancleFilePathCallback();
                    }
                }
                break;
            // Cropped image path: external storage, then download, then the user id, then
            // crop.png. With user id 42 this gives /download/42/crop.png under the storage root.
            case 3:
                String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "download" + File.separator + ContextUtil.getUserId_2() + File.separator + "crop.png";

                if (resultCode == RESULT_OK) {
                    // The file is sent only if it decodes; a missing or unreadable crop leaves the
                    // page without a reply.
                    if (PhotoUtils.getbitMap(filePath) != null) {
                        System.out.println("url----" + filePath);
                        Bitmap bitmap = PhotoUtils.getPhotoBitmap(filePath);

                        String headStr = PhotoUtils.bitmapToBase64(bitmap);
                        photoInterJs.returnBitmap(headStr);
                        LogUtils.logi("MainActivty", "headStr:" + headStr);
                        mPhotoUri = null;

                    }
                } else if (resultCode == 0) {

                    mPhotoUri = null;

                }

                break;
            // The scanner returns result_type 1 with result_string on success, or result_type 2,
            // which shows a wrong-code toast.
            case 1009:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.getInt("result_type") == 1) {
                            String result = bundle.getString("result_string");

                            String scanType = ConfigMsg.getInstance().getScanType();
                            Log.i("mainActivity:", "scanType: " + scanType);

                            // The scan type is tested with contains, YMF first; a type holding
                            // both YMF and pay goes to the YMF branch.
                            if (scanType.contains("YMF")) {//摇码付
                                photoInterJs.returnScanResult(result);
                            } else if (scanType.contains("pay")) {//支付

                                Logger.t("GAO").i("result" + result);

                                // Codes starting with either of the two payment prefixes open
                                // YMFActivity with the code as url; all other codes go back to the
                                // page.
                                if (result.startsWith("https://pay.draledor.com/UCPService/Trade/allot?") || result.startsWith("https://qr.95516.com/")) {//包含的话，跳转到摇码付
                                    Intent intent = new Intent(this, YMFActivity.class);
                                    intent.putExtra("url", result);
                                    startActivity(intent);
                                } else {//不包含，返回网页
                                    photoInterJs.returnScanResult(result);
                                }
                            }
                        } else if (bundle.getInt("result_type") == 2) {
                            Toast.makeText(this, "请使用正确的二维码！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
        }
    }


    /**
     * Holds the pending upload callbacks for page file inputs, one per API style; at most one of
     * each is kept and each is cleared once answered.
     */
    class HBNWebChromeClient extends WebChromeClient {

        public ValueCallback<Uri> uploadMessage;
        public ValueCallback<Uri[]> uploadMessageAboveL;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("HBNWebChromeClient----", "" + newProgress);
            super.onProgressChanged(view, newProgress);


        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // Gives the new-window transport this same WebView, so links that ask for a new window
            // load in place; returning true confirms the window was handled.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
            return true;


        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Prompt handling goes to a fresh MyWebChromeClient, and the default handler is then
            // called with the same callback.
            new MyWebChromeClient(webView, null).onGeolocationPermissionsShowPrompt(origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Legacy entry points used before API 21. This one-argument form only stores the callback
         * and marks the photo type; it posts no message, so no picker opens from here.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openImageChooserActivity(valueCallback);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            openImageChooserActivity(valueCallback);
        }

        /**
         * Marks the photo type, then posts code 1 for camera when capture is enabled or code 2 for
         * gallery. Returning true promises the callback will be answered later in
         * onActivityResult.
         */
        @RequiresApi(api = 21)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity(filePathCallback);

            if (fileChooserParams.isCaptureEnabled()) {
                handler.obtainMessage(1, filePathCallback).sendToTarget();
            } else {
                handler.obtainMessage(2, filePathCallback).sendToTarget();
            }
            return true;
        }

        /**
         * A capture value of exactly camera posts code 1; null or any other value posts 2, so
         * capture camera leads to camera request code 2.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            System.out.println("acceptType---" + acceptType + "  capture---" + capture);
            uploadMessage = valueCallback;
            openImageChooserActivity(valueCallback);
            if (capture != null && capture.equals("camera")) {
                handler.obtainMessage(1, valueCallback).sendToTarget();
            } else {
                handler.obtainMessage(2, valueCallback).sendToTarget();
            }
        }

        // 标记当前取图用于网页文件上传
        private void openImageChooserActivity(Object valueCallback) {
            LogUtils.logi("MyWebChromeClient::openImageChooserActivity", "valueCallback: " + valueCallback);
            // This flag makes the camera and gallery results answer the upload callbacks instead
            // of returning base64 to photoInterJs.
            ConfigMsg.getInstance().setGetPhotoType("third_party_board");
        }

        /**
         * Sends null to whichever callbacks are pending and clears them.
         */
        public void cancleFilePathCallback() {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }


    /**
     * Builds the URI array for the API 21 callback from the result intent, then answers and clears
     * it.
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int resultCode, Intent intent) {
        if (webChromeClient.uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-item ClipData fills one slot per item, so three picked images give an
                // array of length 3.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any ClipData array with a single-element array,
                // so the data URI wins when both are present.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                // With RESULT_OK but no intent the camera result is taken from mPhotoUri; any
                // other result code sends null.
                results = new Uri[]{mPhotoUri};
            }
        }
        webChromeClient.uploadMessageAboveL.onReceiveValue(results);
        webChromeClient.uploadMessageAboveL = null;
    }

    /**
     * Back key behavior follows ConfigMsg's page state, which the page sets through the bridges.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag;
        String pageState = ConfigMsg.getInstance().getPageState();
        LogUtils.logi(Tag, "pagestate: " + pageState);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (null != pageState) {
                switch (pageState) {
                    // default goes back in WebView history when it can; otherwise it breaks out to
                    // the default handling, which closes the activity.
                    case "default":

                        if (webView.canGoBack()) {
                            webView.goBack();
                            flag = true;
                            return flag;
                        } else {
                            break;
                        }
                    // index closes the activity directly, and h5rights hands the back key to
                    // gztInteractJs.
                    case "index":
                        finish();
                        flag = true;
                        return flag;
                    case "h5rights":
                        gztInteractJs.dealPage();
                        flag = true;
                        return flag;
                }
            }
        }

        // Other keys, a null state or an unknown state all get the standard handling.
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
            // Opens the ad share screen and stores the share page address in ConfigMsg, adding the
            // yaohao share query only when the page name contains 摇号.
            case R.id.ritgh_icon:


                //广告分享界面
                startActivity(new Intent(OtherHtmlActivity.this, AdShareActivity.class));

                String url=null;
                if(otherHtmlName.contains("摇号")){
                    url = "https://share.example/app/index/share.html?share=yaohao";
                }else{
                    url = "https://share.example/app/index/share.html?";
                }
                ConfigMsg.getInstance().setShareHtmlUrl(url);
                break;
            // Reloads the address kept in PbocDatas rather than otherHtmlUrl, then hides the
            // offline view.
            case R.id.reLoad:
                webView.loadUrl(PbocDatas.getInstance().getCurrentUrl());
                noNet.setVisibility(View.GONE);
                break;
        }
    }
}
