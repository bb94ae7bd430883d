/*
 * Exercises the recharge path of the bus-card screens with SimBusCard cards. A 铜仁 card is read,
 * paid and written; a 贵阳 city card is accepted for recharge; and a second tap on a card that is
 * already loaded only confirms its order. The shadows in Config let the screens work with these
 * cards. NfcTestSupport prepares and settles state around each test, and LbcSteps supplies the
 * payment steps and the server's order state.
 */
package com.lannenex.buscard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalsanex.buscard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.card.NfcTestSupport;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.card.SimBusCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class ReadCardActivityTest {

    @Before
    public void setUp() throws Exception {
        NfcTestSupport.setUp();
    }

    @After
    public void tearDown() throws Exception {
        NfcTestSupport.settle();
    }

    @Test
    public void aTongrenCardIsReadRechargedAndWritten() throws Exception {
        SimBusCard card = SimBusCard.tongrenUnion("31047370500000000009", 1200);

        ActivityController<RechargeActivity> recharge = LbcSteps.readAndPay(card, "50");
        assertEquals("铜仁公交卡", ((TextView) recharge.get().findViewById(R.id.tv_city_card)).getText().toString());

        // the write screen writes with the tap held from the read screen
        ActivityController<WriteCardActivity> write = NfcTestSupport.next(recharge.get(), WriteCardActivity.class);
        RechargeInfoActivity info = NfcTestSupport.next(write.get(), RechargeInfoActivity.class).get();

        // Balances are kept in hundredths. Paying 50 adds 5000, so 1200 becomes 6200, which shows
        // as 62.00 below.
        assertEquals(1200 + 5000, card.balance());
        assertEquals("31047370500000000009", ((TextView) info.findViewById(R.id.tv_card_id)).getText().toString());
        assertEquals("62.00", ((TextView) info.findViewById(R.id.tv_card_balance)).getText().toString());
        assertEquals("TRADE_SUCCESS", LbcSteps.order("31047370500000000009").optString("state"));
    }

    /** City (IC) cards were refused by a station check that passed Tongren cards only. */
    @Test
    public void aCityIcCardIsAcceptedForRecharge() throws Exception {
        // The displayed card id is the two numbers joined, 52010001 followed by 20170005, and the
        // balance of 300 shows as 3.00.
        SimBusCard card = SimBusCard.guiyang("52010001", 20170005L, 300);

        ActivityController<ReadCardActivity> read = Robolectric.buildActivity(ReadCardActivity.class).setup();
        read.newIntent(card.tap());

        RechargeActivity recharge = NfcTestSupport.next(read.get(), RechargeActivity.class).get();
        assertEquals("贵阳公交卡", ((TextView) recharge.findViewById(R.id.tv_city_card)).getText().toString());
        assertEquals("5201000120170005", ((TextView) recharge.findViewById(R.id.tv_card_id)).getText().toString());
        assertEquals("3.00", ((TextView) recharge.findViewById(R.id.tv_card_balance)).getText().toString());
    }

    /**
     * A paid order left unwritten is written from the read screen's prompt; tapped again while the
     * load is confirmed, the card's sequence has moved on: the load is confirmed, not made twice.
     */
    @Test
    public void aSecondTapAfterTheLoadLandedConfirmsWithoutLoadingAgain() throws Exception {
        SimBusCard card = SimBusCard.tongrenUnion("31047370500000000033", 1200);
        ActivityController<RechargeActivity> recharge = LbcSteps.readAndPay(card, "20");
        // The card leaves before the write screen opens, so that write leaves the paid order
        // unwritten.
        card.remove();
        NfcTestSupport.next(recharge.get(), WriteCardActivity.class);

        ActivityController<ReadCardActivity> read = Robolectric.buildActivity(ReadCardActivity.class).setup();
        read.newIntent(card.tap());
        // With the unwritten order pending, the tap raises a prompt, and its positive button
        // starts the write.
        NfcTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityController<WriteCardActivity> write = NfcTestSupport.next(read.get(), WriteCardActivity.class);
        // The write credits 2000 for the 20 paid and runs in the background, so the balance is
        // polled.
        NfcTestSupport.waitUntil(() -> card.balance() == 1200 + 2000);

        // Another tap while the load is being confirmed; the balance must not move again.
        write.newIntent(card.tap());
        NfcTestSupport.next(write.get(), RechargeInfoActivity.class);
        NfcTestSupport.settle();
        assertEquals(1200 + 2000, card.balance());
        // Seeing this already-recharged toast would mean the app had asked for a second load.
        assertFalse("a second load key was asked for", ShadowToast.showedToast("此订单已充值成功"));
        assertEquals("TRADE_SUCCESS", LbcSteps.order("31047370500000000033").optString("state"));
    }
}
