/*
 * Covers recharging from the amount screen through to the card load, with a fresh Guiyang card in
 * each test. payAndTap and recharge chain the BusCardSteps helpers. The tests then check the card
 * balance, the server's order rows, toasts and started activities. The cases are a good payment, a
 * checkout result the payment server contradicts, a failed payment, and an amount changed before
 * its discount arrived.
 */
package com.dalsanex.buscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.card.NfcTestSupport;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.card.SimBusCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class SelectAmountActivityTest {

    @Before
    public void setUp() throws Exception {
        NfcTestSupport.setUp();
    }

    /** Tap, amount, payment (null: through the checkout), tap again on the bus-card screen. */
    private ActivityController<BussActivity> payAndTap(SimBusCard card, int radioId, String fen, String result)
            throws Exception {
        ActivityController<SelectAmountActivity> amounts = BusCardSteps.tapToRead(card);
        BusCardSteps.pick(amounts.get(), radioId, fen);
        BusCardSteps.pay(amounts, result);
        BussActivity writeMode = BusCardSteps.toWriteMode(amounts.get());

        // The new BussActivity is built from the write-mode screen's intent, so it starts in write
        // mode. The second tap reaches it through newIntent.
        ActivityController<BussActivity> c = Robolectric.buildActivity(BussActivity.class, writeMode.getIntent()).setup();
        c.newIntent(card.tap());
        return c;
    }

    /** A recharge paid through the checkout: the card is loaded and the load confirmed. */
    private void recharge(SimBusCard card, int radioId, String fen) throws Exception {
        ActivityController<BussActivity> c = payAndTap(card, radioId, fen, null);
        WriteCardSuccessActivity done = NfcTestSupport.next(c.get(), WriteCardSuccessActivity.class).get();
        final String orderId = SpUtils.getInstance().getString("orderId", "");
        // The wait accepts a missing row and continues until the order for the saved orderId reads
        // TRADE_SUCCESS.
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONObject order = BusCardSteps.order("orderId", orderId);
                return order != null && "TRADE_SUCCESS".equals(order.optString("state"));
            }
        });
        // reloadBal holds the amount in fen exactly as picked, for example "5000".
        assertEquals(fen, BusCardSteps.order("orderId", orderId).optString("reloadBal"));
    }

    @Test
    public void aRechargeOfTwoAmountsLoadsTheCard() throws Exception {
        SimBusCard card = SimBusCard.guiyang("52010001", 20170001L, 805);

        recharge(card, R.id.rb_four, "5000");
        // The first load gives 805 + 5000 = 5805 fen, and the second adds 2000 for 7805.
        assertEquals(805 + 5000, card.balance());

        recharge(card, R.id.rb_two, "2000");
        assertEquals(805 + 5000 + 2000, card.balance());
    }

    /** The checkout hands back "paid" for an order the payment server holds unpaid: no load key. */
    @Test
    public void anUnpaidPayIdGetsNoLoad() throws Exception {
        SimBusCard card = SimBusCard.guiyang("52010001", 20170006L, 805);

        // Result "2" is the same value the bound-card payment returns in BusCardSteps.pay, so the
        // app takes it as paid; only the server's record disagrees.
        payAndTap(card, R.id.rb_four, "5000", "2");

        NfcTestSupport.waitUntil(() -> "请重新拍卡！".equals(ShadowToast.getTextOfLatestToast()));
        // Checked after the toast, the unchanged balance shows the card was left as it was.
        assertEquals(805, card.balance());
    }

    @Test
    public void anUnpaidOrderDoesNotLoad() throws Exception {
        SimBusCard card = SimBusCard.guiyang("52010001", 20170002L, 805);
        ActivityController<SelectAmountActivity> amounts = BusCardSteps.tapToRead(card);
        BusCardSteps.pick(amounts.get(), R.id.rb_four, "5000");

        // The checkout returns "1", which the screen treats as a failed payment.
        BusCardSteps.pay(amounts, "1");

        assertEquals("支付失败,稍后再试", ShadowToast.getTextOfLatestToast());
        // No screen follows the failure. This assertion works only because BusCardSteps.pay popped
        // the checkout intent.
        assertNull(shadowOf(amounts.get()).getNextStartedActivity());
        assertFalse(SpUtils.getInstance().getBoolean("initTag", false));
        // back on the bus-card screen, the next tap reads the card again instead of loading it
        amounts.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ActivityController<BussActivity> buss = NfcTestSupport.next(amounts.get(), BussActivity.class);
        buss.newIntent(card.tap());
        NfcTestSupport.next(buss.get(), SelectAmountActivity.class);
        // Every logged command from both taps is checked, and none may start with "8052".
        for (String apdu : card.log()) {
            assertFalse(apdu, apdu.startsWith("8052"));
        }
        assertEquals(805, card.balance());
    }

    /** A second amount is paid before its discount has come: no checkout opens for the first amount. */
    @Test
    public void aPaymentBeforeTheNewAmountsDiscountOpensNoCheckout() throws Exception {
        SimBusCard card = SimBusCard.guiyang("52010001", 20170007L, 805);
        ActivityController<SelectAmountActivity> amounts = BusCardSteps.tapToRead(card);
        BusCardSteps.pick(amounts.get(), R.id.rb_four, "5000");

        // 20 yuan picked, and recharge tapped at once, before its discount has come
        amounts.get().findViewById(R.id.rb_two).performClick();
        BusCardSteps.tapRechargeAtNoon(amounts.get());

        assertNull(shadowOf(amounts.get()).getNextStartedActivity());
        assertEquals("活动信息获取失败,请重试", ShadowToast.getTextOfLatestToast());
        // The wait shows that the discount request for "2000" still completes after the refused
        // recharge.
        NfcTestSupport.waitUntil(() -> "2000".equals(SpUtils.getInstance().getString("transAmount", "")));
    }
}
