/*
 * Tests sharing that is started from H5 pages. ShareInterJs.setShere, called on a bare host
 * activity, starts LkShareActivity with the page's arguments. Whether the QQ or WeChat package is
 * installed in the package manager decides the outcome. WeChat's reply is set through
 * WXAPIFactory.nextErrCode and delivered by creating WXEntryActivity from the next activity
 * started on the application. The StubServers shares rows show whether the server was told.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.fragment.FinanceFragment;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.wxapi.WXEntryActivity;
import com.melnevo.android.PayTesting;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LkShareActivityTest {

    /**
     * Robolectric creates a new application for each test, so packages installed in one test are
     * gone in the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen holding the H5 page (the bridge is made with it, as OtherHtmlActivity does). */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** What a page's shareInterJs.setShere(...) starts. */
    private Intent pageShares(String type) {
        // The arguments are the link, the share type, the title, the text, a flag (0 here) and the
        // icon; the screen started is then read back.
        new ShareInterJs(host).setShere("https://share.example/act.html", type, "活动", "快来参加", "0",
                "https://share.example/icon.png");
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void aQZoneShareFromThePageIsAnsweredAndTheScreenCloses() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // With QQ installed, the QZone share of type 2 reaches the screen, which reports a cancel
        // and closes.
        shadowOf(app.getPackageManager()).installPackage(qq);
        Intent share = pageShares("2");
        assertEquals(LkShareActivity.class.getName(), share.getComponent().getClassName());

        LkShareActivity screen = Robolectric.buildActivity(LkShareActivity.class, share).setup().get();
        // The screen's share result is posted, so the looper is drained before the toast is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** WeChat's answer (set OK) to the share the screen sent, through WXEntryActivity. */
    private void weChatAnswersOk() throws Exception {
        // Waits up to 10000 ms for the screen to start something on the application; that intent
        // is then given to WXEntryActivity, whose create alone delivers the answer.
        PayTesting.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
    }

    @Test
    public void aWeChatShareSetOkReachesThePageAndSendsDoShareOnlyForAnAdShare() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        // Server records are checked against this user id.
        ContextUtil.setUserId("13800000000");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_tab)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView tabPage = (WebView) FinanceFragment.financeFragment.getView().findViewById(R.id.webView);
        // The test keeps this list and polls its size, so it depends on rows(...) returning the
        // list the store keeps adding to.
        List<JSONObject> shares = StubServers.store().rows("shares");

        // an ad share first: the server hears of it
        AdShareActivity ad = Robolectric.buildActivity(AdShareActivity.class).setup().get();
        // AdShareActivity holds its page as the first child of the adShare frame.
        WebView adPage = (WebView) ((FrameLayout) ad.findViewById(R.id.adShare)).getChildAt(0);
        // The reply code is set before each share, because it is the answer WeChat gives to the
        // next request.
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_OK;
        ((ShareInterJs) shadowOf(adPage).getJavascriptInterface("shareObj"))
                .share("SHAREWCHAT", "领红包", "分享有礼", "https://share.example/ad.html");
        weChatAnswersOk();
        // The ad share's record arrives asynchronously, so the test waits for one row and then
        // checks its username.
        PayTesting.runUntil(() -> shares.size() == 1, 10000);
        assertEquals("13800000000", shares.get(0).getString("username"));

        // then the tab page's own share: the page hears of it, the server does not
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_OK;
        ((ShareInterJs) shadowOf(tabPage).getJavascriptInterface("shareInterJs"))
                .setShere("https://share.example/act.html", "3", "活动", "快来参加", "1", "https://share.example/icon.png");
        // The tab page's share starts LkShareActivity; setup is what sends the share to WeChat.
        Robolectric.buildActivity(LkShareActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        weChatAnswersOk();
        // The tab page hears shereStates('0') after the OK answer.
        assertEquals("javascript: shereStates('0')", shadowOf(tabPage).getLastLoadedUrl());
        // The half-second pause gives any server call time to land, so a count still at 1 shows
        // that none was made.
        Thread.sleep(500);
        assertEquals(1, shares.size());
    }

    @Test
    public void aQQShareWithoutTheQQAppFails() {
        // No QQ package is installed in this test, so a share of type 1 fails and the screen
        // closes.
        LkShareActivity screen = Robolectric.buildActivity(LkShareActivity.class, pageShares("1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageWithoutALinkGetsNoShareScreen() {
        // An empty link is refused in the bridge itself, before any screen is started.
        new ShareInterJs(host).setShere("", "1", "活动", "快来参加", "0", "");

        assertEquals("分享参数不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
