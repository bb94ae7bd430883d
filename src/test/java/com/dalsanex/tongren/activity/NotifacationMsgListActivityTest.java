/*
 * Exercises the notification message list against NotifiMsg rows saved in the xUtils database and
 * against the StubServers store. setUp starts and clears the server store, sets the current user,
 * and empties the NotifiMsg table, so each test sees only the rows it saves itself. The first test
 * checks three things: only the current user's message is listed; tapping it opens
 * LookNotificationMgsActivity, hides the row's marker and posts a click record; and the read flag
 * is in the database once the screen pauses. The second test checks that clearing asks for
 * confirmation and then empties both the list and the table.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.bean.NotifiMsg;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NotifacationMsgListActivityTest {

    private static final String USER = "13800138000";
    private DbManager db;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        ContextUtil.setUserId(USER);
        // Rows saved through this DbManager are expected to show on the screen, as the count of 1
        // in the first test shows.
        db = ContextUtil.getInstance().dbManager;
        db.delete(NotifiMsg.class);
    }

    /**
     * Saves one message of type "01" with urlType "1" for the given user. Its content is the title
     * followed by a fixed suffix, so every row is distinct by title alone.
     */
    private NotifiMsg message(String user, String title, String url, String pushinfoId) throws Exception {
        NotifiMsg msg = new NotifiMsg();
        msg.setUserId(user);
        msg.setTitle(title);
        msg.setContext(title + "的内容");
        msg.setType("01");
        msg.setUrl(url);
        msg.setUrlType("1");
        msg.setPushinfoId(pushinfoId);
        msg.setTime("05月20 10:30");
        db.save(msg);
        return msg;
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row from its current data, so a
     * visibility check made after the tap sees the updated model and not a stale view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tappingAMessageLogsTheClickMarksItReadAndOpensItsPage() throws Exception {
        message(USER, "充值到账", "https://notice.service.example/msg.html", "p-77");
        // This message belongs to another user, so a count of 1 proves the list filters by the
        // current user id.
        message("13900000000", "别人的消息", null, "p-78");
        ActivityController<NotifacationMsgListActivity> controller =
                Robolectric.buildActivity(NotifacationMsgListActivity.class).setup();
        NotifacationMsgListActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.msgList);
        assertEquals(1, list.getAdapter().getCount());
        // For the unread row msgBs is VISIBLE; after the tap it must become INVISIBLE.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.msgBs).getVisibility());

        shadowOf(list).performItemClick(0);

        Intent look = shadowOf(screen).getNextStartedActivity();
        assertEquals(LookNotificationMgsActivity.class.getName(), look.getComponent().getClassName());
        assertEquals("01", look.getStringExtra("type"));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.msgBs).getVisibility());
        // The click is reported from a background request, so the store may still be empty at this
        // point.
        List<JSONObject> clicks = StubServers.store().rows("pushClicks");
        // Pumps the main looper and sleeps for up to 500 × 10 ms, about 5 s, until a pushClicks
        // row appears. If none arrives, clicks.get(0) below throws and the test fails.
        for (int i = 0; i < 500 && clicks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("p-77", clicks.get(0).getString("pushinfoId"));
        assertEquals(USER, clicks.get(0).getString("username"));

        // The read flag is checked only after pause, so it must be written to the database by
        // then.
        controller.pause();
        assertTrue(db.selector(NotifiMsg.class).where("userId", "=", USER).findFirst().getRead());

        // the page of the message, with the user added for a page of the app's own server
        LookNotificationMgsActivity page = Robolectric.buildActivity(LookNotificationMgsActivity.class, look).setup().get();
        WebView web = (WebView) page.findViewById(R.id.lookWebView);
        // The message URL gains "?username=" plus the current user and "&platform=android". Here
        // that gives msg.html?username=<USER>&platform=android.
        assertEquals("https://notice.service.example/msg.html?username=" + USER + "&platform=android",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void clearingAsksFirstThenEmptiesTheList() throws Exception {
        // Both rows have a null URL and an empty pushinfoId; only the count matters in this test.
        message(USER, "消息一", null, "");
        message(USER, "消息二", null, "");
        NotifacationMsgListActivity screen = Robolectric.buildActivity(NotifacationMsgListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.msgList);
        assertEquals(2, list.getAdapter().getCount());

        // ritgh_text opens the confirmation dialog, and sureExti inside the newest dialog confirms
        // it.
        screen.findViewById(R.id.ritgh_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sureExti).performClick();

        assertEquals(0, list.getAdapter().getCount());
        // The table count covers all users, and setUp left it empty, so 0 means both saved rows
        // were deleted.
        assertEquals(0, db.selector(NotifiMsg.class).count());
    }
}
