/*
 * Turns on gesture login and stores the MD5 of "1235" as the pattern before GestureLoginActivity
 * is built. It then drives the LocusPassWordView with synthetic touches. draw maps points 1 to 9
 * onto a centred square inside the view and sends one DOWN, MOVEs for the remaining points and an
 * UP at the last point. A matching pattern must start HomeActivity, while a wrong one starts
 * nothing and shows the error toast.
 */
package com.dalsanex.tongren.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.cpf.TerminalDataMgr;
import com.dalsanex.tongren.cpf.TerminalDataMgrTools;
import com.dalsanex.tongren.cpf.httputils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureLoginActivityTest {

    private GestureLoginActivity activity;
    private LocusPassWordView lock;

    @Before
    public void setUp() throws Exception {
        TerminalDataMgr.open_gesture(RuntimeEnvironment.getApplication(), true);
        TerminalDataMgrTools.setPrefenceString(RuntimeEnvironment.getApplication(),
                LocusPassWordView.GESTURE_PASSWORD, Utils.getMD5("1235"));
        activity = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        // Idling lets the view be laid out. The width check matters because draw computes every
        // touch from the view's size, and a zero size would put every point at the origin.
        shadowOf(Looper.getMainLooper()).idle();
        lock = (LocusPassWordView) activity.findViewById(R.id.mLocusPassWordView);
        assertTrue(lock.getWidth() > 0);
    }

    /** Drags the finger over the points (numbered 1-9 row by row) and lifts it. */
    private void draw(int... points) {
        // The touch grid is the largest centred square. Point p sits at column (p-1)%3 and row
        // (p-1)/3, in the middle of its cell. For example, point 5 gives index 4, column 1 and row
        // 1, so the touch lands at left + side/2, top + side/2, the square's centre.
        float side = Math.min(lock.getWidth(), lock.getHeight());
        float left = (lock.getWidth() - side) / 2, top = (lock.getHeight() - side) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int p = points[i] - 1;
            float x = left + side / 3 * (p % 3 + 0.5f), y = top + side / 3 * (p / 3 + 0.5f);
            // All events share one timestamp, so only their order and positions tell the view what
            // was drawn.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void theRightPatternOpensTheMainScreen() {
        // Points 1, 2, 3, 5 spell the stored pattern "1235".
        draw(1, 2, 3, 5);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPatternStaysAndSaysSo() {
        // This pattern differs from the stored one, so no screen starts and the latest toast
        // carries the error text.
        draw(1, 4, 7, 8);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("密码输入错误,请重新输入", ShadowToast.getTextOfLatestToast());
    }
}
