/*
 * Checks the finance tab of the main screen. With no user signed in, the test starts the home
 * screen through MainTabs, selects tab 1 and reads the fragment from its static field.
 * Page-finished callbacks are fed straight to the installed client. On the home URL the title bar
 * shows and backHtml returns false. On any other page the title bar hides and backHtml returns
 * true.
 */
package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 金融派 tab (玺金融 H5) of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceFragmentTest {

    private static final String HOME_URL = "https://front.portal.example/pay/index/finance0101version.html?channel=zunyi";

    @Test
    public void loadsTheFinancePageAndGoesBackInsideItOnlyOffItsHomePage() {
        // Clears the signed-in user before the main screen starts, so the fragment loads in its
        // signed-out state.
        ContextUtil.setUserId("");
        HomeActivity activity = MainTabs.start();
        MainTabs.select(activity, 1);
        FinanceFragment finance = FinanceFragment.financeFragment;
        View view = finance.getView();
        WebView webView = (WebView) view.findViewById(R.id.webView);
        assertEquals("玺金融", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        assertEquals(HOME_URL, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageFinished is called directly with a chosen URL; the title bar visibility and the
        // backHtml answer depend on whether that URL equals the home URL.
        client.onPageFinished(webView, HOME_URL);
        assertEquals(View.VISIBLE, view.findViewById(R.id.viewTitle).getVisibility());
        assertFalse(finance.backHtml());

        client.onPageFinished(webView, "https://front.portal.example/pay/index/loan.html");
        assertEquals(View.GONE, view.findViewById(R.id.viewTitle).getVisibility());
        assertTrue(finance.backHtml());
    }
}
