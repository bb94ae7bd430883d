/*
 * Runs the e-cash screen under Robolectric with NFC turned on, calls its JavaScript bridge as the
 * page would, and delivers card taps through newIntent. A test first sets the action on the
 * bridge, then taps a simulated card and waits for the script the app loads into the WebView.
 * Results are read back through getCardInfo or from the card's balance.
 */
package com.dalsanex.ecash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalsanex.ecash.EcashInteractiveJS.EcashInteractiveJs;
import com.dalsanex.ecash.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.card.BankIcCard;
import stubs.card.NfcTestSupport;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.card.SimBusCard;

/**
 * The e-cash H5 screen with a card tapped on the phone: the tests call the page's bridge
 * (interactiveJs) as the H5 page does, and read what the app calls back on the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class EcashMainActivityTest {

    private ActivityController<EcashMainActivity> controller;
    private WebView page;
    private EcashInteractiveJs bridge;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // NFC is made present and enabled before the activity is built, so the screen starts with
        // a working adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        controller = Robolectric.buildActivity(EcashMainActivity.class).setup();
        // The WebView is taken as the first child of R.id.relative; the cast throws if the layout
        // puts another view there.
        page = (WebView) ((ViewGroup) controller.get().findViewById(R.id.relative)).getChildAt(0);
        bridge = (EcashInteractiveJs) shadowOf(page).getJavascriptInterface("interactiveJs");
    }

    @Test
    public void aResearchTapGivesThePageTheBalanceBankAndLog() throws Exception {
        // The first registered tech list names IsoDep, so a bank-card tap reaches the screen
        // through foreground dispatch.
        assertEquals(IsoDep.class.getName(),
                shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getTechLists()[0][0]);
        BankIcCard card = new BankIcCard("6222021234567890", "2812", 12345)
                .logged("250301093015", 5000, "63")
                .logged("250302120000", 1250, "00");

        bridge.inforAction("research");
        controller.newIntent(card.tap());
        waitForPage("javascript: show()");

        JSONObject info = new JSONObject(bridge.getCardInfo());
        // The balance of 12345 fen is shown as "123.45".
        assertEquals("123.45", info.getString("money"));
        assertEquals("中国工商银行", info.getString("bankType"));
        assertEquals("95588", info.getString("phone"));
        JSONArray log = info.getJSONArray("result");
        assertEquals(2, log.length());
        // The log comes back newest first. The 2025-03-02 entry, logged second, is at index 0,
        // with 1250 fen shown as "12.50".
        assertEquals("2025.03.02 12:00:00", log.getJSONObject(0).getString("TransDate"));
        assertEquals("消费", log.getJSONObject(0).getString("TransDesc"));
        assertEquals("12.50", log.getJSONObject(0).getString("TransactionAmount"));
        assertEquals("充值", log.getJSONObject(1).getString("TransDesc"));
        assertEquals("50.00", log.getJSONObject(1).getString("TransactionAmount"));
    }

    @Test
    public void aRechargeTapComesBackToThePageAsTheLoadResult() throws Exception {
        BankIcCard card = new BankIcCard("6222021234567890", "2812", 12345);

        // The bridge takes the recharge request as JSON, with the amount in money and the action
        // in action.
        bridge.inforRead("{\"money\":\"50\",\"action\":\"recharge\"}");
        controller.newIntent(card.tap());
        // no mini-pay host answers behind the secure-channel stand-in: the load ends unpaid
        waitForPage("javascript: readEnd(\"安全通道初始化失败\")");

        // The balance of 12345 is unchanged, because the load ended with the failure message.
        assertEquals(12345, card.balance());
    }

    @Test
    public void aCardThatAnswersErrorsGetsNoResultOnThePage() throws Exception {
        SimBusCard busCard = SimBusCard.guiyang("52010001", 12345678L, 805);
        // The retry text is read from the app's resources, so the check follows the string's value
        // in whatever locale is used.
        final String retry = controller.get().getString(R.string.txt_reconnect_IC_card);

        bridge.inforAction("research");
        controller.newIntent(busCard.tap());
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retry.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Only the last loaded URL is compared, so this shows the page was not last told to show a
        // result.
        assertNotEquals("javascript: show()", shadowOf(page).getLastLoadedUrl());
    }

    private void waitForPage(final String js) throws Exception {
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The match is exact and on the last URL only, so an earlier load is missed if
                // another load follows it before the check runs.
                return js.equals(shadowOf(page).getLastLoadedUrl());
            }
        });
    }
}
