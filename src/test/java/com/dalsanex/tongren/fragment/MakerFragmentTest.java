/*
 * Opens the 创客云 tab with nobody logged in. It checks the URL the tab's WebView last loaded and
 * that the right-hand text button leads to the login screen.
 */
package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 创客云 tab (玺商街 H5) of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MakerFragmentTest {

    @Test
    public void loadsTheStreetPageAndItsShopButtonAsksForLogin() {
        ContextUtil.setUserId("");
        HomeActivity activity = MainTabs.start();
        // Child index 2 of the bottom bar is the 创客云 tab.
        MainTabs.select(activity, 2);
        View view = MakerFragment.makerFragment.getView();
        WebView webView = (WebView) view.findViewById(R.id.webView);
        // Only the last loaded URL is compared, so any earlier loads by the WebView do not affect
        // the result.
        assertEquals("https://front.pay.example/qpayIscroll/CBD/static/index.html?platform=android",
                shadowOf(webView).getLastLoadedUrl());

        // With an empty user id, tapping the header's ritgh_text view must start
        // UserLoginActivity.
        view.findViewById(R.id.ritgh_text).performClick();
        assertEquals(UserLoginActivity.class.getName(), MainTabs.nextStarted(activity));
    }
}
