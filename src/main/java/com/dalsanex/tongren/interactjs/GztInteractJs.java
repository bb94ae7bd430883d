/*
 * Bridges an HTML5 page running in a WebView and the native app, and is handed to the page as a
 * JavaScript interface whose @JavascriptInterface methods the page calls directly. Page requests
 * take one of three routes: work done inline with a value returned, a Handler message that the
 * owning screen acts on, or a background thread that reports back through the Handler. The methods
 * without the annotation are not callable from the page; native code uses them to push results
 * back by invoking named JavaScript functions through the WebView helpers. State is shared through
 * the ConfigMsg singleton, two SharedPreferences wrappers (both named SpUtils), ContextUtil
 * statics and the httpResult field.
 */
package com.dalsanex.tongren.interactjs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.draledor.entity.CertificateData;
import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.DatefromWeb;
import com.draledor.hce.OnLineService;
import com.draledor.hce.ResourceMgr;
import com.draledor.hce.alg.ProtectKeyEntity;
import com.draledor.hce.alg.SessionKeyEnum;
import com.draledor.hce.alg.WalletAlg;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.FilesUtil;
import com.draledor.util.TransUtil;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.Config;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.ecash.utils.WebViewUtil;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.bean.AppInfo;
import com.dalsanex.tongren.bean.DeviceInfo;
import com.dalsanex.tongren.bean.Ip;
import com.dalsanex.tongren.bean.LoadAppInfo;
import com.dalsanex.tongren.bean.SuggestMsg;
import com.dalsanex.tongren.bean.YmfUser;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.config.MsgDataConfig;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.jpushmsg.JPushManager;
import com.dalsanex.tongren.utils.AdFileUtil;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.Car3DESUtil;
import com.dalsanex.tongren.utils.DataUtils;
import com.dalsanex.tongren.utils.FileDownloader;
import com.dalsanex.tongren.utils.LocationUtils;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.TransUtils;
import com.dalsanex.tongren.utils.WebViewUtils;
import com.dalsanex.tsm.util.GsonTransUtils;
import com.dalsanex.tsm.util.LogUtils;
import com.dalsanex.tsm.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具通js交互方法
 */
public class GztInteractJs {

    /**
     * Receives every numeric message this bridge posts; the numbers only mean something to the
     * Handler's owner, and several methods deliberately reuse the same code.
     */
    private Handler handler;
    /**
     * Used for preferences, system services and starting activities; it may or may not be an
     * Activity, which provingH5Login checks.
     */
    private Context context;
    /**
     * Target of every native-to-page callback made through the WebView helper classes.
     */
    private WebView webView;

    public GztInteractJs(Handler handler, Context context, WebView webView) {
        this.handler = handler;
        this.context = context;
        this.webView = webView;
    }

    /**
     * 二维码解密
     * @param msg
     * @return
     */
    @JavascriptInterface
    public String getMsg(String msg) {
        // Turns a scanned code's ciphertext into plain text with DataUtils.getDeciphering and
        // returns that text to the page; getCipher is the encrypting direction.
        LogUtils.logi(Tag + "::getMsg", "phone: " + msg);
        String result = DataUtils.getDeciphering(msg);
        LogUtils.logi(Tag + "::getMsg", "decipherResult: " + result);
        return DataUtils.getDeciphering(msg);
    }

    /**
     * 生成加密二维码
     * @param msg
     * @return
     */
    @JavascriptInterface
    public String getCipher(String msg) {
        // Returns the DataUtils.getEncryption form of the text, for the page to put into a code
        // image.
        LogUtils.logi(Tag + "::getCipher", "phone: " + msg);
        return DataUtils.getEncryption(msg);
    }

