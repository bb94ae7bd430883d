/*
 * Hosts a web page in a WebView and acts as its native side. Two JavaScript bridge objects,
 * registered as photoObj and gztObj, receive this activity's handler, and the handler's numeric
 * messages start native actions: camera capture, gallery picking, QR scanning, location lookup,
 * opening GPS settings or closing the page. Actions that need another activity use
 * startActivityForResult, and onActivityResult dispatches on the request code, turns any chosen or
 * cropped image into a Base64 string and hands it back through the photo bridge. The photo purpose
 * kept in ConfigMsg decides whether an image goes to CropImageActivity, to UCrop at a square
 * ratio, or straight back downscaled, while mPhotoUri carries the camera's MediaStore entry from
 * request to result.
 */
package com.dalsanex.tongren.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IMultiImageCheckedListener;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.ecash.utils.MyWebChromeClient;
import com.dalsanex.ecash.utils.PbocDatas;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.base.BaseActivity;
import com.dalsanex.tongren.bean.LocationInfo;
import com.dalsanex.tongren.bean.PhotoInfo;
import com.dalsanex.tongren.clip.BitmapUtils;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.utils.AppUIHelper;
import com.dalsanex.tongren.utils.ImageUtil;
import com.dalsanex.tongren.utils.LocationUtils;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.PhotoUtils;
import com.dalsanex.tongren.utils.SkipAppUtils;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.webhelper.MyWebViewClient;
import com.dalsanex.tsm.util.GsonTransUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class YmfMerchatActivity extends BaseActivity implements View.OnClickListener {

    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private String Tag = "YmfMerchatActivity";
    private WebView webView;
    private View noNet;
    private PhotoInterJs ymfInteractJs;
    private GztInteractJs ymfPageInterJs;
    private RelativeLayout relativeLayout ;
    /**
     * Request code for the system location settings screen; onActivityResult treats request code 0
     * as a return from settings and restarts location with getGps.
     */
    private final int GPSSETINGBACK = 0;
    /**
     * MediaStore row created for the current camera shot. Message 1005 sets it and 1006 clears it,
     * and onActivityResult deletes or drops it again once the shot is used or cancelled.
     */
    private Uri mPhotoUri = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymf_merchat);

        // init also runs webSet, which registers the bridges with the handler and loads the page.
        // The handler field is already set by then, because field initializers run before
        // onCreate.
        init();
        getMultiListener();
    }

    /**
     * 初始化UI、数据
     */
    private void init() {

        relativeLayout = (RelativeLayout) findViewById(R.id.ymfRelative); // 获取布局
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The WebView is built in code with the application context rather than inflated, added to
        // the ymfRelative layout filling it, and starts out GONE.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(param);
        relativeLayout.addView(webView);
        webView.setVisibility(View.GONE);

        // noNet is the offline view handed to MyWebViewClient; the reLoad button inside it
        // triggers onClick to retry the current URL.
        noNet = findViewById(R.id.noNet);
        Button reLoad = (Button) findViewById(R.id.reLoad);
        reLoad.setOnClickListener(this);

        webSet();
    }

    private void webSet()
    {
        WebSettings webSettings = webView.getSettings();
        //设置Web视图
        webSettings.setSupportZoom(true);       //支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache points at a private app directory named cache, yet LOAD_NO_CACHE below
        // still makes every load skip the cache.
        String appCacheDir = this.getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath();
        LogUtils.logi(Tag,"appCacheDir:"+appCacheDir);
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String userAgent = webSettings.getUserAgentString();//获取原有模型的userAgent

        // Appends ;gztpay to the stock user agent string, and the served page receives this string
        // with its requests.
        webSettings.setUserAgentString(userAgent + ";gztpay");//加入自定义userAgent

        // Both bridge objects receive the same handler and this WebView. Image results are later
        // returned through ymfInteractJs, and location and page callbacks through ymfPageInterJs.
        ymfInteractJs = new PhotoInterJs(handler, webView, this, relativeLayout);

        ymfPageInterJs = new GztInteractJs(handler, this, webView);//页面交互接口

        webView.addJavascriptInterface(ymfInteractJs, "photoObj");
        webView.addJavascriptInterface(ymfPageInterJs, "gztObj");//页面交互接口

        webView.setWebChromeClient(new MyWebChromeClient(YmfMerchatActivity.this));
        webView.setWebViewClient(new MyWebViewClient(noNet, YmfMerchatActivity.this));

        // The start page URL carries the platform and the current user id from ContextUtil as
        // query parameters.
        webView.loadUrl("https://pay.merchant.example/ucp/static/distribute.html?platform=android&userid="+ContextUtil.getUserId_2());
    }

    /**
     * Created without a Looper argument during construction, so it runs on the main thread.
     * Message codes select native actions, and any code not listed falls to
     * AppUIHelper.handlerCommonMessage with the same WebView and handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100005://退出页面
                    finish();
                    break;
                case 1005://拍照
                    mPhotoUri = null;
                    // Inserts an empty row into the external MediaStore images to obtain a content
                    // URI. startTakePhotoActivity resolves that URI to a file path for the camera,
                    // and request code 2 later reads or deletes the row.
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    startTakePhotoActivity(YmfMerchatActivity.this, 2, mPhotoUri);
                    break;
                case 1006://从图库选取图片
                    // A gallery pick returns its URI in the result intent, so no prepared row is
                    // needed; request code 4 handles the result.
                    mPhotoUri = null;
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent, 4);
                    break;
                case 1009://扫描二维码
                    Intent intents = new Intent(getApplicationContext(),
                            QRCodeActivity.class);
                    startActivityForResult(intents,
                            1009);
                    break;
                case 1016:
                    startActivity(new Intent(YmfMerchatActivity.this,
                            AdShareActivity.class));
                    break;

                case 1010://跳转到其他应用
                    // msg.obj must be non-null here, and its string form names the target app for
                    // SkipAppUtils.
                    String appName = msg.obj.toString();
                    Logger.t(Tag).i("appName: " + appName);
                    SkipAppUtils.getInstance().skipApp(YmfMerchatActivity.this, msg.obj.toString());
                    break;

                case 100008://当页面获取位置请求被调用时的回调
                    Logger.t(Tag).i("MsgIntent.GETLOCATION");
                    boolean gpsOpen = LocationUtils.isOPen(YmfMerchatActivity.this);
                    Logger.t(Tag).i("gpsOpen" + gpsOpen);
                    // msg.obj is cast to LocationInfo. It goes to the page as JSON together with
                    // the GPS state as the string true or false, and is also stored in ConfigMsg.
                    ymfPageInterJs.returnLocationGPS(GsonTransUtils.transToJsonStr(msg.obj), gpsOpen + "");
                    ConfigMsg.getInstance().setLocationInfo((LocationInfo) msg.obj);
                    break;

                case 897://开始定位
                    Logger.t(Tag).i("MsgIntent.ISGPSOPEN:");
                    getGps();
                    break;
                case 896://打开GPS设置
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Uses request code 0, so returning from the settings screen makes
                    // onActivityResult call getGps again.
                    startActivityForResult(intent, GPSSETINGBACK);//此为设置完成后返回到获取界面
                    break;
                case 998://按页面传来的参数选取图片
                    // The page's photo request is read as JSON from the SpUtils key photoParam.
                    // Its purpose goes into ConfigMsg, where the gallery and camera result code
                    // later chooses the crop path, and its number becomes the gallery's selection
                    // cap.
                    String photoParam = SpUtils.getInstance().getString(YmfMerchatActivity.this, "photoParam", null);
                    PhotoInfo photoInfo = GsonTransUtils.transToBean(photoParam, PhotoInfo.class);
                    Logger.t(Tag).i(photoInfo.toString());
                    ConfigMsg.getInstance().setGetPhotoType(photoInfo.getPhotoPurpose());
                    // photoNumber must parse as an int; for example "3" lets the user pick up to
                    // three images.
                    String photoNumber = photoInfo.getPhotoNumber();
                    chosePicFromAlbum(photoNumber);
                    break;

                default:
                    AppUIHelper.handlerCommonMessage(msg, YmfMerchatActivity.this, webView, handler);
                    break;
            }
        }

        /**
         * 单张或多张图片从相册中选取
         * @param photoNumber 最多可选的图片数量
         */
        private void chosePicFromAlbum(String photoNumber) {
            // Opens a multi-select image gallery capped at the given count, with Glide as the
            // image loader; each selection result arrives in onEvent.
            RxGalleryFinal
                    .with(YmfMerchatActivity.this)
                    .image()
                    .multiple()
                    .maxSize(Integer.parseInt(photoNumber))
                    .imageLoader(ImageLoaderType.GLIDE)
                    .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                        // This set lives on the subscriber, so it only compares results within one
                        // gallery opening. Each call to chosePicFromAlbum makes a new subscriber
                        // with an empty copy.
                        Set<MediaBean> resultSetCopy = new HashSet<MediaBean>();
                        @Override
                        protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                            Logger.t(Tag).i("从相册中选择图片");
                            List<MediaBean> resultList = imageMultipleResultEvent.getResult();
                            // The list is copied into a set so the repeat check ignores order and
                            // duplicate entries.
                            Set<MediaBean> resultSet = new HashSet<MediaBean>();
                            for (MediaBean m : resultList) {
                                resultSet.add(m);
                            }

                            if (resultSet.isEmpty()) {
                                return;
                            }
                            // If this result equals the previous one by MediaBean equality, the
                            // images are not sent again. Otherwise the new set becomes the
                            // reference for the next event.
                            boolean flag = compareSet(resultSet, resultSetCopy);
                            Logger.t(Tag).i("flag  " + flag);
                            if (flag) {
                                Logger.t(Tag).i("两次图片选择的一样");
                                //两次图片选择的一样
                                return;
                            } else {
                                resultSetCopy  = resultSet;
                            }
                            Logger.t(Tag).i("选择的图片数量" + resultSet.size());
                            // Each chosen image gets the same purpose check as a camera shot.
                            // updateHead opens CropImageActivity, and clip opens UCrop at 1:1,
                            // writing SampleCropImage.jpg in the cache dir. Any other purpose
                            // decodes the image down toward 600x600 and sends it to the page as
                            // Base64 at once.
                            for (Iterator<MediaBean> it = resultSet.iterator(); it.hasNext(); ) {
                                MediaBean s = it.next();//一定要用 next 方法的返回值。
                                String image = s.getOriginalPath();
                                Logger.t(Tag).i("imagePath :" + image);
                                if (!TextUtils.isEmpty(image)) {
                                    //选取头像时的裁剪图片
                                    if (ConfigMsg.getInstance().getGetPhotoType()
                                            .equals("updateHead")) {
                                        startClipPictureActivity(YmfMerchatActivity.this, s.getOriginalPath());
                                    } else if (ConfigMsg.getInstance().getGetPhotoType()
                                            .equals("clip")) {
                                        Uri srcUri = Uri.parse(image);
                                        Uri resUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.jpg"));
                                        UCrop.of(srcUri, resUri)
                                                .withAspectRatio(1, 1)
                                                .start(YmfMerchatActivity.this);
                                    } else {
                                        Bitmap reusltViewPhoto = decodeSampledBitmapFromFile(s.getOriginalPath(), 600, 600);
                                        String base64Photo = ImageUtil.bitmapToBase64(reusltViewPhoto);
                                        ymfInteractJs.unifyReturnBitmap(base64Photo);
                                    }
                                }
                            }
                        }
                    })
                    .openGallery();
        }
    };

    /**
     * 启动相机拍照，照片保存到photoUri对应的文件
     */
    private void startTakePhotoActivity(Context context, int requestCode, Uri photoUri) {
        // The output file path is resolved from the MediaStore URI made for message 1005, and the
        // camera is told through EXTRA_OUTPUT to write the full image there.
        File file = new File(ImageUtil.getPhotoPath(context, photoUri, null));
        Uri fileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Dispatches on request code: 0 is GPS settings, 2 the camera, 4 a gallery pick, 3
     * CropImageActivity, 1009 a QR scan, and UCrop.REQUEST_CROP the UCrop result. Each image
     * branch that succeeds ends by sending Base64 to the page through the photo bridge.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String srcPath = null;
        switch (requestCode) {
            case GPSSETINGBACK:
                Logger.t(Tag).i("request getGPS");
                getGps();
                break;

            case 2://拍照功能
                if (resultCode == RESULT_OK) {
                    // The path is resolved from mPhotoUri and the result intent. If it is empty,
                    // nothing is sent and the MediaStore row is kept.
                    srcPath = ImageUtil.getPhotoPath(YmfMerchatActivity.this, mPhotoUri, data);
                    if (!TextUtils.isEmpty(srcPath)) {
                        //选取头像时的裁剪图片
                        if (ConfigMsg.getInstance().getGetPhotoType()
                                .equals("updateHead")) {
                            startClipPictureActivity(YmfMerchatActivity.this, srcPath);
                        } else if (ConfigMsg.getInstance().getGetPhotoType()
                                .equals("clip")) {
                            Uri resUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.jpg"));
                            // UCrop reads the shot through the same MediaStore URI, so on this
                            // path the row is not deleted and mPhotoUri stays set.
                            UCrop.of(mPhotoUri, resUri)
                                    .withAspectRatio(1, 1)
                                    .start(YmfMerchatActivity.this);
                        } else {
                            // The shot is scaled with createImageThumbnailScale at 800 and encoded
                            // with the camera Base64 helper. The temporary MediaStore row is
                            // deleted only after encoding, since the bitmap is read from the path
                            // resolved from it.
                            Bitmap reusltViewPhoto = BitmapUtils.createImageThumbnailScale(srcPath, 800);
                            String base64Photo =
                                    ImageUtil.bitmapToBase64_Camera(reusltViewPhoto);
                            ymfInteractJs.unifyReturnBitmap(base64Photo);

                            //将在MediaStore中刚刚存入的数据删除mPhotoUri
                            getContentResolver().delete(mPhotoUri, null, null);
                            mPhotoUri = null;
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    //将在MediaStore中刚刚存入的数据删除mPhotoUri
                    getContentResolver().delete(mPhotoUri, null, null);
                    mPhotoUri = null;
                }
                break;

            case 4://从图库选取图片
                if (resultCode == RESULT_OK) {
                    // Message 1006 cleared mPhotoUri, so the path comes from the intent data.
                    // Unlike the camera branch, no crop purpose is checked and the result goes
                    // through returnBitmap.
                    srcPath = ImageUtil.getPhotoPath(YmfMerchatActivity.this, mPhotoUri, data);
                    if (!TextUtils.isEmpty(srcPath)) {
                        Bitmap reusltViewPhoto = BitmapUtils.createImageThumbnailScale(srcPath, 800);

                        String bitmapBase64_Camera = ImageUtil.bitmapToBase64(reusltViewPhoto);
                        ymfInteractJs.returnBitmap(bitmapBase64_Camera);
                    }
                }
                break;

            case 3://头像裁剪结果回调
                // CropImageActivity's output is read from a fixed path: external storage,
                // download, the user id folder, then crop.png. Nothing is sent if
                // PhotoUtils.getbitMap returns null for it.
                String srcPathHead = Environment.getExternalStorageDirectory().getPath() + File.separator + "download" + File.separator + ContextUtil.getUserId_2() + File.separator + "crop.png";
                if (resultCode == RESULT_OK) {
                    if (PhotoUtils.getbitMap(srcPathHead) != null){
                        System.out.println("url----" + srcPathHead);
                        Bitmap bitmap = PhotoUtils.getPhotoBitmap(srcPathHead);
                        String headStr = PhotoUtils.bitmapToBase64(bitmap);
                        ymfInteractJs.unifyReturnBitmap(headStr);
                        mPhotoUri = null;
                    }
                }else if (resultCode == RESULT_CANCELED){
                    mPhotoUri = null;
                }
                break;

            //回调二维码扫描结果
            case 1009:
                if (data != null) {
                    Bundle b = data.getExtras(); // 扫描界面返回的数据
                    if (b != null) {
                        if (b.getInt("result_type") == 1) { //二维码解析成功后，返回二维码的内容
                            String scanResult = b
                                    .getString("result_string");
                            String scanType = ConfigMsg.getInstance().getScanType();
                            Log.i(Tag, "scanType: " + scanType);
                            // The scan type in ConfigMsg picks the target. A type containing YMF
                            // returns the text to the page. A type containing pay opens
                            // YMFActivity with the text as its url extra when it starts with the
                            // fixed trade URL, and otherwise returns the text to the page. Any
                            // other type drops the result.
                            if (scanType.contains("YMF")) {
                                ymfInteractJs.returnScanResult(scanResult);
                            } else if (scanType.contains("pay")) {
                                if (scanResult.startsWith("https://pay.merchant.example/UCPService/Trade/allot?")) {
                                    Intent intent = new Intent(this, YMFActivity.class);
                                    intent.putExtra("url", scanResult);
                                    startActivity(intent);
                                } else {
                                    ymfInteractJs.returnScanResult(scanResult);
                                }
                            }
                        } else if (b.getInt("result_type") == 2) { // 扫描成功后，解析二维码失败
                            Toast.makeText(YmfMerchatActivity.this,
                                    "请使用正确的二维码！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                break;

            //裁剪结果回调
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The cropped image is read back from UCrop's output URI, encoded to Base64
                    // and sent through unifyReturnBitmap, the same call used for uncropped
                    // purposes.
                    Uri resultUri = UCrop.getOutput(data);
                    Logger.t(Tag).i("resultUri" + resultUri.toString());
                    if (resultUri != null) {
                        Bitmap reusltViewPhoto = PhotoUtils.getBitmapFromUri(YmfMerchatActivity.this, resultUri);
                        String base64Photo = ImageUtil.bitmapToBase64(reusltViewPhoto);
                        ymfInteractJs.unifyReturnBitmap(base64Photo);
                    }
                    // The break sits inside the success branch; a failed or cancelled crop only
                    // logs, and the page receives nothing.
                    break;
                } else {
                    Logger.t(Tag).i("Ucrop图片裁剪失败");
                }

        }
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and outHeight
     * without allocating pixels. The second decodes with a sample size chosen from them, so large
     * originals are not loaded at full size.
     */
    private Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        // 首先进行解码，inJustDecodeBounds设置为true
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        // 计算采样率
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // 再次解码
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory
                .decodeFile(filename, options);
        return bitmap;
    }

    // 计算bitmap的sampleSize
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                     int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The page state in SpUtils chooses the back behaviour. index closes the activity, and
        // default steps back in WebView history when it can. h5rights passes the key to the page
        // bridge's dealPage, and a null state also uses history. Any other value, or default with
        // no history, goes to the normal back handling.
        String pageState = SpUtils.getInstance().getString(getApplication(), "pageState", null);
        LogUtils.logi(Tag,"pagestate: "+pageState);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(pageState!=null){
                if (pageState.equals("index")) {
                    finish();
                    return true;
                }else if(pageState.equals("default")){
                    if(webView.canGoBack()){
                        webView.goBack();
                        return true;
                    }
                }else if(pageState.equals("h5rights")){
                    ymfPageInterJs.dealPage();
                    return true;
                }
            }else if(webView.canGoBack()){
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reLoad:
                String s = PbocDatas.getInstance().getCurrentUrl();
                webView.loadUrl(s);
                noNet.setVisibility(View.GONE);
                LogUtils.logi(Tag,"reloadurl = "+s);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Resetting pageState to null makes the next instance start with history-based back
        // handling.
        SpUtils.getInstance().save(getApplication(), "pageState", null);
        if (webView != null) {
            // Blank content is loaded and history cleared, then the view is detached from its
            // layout, destroyed and the field nulled.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Pending messages are dropped so none reach handleMessage after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    /**
     * Equal sizes plus set2 containing every element of set1 mean both sets hold the same
     * MediaBeans by their equals.
     */
    private boolean compareSet(Set<MediaBean> set1, Set<MediaBean> set2) {
        return set1.size() == set2.size() && set2.containsAll(set1);
    }

    /**
     * 设置选中和超过最大值返回监听
     */
    private void getMultiListener() {

        // Registers a listener on the gallery's shared listener instance. Only the over-limit
        // callback acts, showing a toast with maxSize as the cap.
        RxGalleryListener.getInstance().setMultiImageCheckedListener(new IMultiImageCheckedListener() {
            @Override
            public void selectedImg(Object t, boolean isChecked) {
            }

            @Override
            public void selectedImgMax(Object t, boolean isChecked, int maxSize) {
                Toast.makeText(getBaseContext(), "你最多只能选择" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * @param context
     * @param srcPath 将图片的地址通过startActivityForResult以Extras的形式传递到裁剪的界面。
     */
    public void startClipPictureActivity(Context context, String srcPath) {
        // A null path starts nothing. Otherwise the path travels as the extra
        // extra_key_image_path, and the result comes back under request code 3.
        Intent intent = new Intent(context, CropImageActivity.class);
        if (srcPath != null) {
            intent.putExtra("extra_key_image_path", srcPath);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * 获取位置信息
     */
    public void getGps() {
        Logger.t(Tag).i("getGPs");
        // Passes this activity's handler to LocationUtils before starting location; message 100008
        // is the case that returns a LocationInfo to the page.
        LocationUtils.initLocationUtils(handler);
        LocationUtils.startLocation();
    }
}
