/*
 * Exercises the cloud bus card screens under Robolectric against stub servers. Each test signs a
 * phone in, seeds a server card with a given balance and any extra rows, then drives a flow and
 * checks both the screens and the server's stored rows. The flows are an online recharge with a
 * discount quote and paying a credit-opening fee after accepting an agreement. They also cover an
 * offline load to the phone's card, one the server refuses, and printing an unprinted recharge
 * receipt through a bound printer service.
 */
package com.draledor.buscardhce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.activity.CouldPrintActivity;
import com.draledor.hce.ResourceMgr;
import com.gprinter.service.GpPrintService;
import com.melnevo.android.PayTesting;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CloudCardRoutes;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        HceTesting.signedInPhone();
    }

    @Test
    public void aPaidRechargeShowsTheAmountChargedInTheBalance() throws Exception {
        JSONObject serverCard = HceTesting.tongrenCardInUse(0);
        // One discount row for a transAmount of 5000; the 4900 asserted as the real payment later
        // equals 5000 - 200 + 100 from this row.
        StubServers.store().add("cloudCardDiscounts", new JSONObject().put("transAmount", "5000")
                .put("discountAmount", "200").put("handlindAmount", "100").put("discountName", "充50减2"));
        final ApplicationActivity card = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        // The balance text arrives asynchronously, so it is polled rather than read once.
        awaitBalance(card, "0.00元");

        card.findViewById(R.id.rl_recharge).performClick();
        // The recharge screen is started for a result, which the test later feeds back with
        // receiveResult.
        ShadowActivity.IntentForResult toRecharge = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(2036, toRecharge.requestCode);
        // Also takes the same launch off the plain started-activity queue so it is not left there.
        shadowOf(card).getNextStartedActivity();
        // Built from the captured intent, the recharge screen shows the server card's number.
        final OnlineAmountActivity recharge = Robolectric.buildActivity(OnlineAmountActivity.class, toRecharge.intent).setup().get();
        assertEquals(serverCard.getString("cardno"), ((TextView) recharge.findViewById(R.id.tv_cardNumber)).getText().toString());
        recharge.findViewById(R.id.rb_four).performClick();
        HceTesting.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recharge.findViewById(R.id.tv_dm).getVisibility() == View.VISIBLE;
            }
        });
        // The discount text appears once the quote comes back and shows the seeded 200 as 2.0
        // yuan.
        assertEquals("优惠金额：2.0元", ((TextView) recharge.findViewById(R.id.tv_dm)).getText().toString());

        // 10 yuan picked, and recharge tapped before its quote has come back: nothing is paid
        recharge.findViewById(R.id.rb_one).performClick();
        recharge.findViewById(R.id.tv_recharge).performClick();
        assertNull(shadowOf(recharge).peekNextStartedActivityForResult());
        // The 10 yuan quote hides tv_dm; rb_four is then picked again and its quote awaited before
        // paying.
        HceTesting.runUntil(() -> recharge.findViewById(R.id.tv_dm).getVisibility() == View.GONE);
        recharge.findViewById(R.id.rb_four).performClick();
        HceTesting.runUntil(() -> recharge.findViewById(R.id.tv_dm).getVisibility() == View.VISIBLE);
        recharge.findViewById(R.id.tv_recharge).performClick();
        assertEquals("2", PayTesting.payWithBoundCard(recharge));
        assertEquals("4900", StubServers.store().rows("payOrders").get(0).getString("realPayMoney"));
        // Drains the main looper so the screen's finish after payment has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(recharge.isFinishing());

        // Hands the recharge screen's result back to the card screen, whose balance then shows the
        // charged 50.00.
        shadowOf(card).receiveResult(toRecharge.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        awaitBalance(card, "50.00元");
    }

    @Test
    public void aPaidCreditOpeningFeeGrantsTheCreditAndLeavesTheBalance() throws Exception {
        JSONObject serverCard = HceTesting.tongrenCardInUse(800);
        StubServers.store().add("cloudCardCreditUsers", new JSONObject().put("userid", HceTesting.USER));
        StubServers.store().add("cloudCardVerifiedUsers", new JSONObject().put("userid", HceTesting.USER));
        final ApplicationActivity card = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        // With the user on the credit and verified lists, the test waits for rl_feedback to show
        // before tapping it.
        HceTesting.runUntil(() -> card.findViewById(R.id.rl_feedback).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.rl_feedback).performClick();
        HceTesting.runUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        // HceTesting.next builds the screen the previous one started; the agreement's checkbox is
        // ticked before the apply button.
        ExplainActivity agreement = HceTesting.next(card, ExplainActivity.class);
        agreement.findViewById(R.id.explain_cb).performClick();
        agreement.findViewById(R.id.btn_cloud_applyOpen).performClick();
        OpenCreditCardActivity credit = HceTesting.next(agreement, OpenCreditCardActivity.class);
        credit.findViewById(R.id.credit_openCard_recharge).performClick();
        assertEquals("2", PayTesting.payWithBoundCard(credit));
        HceTesting.runUntil(credit::isFinishing);

        // serverCard is the stub's stored row, read after the flow: the fee set credit to 1 and
        // left the 800 balance untouched.
        assertEquals(1, serverCard.getInt("credit"));
        assertEquals(800, serverCard.getLong("money"));
    }

    @Test
    public void anOfflineLoadRaisesThePhonesCardBalance() throws Exception {
        JSONObject serverCard = HceTesting.tongrenCardInUse(5000);
        OfflneAplActivity load = Robolectric.buildActivity(OfflneAplActivity.class).setup().get();
        load.findViewById(R.id.rb_one).performClick();
        load.findViewById(R.id.tv_offRecharge).performClick();
        HceTesting.runUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // The load takes 1000 from the server card's 5000, and the phone's card then reports the
        // asserted balance.
        assertEquals(4000, serverCard.getLong("money"));
        assertEquals("00001770", ResourceMgr.getInstance().getBalance("0trgj"));
    }

    @Test
    public void anOfflineLoadTheServerRefusesIsShownAsAFailure() throws Exception {
        // Only the server card's money differs from the successful load: 500 instead of 5000.
        HceTesting.tongrenCardInUse(500);
        OfflneAplActivity load = Robolectric.buildActivity(OfflneAplActivity.class).setup().get();
        load.findViewById(R.id.rb_one).performClick();
        load.findViewById(R.id.tv_offRecharge).performClick();
        HceTesting.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // runUntil stops at the first toast; the pause and a main-looper idle let any later toast
        // replace it before its text is checked.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("失败了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPrintedRechargeReceiptIsReportedAndLeavesTheUnprintedList() throws Exception {
        Intent printer = new Intent(RuntimeEnvironment.getApplication(), GpPrintService.class);
        // Binding GpPrintService now resolves to a real instance of that service, so the receipt
        // screen can reach a printer.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(printer,
                printer.getComponent(), Robolectric.setupService(GpPrintService.class).onBind(printer));
        JSONObject serverCard = HceTesting.tongrenCardInUse(5000);
        // The trade carries this server, user and card number, so the receipt screen lists it as
        // unprinted.
        StubServers.store().add("cloudCardTrades", new JSONObject().put("server", CloudCardRoutes.TONGREN)
                .put("userid", HceTesting.USER).put("cardno", serverCard.getString("cardno")).put("tradeno", "T2024010203040501")
                .put("kind", "recharge").put("money", 5000).put("time", "2024-01-02 03:04:05"));
        ApplicationActivity card = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        card.findViewById(R.id.tv_print).performClick();
        CouldPrintActivity receipts = HceTesting.next(card, CouldPrintActivity.class);
        ListView list = (ListView) receipts.findViewById(R.id.listView);
        HceTesting.runUntil(() -> list.getAdapter().getCount() == 3); // header, the receipt, footer

        // Position 1 is the receipt row between the header and the footer.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        receipts.findViewById(R.id.print).performClick();
        // Waiting for either toast also ends the wait on a no-selection error; the assertion
        // message then shows the latest toast.
        HceTesting.runUntil(() -> ShadowToast.showedToast("打印成功") || ShadowToast.showedToast("请选择打印的数据"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("打印成功"));
        // Once printed, the receipt leaves the list, leaving only the header and footer.
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * Polls until tv_onlineAmount shows exactly the given text.
     */
    private static void awaitBalance(final ApplicationActivity card, final String shown) throws Exception {
        HceTesting.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.equals(((TextView) card.findViewById(R.id.tv_onlineAmount)).getText().toString());
            }
        });
    }
}
