/*
 * Shared setup and waits for the cloud bus card tests: a signed-in phone, a card row on the stub
 * server synced to the app, an H5 page with its gztObj bridge, and a builder for the next screen.
 * runUntil is the one wait the tests use, since the app does server work on other threads and
 * posts results to the main looper. signedInPhone must run first in every test, as it clears the
 * stub store and resets the app's static card state that the other helpers read.
 */
package com.draledor.buscardhce;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.draledor.config.Config;
import com.draledor.hce.ResourceMgr;
import com.draledor.util.CloudCardUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CloudCardRoutes;
import stubs.server.StubServers;

/** Shared steps of the cloud bus card tests. */
final class HceTesting {

    /**
     * User id signed in by signedInPhone and set on every server card row; the IMEI is what the
     * shadowed TelephonyManager reports for slot 0.
     */
    static final String USER = "13900000018";
    static final String IMEI = "866018000000018";

    private HceTesting() {
    }

    /** Servers up and empty, a phone with an IMEI, the user signed in with an empty card database. */
    static void signedInPhone() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so the app can read the IMEI set next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, IMEI);
        ContextUtil.setUserId(USER);
        // These static fields are reset so no card state from an earlier test is read; balance
        // "00000000" is the value BusServiceTest waits to see change.
        ContextUtil.handler = null;
        CloudCardUtils.getInstance().init();
        ResourceMgr.getInstance().setStatus(0);
        ResourceMgr.getInstance().balance = "00000000";
        Config.baseUrl = null;
    }

    /** The card list the app fetches for the user (GztInteractJs does it at sign-in). */
    static void fetchCardList(Callable<Boolean> done) throws Exception {
        // Starts the app's card list fetch, which finishes off the main thread, then waits on the
        // caller's condition.
        CloudCardUtils.getInstance().getCloudCardInfo();
        runUntil(done);
    }

    /** A card the user holds at the server, with that balance (fen); the server's row. */
    static JSONObject serverCard(String server, long money) throws Exception {
        // money is in fen; the returned object is the row the store holds, so the tests see the
        // server's later changes to it.
        JSONObject card = new JSONObject().put("server", server).put("userid", USER).put("money", money);
        StubServers.store().add("cloudCards", card);
        return card;
    }

    /** A Tongren card in use on this phone, as the sign-in sync leaves it; the server's row. */
    static JSONObject tongrenCardInUse(long money) throws Exception {
        JSONObject card = serverCard(CloudCardRoutes.TONGREN, money);
        // The sync counts as done once a card is marked default.
        fetchCardList(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CloudCardUtils.getInstance().searCards("isDefault", "1").isEmpty();
            }
        });
        return card;
    }

    /** An H5 page of the app at that address. */
    static WebViewActivity page(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("url", url)).setup().get();
    }

    /** The app's bridge that the page's script calls. */
    static GztInteractJs gztObj(WebViewActivity page) {
        return (GztInteractJs) shadowOf((WebView) page.findViewById(com.dalsanex.tongren.R.id.webView)).getJavascriptInterface("gztObj");
    }

    /** Builds the screen the activity started, from the intent it used. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent actually found, or null, when nothing or another screen was
        // started.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main thread (work posted by the app's threads) until done holds. */
    static void runUntil(Callable<Boolean> done) throws Exception {
        // Waits at most 20 s, idling the main looper each round so posted work runs, and sleeping
        // 20 ms between checks.
        long end = System.currentTimeMillis() + 20000;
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
}
