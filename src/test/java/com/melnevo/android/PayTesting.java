package com.melnevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnevo.android.utils.DJSDialog;
import com.melnevo.android.utils.HintDialog;
import com.melnevo.android.utils.ProgressDialogView;
import com.melnevo.android.utils.UnifiedDialog;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import stubs.server.StubServers;

/** Shared steps of the payment tests. */
public class PayTesting {

    /** An order of 8 fields for Gpay.setValue: 12.50 yuan, order ORD-..., user 13900000001. */
    public static String value(String orderNo) {
        return "12.50&" + orderNo + "&SELLER01&000000&13900000001&0200&T0000001&13800000000";
    }

    /** Stand-in servers up with an empty store, the payment screens' static dialogs gone. */
    public static void servers() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        UnifiedDialog.setDialog();
        HintDialog.setDialog();
        DJSDialog.setDialog();
        ProgressDialogView.setProgressNull();
    }

    /** A channel the merchant offers. */
    public static void channel(String code, String name, String id) throws Exception {
        StubServers.store().add("payChannels", new JSONObject().put("paymentMethod", code).put("name", name).put("id", id));
    }

    /** Runs the main thread (work posted by the app's threads and timers) until done holds. */
    public static void runUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The store's order of that number. */
    public static JSONObject order(String orderNo) {
        for (JSONObject row : StubServers.store().rows("payOrders")) {
            if (row.optString("orderNo").equals(orderNo)) {
                return row;
            }
        }
        return null;
    }
}
