/*
 * Checks the names an H5 page passes to the gztObj bridge and the native screen each opens. A
 * WebViewActivity is built so its WebView registers the GztInteractJs bridge, which is fetched
 * from the WebView's shadow and called as the page's script would call it; the started intent is
 * then read from the activity's shadow. SkipAppUtils.skipApp is also called directly to check the
 * openCardway extra that tells FictitiousActivity which opening path to take, and the two-argument
 * openLocalApp to check that a url is passed on.
 */
package com.dalsanex.tongren.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalsanex.buscard.activity.BussActivity;
import com.dalsanex.ecash.activity.EcashMainActivity;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.BankCardActivity;
import com.dalsanex.tongren.activity.BankOpenActivity;
import com.dalsanex.tongren.activity.CloudSignActivity;
import com.dalsanex.tongren.activity.DidaActivity;
import com.dalsanex.tongren.activity.LoadHtmlNoProtogenicTitleActivity;
import com.dalsanex.tongren.activity.OtherHtmlActivity;
import com.dalsanex.tongren.activity.QingYanActivity;
import com.dalsanex.tongren.activity.QuanLianActivity;
import com.dalsanex.tongren.activity.QueryBusActivity;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.dalsanex.tongren.activity.YMFActivity;
import com.dalsanex.tongren.activity.YmfMerchatActivity;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.draledor.buscardhce.FictitiousActivity;
import com.draledor.buscardhce.RetransactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkipAppUtilsTest {

    /** The app names a page passes to gztObj.openLocalApp, and the screen each opens. */
    private static final Object[][] APPS = {
            {"Ecash", EcashMainActivity.class},
            {"Buscard", BussActivity.class},
            {"queryBus", QueryBusActivity.class},
            {"didaSudai", DidaActivity.class},
            {"otherHtml", OtherHtmlActivity.class},
            {"loadhtmlnoprotogenictitle", LoadHtmlNoProtogenicTitleActivity.class},
            {"cloudSign", CloudSignActivity.class},
            {"zaocaima", YmfMerchatActivity.class},
            {"bankcard", BankCardActivity.class},
            {"bankCardOpen", BankOpenActivity.class},
            {"zcmPay", YMFActivity.class},
            {"quanLianzhengxin", QuanLianActivity.class},
            {"qingyanguzhen", QingYanActivity.class},
            {"hceCardAudit", RetransactActivity.class},
            {"yunBusCard", FictitiousActivity.class},
            {"hceCardOpenCard", FictitiousActivity.class},
    };

    @Test
    public void eachAppNameFromThePageOpensItsScreen() {
        // The page url only makes the activity load like a real page; the third test gets the
        // bridge from a page opened with no url.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://front.pay.example/app/index/index.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The bridge is the object the activity registered under the name gztObj; casting it lets
        // the test call its Java methods directly.
        GztInteractJs gztObj = (GztInteractJs) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("gztObj");

        for (Object[] app : APPS) {
            gztObj.openLocalApp((String) app[0]);
            // Idling the main looper runs anything the bridge call posted there before the started
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(page).getNextStartedActivity();
            // The app name is the message, so a failure names the row; yunBusCard and
            // hceCardOpenCard both reach FictitiousActivity and differ only in the extra checked
            // in the next test.
            assertEquals((String) app[0], ((Class<?>) app[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theCardOpeningNamesTellFictitiousWhichWay() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();

        // The intent is read straight after skipApp with no idle, so the start happens within the
        // call.
        SkipAppUtils.getInstance().skipApp(page, "yunBusCard");
        assertEquals("myBusCloudCard", shadowOf(page).getNextStartedActivity().getStringExtra("openCardway"));
        // Each read takes the next intent in turn, so this one sees only the hceCardOpenCard
        // start.
        SkipAppUtils.getInstance().skipApp(page, "hceCardOpenCard");
        assertEquals("certificatByWeb", shadowOf(page).getNextStartedActivity().getStringExtra("openCardway"));
    }

    @Test
    public void aPayCodePageOpenedWithItsUrlGoesToYmf() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        GztInteractJs gztObj = (GztInteractJs) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("gztObj");

        // The url is passed on unchanged, query string included, as the url extra of the
        // YMFActivity intent.
        gztObj.openLocalApp("zcmPay", "https://pay.merchant.example/UCPService/Trade/allot?sellerNo=8800001");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(YMFActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://pay.merchant.example/UCPService/Trade/allot?sellerNo=8800001", started.getStringExtra("url"));
    }
}
