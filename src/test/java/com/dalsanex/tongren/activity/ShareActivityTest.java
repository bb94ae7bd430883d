/*
 * Tests the share sheet's WeChat and QQ buttons. install registers a package with Robolectric's
 * PackageManager so the code sees WeChat as installed. nextStarted polls the application's started
 * activities, because the WeChat request is sent from a worker thread. The first test fills the
 * ParaMsg share fields, taps WeChat and follows the answer into WXEntryActivity, which shows the
 * cancel toast and closes both screens. The other tests check that without the apps nothing is
 * sent and the sheet stays open.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.config.ParaMsg;
import com.dalsanex.tongren.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits for the share worker thread to hand its request to WeChat. */
    private Intent nextStarted() throws Exception {
        // Up to 500 rounds of idle plus 10 ms sleep, about 5 s. It returns null on timeout, which
        // assertNotNull then reports.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void weChatAnswersThroughWXEntryAndTheSheetCloses() throws Exception {
        install("com.tencent.mm");
        // what the page gave through ShareInterJs.getShareParam
        ParaMsg.getInstance().setUnifiedShareTitle("贵州通");
        ParaMsg.getInstance().setUnifiedShareDescription("一卡通行");
        ParaMsg.getInstance().setUnifiedShareUrl("https://share.example/app.html");
        ParaMsg.getInstance().setUnifiedShareIconUrl("");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();

        share.findViewById(R.id.shereWx).performClick();
        Intent answer = nextStarted();

        assertNotNull(answer);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only create() runs, so the toast and finishing must come from creation alone.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The sheet closes as a result of the WeChat answer, not of the button tap.
        assertTrue(share.isFinishing());
    }

    @Test
    public void withoutWeChatNothingIsSentAndTheSheetStays() throws Exception {
        // No package is installed in this test, so WeChat is absent.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();

        share.findViewById(R.id.shereWxF).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        // Nothing started proves no request left for WeChat.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(share.isFinishing());
    }

    @Test
    public void qqWithoutTheQQAppFailsAndTheSheetStaysForAnotherChoice() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();

        // The QQ app is never installed here, so the share fails with a toast while the sheet
        // stays open for another choice.
        share.findViewById(R.id.shereQQ).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }
}
