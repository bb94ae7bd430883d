package stubs.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.dalsanex.buscard.utlis.ContextUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.BindException;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

/** Common steps of the bus-card tests: a logged-in user, NFC on, the stand-in servers up. */
public final class NfcTestSupport {

    public static final String USER = "13800000000";

    private NfcTestSupport() {
    }

    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ContextUtil.setUserId(USER);
        // the stand-in servers listen on fixed ports: wait while another test JVM holds them
        for (int i = 0; ; i++) {
            try {
                StubServers.start();
                break;
            } catch (BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(5000);
            }
        }
        StubServers.store().clear();
    }

    /** At a test's end: lets the HTTP calls still under way deliver their results. */
    public static void settle() throws Exception {
        final okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background calls post their results there). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start the given screen, and starts it. */
    public static <T extends Activity> ActivityController<T> next(final Activity from, Class<T> screen) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
