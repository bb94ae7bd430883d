/*
 * Shared steps for the bus-card recharge tests. readAndPay drives the read, recharge and checkout
 * screens with a SimBusCard and leaves the recharge screen resumed after payment. Tests then
 * follow the controller it returns to the write screen. order reads the state of a card's order
 * from the stub store.
 */
package com.lannenex.buscard.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.melnevo.android.PayTesting;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubs.card.NfcTestSupport;
import stubs.card.SimBusCard;
import stubs.server.StubServers;

/** The steps of the newer bus-card screens: read the card, pick an amount, pay through the checkout. */
final class LbcSteps {

    private LbcSteps() {
    }

    /** Tap on the read screen, an amount on the recharge screen, payment: the write screen is started. */
    static ActivityController<RechargeActivity> readAndPay(SimBusCard card, String yuan) throws Exception {
        ActivityController<ReadCardActivity> read = Robolectric.buildActivity(ReadCardActivity.class).setup();
        // The tap arrives as a new intent, as it would for a card found while the read screen is
        // open.
        read.newIntent(card.tap());
        final ActivityController<RechargeActivity> recharge = NfcTestSupport.next(read.get(), RechargeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView amounts = (RecyclerView) recharge.get().findViewById(R.id.rv_recharge);
        // Only laid-out children are scanned. For example, "50" matches the label 50元. If nothing
        // matches, nothing is clicked and the wait below times out.
        for (int i = 0; i < amounts.getChildCount(); i++) {
            TextView amount = (TextView) amounts.getChildAt(i).findViewById(R.id.tv_recharge_amount);
            if (amount.getText().toString().equals(yuan + "元")) {
                amounts.getChildAt(i).performClick();
            }
        }
        final TextView payment = (TextView) recharge.get().findViewById(R.id.tv_payment);
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A dot appears once the payment amount has been formatted, which shows that the
                // chosen amount took effect.
                return payment.getText().toString().contains(".");
            }
        });

        recharge.get().findViewById(R.id.btn_recharge).performClick();
        // Stopping the screen before checkout and restarting it afterwards mirrors leaving for
        // payment and coming back; the checkout must answer "2".
        recharge.pause().stop();
        assertEquals("2", PayTesting.payWithBoundCard(recharge.get()));
        recharge.restart().resume();
        return recharge;
    }

    /** The server's order of a card (the newest). */
    static JSONObject order(String cardId) {
        // Later matches overwrite earlier ones, so the last row added wins; the result is null
        // when the card has no order.
        JSONObject found = null;
        for (JSONObject row : StubServers.store().rows("busCardOrders")) {
            if (cardId.equals(row.optString("cardId"))) {
                found = row;
            }
        }
        return found;
    }
}
