/*
 * Checks the refund path after a checkout payment whose load was never written. Instead of tapping
 * the card again on the write-mode screen, the user asks for a refund, and the test follows the
 * refund and details screens.
 */
package com.dalsanex.buscard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.card.NfcTestSupport;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.card.SimBusCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class RefundActivityTest {

    @Before
    public void setUp() throws Exception {
        NfcTestSupport.setUp();
    }

    @Test
    public void aPaidOrderNotWrittenToTheCardIsRefunded() throws Exception {
        SimBusCard card = SimBusCard.guiyang("52010001", 20170003L, 805);
        ActivityController<SelectAmountActivity> amounts = BusCardSteps.tapToRead(card);
        BusCardSteps.pick(amounts.get(), R.id.rb_four, "5000");
        BusCardSteps.pay(amounts, null);
        BussActivity writeMode = BusCardSteps.toWriteMode(amounts.get());
        // Idling the main looper runs the tasks the write-mode screen posted, before the refund
        // link is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // instead of tapping again, the user asks for the money back
        writeMode.findViewById(R.id.tv_writeTuikuan).performClick();
        RefundActivity refund = NfcTestSupport.next(writeMode, RefundActivity.class).get();
        // The 5000 fen picked above are shown as "50.0元", with one decimal place.
        assertEquals("50.0元", ((TextView) refund.findViewById(R.id.tv_charge)).getText().toString());
        refund.findViewById(R.id.btn_submit).performClick();

        RefundDetailsActivity details = NfcTestSupport.next(refund, RefundDetailsActivity.class).get();
        assertEquals("5201000120170003", ((TextView) details.findViewById(R.id.tv_id)).getText().toString());
        String payId = SpUtils.getInstance().getString("payId", "");
        // The order is found through the payId preference the payment left behind, and it must be
        // refunding rather than paid.
        assertEquals("REFUNDING", BusCardSteps.order("payId", payId).optString("state"));
        // The balance is still 805 because nothing was loaded onto the card.
        assertEquals(805, card.balance());
    }
}
