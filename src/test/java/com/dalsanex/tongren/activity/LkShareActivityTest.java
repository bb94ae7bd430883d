package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalsanex.tongren.interactjs.ShareInterJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LkShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen holding the H5 page (the bridge is made with it, as OtherHtmlActivity does). */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** What a page's shareInterJs.setShere(...) starts. */
    private Intent pageShares(String type) {
        new ShareInterJs(host).setShere("https://share.example/act.html", type, "活动", "快来参加", "0",
                "https://share.example/icon.png");
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void aQZoneShareFromThePageIsAnsweredAndTheScreenCloses() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        Intent share = pageShares("2");
        assertEquals(LkShareActivity.class.getName(), share.getComponent().getClassName());

        LkShareActivity screen = Robolectric.buildActivity(LkShareActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aQQShareWithoutTheQQAppFails() {
        LkShareActivity screen = Robolectric.buildActivity(LkShareActivity.class, pageShares("1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageWithoutALinkGetsNoShareScreen() {
        new ShareInterJs(host).setShere("", "1", "活动", "快来参加", "0", "");

        assertEquals("分享参数不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
