/*
 * Covers the write step when the card leaves in the middle of a load: WriteCardPeddingActivity
 * takes over, and a later tap decides the order. If the card got the credit, the order moves from
 * LOADING to TRADE_SUCCESS with no second credit. If the card never got it, the order becomes
 * TRADE_FAIL, the records list it as failed, and requesting a refund moves it to REFUNDING.
 * LbcSteps.readAndPay does the read and payment, and each step follows the next screen that was
 * started.
 */
package com.lannenex.buscard.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.activity.WriteCardFailedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubs.card.NfcTestSupport;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;
import stubs.card.SimBusCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class WriteCardPeddingActivityTest {

    @Before
    public void setUp() throws Exception {
        NfcTestSupport.setUp();
    }

    @Test
    public void anInterruptedLoadIsFoundByTheProofCheck() throws Exception {
        final SimBusCard card = SimBusCard.tongrenUnion("31047370500000000017", 1200);
        ActivityController<RechargeActivity> recharge = LbcSteps.readAndPay(card, "20");

        // the card is taken away while it loads: the write's answer is lost
        card.loseNextCreditReply();
        ActivityController<WriteCardActivity> write = NfcTestSupport.next(recharge.get(), WriteCardActivity.class);
        ActivityController<WriteCardPeddingActivity> pending = NfcTestSupport.next(write.get(), WriteCardPeddingActivity.class);
        // The credit reached the card (1200 plus 2000 for the 20 paid), but the reply was lost, so
        // the server still records LOADING.
        assertEquals(1200 + 2000, card.balance());
        assertEquals("LOADING", LbcSteps.order("31047370500000000017").optString("state"));

        // tapped again, the card proves the load with that sequence number
        pending.newIntent(card.tap());
        NfcTestSupport.next(pending.get(), RechargeInfoActivity.class);
        // The order state changes after the info screen opens, so it is polled.
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "TRADE_SUCCESS".equals(LbcSteps.order("31047370500000000017").optString("state"));
            }
        });
        // The balance is unchanged: the proof confirmed the earlier credit instead of loading
        // again.
        assertEquals(1200 + 2000, card.balance());
    }

    @Test
    public void aLoadThatMissedTheCardIsRecordedFailedAndRefunded() throws Exception {
        SimBusCard card = SimBusCard.tongrenUnion("31047370500000000025", 1200);
        ActivityController<RechargeActivity> recharge = LbcSteps.readAndPay(card, "20");

        // the card is taken away before the load reaches it; tapped again, it proves no load
        card.leaveBeforeNextCredit();
        ActivityController<WriteCardActivity> write = NfcTestSupport.next(recharge.get(), WriteCardActivity.class);
        ActivityController<WriteCardPeddingActivity> pending = NfcTestSupport.next(write.get(), WriteCardPeddingActivity.class);
        pending.newIntent(card.tap());
        // A card that shows no load leads to the failure screen.
        NfcTestSupport.next(pending.get(), WriteCardFailedActivity.class);
        assertEquals("TRADE_FAIL", LbcSteps.order("31047370500000000025").optString("state"));

        // the records show it failed, and its refund is accepted
        ReadCardActivity read = Robolectric.buildActivity(ReadCardActivity.class).setup().get();
        // The toolbar's right action opens the records list.
        read.findViewById(R.id.base_toolbar_right_tv).performClick();
        BusCardRecordActivity records = NfcTestSupport.next(read, BusCardRecordActivity.class).get();
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_consume);
        // The failed order is the only record listed.
        NfcTestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("充值失败", ((TextView) list.getChildAt(0).findViewById(R.id.tv_transaction_time)).getText().toString());
        list.getChildAt(0).performClick();
        BusCardRecordListActivity detail = NfcTestSupport.next(records, BusCardRecordListActivity.class).get();
        detail.findViewById(R.id.rl_refund).performClick();
        RefundActivity refund = NfcTestSupport.next(detail, RefundActivity.class).get();
        refund.findViewById(R.id.btn_refund_money).performClick();
        NfcTestSupport.next(refund, RefundInfoActivity.class);
        assertEquals("REFUNDING", LbcSteps.order("31047370500000000025").optString("state"));
        // The balance stays at 1200 because nothing was ever credited to the card.
        assertEquals(1200, card.balance());
    }
}
