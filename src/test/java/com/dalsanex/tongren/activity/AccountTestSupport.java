/*
 * Holds the shared set-up for the account screen tests. Call freshDevice first: it starts and
 * empties the server store, grants READ_PHONE_STATE, sets the device id, and clears the static
 * user fields. registeredUser then adds a user row whose password is the AlgoManager.getMD5 hash.
 * signedInUser also gives that row a token and saves the same token in SpUtils, which leaves the
 * device looking signed in. await drives the main looper while polling, because the screens post
 * their answers from worker threads.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.utils.SpUtils;
import com.quarotor.pay.pulgin.dataUtil.AlgoManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** Set-up shared by the account screen tests: the stand-in account server, a device, a signed-in user. */
final class AccountTestSupport {

    static final String PHONE = "13800138000";

    private AccountTestSupport() {
    }

    /** Servers up and empty, no one signed in, a device with an IMEI the app may read. */
    static void freshDevice() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id is read through the shadow TelephonyManager, and the READ_PHONE_STATE
        // grant above lets the app's read of it go through.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865372020000001");
        // Both static user fields are emptied, so no sign-in carries over from an earlier test.
        Utils.USERNAME = "";
        ContextUtil.setUserId("");
    }

    /** A registered user on the server, with the hash the app sends for the password. */
    static JSONObject registeredUser(String phone, String password) throws Exception {
        // The row holds the hash rather than the plain password, so the server's comparison
        // matches what the app sends.
        JSONObject user = new JSONObject().put("username", phone).put("password", AlgoManager.getMD5(password));
        StubServers.store().add("users", user);
        return user;
    }

    /** A registered user who is signed in on this device (as UserLoginActivity leaves it). */
    static JSONObject signedInUser(String phone, String password) throws Exception {
        // The same token goes on the server row and into SpUtils, so the token the app sends
        // matches the server's.
        JSONObject user = registeredUser(phone, password).put("token", "a1b2c3d4");
        SpUtils.getInstance().save(RuntimeEnvironment.getApplication(), "token", "a1b2c3d4");
        ContextUtil.setUserId(phone);
        Utils.USERNAME = phone;
        return user;
    }

    /** Runs the main looper until the condition holds (the screens answer from worker threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of real time, not simulated time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle() runs everything already queued on the main looper without advancing the
            // clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that comes true at
            // the last poll still passes; fail throws an AssertionError.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The 20 ms sleep gives the worker threads real time to make progress between polls.
            Thread.sleep(20);
        }
    }
}
