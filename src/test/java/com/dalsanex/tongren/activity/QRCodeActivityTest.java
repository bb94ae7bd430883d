/*
 * Runs QR scanning from an album picture, with native graphics so that ZXing's CodeUtils encodes
 * and decodes real pixels. png writes a bitmap to the cache directory. scan builds QRCodeActivity
 * from a recorded request, clicks the album button, answers the pick with the file, and returns
 * the result intent the scanner set before finishing. The first test starts the request from
 * WebViewActivity's JavaScript bridge and checks that the decoded text is handed back to the page.
 * The second test checks that a picture with no code yields RESULT_FAILED.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.interactjs.PhotoInterJs;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest {

    private static File png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect on the saved pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Runs the scan screen of the request, choosing the picture file in the album. */
    private static Intent scan(ShadowActivity.IntentForResult request, File picture) {
        // The scanner is built from the request's own intent, so it sees exactly the extras the
        // caller sent.
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, request.intent).setup().get();
        qr.findViewById(R.id.qr_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(qr).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The scanner finishes itself once the picture is processed, and its result is read from
        // the shadow, not returned through a callback.
        assertTrue(qr.isFinishing());
        return shadowOf(qr).getResultIntent();
    }

    @Test
    public void aQrPictureDecodesAndReachesThePageThatAsked() throws Exception {
        String text = "https://pay.merchant.example/UCPService/Trade/allot?sellerNo=8800001";
        // Encodes the text as a 300×300 QR image with no logo.
        File picture = png(CodeUtils.createImage(text, 300, 300, null), "qr.png");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://front.pay.example/app/index/index.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);

        ((PhotoInterJs) shadowOf(webView).getJavascriptInterface("photoObj")).startScan("YMF");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        // The page asks with request code 1009, and the result below is delivered against that
        // same recorded intent so the page can match it.
        assertEquals(1009, request.requestCode);

        Intent result = scan(request, picture);
        assertEquals(CodeUtils.RESULT_SUCCESS, result.getExtras().getInt("result_type"));
        assertEquals(text, result.getExtras().getString("result_string"));

        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The decoded text reaches the page as a javascript: URL that calls sanresult with the
        // text in double quotes.
        assertEquals("javascript: sanresult(\"" + text + "\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPictureWithoutACodeAnswersFailed() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        File picture = png(blank, "blank.png");
        // Builds the request by hand with code 1009 and no options, because this test needs no web
        // page.
        ShadowActivity.IntentForResult request = new ShadowActivity.IntentForResult(
                new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class), 1009, null);

        Intent result = scan(request, picture);
        assertEquals(CodeUtils.RESULT_FAILED, result.getExtras().getInt("result_type"));
    }
}
