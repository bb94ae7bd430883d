/*
 * Checks that NfcPayTask reports, through the Handler it is given, when a no-PIN balance query
 * stops at the secure channel step. Each message's obj is a JSON string that the test Handler
 * parses into a list. The card environment must be set up by NFCCardManager.initNfcEnvironment
 * before the task is initialised with the activity and handler. The trade then runs
 * asynchronously, and the test waits for two reports before checking them.
 */
package com.pelledex.minipaynfc.paytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnevo.android.PayTesting;
import com.pelledex.util.nfccardmanager.NFCCardManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.card.BankIcCard;
import stubs.card.ShadowSimIsoDep;
import stubs.card.ShadowSimTagTechnology;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimTagTechnology.class, ShadowSimIsoDep.class})
public class NfcPayTaskTest {

    @Test
    public void aBalanceQueryStopsWhereTheSecureChannelCannotBeOpened() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<JSONObject> results = new ArrayList<JSONObject>();
        // Bound to the main looper, so messages are only delivered while runUntil idles it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    results.add(new JSONObject((String) msg.obj));
                } catch (Exception e) {
                    // A non-JSON obj fails the test at once instead of being skipped.
                    throw new AssertionError(e);
                }
            }
        };
        BankIcCard card = new BankIcCard("6222021234567890", "2812", 10000);
        // 0 is the success return for setting up the environment from the tapped card.
        assertEquals(0, NFCCardManager.initNfcEnvironment(card.tap()));

        NfcPayTask task = NfcPayTask.getInstance(activity);
        task.nfcPayTaskInit(activity, handler, 3);
        // true only shows the trade was accepted; its outcome arrives later as handler messages.
        assertTrue(task.tradeTaskNoPin("{\"trade_type\":\"03\"}"));
        PayTesting.runUntil(() -> results.size() >= 2, 10000);

        // the trade starts by opening the secure channel to the host, which fails (in either order)
        String seen = results.toString();
        // The collected list is the assertion message, so a failure shows every report received.
        assertEquals(seen, 2, results.size());
        assertTrue(seen, seen.contains("{\"resultStatus\":36865,\"detailedCode\":3,\"memo\":\"正在建立安全通道\"}"));
        assertTrue(seen, seen.contains("\"resultStatus\":36866,\"detailedCode\":1879048192,\"memo\":\"安全通道初始化失败\""));
        // the host never asked for the card: nothing was sent to it
        assertTrue(card.commands().isEmpty());
    }
}
