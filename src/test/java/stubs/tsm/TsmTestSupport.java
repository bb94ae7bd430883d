package stubs.tsm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tsm.xmlUtil.TsmXmlHeaderBuild;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.se.SimSecureElement;
import stubs.server.StubServers;

/**
 * Common steps of the bank card tests: a logged-in user, a new SIM, the stand-in servers up and
 * empty.
 */
public final class TsmTestSupport {

    public static final String USER = "13800138000";

    private TsmTestSupport() {
    }

    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ContextUtil.setUserId(USER);
        TsmXmlHeaderBuild.saved_pmaid = null;
        SimSecureElement.reset();
        StubServers.start();
        StubServers.store().clear();
    }

    /** A bank card app of the TSM's catalogue (the card screens list apps named 银行卡). */
    public static JSONObject bankCardApp(String index, String aid, String packageName) throws Exception {
        JSONObject app = new JSONObject().put("AppInfoID", "10" + index).put("AppVersion", "1.0")
                .put("AppType", "01").put("AppName", "银行卡").put("Description", "贵州银行借记卡 " + index)
                .put("UseCardApp", "1").put("CardAppIndex", index).put("UseSPClient", "1")
                .put("AppPackageName", packageName).put("LanchActivity", packageName + ".MainActivity")
                .put("AID", aid);
        StubServers.store().add("tsmApps", app);
        return app;
    }

    /** What the system does for startService(CardService): runs it, and lists it as running. */
    public static void runCardService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On Android, a second startService reaches the running service's onStartCommand with a
        // new start id. Here, each call builds and creates a fresh CardService and always passes
        // start id 1.
        Robolectric.buildService(CardService.class).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CardService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background calls post their results there). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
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
}
