/*
 * Robolectric tests for the screens that host H5 pages. Each test opens a screen and takes a JS
 * bridge object registered on its WebView through the shadow's getJavascriptInterface. It calls
 * the bridge as the page would, then checks either the activity that was started (and its request
 * code) or the javascript: URL loaded back into the WebView. Results from started screens are fed
 * back with receiveResult. Answers that come from worker threads are awaited with pageCall or
 * waitForStart, both of which drain the main looper while they poll.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.GztPayjs;
import com.dalsanex.tongren.interactjs.InquiryJs;
import com.dalsanex.tongren.interactjs.MotorCityJs;
import com.dalsanex.tongren.interactjs.NetWorkJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.utils.SpUtils;
import com.melnevo.android.GZTPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.server.StubServers;
import stubs.tsm.TsmTestSupport;

@RunWith(RobolectricTestRunner.class)
public class H5ScreensTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Setting the component here lets callers pass a bare Intent that carries only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The WebView a screen made in code, inside its container. */
    private static WebView webIn(Activity activity, int container) {
        // For screens that add their WebView in code; the WebView must be the container's first
        // child.
        return (WebView) ((ViewGroup) activity.findViewById(container)).getChildAt(0);
    }

    private static Intent payResult(String rCode, String orderInfo) {
        // oderInfo is spelled as the screens read it; with return "2" the YMF screen reports
        // success, as its test checks.
        return new Intent().putExtra("return", rCode).putExtra("oderInfo", orderInfo).putExtra("payType", "01").putExtra("msg", "ok");
    }

    private static Intent scanned(String code) {
        // The scan result in the form the screens read it: result_type 1 and the text under
        // result_string.
        Bundle result = new Bundle();
        result.putInt("result_type", 1);
        result.putString("result_string", code);
        return new Intent().putExtras(result);
    }

    private static void idle() {
        // Runs the tasks posted to the main looper; bridge calls that post work to the UI thread
        // take effect only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the page call the screen makes from a worker thread's answer. */
    private static String pageCall(final WebView webView, final String prefix) throws Exception {
        // The looper is drained on every poll, because the worker's answer is posted to the main
        // thread and would never load otherwise.
        TsmTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idle();
                String url = shadowOf(webView).getLastLoadedUrl();
                return url != null && url.startsWith(prefix);
            }
        });
        // Returns the latest loaded URL, which is the call that matched the prefix.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void qingYanPaysThroughGztPayAndTellsThePageAndMotorCity() {
        // The screen reads this URL from ConfigMsg, so it has to be set before the screen opens.
        ConfigMsg.getInstance().setOtherHtmlUrl("https://front.pay.example/app/index/qingyan.html");
        QingYanActivity activity = open(QingYanActivity.class, new Intent());
        WebView webView = webIn(activity, R.id.webViewContainer);
        GztPayjs gztPay = (GztPayjs) shadowOf(webView).getJavascriptInterface("gztPay");

        // Paying from the page starts GZTPayActivity for a result with request code 1.
        gztPay.doTrade("10.00", "青岩古镇", "13800000001", "POS01", "0851-1234567", "QY20240101000001");
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GZTPayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(1, pay.requestCode);

        // Feeding the pay result back makes the screen call carTradeResult with the return code
        // and the order number.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, payResult("2", "QY20240101000001"));
        assertEquals("javascript: carTradeResult('2','QY20240101000001')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void motorCityScanAndNetworkStateReachThePage() {
        ConfigMsg.getInstance().setOtherHtmlUrl("https://front.pay.example/app/index/qingyan.html");
        QingYanActivity activity = open(QingYanActivity.class, new Intent());
        WebView webView = webIn(activity, R.id.webViewContainer);

        // isNetwork answers "00" in this environment.
        assertEquals("00", ((NetWorkJs) shadowOf(webView).getJavascriptInterface("AndroidWebView")).isNetwork());

        ((MotorCityJs) shadowOf(webView).getJavascriptInterface("motorCity")).getCodeInfo();
        // The scan request is posted, so the looper is drained before the started activity is
        // read.
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The motor-city scan uses request code 1009.
        assertEquals(1009, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, scanned("VIN-LGBH52E0XKY000001"));
        // The scanned text comes back to sanresult in double quotes.
        assertEquals("javascript: sanresult(\"VIN-LGBH52E0XKY000001\")", shadowOf(webView).getLastLoadedUrl());

        // the same typeless scan on OtherHtmlActivity (the page set no scan type) is taken without a crash
        OtherHtmlActivity other = open(OtherHtmlActivity.class, new Intent());
        ((MotorCityJs) shadowOf((WebView) other.findViewById(R.id.web)).getJavascriptInterface("motorCity")).getCodeInfo();
        idle();
        // The test makes no assertion here; it passes as long as receiveResult throws nothing.
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_OK, scanned("VIN-LGBH52E0XKY000001"));
    }

    @Test
    public void anAlbumPickAfterACameraPhotoOnOtherHtmlGivesThePickedPicture() throws Exception {
        // The 200 and 400 passed here are the width and height the sent picture is checked
        // against.
        File picked = WebViewActivityTest.photo("picked.jpg", 200, 400);
        OtherHtmlActivity activity = open(OtherHtmlActivity.class, new Intent());
        WebView webView = (WebView) activity.findViewById(R.id.web);
        PhotoInterJs photoObj = (PhotoInterJs) shadowOf(webView).getJavascriptInterface("photoObj");

        photoObj.openCamera("idCard");
        idle();
        // The camera result carries no data; the album pick that follows has to be the picture
        // that reaches the page.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        photoObj.openAlbum("idCard");
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        Bitmap sent = WebViewActivityTest.pictureSent(shadowOf(webView));
        assertEquals(200, sent.getWidth());
        assertEquals(400, sent.getHeight());
    }

    @Test
    public void aPageLoginWithNobodyLoggedInOpensTheLoginScreen() {
        // An empty user id means nobody is logged in, so provingH5Login sends the user to
        // UserLoginActivity.
        ContextUtil.setUserId("");
        OtherHtmlActivity activity = open(OtherHtmlActivity.class, new Intent());
        ((GztInteractJs) shadowOf((WebView) activity.findViewById(R.id.web)).getJavascriptInterface("gztObj")).provingH5Login();

        assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ymfReportsThePaymentForTheUserNotAFixedId() {
        ContextUtil.setUserId("13800000001");
        // The url extra is the merchant page the screen loads.
        YMFActivity activity = open(YMFActivity.class, new Intent().putExtra("url", "https://pay.merchant.example/UCPService/Trade/allot?sellerNo=8800001"));
        WebView webView = webIn(activity, R.id.Rl_webview);
        GztPayjs gztPay = (GztPayjs) shadowOf(webView).getJavascriptInterface("gztPay");

        gztPay.HtmlcallJava("25.00", "YMF0001", "8800001", "POS02");
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GZTPayActivity.class.getName(), pay.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, payResult("2", "YMF0001"));
        // The success report names the user id set above, 13800000001.
        assertEquals("javascript: getPushMsg('success','13800000001')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aMerchantScanOnYmfMerchatOpensThePayPage() {
        YmfMerchatActivity activity = open(YmfMerchatActivity.class, new Intent());
        WebView webView = webIn(activity, R.id.ymfRelative);
        PhotoInterJs photoObj = (PhotoInterJs) shadowOf(webView).getJavascriptInterface("photoObj");

        // startScan posts its work, so the looper is drained before the QRCode request is read.
        photoObj.startScan("pay");
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        String code = "https://pay.merchant.example/UCPService/Trade/allot?sellerNo=8800001";
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, scanned(code));

        // The scanned merchant link is handed to YMFActivity unchanged, as its url extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YMFActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(code, started.getStringExtra("url"));
    }

    @Test
    public void xsjShareFromThePageOpensTheShareSheet() {
        XSJHtmlActivity activity = open(XSJHtmlActivity.class, new Intent().putExtra("url", "https://front.citypay.example/app/index/shop.html"));
        WebView webView = (WebView) activity.findViewById(R.id.web);
        ShareInterJs share = (ShareInterJs) shadowOf(webView).getJavascriptInterface("shareInterJs");

        // The first argument, "3", is carried into ShareActivity as its type extra.
        share.share("3", "小商街", "好店推荐", "https://front.citypay.example/app/index/share.html?");
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("type"));
    }

    @Test
    public void xsjsProvidentFundInquiryAnswersThePage() throws Exception {
        TsmTestSupport.setUp();
        // The IdNo and PIN in this row are the ones getCPF sends below; Balance and Pan are
        // expected in the answer.
        StubServers.store().add("fundAccounts", new JSONObject().put("IdNo", "520101199001011234").put("PIN", "123456")
                .put("Name", "张三").put("Pan", "9550880000000001").put("Balance", "12345.67").put("Status", "正常"));
        XSJHtmlActivity activity = open(XSJHtmlActivity.class, new Intent().putExtra("url", "https://front.citypay.example/app/index/gjj.html"));
        WebView webView = (WebView) activity.findViewById(R.id.web);
        InquiryJs inquiryJs = (InquiryJs) shadowOf(webView).getJavascriptInterface("inquiryJs");

        inquiryJs.getCPF("520101199001011234", "123456");
        // The inquiry answers from a worker thread, so the test waits for showData to be loaded.
        String call = pageCall(webView, "javascript: showData(");
        assertTrue(call, call.contains("12345.67") && call.contains("9550880000000001"));
    }

    @Test
    public void xsjGetsTheIpAndTheFinanceDataFromTheServers() throws Exception {
        StubServers.start();
        // Two products are seeded so the filter can be seen: only LC02 may come back.
        StubServers.store().add("jzlc", new JSONObject().put("productId", "LC01").put("name", "稳盈30天").put("rate", "3.85"));
        StubServers.store().add("jzlc", new JSONObject().put("productId", "LC02").put("name", "季季盈").put("rate", "4.10"));
        XSJHtmlActivity activity = open(XSJHtmlActivity.class, new Intent().putExtra("url", "https://front.citypay.example/app/index/licai.html"));
        WebView webView = (WebView) activity.findViewById(R.id.web);

        ((GztInteractJs) shadowOf(webView).getJavascriptInterface("gztObj")).getIp();
        // The IP answer also arrives off the main thread, hence pageCall.
        assertEquals("javascript: ipResult(\"127.0.0.1\")", pageCall(webView, "javascript: ipResult("));

        ((InquiryJs) shadowOf(webView).getJavascriptInterface("inquiryJs")).getJZLCData("{\"productId\":\"LC02\"}");
        String call = pageCall(webView, "javascript: JZLCcallback(");
        // The page's JSON asks for LC02, so the callback holds 季季盈 and not 稳盈30天.
        assertTrue(call, call.contains("季季盈") && !call.contains("稳盈30天"));
    }

    @Test
    public void cloudSignAnswersTheSavedAddressAndDials() {
        // The address is saved under the key "address" before the screen opens; getAddress returns
        // it to setAddress.
        SpUtils.getInstance().save(RuntimeEnvironment.getApplication(), "address", "铜仁市碧江区");
        CloudSignActivity activity = open(CloudSignActivity.class, new Intent());
        WebView webView = webIn(activity, R.id.rl_webView);
        CloudSignActivity.InsertObj cloudSign = (CloudSignActivity.InsertObj) shadowOf(webView).getJavascriptInterface("CloudSign");

        cloudSign.getAddress();
        idle();
        assertEquals("javascript: setAddress('铜仁市碧江区')", shadowOf(webView).getLastLoadedUrl());

        // callPhone starts a dialer intent, ACTION_DIAL with a tel: URI, rather than placing the
        // call.
        cloudSign.callPhone("08515550000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08515550000", dial.getDataString());
    }

    @Test
    public void cloudSignPicksASignInDeviceAndTellsThePage() {
        // The default adapter is switched on before the screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CloudSignActivity activity = open(CloudSignActivity.class, new Intent());
        WebView webView = webIn(activity, R.id.rl_webView);
        CloudSignActivity.InsertObj cloudSign = (CloudSignActivity.InsertObj) shadowOf(webView).getJavascriptInterface("CloudSign");

        // The second argument, C01, goes to DevListActivity as comId.
        cloudSign.callCarpture("1", "C01", "sign");
        ShadowActivity.IntentForResult devList = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevListActivity.class.getName(), devList.intent.getComponent().getClassName());
        assertEquals("C01", devList.intent.getStringExtra("comId"));

        DevListActivity list = Robolectric.buildActivity(DevListActivity.class, devList.intent).setup().get();
        BluetoothDevice beacon = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // One scanned device, at -60 dBm, is the single row that the click below picks.
        list.addDevice(new ScanResult(beacon, null, -60, 0L));
        ListView devices = (ListView) list.findViewById(R.id.dev_list);
        // Picking the row sets the list's result and finishes it.
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());

        // The list's result code and intent are handed to the sign screen by hand, which then
        // calls isInDistance with the device address and C01.
        shadowOf(activity).receiveResult(devList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript: isInDistance('"));
        assertTrue(call, call.contains("00:11:22:33:44:55") && call.contains("C01"));
    }

    @Test
    public void theSellerCheckOpensTheMerchantScreenOrTheScan() throws Exception {
        StubServers.start();
        // The seller row for user 13800000002 has sellerNature 2 and paycode PC8800002.
        StubServers.store().add("sellers", new JSONObject().put("userid", "13800000002")
                .put("sellernumber", "8800002").put("sellerNature", "2").put("status", "1").put("paycode", "PC8800002"));
        ConfigMsg.getInstance().setOtherHtmlUrl("https://front.pay.example/app/index/ymf.html");
        ConfigMsg.getInstance().setOtherHtmlName("一码付");

        ContextUtil.setUserId("13800000002");
        OtherHtmlActivity activity = open(OtherHtmlActivity.class, new Intent());
        GztInteractJs gztObj = (GztInteractJs) shadowOf((WebView) activity.findViewById(R.id.web)).getJavascriptInterface("gztObj");
        // openYmf looks up the current user's seller row on the server and answers off the main
        // thread, so waitForStart is used.
        gztObj.openYmf();
        Intent started = waitForStart(activity);
        assertEquals(YmfMerchatActivity.class.getName(), started.getComponent().getClassName());
        // sellerNature travels as isMerchantSign, and the paycode is saved in SpUtils.
        assertEquals("2", started.getStringExtra("isMerchantSign"));
        assertEquals("PC8800002", SpUtils.getInstance().getString(activity, "paycode", ""));

        // User 13800000003 has no seller row, so the same call opens the scanner and sets the scan
        // type to YMF.
        ContextUtil.setUserId("13800000003");
        gztObj.openYmf();
        started = waitForStart(activity);
        assertEquals(QRCodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("YMF", ConfigMsg.getInstance().getScanType());
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), draining the looper each time; it throws an
     * AssertionError if nothing has started by then.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }
}
