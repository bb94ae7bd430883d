/*
 * Checks JPushManager's two pieces of kept state in SpUtils. The jpush_alias flag becomes true
 * only after setAlias's result has been handled on the main looper. startJPush resumes push only
 * when msgStates holds 1011, not 1012.
 */
package com.dalsanex.tongren.jpushmsg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalsanex.tongren.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAliasIsKeptOnceThePushServiceAcceptsIt() {
        JPushManager.initJPush(app);
        // The flag is false right after initJPush, so it can only be set by the setAlias result
        // below.
        assertFalse(SpUtils.getInstance().getBoolean(app, "jpush_alias", false));

        JPushManager.setAlias("13800138000", null);
        // The alias result is handled through the main looper, so the flag is read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SpUtils.getInstance().getBoolean(app, "jpush_alias", false));
    }

    @Test
    public void pushResumesOnlyWhileNoticesAreSwitchedOn() {
        // notices switched off in the page (GztInteractJs.closeNotifierPro keeps 1012)
        SpUtils.getInstance().save(app, "msgStates", 1012);
        // Push is stopped first so that startJPush alone decides whether it resumes.
        JPushManager.stopJPush();
        JPushManager.startJPush();
        assertTrue(JPushInterface.isPushStopped(app));

        // switched on again (openNotifierPro keeps 1011)
        SpUtils.getInstance().save(app, "msgStates", 1011);
        // With 1011 stored, the same call now resumes push.
        JPushManager.startJPush();
        assertFalse(JPushInterface.isPushStopped(app));
    }
}
