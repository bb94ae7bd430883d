/*
 * Shared helpers for the payment tests. They build the eight-field order string that Gpay.setValue
 * takes, reset the servers' store and the static dialogs, seed channels, and run a whole
 * bound-card payment. runUntil is the one way the tests wait for asynchronous work: it idles the
 * main looper and polls a condition, and order() reads an order's row back from the store. The
 * helpers rely on GZTPayActivityTest's open, next, choose and find, and on the store being cleared
 * per test.
 */
package com.melnevo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melnevo.android.utils.DJSDialog;
import com.melnevo.android.utils.HintDialog;
import com.melnevo.android.utils.ProgressDialogView;
import com.melnevo.android.utils.UnifiedDialog;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubs.server.StubServers;

/** Shared steps of the payment tests. */
public class PayTesting {

    /** An order of 8 fields for Gpay.setValue: 2.10 yuan (209.99... fen as a float), order ORD-..., user 13900000001. */
    public static String value(String orderNo) {
        // Fields are separated by '&'; GpayTest drops the last one to get a refused seven-field
        // order.
        return "2.10&" + orderNo + "&SELLER01&000000&13900000001&0200&T0000001&13800000000";
    }

    /** Stand-in servers up with an empty store, the payment screens' static dialogs gone. */
    public static void servers() throws Exception {
        // Every test class calls this from @Before; the clear runs even if the servers were
        // already started.
        StubServers.start();
        StubServers.store().clear();
        UnifiedDialog.setDialog();
        HintDialog.setDialog();
        DJSDialog.setDialog();
        ProgressDialogView.setProgressNull();
    }

    /** A channel the merchant offers. */
    public static void channel(String code, String name, String id) throws Exception {
        // Channels are listed in the order they are added, so a single seeded channel is grid
        // position 0, which every test taps.
        StubServers.store().add("payChannels", new JSONObject().put("paymentMethod", code).put("name", name).put("id", id));
    }

    /**
     * Pays the checkout that a screen has just opened for a result, as a user does: the 绑卡支付
     * channel, the user's bound card (offered and bound at a test's first payment), the SMS code
     * typed on the keypad; the checkout's result goes back to the screen. Returns the checkout's
     * "return" (2 paid).
     */
    public static String payWithBoundCard(Activity caller) throws Exception {
        // The for-result entry gives the intent whose result is returned to caller; the next line
        // drops the same start from the plain queue so later next() calls don't see it.
        Intent checkout = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity();
        assertEquals(GZTPayActivity.class.getName(), checkout.getComponent().getClassName());
        // The bound card and its channel are seeded only on the first call, when boundCards is
        // empty. A second call in one test reuses the card already stored.
        boolean first = StubServers.store().rows("boundCards").isEmpty();
        if (first) {
            channel("BINDINGPAY", "绑卡支付", "2");
        }
        final GZTPayActivity pay = Robolectric.buildActivity(GZTPayActivity.class, checkout).setup().get();
        if (first) {
            // The card row is added after the checkout is built because it needs pay.userId, which
            // the built screen holds; the channel went in before so the channel load finds it.
            StubServers.store().add("boundCards", new JSONObject().put("channel", "ZJ").put("userId", pay.userId)
                    .put("cardId", "6222021234567890123").put("bankName", "工商银行").put("cardType", "1"));
        }
        runUntil(() -> pay.gridView.getAdapter() != null, 10000);
        final TiedCardActivity cards = Robolectric.buildActivity(TiedCardActivity.class,
                GZTPayActivityTest.choose(pay, 0, TiedCardActivity.class)).setup().get();
        final ListView list = GZTPayActivityTest.find(cards.getWindow().getDecorView(), ListView.class, null);
        // The card list fills asynchronously; tapping before it holds the one seeded card would
        // tap nothing.
        runUntil(() -> list.getAdapter().getCount() == 1, 10000);
        list.performItemClick(null, 0, 0);
        InputPasswordActivity keypad = Robolectric.buildActivity(InputPasswordActivity.class,
                GZTPayActivityTest.next(pay, InputPasswordActivity.class)).setup().get();
        // the code of this order's SMS, once it has come
        final JSONObject[] sms = new JSONObject[1];
        // The server stores a row per SMS sent; the loop keeps the last row whose orderNo matches
        // this checkout's order, ignoring codes for other orders.
        runUntil(() -> {
            for (JSONObject row : StubServers.store().rows("smsCodes")) {
                sms[0] = pay.Oder.equals(row.optString("orderNo")) ? row : sms[0];
            }
            return sms[0] != null;
        }, 10000);
        for (char digit : sms[0].getString("code").toCharArray()) {
            keypad.findViewById(digit == '0' ? 10 : digit - '0').performClick();
        }
        runUntil(pay::isFinishing, 20000);
        // Feeding the checkout's result back to caller is what lets the calling screen, Gpay's
        // host, act on the payment.
        shadowOf(caller).receiveResult(checkout, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return shadowOf(pay).getResultIntent().getStringExtra("return");
    }

    /** Runs the main thread (work posted by the app's threads and timers) until done holds. */
    public static void runUntil(Callable<Boolean> done, long millis) throws Exception {
        // The deadline is wall-clock time, because the work waited for may run on real background
        // threads as well as the looper.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Posted main-thread tasks run only when the looper is idled, so this must happen
            // before every check; with millis 0 there is still exactly one idle and one check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background threads time to finish and post their results
            // before the next idle.
            Thread.sleep(20);
        }
    }

    /** The store's order of that number. */
    public static JSONObject order(String orderNo) {
        // Linear scan returning the first row with that order number, or null when none was
        // stored.
        for (JSONObject row : StubServers.store().rows("payOrders")) {
            if (row.optString("orderNo").equals(orderNo)) {
                return row;
            }
        }
        return null;
    }
}
