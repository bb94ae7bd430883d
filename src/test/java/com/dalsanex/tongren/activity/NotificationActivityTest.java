/*
 * Checks that NotificationActivity, started with JPush extras for a notice that has no page URL,
 * stays open and shows the push title and alert text itself instead of forwarding to another
 * screen.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalsanex.tongren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void aTappedPushWithoutAPageShowsItsText() {
        // what NotificationReceiver passes on for a spoken trade notice (type "02")
        Intent tapped = new Intent()
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "收款通知")
                .putExtra(JPushInterface.EXTRA_ALERT, "贵州通到账12.50元")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"02\",\"pushinfoId\":\"p-3\"}");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tapped).setup().get();

        // The type "02" in the extras JSON selects the title bar text checked next. Not finishing,
        // together with no started activity, shows the screen handles the notice itself.
        assertFalse(screen.isFinishing());
        assertEquals("语音播报", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertEquals("收款通知", ((TextView) screen.findViewById(R.id.notifyTitle)).getText().toString());
        assertEquals("贵州通到账12.50元", ((TextView) screen.findViewById(R.id.notifyContent)).getText().toString());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
