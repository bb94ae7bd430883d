/*
 * Hosts a sign-in web page in a WebView built at runtime and links it to native features. Page
 * scripts call the CloudSign, gztObj and shareInterJs bridges, and those bridges and
 * MyWebChromeClient post codes to the shared handler, which starts gallery, camera, share or
 * finish actions. Results come back through onActivityResult, which hands photos to the page's
 * file chooser, to the page as a base64 thumbnail, or to the crop screen, and passes sign-in
 * results to page functions. Sign-in first checks Bluetooth, sometimes by way of system settings,
 * and the page state kept in ConfigMsg decides whether going back leaves the activity or steps
 * back in page history.
 */
package com.dalsanex.tongren.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.skybeacon.sdk.locate.SKYBeaconManager;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.clip.BitmapUtils;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tongren.utils.MyAlertDialogUtil;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.ToastUtils;
import com.dalsanex.tongren.webhelper.MyWebChromeClient;
import com.dalsanex.tsm.util.LogUtils;

import java.io.File;

public class CloudSignActivity extends AppCompatActivity {
    private String Tag = "CloudSignActivity";

    private RelativeLayout Rl_webview;
    private Button btn1;
    private WebView webView;
    private GztInteractJs gztInteractJs;

    // webview
    private MyWebChromeClient webChromeClient;
    private MyWebViewClient myWebViewClient;
    /**
     * Set to each new instance in onCreate.
     */
    public static CloudSignActivity signActivity;
    public static String action;

