/*
 * Drives the bus-card screens under Robolectric, one step per method, called in the order
 * tapToRead, pick, pay, toWriteMode. Each step returns the activity or controller the next step
 * needs. order reads the busCardOrders rows of StubServers so a test can check what a step did.
 * The picked amount travels through the transAmount preference. tapRechargeAtNoon briefly replaces
 * the JVM's default time zone.
 */
package com.dalsanex.buscard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.SpUtils;
import com.melnevo.android.GZTPayActivity;
import com.melnevo.android.PayTesting;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubs.card.NfcTestSupport;
import stubs.card.SimBusCard;
import stubs.server.StubServers;

/** The steps of the bus-card screens as a user takes them: tap, pick an amount, pay, tap again. */
final class BusCardSteps {

    private BusCardSteps() {
    }

    /** First tap on the bus-card screen: the card is read and checked, the amounts open. */
    static ActivityController<SelectAmountActivity> tapToRead(SimBusCard card) throws Exception {
        // setup() takes the screen through create, start and resume with the tap intent, so the
        // card is read as on a real launch.
        BussActivity buss = Robolectric.buildActivity(BussActivity.class, card.tap()).setup().get();
        return NfcTestSupport.next(buss, SelectAmountActivity.class);
    }

    /** Picks an amount and waits for its discount. */
    static void pick(SelectAmountActivity amounts, int radioId, final String fen) throws Exception {
        amounts.findViewById(radioId).performClick();
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The preference holds the amount in fen as a string, for example "5000" for
                // rb_four.
                return fen.equals(SpUtils.getInstance().getString("transAmount", ""));
            }
        });
    }

    /**
     * Pays: the checkout opens and is paid with the user's bound card; given a result, the checkout
     * instead hands back that result without a payment.
     */
    /** The screen refuses recharges from 02:05 to 02:59 local time: recharge is tapped at a local noon. */
    static void tapRechargeAtNoon(SelectAmountActivity amounts) {
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, so local time reads noon. At 09:xx UTC the
        // zone is +03:00, and at 20:xx it is -08:00; offsets stay within -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        amounts.findViewById(R.id.btn_recharge1).performClick();
        // The old default is restored at once so that later code and tests keep the real time
        // zone.
        TimeZone.setDefault(zone);
    }

    static void pay(ActivityController<SelectAmountActivity> c, String result) throws Exception {
        SelectAmountActivity amounts = c.get();
        tapRechargeAtNoon(amounts);
        // Pausing and stopping the amount screen mirrors it going behind the checkout. restart and
        // resume below bring it back so it handles the outcome.
        c.pause().stop();
        if (result == null) {
            assertEquals("2", PayTesting.payWithBoundCard(amounts));
        } else {
            ShadowActivity.IntentForResult checkout = shadowOf(amounts).getNextStartedActivityForResult();
            assertEquals(GZTPayActivity.class.getName(), checkout.intent.getComponent().getClassName());
            // The checkout is also popped from the started-activity list, so a later
            // getNextStartedActivity does not return it; anUnpaidOrderDoesNotLoad relies on this.
            shadowOf(amounts).getNextStartedActivity();
            shadowOf(amounts).receiveResult(checkout.intent, Activity.RESULT_OK, new Intent().putExtra("return", result));
        }
        c.restart().resume();
    }

    /** After a payment: the result screen, then back on the bus-card screen in write mode. */
    static BussActivity toWriteMode(SelectAmountActivity amounts) throws Exception {
        RechargeResultsActivity results = NfcTestSupport.next(amounts, RechargeResultsActivity.class).get();
        results.findViewById(R.id.btn_recharged).performClick();
        return NfcTestSupport.next(results, BussActivity.class).get();
    }

    /** The server's order row for an order id. */
    static JSONObject order(String key, String value) {
        for (JSONObject row : StubServers.store().rows("busCardOrders")) {
            // optString gives an empty string for a missing key, so such rows never match a
            // non-empty value. The first match wins, and null means no row matched.
            if (value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }
}
