/*
 * Checks where the launch screen sends the user. launch() builds the welcome screen, asserts it
 * finished itself and returns the intent it started, which later steps build into the next screen.
 * The cases cover a plain launch to the home screen with its bottom tabs, and a start page fetched
 * from the stub server and shown on the following launch. They also cover a signed-in user with a
 * gesture set, who is sent to the gesture screen first.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.TerminalDataMgr;
import com.dalsanex.tongren.gesture.GestureLoginActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Asserting the finish before reading the started intent confirms the welcome screen
        // handed over during setup itself.
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void launchReachesTheMainScreenWithItsTabs() {
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen publishes itself through two static fields, and both must point at this
        // instance once the looper has run.
        assertSame(home, HomeActivity.homeActivity);
        assertSame(home, MainActivity.mainActivity);
        Fragment first = home.getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(first.isVisible());

        // tap "我" on the bottom bar: the me tab shows, the home tab hides
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.home_tab);
        // The bottom bar must hold five children; index 4 is the last, which the next click
        // selects.
        assertEquals(5, tabs.getChildCount());
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab4").isVisible());
        assertFalse(first.isVisible());
    }

    @Test
    public void aStartPageSetOnTheServerShowsOnTheNextLaunchThenTheMainScreenReopensTheSavedPage() throws Exception {
        // Starts the stub servers and clears earlier data, so the one start page added next is the
        // only one the server can return.
        StubServers.start();
        StubServers.store().clear();
        StubServers.store().add("startpages", new JSONObject().put("startpageJumptype", "1")
                .put("startpageJumpurl", "https://start.example/page.html"));
        // Saves a last-opened page, which the home screen must reopen at the end of this test.
        SpUtils.getInstance().save(app, "openRecord", "https://h5.example/last.html");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
        // The first launch still goes straight home while the start page is fetched in the
        // background and saved, so the test waits for the saved URL before the second launch.
        AccountTestSupport.await(() -> !SpUtils.getInstance().getString(app, "startpageJumpurl", "").isEmpty());

        // On this second launch the saved start page is shown first, carrying its URL as an extra.
        Intent next = launch();
        assertEquals(WelcomeLinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://start.example/page.html", next.getStringExtra("startpageJumpurl"));

        WelcomeLinkActivity link = Robolectric.buildActivity(WelcomeLinkActivity.class, next).setup().get();
        // Back on the start page continues to the home screen instead of closing the app.
        link.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = shadowOf(link).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), main.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        // Built from that intent, the home screen at once starts the web page screen with the
        // saved last-opened URL.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.example/last.html", page.getStringExtra("url"));
    }

    @Test
    public void aLoggedInUserWithAGestureIsAskedForItFirst() throws Exception {
        // A non-empty user id together with an enabled gesture sends launch to the gesture screen
        // before home.
        ContextUtil.setUserId("13800000000");
        TerminalDataMgr.open_gesture(app, true);
        assertEquals(GestureLoginActivity.class.getName(), launch().getComponent().getClassName());
    }
}