    /**
     * Dispatches codes posted by MyWebChromeClient, GztInteractJs and other holders of this
     * handler; any code not matched here goes to AppUIHelper.handlerCommonMessage, which also
     * receives the handler itself.
     */
    Handler handler = new Handler() {
        //当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A gallery pick clears any URI left from an earlier camera capture; gallery and
                // camera both use request code 4, so onActivityResult handles them on one path.
                case 2: //网页选择文件：相册
                    mPhotoUri = null;
                    Intent pick = new Intent(Intent.ACTION_PICK, null);
                    pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pick, 4);
                    break;
                case 1: //网页选择文件：拍照
                case 1006:
                    // Inserting empty ContentValues creates a new MediaStore image row, and its
                    // URI is kept in mPhotoUri for the camera to write to and for onActivityResult
                    // to read back.
                    ContentValues contentValues = new ContentValues();
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);

                    //打开相机进行拍照
                    startTakePhotoActivity(CloudSignActivity.this, 4, mPhotoUri);

                    break;
                // Code 100005 closes the activity and 1016 opens AdShareActivity.
                case 100005:
                    finish();
                    break;
                case 1016:
                    Intent shareIntent = new Intent(CloudSignActivity.this, AdShareActivity.class);
                    startActivity(shareIntent);
                    break;
                default:
                    AppUIHelper.handlerCommonMessage(msg, CloudSignActivity.this, webView, handler);
                    break;
            }
        }
    };
    /**
     * URI of the MediaStore row made for the current camera capture; it is null after a gallery
     * pick or a cancelled capture.
     */
    private Uri mPhotoUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sign);
        signActivity = this;

        Rl_webview = (RelativeLayout) findViewById(R.id.rl_webView);
        // The WebView is created in code and added to the layout's container with match-parent
        // size.
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        Rl_webview.addView(webView);

        myWebViewClient = new MyWebViewClient();
        webView.setWebViewClient(myWebViewClient);

        webChromeClient = new MyWebChromeClient(webView, handler);
        webView.setWebChromeClient(webChromeClient);

        webView.requestFocusFromTouch();
        //对WebView进行设置
        WebSettings webSettings = webView.getSettings();

        // 设置缓存
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        // setAppCachePath is called again further down with the app-private cache directory, so
        // that later path is the one in effect.
        webSettings.setAppCachePath(appCachePath);
        webView.getSettings().setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // support zoom
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // cache support
        // HTML5(LoalStorage/DatabaseStorage) /AppCache/Geolocation
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存模式
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setGeolocationEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);

        //设置js可以直接调用原生方法
        webView.addJavascriptInterface(new InsertObj(), "CloudSign");
        gztInteractJs = new GztInteractJs(handler, this, webView);
        webView.addJavascriptInterface(gztInteractJs, "gztObj");
        webView.addJavascriptInterface(new ShareInterJs(this), "shareInterJs");
        // All three bridges are registered before this load, so the page's scripts can call them
        // from the first page onward.
        webView.loadUrl("http://cloud.example:31211/cloudsignin2/html/distribute.html?platform=android&app=gzt");

    }

    /**
     * Runs after every finished page load, in-page navigations included, and passes the device ID
     * from TelephonyManager to the page's GetUserInfo function as a single-quoted string.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.t(Tag).i("页面加载完成");

            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(getApplicationContext().TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            Logger.t(Tag).i("imei" + imei);
            view.loadUrl("javascript: GetUserInfo('" + imei + "')");
        }
    }

    /**
     * Posting to the WebView lets any thread call this, because WebView calls must run on its UI
     * thread; it invokes the page's setWaiqin function.
     */
    public void setWaiqin() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript: setWaiqin()");
            }
        });
    }

    // 转义后作为js单引号字符串参数
    private static String escapeJs(String value) {
        // A null value comes back unchanged, so string concatenation puts the text null inside the
        // quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; percent becomes \x25 so loadUrl does not read it as a URL escape;
        // quotes and line breaks are escaped so the value stays inside one single-quoted literal.
        // Example: it's 5% becomes it\'s 5\x25.
        return value.replace("\\", "\\\\").replace("%", "\\x25").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 开始打开照相机
     */
    private void startTakePhotoActivity(Context context, int requestCode, Uri photoUri) {
        // Finds the file path behind the new MediaStore row and gives the camera a file URI for it
        // through EXTRA_OUTPUT, so the full-size image is written there; the result returns under
        // requestCode, which is 4 from the handler.
        File imageFilePath = new File(ImageUtil.getPhotoPath(context, photoUri, null));
        Uri u = Uri.fromFile(imageFilePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the crop screen with the path under extra_key_image_path and request code 3; a null
     * path starts nothing.
     */
    public void startClipPictureActivity(Context context, String imagePath) {
        Intent liftIntent = new Intent(context, CropImageActivity.class);    // 打开截图界面
        if (imagePath != null) {
            liftIntent.putExtra("extra_key_image_path", imagePath);
            startActivityForResult(liftIntent, 3);     //  截图后返回
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result codes 10 and 11 are checked whatever the request code; each reads the result
        // extra and passes it, escaped, to the page's isInDistance or rightDistance function.
        if (resultCode == 10) {
            Bundle b = intent.getExtras();
            String result = b.getString("result");
            LogUtils.logi(Tag,"result:"+result);
            webView.loadUrl("javascript: isInDistance('" + escapeJs(result) + "')");
        }
        if(resultCode == 11 ){
            Bundle b = intent.getExtras();
            String result = b.getString("result");
            Log.i(Tag, "result:" + result);
            webView.loadUrl("javascript: rightDistance('" + escapeJs(result) + "')");
        }
        // Request 100 returns from the Bluetooth settings screen opened by checkBleDevice; sign-in
        // goes on to CloudSignQrActivity only if Bluetooth is now on, and otherwise nothing
        // happens.
        if(requestCode == 100) {
            if (mBluetoothAdapter.isEnabled()) {
                Intent intent2 = new Intent();
                intent2.setClass(getApplicationContext(), CloudSignQrActivity.class);
                startActivityForResult(intent2, 0);
            }
        }

        Log.i("onActivityResult---", requestCode + "");
        // Shared path for gallery and camera results. An empty photo type sends the image to
        // cropping, third_party_board answers a pending web file chooser, and any other type
        // returns a scaled base64 thumbnail to the page.
        if (requestCode == 4) {//-----------------------------------开放使用拍照------------------------------------------------------
            if (resultCode == RESULT_OK) {
                String photoPath = ImageUtil.getPhotoPath(this, mPhotoUri, intent);
                System.out.println("photoPath------" + photoPath);
                if (!TextUtils.isEmpty(photoPath)) {
                    if (!TextUtils.isEmpty(ConfigMsg.getInstance().getGetPhotoType())) {
                        //如果是来自iframe的请求  third_party_board  是需要进行上传数据返回的
                        if (ConfigMsg.getInstance().getGetPhotoType().equals("third_party_board")) {
                            // With no pending chooser callback the photo is dropped; otherwise the
                            // Uri[] callback is used before the single-Uri one, and the single-Uri
                            // one receives mPhotoUri.
                            if (webChromeClient.uploadMessage == null && webChromeClient.uploadMessageAboveL == null) {
                                System.out.println("uploadMessage=null------");
                            } else {
                                if (intent != null && resultCode == RESULT_OK) {
                                    Uri result = intent.getData();
                                }
                                if (webChromeClient.uploadMessageAboveL != null) {
                                    Log.i("webChromeClient.uploadMessageAbove null---", "");
                                    onActivityResultAboveL(resultCode, intent);
                                } else if (webChromeClient.uploadMessage != null) {
                                    Uri result = mPhotoUri;
                                    webChromeClient.uploadMessage.onReceiveValue(result);
                                    webChromeClient.uploadMessage = null;
                                }
                            }
                        } else {
                            //设置第一个参数就好 第二个参数的大小属于 你的定义
                            Bitmap bitmap = BitmapUtils.createImageThumbnailScale(photoPath, 800);
                            // The photo is shrunk by createImageThumbnailScale with 800, encoded
                            // as base64 and returned to the page through a new PhotoInterJs.
                            String bitmapMsg = ImageUtil.bitmapToBase64(bitmap);
                            new PhotoInterJs(handler, webView, this, webView).returnBitmap(bitmapMsg);

                            com.dalsanex.tongren.utils.LogUtils.logi(Tag, "bitmapMsg : " + bitmapMsg);
                        }
                    } else {
                        Log.i("getGetPhotoType---", "null");
                        //开启裁剪
                        startClipPictureActivity(this, photoPath);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel the capture URI is dropped, and the finally block runs
                // cancleFilePathCallback even if clearing throws.
                try {
                    mPhotoUri = null;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    webChromeClient.cancleFilePathCallback();//取消使用摄像头，就让uploadMessage要置null
                }
            }
        }
    }

    /**
     * Builds the Uri[] answer for the API 21 chooser callback, then clears the callback so it is
     * answered once. Multiple picks come from ClipData, but a non-null data string replaces them
     * with one URI; a null intent, as after a camera capture with EXTRA_OUTPUT, gives mPhotoUri; a
     * non-OK result sends null. Example: two clip items and no data string give a two-element
     * array.
     */
    @TargetApi(21)
    private void onActivityResultAboveL(int resultCode, Intent intent) {
        if (webChromeClient.uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            } else {
                results = new Uri[]{mPhotoUri};
            }
        }
        webChromeClient.uploadMessageAboveL.onReceiveValue(results);
        webChromeClient.uploadMessageAboveL = null;
    }

    /**
     * 就在js中使用这个方法
     */
    class InsertObj {
        /**
         * Page script reaches these methods as CloudSign; bridge methods run off the UI thread, so
         * WebView calls are posted to it.
         */
        @JavascriptInterface
        public void getAddress(){
            // Reads the saved address, or an empty string if none is saved, and posts it escaped
            // to the page's setAddress function.
            String addres = SpUtils.getInstance().getString(ContextUtil.getContext(), "address","");
            System.out.println("addres---" + addres);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript: setAddress('" + escapeJs(addres) +"')");
                }
            });
        }
        @JavascriptInterface
        public void htmlCallBack() {
            // Only the page state default keeps the activity open, stepping back in WebView
            // history when it can; index, h5rights, null and every other state finish the
            // activity.
            String pageState = ConfigMsg.getInstance().getPageState();
            com.dalsanex.tongren.utils.LogUtils.logi(Tag, "pagestate: " + pageState);
            if(pageState != null){
                if (pageState.equals("index")){
                    CloudSignActivity.this.finish();
                }else if(pageState.equals("default")){
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView.canGoBack()){
                                webView.goBack();
                            }
                        }
                    });
                }else if (pageState.equals("h5rights")){
                    CloudSignActivity.this.finish();
                }else {
                    CloudSignActivity.this.finish();
                }
            }else {
                CloudSignActivity.this.finish();
            }
        }

        @JavascriptInterface
        public void callCarpture(String type, String comId,String typeSy) { // 调用相机
            Logger.t(Tag).i("调用相机,htmlCalljava");
            SKYBeaconManager.getInstance().setBroadcastKey("");
            Log.i("comId--",comId);
            Log.i("type--",type);
            checkBleDevice(type,comId,typeSy);
        }
        @JavascriptInterface
        public void callShare() {  // 调用分享
            Logger.t(Tag).i("调用分享");
            Intent intent = new Intent(CloudSignActivity.this, ShareActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void callPhone(String ph) {  // 调用电话拨打
            Logger.t(Tag).i("调用拨打电话");
            if (ph != null && ph.length() > 0) {
                Uri uri = Uri.parse("tel:" + ph);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            } else {
                Toast.makeText(CloudSignActivity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sign-in needs Bluetooth. With no adapter a toast is shown and the flow stops; with the
         * adapter off a dialog offers settings under request code 100, which onActivityResult
         * picks up; with it on, DevListActivity opens with comId, and typeSy under the key a,
         * using request code 0.
         */
        public void checkBleDevice(String type, String comId, String typeSy) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 初始化BluetoothAdapter
//        设备是否支持蓝牙
            if (mBluetoothAdapter != null) {
//        蓝牙未开启时提示打开
                if (!mBluetoothAdapter.isEnabled()) {
                    MyAlertDialogUtil mDialogUtil = new MyAlertDialogUtil(CloudSignActivity.this);
                    mDialogUtil.show("友情提示", "签到需要打开蓝牙哦！", "去打开", "取消");
                    mDialogUtil.setOnDialogClickListener(new MyAlertDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onPositiveClick() {

                            Intent intentBle = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivityForResult(intentBle, 100);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                } else {

                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), DevListActivity.class);
                    intent.putExtra("comId", comId);
                    intent.putExtra("a", typeSy);
                    startActivityForResult(intent, 0);

                }
            } else {
                Logger.t(Tag).i("blueTooth, 该手机不支持蓝牙");
                ToastUtils.show(CloudSignActivity.this, "您的手机没有蓝牙，不能签到哦！", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Set in checkBleDevice; onActivityResult reads it only for request 100, which only
     * checkBleDevice starts, so it is set by then.
     */
    BluetoothAdapter mBluetoothAdapter;

    /**
     * For the back key, index and h5rights finish and default steps back in web history when it
     * can. A default page with no history, a null or other state, and all other keys go to the
     * superclass default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        String pageState = ConfigMsg.getInstance().getPageState();
        com.dalsanex.tongren.utils.LogUtils.logi(Tag, "pagestate: " + pageState);
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (pageState != null) {
                if (pageState.equals("index")) {
                    finish();
                    return true;
                } else if (pageState.equals("default")) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                } else if (pageState.equals("h5rights")) {
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
