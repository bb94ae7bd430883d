/*
 * Tests AdShareActivity. The first test opens it from the Me tab of HomeActivity and checks that
 * its WebView loads the server's adShare page, whose HTML calls shareObj.share. The second
 * installs a QQ package and calls the screen's ShareInterJs bridge directly. A cancelled share
 * must toast 取消分享, and a completed one must toast 分享成功 and leave one row in the server's shares
 * table with the user id. setUp empties the store and sets that user id before each test.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.fragment.MeFragment;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.utils.SpUtils;
import com.melnevo.android.PayTesting;
import com.tencent.tauth.Tencent;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        ContextUtil.setUserId("13800000000");
    }

    /**
     * The page's WebView is taken as the first child of the adShare frame; the cast fails if any
     * other view is first.
     */
    static WebView page(AdShareActivity screen) {
        return (WebView) ((FrameLayout) screen.findViewById(R.id.adShare)).getChildAt(0);
    }

    @Test
    public void theMeTabsAdShareLoadsItsPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_tab)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MeFragment.meFragment.getView().findViewById(R.id.layout4).performClick();
        // The screen is built from the intent the Me tab started, so it receives whatever extras
        // that tab put in.
        AdShareActivity screen = Robolectric.buildActivity(AdShareActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        String url = shadowOf(page(screen)).getLastLoadedUrl();
        assertEquals("https://www.cardservice.example:65067/appserver/share/adShare.html", url);
        // the app server's page shares through the screen's bridge
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("shareObj.share("));
    }

    @Test
    public void aQQShareSetCompleteFromTheAdPageSendsDoShare() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package named com.tencent.mobileqq makes QQ look installed to the share
        // path.
        shadowOf(app.getPackageManager()).installPackage(qq);
        AdShareActivity screen = Robolectric.buildActivity(AdShareActivity.class).setup().get();
        // Building the screen records shareWay as adShare in SpUtils.
        assertEquals("adShare", SpUtils.getInstance().getString(app, "shareWay", ""));
        ShareInterJs shareObj = (ShareInterJs) shadowOf(page(screen)).getJavascriptInterface("shareObj");

        // With completeNext not set, this share ends as cancelled.
        shareObj.share("SHAREQQ", "领红包", "分享有礼", "https://share.example/ad.html?from=qq");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

        // Setting Tencent.completeNext makes the next share report completion, so the same call
        // now succeeds.
        Tencent.completeNext = true;
        shareObj.share("SHAREQQ", "领红包", "分享有礼", "https://share.example/ad.html?from=qq");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> shares = StubServers.store().rows("shares");
        // Polls for up to 10000 ms until the share row reaches the server, then checks that
        // exactly one arrived.
        PayTesting.runUntil(() -> !shares.isEmpty(), 10000);
        assertEquals(1, shares.size());
        assertEquals("13800000000", shares.get(0).getString("username"));
    }
}