    /**
     * Although declared below the first methods that use it, instance field initializers run
     * before the constructor body, so Tag is already set when any bridge method runs.
     */
    private String Tag = "GztInteractJs";
    /**
     * 3des算法加密
     *
     * @param loginName
     * @param passWord
     * @return
     */
    @JavascriptInterface
    public String get3DESCipher(String loginName, String passWord) {
        LogUtils.logi(Tag + "::getCipher", "userName: " + loginName + "\nmobileTel: " + passWord);
        String result = "";
        // If genCarToken throws UnsupportedEncodingException, the trace is printed and the page
        // receives an empty string rather than null.
        try {
            result = Car3DESUtil.genCarToken(loginName, passWord);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拨打电话
     * @param str
     */
    @JavascriptInterface
    public void toDail(String str){
        // A null number is ignored and nothing is posted; otherwise the number is kept in
        // ConfigMsg and also sent as the obj of message 1001.
        if (str!=null){
            LogUtils.logi(Tag + "::toDail", "phone: " + str);
            ConfigMsg.getInstance().setPhone(str);
            handler.obtainMessage(1001,str).sendToTarget();
        }



    }
    /**
     * Reports as JSON whether an app needs downloading or updating; the argument is itself JSON
     * holding the package name and expected version. Installed with an equal version string posts
     * 1002 to open the app and returns no flag set by this method; installed with a different
     * version sets update; not installed sets download. For example, expected "2.1" with "2.0"
     * installed returns a LoadAppInfo with update true. Empty input returns null.
     */
    @JavascriptInterface
    public String hasApp(String str){
        LogUtils.logi(Tag + "::hasApp", "packgeName: " + str);
        if (!TextUtils.isEmpty(str)){
            AppInfo appInfo = TransUtils.transToBean(str, AppInfo.class);
            LoadAppInfo loadAppInfo = new LoadAppInfo();
            if (AppUtils.isInstallApk(context, appInfo.getAppPackageName())){
                String versionCode = AppUtils.getAppVersion(context, appInfo.getAppPackageName());
                if (StringUtils.equeal(appInfo.getAppVersion(), versionCode)){
                    //打开应用
                    handler.obtainMessage(1002,appInfo).sendToTarget();
                }else{
                    //更新应用
                    loadAppInfo.setUpdate(true);    //需要更新
                }
            }else{
                //下载应用
                loadAppInfo.setDownload(true);    //需要下载
            }
            LogUtils.logi(Tag + "::hasApp", "appinfo: " + TransUtils.transToJsonStr(loadAppInfo));
            return TransUtils.transToJsonStr(loadAppInfo);
        }
        return null;
    }

    /**
     * Same 1002 message that hasApp posts when versions match, but without checking whether the
     * app is installed.
     */
    @JavascriptInterface
    public void openApp(String str){
        LogUtils.logi(Tag + "::hasApp", "packgeName: " + str);
        if (!TextUtils.isEmpty(str)){
            AppInfo appInfo = TransUtils.transToBean(str, AppInfo.class);
            //打开应用
            handler.obtainMessage(1002,appInfo).sendToTarget();

        }
    }

    /**
     * 返回图片路径
     * @param iconPath
     */
    @JavascriptInterface
    public void returnIconPath(final String iconPath){
        LogUtils.logi(Tag+":","returnIconPath  " + iconPath  );

        // Bridge methods run off the UI thread, so the page callback is posted to the WebView
        // rather than made inline.
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtils.invokeParamStr(webView,"choosePicture",iconPath);            }
        });
    }

    /**
     * 安装完应用
     */
    public void finishDownload(){
        // Not exposed to the page; native code calls it, and the post lets it be called from any
        // thread.
        LogUtils.logi(Tag+":","finishDownload  "   );

        webView.post(new Runnable() {
            @Override
            public void run() {
                WebViewUtils.invokeParamVoid(webView,"finishDownload");            }
        });
    }

    /**
     * 记录页面状态
     */
    @JavascriptInterface
    public void recoderInterface(String pagestate){
        // Kept both in memory in ConfigMsg and in preferences under "pageState", so the value
        // outlives the process.
        ConfigMsg.getInstance().setPageState(pagestate);
        SpUtils.getInstance().save(context,"pageState",pagestate);
        LogUtils.logi(Tag + "::recoderInterface", "h5 pagestate:  " + pagestate  );
    }

    /**
     * 处理返回键情况
     */
    public void dealPage(){
        // Not exposed to the page; on a back press native code asks the page's canBack function,
        // calling the helper directly without posting to the WebView.
        LogUtils.logi(Tag + "::dealPage", " dealPage  "   );
        WebViewUtils.invokeParamVoid(webView,"canBack");
    }



    /**
     * 获取bitmap
     * @param bm
     */
    @JavascriptInterface
    public void returnBitmap(byte[] bm){
        // Sends the bytes back to the same choosePicture function that returnIconPath uses for a
        // path.
        LogUtils.logi(Tag + "::returnBitmap", "result: " + bm.toString());
        WebViewUtils.invokeParamByte(webView,"choosePicture",bm);
    }

    /**
     * 保存userId地址
     * @param userId
     * @param location
     */
    @JavascriptInterface
    public void saveGztUserId(String userId,String location,String integral){
        // Older three-argument login hook; the page picks between the saveGztUserId overloads by
        // how many arguments it passes, and this one stores no token.
        LogUtils.logi(Tag + "::saveGztUserId", " userId:  " + userId);
        LogUtils.logi(Tag + "::saveGztUserId", " location:  " + location  );
        LogUtils.logi(Tag + "::saveGztUserId2", " integral:  " + integral  );
        // The user id goes to four places: the SpUtils in-memory field, preferences, Config and
        // ContextUtil; readers such as getUserId and getUserInfo each read a different one of
        // these.
        SpUtils.getInstance().setUserid(userId);
        SpUtils.getInstance().save(context,"userId",userId);
        SpUtils.getInstance().save(context,"location",location);
        SpUtils.getInstance().save(context,"login_config","score",integral);
        Config.getInstance().setUserid(userId);
        ContextUtil.getInstance();
        ContextUtil.setUserId(userId);
        // Resetting jpush_alias to false before posting 1011 marks the push alias as not yet set
        // for the new user.
        SpUtils.getInstance().save(ContextUtil.getContext(), "jpush_alias",false);
        handler.obtainMessage(1011).sendToTarget();
        // The card helper is initialised before the balance thread starts so that the balance
        // lookup runs with the new user in place.
        CloudCardUtils.getInstance().init();
        setCloudCardMoney(userId);
    }

    /**
     * 保存userId地址
     * @param userId
     * @param location
     */
    @JavascriptInterface
    public void saveGztUserId(String userId,String location,String integral,String token){
        // Login hook that also carries a token; only whether a token arrived is logged, never the
        // token itself.
        LogUtils.logi(Tag + "::saveGztUserId2", " userId:  " + userId);
        LogUtils.logi(Tag + "::saveGztUserId2", " location:  " + location  );
        LogUtils.logi(Tag + "::saveGztUserId2", " integral:  " + integral  );
        LogUtils.logi(Tag + "::saveGztUserId2", " token received:  " + !TextUtils.isEmpty(token)  );
        SpUtils.getInstance().setUserid(userId);
        SpUtils.getInstance().save(context,"userId",userId);
        SpUtils.getInstance().save(context,"location",location);
        SpUtils.getInstance().save(context,"login_config","score",integral);
        // Saved under "token", the key getToken and provingH5Login read back.
        SpUtils.getInstance().save(context,"token",token);
        Config.getInstance().setUserid(userId);
        ContextUtil.getInstance();
        ContextUtil.setUserId(userId);
        SpUtils.getInstance().save(ContextUtil.getContext(), "jpush_alias",false);
        handler.obtainMessage(1011).sendToTarget();
        CloudCardUtils.getInstance().init();
        // Unlike the three-argument form, this also fetches cloud card info and finally posts 1101
        // once the balance lookup has been started.
        CloudCardUtils.getInstance().getCloudCardInfo();
        setCloudCardMoney(userId);
        handler.obtainMessage(1101).sendToTarget();
    }

    /**
     * Does nothing for an empty or null id; otherwise fetches the balance on a new thread so the
     * caller is not blocked.
     */
    private void setCloudCardMoney(final String userId) {
        if (!TextUtils.isEmpty(userId)) {
            //云卡余额
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The amount arrives as hex text and is stored as decimal text, e.g. "0003E8"
                    // becomes 1000 and balance becomes "1000"; text that is not valid hex, or
                    // exceeds the int range, makes parseInt throw inside the thread and balance
                    // keeps its old value.
                    ResourceMgr.getInstance().balance = String.valueOf(Integer.parseInt(OnLineService.getOnLineAmount(), 16));

                }
            }).start();
        }
    }

    /**
     * 打开本地应用
     */
    @JavascriptInterface
    public void openLocalApp(String appName){
        // Clears ZcmUrl so that json left over from an earlier two-argument call is not passed to
        // the module being opened.
        LogUtils.logi(Tag + "::openLocalApp", " appName:  " + appName );
        ConfigMsg.getInstance().setZcmUrl(null);
        handler.obtainMessage(1010,appName).sendToTarget();
    }

    /**
     * 打开本地应用
     */
    @JavascriptInterface
    public void openLocalApp(String appName,String json){
        // Stores the json in ConfigMsg before posting 1010, so it is in place when the message is
        // handled.
        LogUtils.logi(Tag + "::openLocalApp", " url:  " + json );
        ConfigMsg.getInstance().setZcmUrl(json);
        handler.obtainMessage(1010,appName).sendToTarget();
    }

    /**
     * 推送消息提醒
     */
    @JavascriptInterface
    public void openNotifierPro(){
        LogUtils.logi(Tag + "::openNotifierPro", " openNotifierPro "  );
        // The stored msgStates value equals the message code posted, 1011 here and 1012 when
        // closing, so the saved setting and the message agree.
        SpUtils.getInstance().save(context,"msgStates",1011);
        handler.obtainMessage(1011).sendToTarget();
    }

    /**
     * 关闭推送消息
     */
    @JavascriptInterface
    public void closeNotifierPro(){
        LogUtils.logi(Tag + "::closeNotifierPro", " closeNotifierPro "  );
        SpUtils.getInstance().save(context,"msgStates",1012);
        handler.obtainMessage(1012).sendToTarget();
    }

    /**
     * 返回版本名称
     * @return
     */
    @JavascriptInterface
    public String returnVersionName(){
        // Returns the app's version name so the page can show or compare it.
        String versionName = AppUtils.getVersionName(context);
        LogUtils.logi(Tag + "::returnVersionName", "VersionName:"+ versionName);
        return versionName;
    }

    /**
     * 打开分享
     */
    @JavascriptInterface
    public void openShare(){
        // The page supplies nothing; whatever is shared is up to the receiver of 1013.
        LogUtils.logi(Tag + "::openShare", "openShare"  );
        handler.obtainMessage(1013).sendToTarget();
    }


    /**
     * 验证退单
     * @param jsonData
     * @param url
     */
    @JavascriptInterface
    public void verifyHttps(String jsonData,String url){
        // Runs the HTTPS post on a new thread; the response is kept in httpResult and message 1014
        // signals that it is ready.
        LogUtils.logi(Tag + "::verifyHttps", "jsonData: "  + jsonData + "\nurl: " + url);
        String result = DataUtils.getDeciphering(jsonData);
        LogUtils.logi(Tag + "::verifyHttps", "jsonDataResult: "  + result);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the original jsonData and url are sent; the deciphered result above is
                    // used just for logging.
                    httpResult = HttpsPostHandler.httpsSend(url,jsonData,context);
                    LogUtils.logi(Tag + "::verifyHttps", "httpsResult: "  + httpResult );
                    handler.obtainMessage(1014).sendToTarget();
                }
            }).start();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Written by the verifyHttps thread and read by retrunHttpsResult; it holds the most recent
     * response, or the empty string before any request has finished.
     */
    String httpResult = "";
    /**
     * 返回https结果
     */
    public void retrunHttpsResult(){
        // Not exposed to the page; sends the raw httpResult to receiveRefoundData, while the
        // deciphered form and the order number are only logged.
        String ordNumber = ConfigMsg.getInstance().getOrdNumber();
        LogUtils.logi(Tag + "::retrunHttpsResult", "httpsResult: "  + httpResult + "\nordNumber: " + ordNumber );
        String result = DataUtils.getDeciphering(httpResult);
        LogUtils.logi(Tag + "::retrunHttpsResult", "Result: "  + result);
        WebViewUtils.invokeParamString(webView, "receiveRefoundData",httpResult);
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void finishPage(){
        // The log tag names another class, but this is GztInteractJs asking its owner to close the
        // page with 100005.
        LogUtils.logi("YmfPageInterJs::finishPage", "finishPage"  );
        handler.obtainMessage(100005).sendToTarget();
    }
    /**
     * 获取用乙方信息
     * @return
     */
    @JavascriptInterface
    public  String getMerchatInfo(){
        // Collects the user id from ContextUtil and the seller number and pay code from
        // preferences, each empty when missing, into one JSON object.
        ContextUtil.getInstance();
        String useName =  ContextUtil.getUserId_2();
        String sellernumber =   SpUtils.getInstance().getString(context,"sellNumber","");
        String payCode =  SpUtils.getInstance().getString(context,"paycode","");
        YmfUser ymfUser = new YmfUser();
        ymfUser.setUserid(useName);
        ymfUser.setSellernumber(sellernumber);
        ymfUser.setPaycode(payCode);
        LogUtils.logi("GztInteractJs::getMerchatInfo" , "getMerchatInfo result: " +  GsonTransUtils.transToJsonStr(ymfUser));
        return TransUtils.transToJsonStr(ymfUser)  ;
    }

    /**
     * 手机返回退出整个应用程序
     */
    @JavascriptInterface
    public void exitApp(){
        // Posts 100009 for leaving the app; the log text repeats finishPage's even though the
        // message differs.
        LogUtils.logi("GztInteractJs::finishPage", "finishPage"  );
        handler.obtainMessage(100009).sendToTarget();
    }

    /***
     * 广告分享
     * @param url
     */
    @JavascriptInterface
    public void openAdShare(String url){
        LogUtils.logi("GztInteractJs::openAdShare", "openAdShare url: "  + url  );
        // The url is stored in ConfigMsg first, because message 1016 carries no payload.
        ConfigMsg.getInstance().setShareHtmlUrl(url);
        handler.obtainMessage(1016).sendToTarget();
    }

    /**
     * 返回设备唯一标识
     */
    @JavascriptInterface
    public String getDieviceInfo(){
        // Returns JSON holding a fingerprint built by DataUtils and the phone's device id.
        // getDeviceId needs the phone-state permission, and without it the platform throws
        // SecurityException.
        String uuid = DataUtils.createFingerprint(context);
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        String imei = TelephonyMgr.getDeviceId();

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setUuid(uuid);
        deviceInfo.setIme(imei);
        Log.i("GztInteractJs","deviceInfo: " + GsonTransUtils.transToJsonStr(deviceInfo));
        return GsonTransUtils.transToJsonStr(deviceInfo);
    }

    /**
     * 打开乙方
     */
    @JavascriptInterface
    public void openYmf(){
        // Posts 1015, the same message queryZCMInfor posts.
        LogUtils.logi(Tag + "::openYmf", "openYmf  "  );
        handler.obtainMessage(1015).sendToTarget();
    }


    /**
     * 打开扫描查询
     */
    @JavascriptInterface
    public void queryZCMInfor(){
        LogUtils.logi(Tag + "::queryZCMInfor", "queryZCMInfor  "  );
        // Shares message 1015 with openYmf, so both page actions lead to the same native handling.
        handler.obtainMessage(1015).sendToTarget();
    }


    /**
     * 返回扫码结果
     */
    public void renturnQueryResult(  ){
        // Not exposed to the page; sets the scan type to "YMF" before the page's zcymf function is
        // invoked, so code reading ConfigMsg afterwards sees that type.
        ConfigMsg.getInstance().setScanType("YMF");
        LogUtils.logi(Tag + "::renturnQueryResult", "renturnQueryResult"  );
        WebViewUtils.invokeParamVoid(webView, "zcymf");
    }

    /**
     * H5保存自己路径
     * @param openRecord
     */
    @JavascriptInterface
    public void saveOpenRecord(String openRecord){
        // Pairs with getOpenRecord: the page stores its own path here so it can restore it after a
        // restart.
        SpUtils.getInstance().save(context,"openRecord",openRecord);
        LogUtils.logi(Tag+":saveOpenRecord" , "record: " + openRecord  );
    }

    /**
     * H5获取退出前页面路径
     */
    @JavascriptInterface
    public String getOpenRecord(){
        // Returns an empty string when nothing has been saved yet.
        String record =  SpUtils.getInstance().getString(context,"openRecord","");
        LogUtils.logi(Tag+":getOpenRecord" , "record: " + record  );
        return record;
    }


    /**
     * H5获取位置信息
     */
    @JavascriptInterface
    public void getLocation(){
        // Starts location updates that report through the shared Handler; this bridge only starts
        // them.
        LogUtils.logi(Tag+":getLocation" , "getLocation" );
        LocationUtils.initLocationUtils(handler);
        LocationUtils.startLocation();
    }

    /**
     * H5获取位置信息
     */
    @JavascriptInterface
    public void getLocation(String str){
        LogUtils.logi(Tag+":getLocation" , "location : " + str );
        // One argument serves two purposes: the literal "getLocationPopWindow" starts location and
        // sets the static flag for the home-page popup, and any other value is treated as a chosen
        // city, saved under "city" and posted with 996.
        if ("getLocationPopWindow".equals(str)){
            LocationUtils.initLocationUtils(handler);
            LocationUtils.startLocation();
            //ContextUtil的getLocationPopWindow 为true，证明首页，要显示这个弹窗
            ContextUtil.getLocationPopWindow = true ;
        }else {
            SpUtils.getInstance().save(context,"city",str);
            handler.obtainMessage(996,str ).sendToTarget();
        }
    }

    /**
     * 接收H5获取的位置信息
     */
    public void returnLocation(String  str){
        // Not exposed to the page; pushes location data to theLocation as JSON, while
        // returnLocationindex uses indexLocation.
        LogUtils.logi(Tag + "::returnLocation", "locationInfo: " + str );
        WebViewUtils.invokeParamJson(  webView, "theLocation", str);
        LogUtils.logi(Tag + "::returnLocation", "locationInfo : over " +  str );
    }

    /**
     * 接收H5获取的位置信息
     */
    public void returnLocationindex(  String  str){
        LogUtils.logi(Tag + "::returnLocation", "locationInfo: " + str );
        WebViewUtils.invokeParamJson(  webView, "indexLocation", str);
        LogUtils.logi(Tag + "::returnLocation", "locationInfo : over " +  str );
    }

    /**
     * 接收H5获取的位置信息
     */
    public void returnLocationGPS(  String  str1,String str2){
        // Passes both values to getGpsAndAds as two separate arguments.
        LogUtils.logi(Tag + "::returnLocation", "locationInfo: " + str1 );
        LogUtils.logi(Tag + "::returnLocation", "locationInfo: " + str2 );
        WebViewUtils.invokeParamTwoParms(  webView, "getGpsAndAds", str1 ,str2 );
        LogUtils.logi(Tag + "::returnLocation", "locationInfo : over " +  str1 );
        LogUtils.logi(Tag + "::returnLocation", "locationInfo : over " +  str2 );
    }

    /**
     * 开启GPS
     */
   public void returnGPS( boolean by ){
       // The boolean reaches the page as the text "true" or "false".
       LogUtils.logi(Tag + "::returnGPS", "flag: " + by );
       WebViewUtils.invokeParamStr(webView,  "getGpsOpen" , by+"" );
       LogUtils.logi(Tag + "::returnGPS", "flag : over " + by );

   }

    /**
     * h5发消息给我的红点提示
     */
    @JavascriptInterface
    public void redPointShow(){
        // 895 shows the red dot and redPonitHide posts 894 to clear it; neither stores anything
        // here.
        LogUtils.logi(Tag + "::redPointShow", "redPointShow: "  );
        handler.obtainMessage(895 ).sendToTarget();
        LogUtils.logi(Tag + "::redPointShow", "redPointShow : over "  );

    }

    /**
     * 消除消息提示
     */
    @JavascriptInterface
    public void redPonitHide(){
        LogUtils.logi(Tag + "::redPonitHide", "redPonitHide: "  );
        handler.obtainMessage(894 ).sendToTarget();
        LogUtils.logi(Tag + "::redPonitHide", "redPonitHide : over "  );

    }

    /**
     * Always returns the same fixed code, whatever the build.
     */
    @JavascriptInterface
    public String getChannel(){
        return "0000";
    }
    /***
     * 打开其他h5
     * @param url
     */
    @JavascriptInterface
    public void openOtherHtml(String name,String url){
        // Name and url go into ConfigMsg and then message 1010 is posted with "otherHtml", so the
        // handler that opens local apps also opens other pages.
        LogUtils.logi("GztInteractJs::openOtherHtml", "name: " + name + "\nurl: "  + url  );
        ConfigMsg.getInstance().setOtherHtmlName(name);
        ConfigMsg.getInstance().setOtherHtmlUrl(url);
        handler.obtainMessage(1010,"otherHtml").sendToTarget();
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void exitLogin(){
        // Blanks the stored userId, which getUserId reads, marks the push alias as unset and
        // clears the alias; the stored token and ContextUtil's user id are left as they are.
        LogUtils.logi("GztInteractJs::exitLogin", "exitLogin"  );
        SpUtils.getInstance().save(ContextUtil.getContext(), "jpush_alias",false);
        SpUtils.getInstance().save(ContextUtil.getContext(),"userId","");
        JPushManager.setAlias("", null);//设置空别名
   }

    /**
     * 返回消息个数
     * @return
     */
    @JavascriptInterface
    public int getInfoNumber(){
        // Count of stored messages, as given by DataUtils.
        int number = DataUtils.getMsgNumber();
        LogUtils.logi("GztInteractJs::getInfoNumber", "number: "  + number );
        return  number;
    }

    @JavascriptInterface
    public int getSuggestNumber(){
        int number = DataUtils.getSuggestMsgNumber();
        LogUtils.logi("GztInteractJs::getSuggestNumber", "number: "  + number );
        return  number;
    }

    @JavascriptInterface
    public void clearSuggestNumber(){
        LogUtils.logi("GztInteractJs::clearSuggestNumber", "clearSuggestNumber"  );
        // Deletes every stored SuggestMsg record through DataUtils.
        DataUtils.deletMsg(SuggestMsg.class);
    }

    /**
     * 进入消息列表
     */
    @JavascriptInterface
    public void intoInfoList(){
        LogUtils.logi("GztInteractJs::intoInfoList", "intoInfoList: "  );
        // Opening the message list is left to the handler of 1018.
        handler.obtainMessage(1018).sendToTarget();
    }

    /**
     * 通知h5消息个数
     */
    @JavascriptInterface
    public void inforPageinfoNumber(){
        // Reads both counts and pushes them to the page's mail function, first the message count
        // alone and then both counts as strings.
        int number = DataUtils.getMsgNumber();
        int suggestNumber = DataUtils.getSuggestMsgNumber();
        LogUtils.logi("GztInteractJs::inforPageinfoNumber", "number: "  + number );
        LogUtils.logi("GztInteractJs::inforPageinfoNumber", "suggestNumber: "  + suggestNumber );
        WebViewUtils.invokeParamInt(webView,"mail",number);
        WebViewUtils.invokeParamTwoParms(webView,"mail",number+"",suggestNumber+"");

    }

    /**
     * 获取本机外网iP
     */
    @JavascriptInterface
    public void getIp(){
        // The request runs on a new thread, and the outcome always comes back through message
        // 1019, carrying either an address or "error".
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取本机iP
                String result = HttpsPostHandler.sendGet("http://pv.sohu.com/cityjson?ie=utf-8");
                LogUtils.logi("GztInteractJs::getIp" , "getIp: " + result );

                // A null response, fewer than two parts after splitting on '=', or JSON that does
                // not parse all lead to "error".
                if (result == null) {
                    handler.obtainMessage(1019,"error").sendToTarget();
                }else {
                    String[] str = result.split("=");
                    if (str  != null && str.length >= 2) {
                        // Keeps the text after the first '=' and drops its last character, e.g.
                        // "a={x};" gives "{x}", which is then parsed into Ip.
                        String trueResult = str[1].substring(0, str[1].length() - 1);

                        Ip ip = TransUtil.transToBean(trueResult, Ip.class);
                        String cip = "error";
                        if (ip != null) {
                            cip = ip.getCip();
                        }
                        LogUtils.logi("GztInteractJs::trueResult" , "getIp: " + cip  );
                        handler.obtainMessage(1019,cip).sendToTarget();
                    } else {
                        handler.obtainMessage(1019, "error").sendToTarget();
                    }
                }
            }
        }).start();

    }

    /**
     * 回调getIp结果
     * @param ipResult
     */
    public void returnIp(String  ipResult){
        // Not exposed to the page; uses the WebViewUtil helper from the ecash package, not
        // WebViewUtils, to deliver ipResult.
        LogUtils.logi("GztInteractJs::returnIp" , "ipResult: " + ipResult );
        WebViewUtil.invokeParamStr(webView,  "ipResult", ipResult );

    }

    /**
     * 检查h5是否开通云证书
     * @return
     */
    @JavascriptInterface
    public String checkCloudCard(){
        // Checks for a file named after the current user, e.g. user "u1" reads "u1.hce"; any
        // non-empty content returns the string "true", otherwise "false".
        String result ;
        Context context = ContextUtil.getContextObject();
        String userId = ContextUtil.getInstance().getUserId_2();
        String str = FilesUtil.readFiles(context, userId + ".hce");
        if (!TextUtils.isEmpty(str)){
            result = "true";
            LogUtils.logi("GztInteractJs::checkCloudCard" , "Result: true" );
        }else {
            result = "false";
            LogUtils.logi("GztInteractJs::checkCloudCard" , "Result: false" );
        }
        return result;
    }


    /**
     * 返回Token
     * @return
     */
    @JavascriptInterface
    public String getToken(){
        // Returns the token saved by the four-argument saveGztUserId, or an empty string.
        String token = SpUtils.getInstance().getString(ContextUtil.getContext(), "token", "");
        LogUtils.logi("GztInteractJs::getToken" , "token present: " + !TextUtils.isEmpty(token) );
        return token;
    }

    /**
     * 打开内嵌模块
     * @param appName
     * @param json
     */
    @JavascriptInterface
    public void openLocalModule(String appName,String json){
        // Message 1010 is posted before the json is parsed, so the module opens even if the later
        // steps fail.
        LogUtils.logi("GztInteractJs::openLocalModule" , "appName: " + appName + "json: " + json  );
        handler.obtainMessage(1010,appName).sendToTarget();
        //解析json字符串获取云卡id
        CloudCardConfig openCardInfo = TransUtil.transToBean(json, CloudCardConfig.class);
        String cloudcardId = openCardInfo.getCloudcardId();
        // One fixed value returned by initRequestDatas is stored as an empty file name; any other
        // value is kept as it is.
        String fileName = CloudCardUtils.getInstance().initRequestDatas(cloudcardId);
        if (fileName.equals("0gygj")){
            fileName = "";
        }
        LogUtils.logi("GztInteractJs::openLocalModule" , "fileName: " + fileName );
        // These keys go to the buscard SpUtils, which takes no Context, and not to the tongren one
        // used elsewhere in this class.
        com.dalsanex.buscard.utlis.SpUtils.getInstance().save("retransactFileName",fileName);
        com.dalsanex.buscard.utlis.SpUtils.getInstance().save("retransactCardId",cloudcardId);
        com.dalsanex.buscard.utlis.SpUtils.getInstance().save("OpenCardInfo",json);
    }

    /**
     * 返回云证书
     * @return
     */
    @JavascriptInterface
    public String getCertifiedMsg(){
        // Returns null when the certificate list is null or empty, otherwise JSON of a
        // CertificateData wrapping the list.
        String result = null;
        LogUtils.logi("GztInteractJs::getCertifiedMsg" , "getCertifiedMsg" );
        List<CloudCardConfig> certificateList = CloudCardUtils.getInstance().certificateList();
        if (certificateList != null && certificateList.size() > 0) {
            CertificateData datas = new CertificateData();
            datas.setCloudCardMsg(certificateList);
            result = TransUtil.transToJsonStr(datas);
            LogUtils.logi("CloudCardUtils::certificateList", "result: " + result);
        }
        return result ;
    }

    /**
     * 判断是否支持系统层
     * @return
     */
    @JavascriptInterface
    public String getCloudState(){
        // Turns the boolean from toCertified into the string "true" or "false" for the page.
        String result ;
        boolean toCertified = CloudCardUtils.getInstance().toCertified();
        if (toCertified){
            result =  "true";
            LogUtils.logi("GztInteractJs::getCloudState" , "true" );
        }else{
            result =  "false";
            LogUtils.logi("GztInteractJs::getCloudState" , "false" );
        }
       return result;
    }

    /**
     * 生命周期返回时，h5刷新
     */
    public void pageOnResume(){
        // Not exposed to the page; native code calls it on resume so the page's toRefresh runs.
        LogUtils.logi("GztInteractJs::pageOnResume" , "toRefresh" );
        WebViewUtils.invokeParamVoid(webView,"toRefresh");
    }

    /**
     * 处理hce加密解密
     * @param json
     */
    @JavascriptInterface
    public String dealHceData(String json){
        // Field isEn selects the direction: text ending in "1", such as "1" or "01", encrypts the
        // content, and anything else, such as "0" or "10", decrypts it. Both directions build the
        // key from algversion, salt, handshake and imei and use SESSION_DATA_KEY_E, so one set of
        // inputs works both ways; deData holds whichever result was produced.
        LogUtils.logi("GztInteractJs::dealHceData" , "data: " + json );
        DatefromWeb datefromWeb = TransUtil.transToBean(json, DatefromWeb.class);
        int algversion = datefromWeb.getAlgversion();
        String salt = datefromWeb.getSalt();
        String handshake = datefromWeb.getHandshake();
        String imei = datefromWeb.getImei();
        String content = datefromWeb.getContent();
        String deData = "";
        if (datefromWeb.getIsEn().endsWith("1")) {
            WalletAlg walletAlg = new WalletAlg();
            ProtectKeyEntity protectKeyEntity = new ProtectKeyEntity(algversion, salt, handshake, imei);
            deData = walletAlg.EnData(protectKeyEntity, SessionKeyEnum.SESSION_DATA_KEY_E, content);
        } else {

            WalletAlg walletAlg = new WalletAlg();
            ProtectKeyEntity protectKeyEntity = new ProtectKeyEntity(algversion, salt, handshake, imei);
            deData = walletAlg.DeData(protectKeyEntity, SessionKeyEnum.SESSION_DATA_KEY_E, content);
            LogUtils.logi("Resp::deData", "deData: " + deData);
        }
        return deData;
    }

    /**
     * 验证结果回调
     * @param data
     */
    @JavascriptInterface
    public void verifyResult(String data){
        // The data goes on unchanged as the obj of 1025.
        LogUtils.logi("GztInteractJs::verifyResult" , "verifyResult: " + data );
        handler.obtainMessage(1025, data).sendToTarget();
    }

    /**
     * 获取用户id
     * @return
     */
    @JavascriptInterface
    public String getUserInfo(){
        // Reads ContextUtil's user id, whereas getUserId reads the one stored in preferences;
        // after exitLogin the two can differ.
        String userId = ContextUtil.getUserId_2();
        LogUtils.logi("GztInteractJs::getUserInfo" , "getUserInfo: " + userId );
        return userId;
    }

    /**
     * 获取云证书cardId
     * @return
     */
    @JavascriptInterface
    public String getCloudcardcode(){
        // Read from the buscard preferences, returning an empty string when unset.
        String cloudCardCode = com.dalsanex.buscard.utlis.SpUtils.getInstance().getString("cloudCardCode", "");
        LogUtils.logi("GztInteractJs::getCloudcardcode" , "cloudcardCode: " + cloudCardCode );
        return cloudCardCode;
    }

    /**
     * 获取坐标
     */
    @JavascriptInterface
    public void getGps(){
        Logger.t("GAO").i("getGps");
        // 897 asks for coordinates and gpsSetting posts 896 for the settings screen; results come
        // back later through returnLocationGPS or returnGPS.
        handler.obtainMessage(897).sendToTarget();
    }

    /**
     * GPS设置
     */
    @JavascriptInterface
    public void gpsSetting(){
        Logger.t("GAO").i("gpsSetting" );
        handler.obtainMessage(896).sendToTarget();
    }


    /**
     * 在线客服
     */
    @JavascriptInterface
    public void customService(String flag){
        // The flag is passed as the obj of 888 for the receiver to interpret.
        handler.obtainMessage(888,flag).sendToTarget();
    }

    /**
     * MD5  加密
     */
    @JavascriptInterface
    public String MD5Encryption(String initialString){
        Logger.t(Tag).i("MD5Encryption initialString" + initialString);
        // Null or empty input is returned unchanged; otherwise MsgDataConfig.SECRET_KEY is
        // appended before hashing, so "abc" yields the MD5 of "abc" followed by the key.
        if (!TextUtils.isEmpty(initialString)){//如果不为空
            String variationString = initialString + MsgDataConfig.SECRET_KEY; //字符串拼接  后面加上SECRET_KEY 字符串再进行md5加密
            String md5 = FileDownloader.MD5(variationString); //进行md5加密
            Logger.t(Tag).i("MD5Encryption md5" + md5);
            return md5;
        }
        return initialString;
    }
    /**
     * js 复制到剪贴板
     * @param clipboardString 需要复制到剪贴板的字符串
     */
    @JavascriptInterface
    public void clipboard(String clipboardString) {
        // The text is copied under the label "text"; hasPrimaryClip then decides between posting
        // 884 and showing a failure toast.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text",clipboardString);
        cm.setPrimaryClip(mClipData);  // 数据 放到剪切板
        if(cm.hasPrimaryClip()){  //判断是否有复制
            handler.obtainMessage(884).sendToTarget();
        }else {
            Toast.makeText(context, "复制失败,请您重新复制", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 首页弹筐
     */
    @JavascriptInterface
    public void IndexPopups(String flag){
        // The flag is passed as the obj of 885.
        Logger.t(Tag).i("popupShow  flag " + flag);
        handler.obtainMessage(885, flag).sendToTarget();
    }


    @JavascriptInterface
    public void TextToSpeech(String flag){
        Logger.t("GAO").i("TextToSpeech " +flag);
        // Only saved, under "textToSpeech", through the application context; reading it back is up
        // to other code.
        SpUtils.getInstance().save(context.getApplicationContext(), "textToSpeech",flag);
    }


    /**
     * js调用 前段清理缓存
     */
    @JavascriptInterface
    public String clearWebViewCache(){
        // Failures to delete the two WebView databases are only printed and do not affect the
        // status returned.
        String status="success";
        try {
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "fail" when either directory still exists after deletion and "success"
        // otherwise, including when neither existed, e.g. with only webviewCache present and
        // deleted successfully the result is "success".
        File appCacheDir = new File(ContextUtil.webViewAppCacheDir);
        File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath()+"/webviewCache");

        Log.e("gao","webviewCacheDir path="+webviewCacheDir.getAbsolutePath());
        //删除webview 缓存目录
        if(webviewCacheDir.exists() || appCacheDir.exists()){
            AdFileUtil.deleteFile(webviewCacheDir);
            AdFileUtil.deleteFile(appCacheDir);
            if(webviewCacheDir.exists()){
                status="fail";
            }else if(appCacheDir.exists()){
                status="fail";
            }
        }else {
            Logger.t(Tag).i("webView 缓存不存在");
        }

        return status;
    }

    /**
     * 重置首界面定位
     */
    @JavascriptInterface
    public void mainPageLocation(){
        // 883 resets the home-page location; nothing is passed.
        handler.obtainMessage(883).sendToTarget();
    }

    /**
     * H5 调用本地的提示框
     * @param flag
     */
    @JavascriptInterface
    public void activePopWindow(String flag){
        Logger.t("GAO").i("activePopWindow flag" + flag);
        // The flag is passed as the obj of 882.
        handler.obtainMessage(882, flag).sendToTarget();
    }

    /**
     * h5登陆
     */
    @JavascriptInterface
    public void provingH5Login(){
        Logger.t("GAO").i("provingH5Login " );
        // With no user id, the login screen opens; otherwise the page's getUserInfo function
        // receives JSON holding username, token, imei, incode, ip and phoneModel.
        String userId = ContextUtil.getUserId_2();
        if (TextUtils.isEmpty(userId)) {
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            context.startActivity(new Intent(context, UserLoginActivity.class).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username",ContextUtil.getUserId_2());
                String token = "";
                token  +=  SpUtils.getInstance().getString(context,"token","");
                jsonObject.put("token",token);
                jsonObject.put("imei",Utils.getImei(context));
                jsonObject.put("incode", Utils.IN_CODE);
                jsonObject.put("ip",Utils.ip);
                // The model text is manufacturer and model joined by two spaces.
                jsonObject.put("phoneModel",Build.MANUFACTURER+"  "+Build.MODEL);
                WebViewUtils.invokeParamJson(webView,"getUserInfo",jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取用户id
     * @return
     */
    @JavascriptInterface
    public String getUserId(){
        // Reads the preferences copy written by saveGztUserId and blanked by exitLogin, returning
        // an empty string when absent.
        String userId = SpUtils.getInstance().getString(ContextUtil.getContext(), "userId", "");
        Logger.t("MyWebViewClient").i("onPageStarted userId  " + userId);
        return userId;
    }
}
