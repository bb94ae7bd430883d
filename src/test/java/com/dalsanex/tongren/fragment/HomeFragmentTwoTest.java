/*
 * Starts the main screen with nobody logged in and checks that the 首页 tab shows its fallback city.
 * It then taps the entries one by one, changing the login state between taps, and checks which
 * screen each tap starts.
 */
package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.AllAppActivity;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 首页 tab (HomeFragmentTwo) of the main screen: what works without its server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTwoTest {

    @Test
    public void fallsBackToTheHomeCityAndItsEntriesOpenTheirScreens() {
        // An empty user id means nobody is logged in, so image5 must lead to the login screen.
        ContextUtil.setUserId("");
        HomeActivity activity = MainTabs.start();
        View home = HomeFragmentTwo.homeFragmentTwo.getView();
        // The location stand-in gives no fix, so the tab falls back to 铜仁市.
        assertEquals("铜仁市", ((TextView) home.findViewById(R.id.localCity)).getText().toString());

        home.findViewById(R.id.image5).performClick();
        // nextStarted consumes the intent it returns, so each later tap is checked on its own.
        assertEquals(UserLoginActivity.class.getName(), MainTabs.nextStarted(activity));

        // A user is set between the taps without restarting anything, so search and image4 are
        // expected to open their own screens rather than the login screen.
        ContextUtil.setUserId("13800000000");
        home.findViewById(R.id.search).performClick();
        assertEquals(AllAppActivity.class.getName(), MainTabs.nextStarted(activity));
        home.findViewById(R.id.image4).performClick();
        // The full intent is read here, not just its class name, because the url extra must match
        // as well.
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("http://wap.coachticket.example/", ticket.getStringExtra("url"));
    }
}
