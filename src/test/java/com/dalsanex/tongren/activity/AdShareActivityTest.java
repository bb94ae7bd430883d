package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.interactjs.ShareInterJs;
import com.dalsanex.tongren.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAdPageSharesToQQThroughItsBridgeAndTheAnswerComesBack() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        // set by the page that opened the ad (GztInteractJs.openAdShare)
        ConfigMsg.getInstance().setShareHtmlUrl("https://share.example/ad.html");
        AdShareActivity screen = Robolectric.buildActivity(AdShareActivity.class).setup().get();
        WebView page = (WebView) ((FrameLayout) screen.findViewById(R.id.adShare)).getChildAt(0);
        assertEquals("https://share.example/ad.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("adShare", SpUtils.getInstance().getString(app, "shareWay", ""));

        ShareInterJs shareObj = (ShareInterJs) shadowOf(page).getJavascriptInterface("shareObj");
        shareObj.share("SHAREQQ", "领红包", "分享有礼", "https://share.example/ad.html?from=qq");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }
}
