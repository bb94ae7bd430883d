package com.lannenex.buscard.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertEquals(1200 + 2000, card.balance());
        assertEquals("LOADING", LbcSteps.order("31047370500000000017").optString("state"));

        // tapped again, the card proves the load with that sequence number
        pending.newIntent(card.tap());
        NfcTestSupport.next(pending.get(), RechargeInfoActivity.class);
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "TRADE_SUCCESS".equals(LbcSteps.order("31047370500000000017").optString("state"));
            }
        });
        assertEquals(1200 + 2000, card.balance());
    }
}
