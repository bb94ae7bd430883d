/*
 * Checks that the agreement link on the register screen opens RegistrationProtocolActivity. That
 * screen's WebView loads the bundled asset zhuc.html, and the test reads the asset to confirm it
 * holds the agreement text.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalsanex.tongren.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationProtocolActivityTest {

    @org.junit.Before
    public void setUp() throws Exception {
        AccountTestSupport.freshDevice();
    }

    /** The agreement link of the register screen shows the bundled agreement page. */
    @Test
    public void theAgreementShowsTheBundledPage() throws Exception {
        NRegisterActivity register = Robolectric.buildActivity(NRegisterActivity.class).setup().get();
        register.findViewById(R.id.agreement).performClick();
        Intent next = shadowOf(register).getNextStartedActivity();
        RegistrationProtocolActivity protocol = Robolectric.buildActivity(RegistrationProtocolActivity.class, next).setup().get();

        WebView web = (WebView) protocol.findViewById(R.id.webView);
        // The page is loaded from app assets, not from a server.
        assertEquals("file:///android_asset/zhuc.html", shadowOf(web).getLastLoadedUrl());
        InputStream page = protocol.getAssets().open("zhuc.html");
        // With the delimiter \A, Scanner returns the whole stream as a single token.
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("注册协议"));
        page.close();
    }
}
