/*
 * Exercises the web page screen and the JavaScript bridge objects it registers on its WebView.
 * Each test opens the screen through open(), then either checks the URL the shadow WebView last
 * loaded or calls a bridge method directly. Bridge methods post their work to the main thread, so
 * the main looper is idled before results are checked. Answers back to the page show up as
 * javascript: URLs loaded into the same WebView, which pictureSent() parses.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.entry.AdvList;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.dalsanex.tongren.interactjs.ShareInterJs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Sets the component on the caller's intent so tests only add extras; setup() takes the
     * activity through create, start and resume, so the first URL is already loaded when this
     * returns.
     */
    private WebViewActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void aRelativePageIsLoadedFromTheH5Server() {
        // A relative url is resolved against a base host chosen by its path; the two cases below
        // land on different servers, so both prefixes are checked.
        WebViewActivity activity = open(new Intent().putExtra("url", "CloudCard/cloudCardAccount.html?platform=android"));
        assertEquals("http://www.transit-pay.example:65011/CloudCard/cloudCardAccount.html?platform=android",
                web(activity).getLastLoadedUrl());

        activity = open(new Intent().putExtra("url", "gzt/index/bianmin/charge170.html?isLocation=yes"));
        assertEquals("https://front.paycenter.example/gzt/index/bianmin/charge170.html?isLocation=yes",
                web(activity).getLastLoadedUrl());
    }

    @Test
    public void anAdOpensItsLinkUnderItsName() {
        AdvList adv = new AdvList();
        adv.setActivityRef("https://front.pay.example/app/index/activity.html?id=7");
        adv.setActivityName("春节活动");
        // With the ad flag set, the screen takes its URL and title from the AdvList extra; no url
        // extra is given.
        WebViewActivity activity = open(new Intent().putExtra("isadv", "1").putExtra("adv", adv));

        assertEquals("https://front.pay.example/app/index/activity.html?id=7", web(activity).getLastLoadedUrl());
        assertEquals("春节活动", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void theRealNameCheckAnswersVerifyResult() {
        WebViewActivity activity = open(new Intent().putExtra("url", "GZT_h5/gzt/index/realNameAuthentication.html?platform=own"));
        GztInteractJs gztObj = (GztInteractJs) web(activity).getJavascriptInterface("gztObj");

        // Called on the bridge object as the page would call it; the answer is posted to the main
        // thread, so the looper must be idled before the activity's result is read.
        gztObj.verifyResult("1");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("verifyResult", false));
    }

    @Test
    public void leavingBeforeTheCheckAnswersNotVerified() {
        WebViewActivity activity = open(new Intent().putExtra("url", "GZT_h5/gzt/index/realNameAuthentication.html?platform=own"));
        // Closing before the page answers must still leave a result intent with verifyResult
        // false, so the caller can tell the check was not passed.
        activity.findViewById(R.id.close).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("verifyResult", true));
    }

    @Test
    public void aPageThatFailsShowsNoNetAndReloads() {
        String url = "https://front.paycenter.example/gzt/index/bianmin/electpay.html?index=0";
        WebViewActivity activity = open(new Intent().putExtra("url", url));
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        View noNet = activity.findViewById(R.id.noNet);

        // Simulates a load failure through the client the activity installed; the error code and
        // description are only passed along.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.VISIBLE, noNet.getVisibility());

        // Loads another page first, so the reload click must actively bring back the failed URL
        // and cannot pass by leaving the last loaded URL unchanged.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.reLoad).performClick();
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void gztObjClipboardCopiesAndTellsThePage() {
        WebViewActivity activity = open(new Intent().putExtra("url", "https://front.pay.example/app/index/index.html"));
        GztInteractJs gztObj = (GztInteractJs) web(activity).getJavascriptInterface("gztObj");

        // The bridge copies the text to the system clipboard, then tells the page by loading a
        // javascript: URL that calls copySuccess.
        gztObj.clipboard("6222 0000 1111");
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6222 0000 1111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("javascript: copySuccess()", web(activity).getLastLoadedUrl());
    }

    @Test
    public void shareInterJsShareOpensTheShareSheetWithThePagesText() {
        WebViewActivity activity = open(new Intent().putExtra("url", "https://front.pay.example/app/index/index.html"));
        ShareInterJs share = (ShareInterJs) web(activity).getJavascriptInterface("shareInterJs");

        // Share details from the page are stored on the ConfigMsg singleton, which the share
        // screen started below reads.
        share.share("1", "铜仁通", "扫码乘车", "https://share.example/app/index/share.html?");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("铜仁通", ConfigMsg.getInstance().getShareTitle());
        assertEquals("https://share.example/app/index/share.html?", ConfigMsg.getInstance().getShareUrl());
    }

    @Test
    public void anAlbumPhotoReachesThePageUpright() throws Exception {
        // A 40×20 photo tagged as rotated by 90 degrees; if the screen honours the orientation
        // tag, the picture sent to the page is 20 wide and 40 tall.
        File photo = photo("turned.jpg", 40, 20);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        WebViewActivity activity = open(new Intent().putExtra("url", "https://front.pay.example/app/index/index.html"));
        ((PhotoInterJs) web(activity).getJavascriptInterface("photoObj")).openAlbum("idCard");
        shadowOf(Looper.getMainLooper()).idle();
        // The album is opened for a result with ACTION_PICK; answering that request with the
        // photo's file URI drives the activity's result handling as a choice in the album would.
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Bitmap sent = pictureSent(web(activity));
        assertEquals(20, sent.getWidth());
        assertEquals(40, sent.getHeight());
    }

    /** A JPEG of the given size in the app's cache, as the album hands it back. */
    static File photo(String name, int width, int height) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return photo;
    }

    /** The picture the screen last sent the page (JS "picture(base64)"). */
    static Bitmap pictureSent(ShadowWebView web) {
        String call = web.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript: picture(\""));
        // The prefix javascript: picture(" is 21 characters and the closing ") is 2, so the
        // substring is just the Base64 text; line breaks escaped as backslash-n are removed before
        // decoding.
        byte[] jpeg = Base64.decode(call.substring(21, call.length() - 2).replace("\\n", ""), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void aScreenOpenedByNameWithoutAUrlShowsNotThePreviousPage() {
        WebViewActivity page = open(new Intent().putExtra("url", "https://front.pay.example/app/index/index.html"));
        GztInteractJs gztObj = (GztInteractJs) web(page).getJavascriptInterface("gztObj");

        // A named local screen opened with a URL receives it, so the query-bus screen loads it.
        gztObj.openLocalApp("queryBus", "https://front.transit.example/bus/line.html?no=3");
        assertEquals("https://front.transit.example/bus/line.html?no=3", web(openedQueryBus(page)).getLastLoadedUrl());
        // cloudSign reads no url, so the next screen opened without one must not pick it up
        gztObj.openLocalApp("cloudSign", "https://front.pay.example/app/index/sign.html");
        // Runs the posted start of the cloudSign screen and takes its intent off the queue, so the
        // next openedQueryBus call gets the query-bus intent and not this one.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(page).getNextStartedActivity();
        // No URL this time: the new query-bus screen must load nothing, which shows the URL from
        // the earlier calls was not kept for it.
        gztObj.openLocalApp("queryBus");
        assertNull(web(openedQueryBus(page)).getLastLoadedUrl());
    }

    /**
     * Idles the main looper so the posted start runs, then builds the query-bus screen from the
     * next started intent; each call consumes one intent from the queue.
     */
    private static QueryBusActivity openedQueryBus(Activity page) {
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(QueryBusActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }
}
