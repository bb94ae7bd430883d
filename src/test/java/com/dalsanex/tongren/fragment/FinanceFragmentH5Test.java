/*
 * Hosts the finance fragment in a bare FragmentActivity and checks the scan round trip. The page's
 * photo bridge starts the QR code screen for a result. The result delivered back to the host must
 * reach the page as a sanresult JavaScript call. The theme is set before the fragment is added, so
 * its layout inflates with the app's styles.
 */
package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.QRCodeActivity;
import com.dalsanex.tongren.interactjs.PhotoInterJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FinanceFragmentH5Test {

    @Test
    public void theFinancePagesScanAnswerComesBackToIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FinanceFragment fragment = new FinanceFragment();
        // commitNow adds the fragment synchronously, so its view and WebView exist on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView webView = (WebView) fragment.getView().findViewById(R.id.webView);
        PhotoInterJs photoObj = (PhotoInterJs) shadowOf(webView).getJavascriptInterface("photoObj");
        assertNotNull(photoObj);

        // The bridge posts the start, so the looper is idled before the request is read; the
        // request is recorded on the host activity.
        photoObj.startScan("YMF");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        Bundle result = new Bundle();
        result.putInt("result_type", 1);
        result.putString("result_string", "8800001");
        // The result bundle, with type 1 and a result string, is delivered to the host; it must
        // reach the fragment and be passed to the page as the argument of sanresult.
        shadowOf(host).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtras(result));
        assertEquals("javascript: sanresult(\"8800001\")", shadowOf(webView).getLastLoadedUrl());
    }
}
