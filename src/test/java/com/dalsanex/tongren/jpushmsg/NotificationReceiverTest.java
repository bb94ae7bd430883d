/*
 * Drives JPush broadcasts through the app in Robolectric and checks what the app's receiver does
 * with them: the notice row it stores in the xUtils database, the unread badge on the home screen,
 * the click report sent to the stub server, and which screen a tap opens. setUp restarts and
 * empties the stub servers, signs in USER and deletes every NotifiMsg row, so saved() can only
 * find the row written by the current test. appInForeground must run before an opened broadcast,
 * because the shadowed process list it sets is what separates the NotificationActivity path from
 * the WelcomeActivity one.
 */
package com.dalsanex.tongren.jpushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.LookNotificationMgsActivity;
import com.dalsanex.tongren.activity.NotificationActivity;
import com.dalsanex.tongren.activity.WelcomeActivity;
import com.dalsanex.tongren.bean.NotifiMsg;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

import cn.jpush.android.api.JPushInterface;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    /**
     * Signed-in user id; the stored notice is expected to carry it as its userId.
     */
    private static final String USER = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
    private DbManager db;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        ContextUtil.setUserId(USER);
        // Uses the DbManager held by ContextUtil, the same one the assertions and the delete below
        // work on.
        db = ContextUtil.getInstance().dbManager;
        db.delete(NotifiMsg.class);
    }

    /** A push as the JPush service broadcasts it to the app's receiver. */
    private Intent push(String action) throws Exception {
        // pushinfoId "p-9" is what the click report must echo, and url is what the opened notice
        // page must receive; EXTRA_MSG_ID "jg-1" is the key saved() looks the stored row up by.
        JSONObject extra = new JSONObject().put("type", "01").put("pushinfoId", "p-9")
                .put("url", "https://notice.service.example/m.html").put("urlType", "0");
        return new Intent(action)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "充值到账")
                .putExtra(JPushInterface.EXTRA_ALERT, "您的云卡已到账10元")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra.toString())
                .putExtra(JPushInterface.EXTRA_MSG_ID, "jg-1");
    }

    /**
     * Replaces the shadowed ActivityManager's running processes with a single entry named after
     * this package, marked foreground or background.
     */
    private void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Finds the notice by the message id push() sets; null when none was stored.
     */
    private NotifiMsg saved() throws Exception {
        return db.selector(NotifiMsg.class).where("jgMsgId", "=", "jg-1").findFirst();
    }

    @Test
    public void aNoticeIsSavedCountedOnTheMeTabAndTappingItOpensItsPage() throws Exception {
        // Opening the tab at index 4 before the push puts the badge view on screen, so its later
        // update can be observed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_tab)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = (TextView) home.findViewById(R.id.notifiNubmer);

        // A received, not opened, notification: it must be stored unread and raise the badge to 1.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("充值到账", saved().getTitle());
        assertEquals(USER, saved().getUserId());
        assertFalse(saved().getRead());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // The click report arrives off the main thread, so the loop idles and sleeps in 10 ms
        // steps, for at most 500 rounds, until the stub server has a pushClicks row.
        List<JSONObject> clicks = StubServers.store().rows("pushClicks");
        for (int i = 0; i < 500 && clicks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("p-9", clicks.get(0).getString("pushinfoId"));

        // With the app in front, opening the same notice marks the row read and starts
        // NotificationActivity, which in turn starts LookNotificationMgsActivity with the url from
        // the extra JSON.
        appInForeground(true);
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(saved().getRead());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        // Building NotificationActivity from the captured intent runs its handling of that intent,
        // which is what starts the page checked next.
        NotificationActivity notice = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        Intent page = shadowOf(notice).getNextStartedActivity();
        assertEquals(LookNotificationMgsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://notice.service.example/m.html", page.getStringExtra("url"));
    }

    @Test
    public void tappedWhileTheAppIsInTheBackgroundItStartsFromTheWelcomeScreen() throws Exception {
        // In the background the tap goes through WelcomeActivity instead, tagged with appOpenWay
        // "byNotified".
        appInForeground(false);
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("byNotified", opened.getStringExtra("appOpenWay"));
    }

    /** A custom message and a notice that carry no extra JSON are taken in without a crash, and nothing is saved. */
    @Test
    public void pushesWithoutTheirExtraJsonAreIgnored() throws Exception {
        // Both broadcasts lack EXTRA_EXTRA; a count of zero shows that neither the custom message
        // nor the notice produced a row.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MSG_ID, "jg-1"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "充值到账")
                .putExtra(JPushInterface.EXTRA_ALERT, "您的云卡已到账10元")
                .putExtra(JPushInterface.EXTRA_MSG_ID, "jg-1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db.selector(NotifiMsg.class).count());
    }
}
