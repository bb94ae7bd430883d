/*
 * Tests the gesture-lock setup reached from the security centre. The test lays the pattern view
 * out at 600x600, draws the same four-point pattern twice, and expects the screen to close. It
 * then checks the stored pattern with a new, separate LocusPassWordView. The draw helper turns
 * point numbers into touch coordinates at cell centres.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.gesture.LocusPassWordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {

    /** Security centre → gesture: the pattern drawn twice is the one the gesture login accepts. */
    @Test
    public void setAGestureAndCheckIt() throws Exception {
        SecurityCenterActivity security = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        security.findViewById(R.id.gesturePass).performClick();
        Intent next = shadowOf(security).getNextStartedActivity();
        GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class, next).setup().get();
        LocusPassWordView view = (LocusPassWordView) gesture.findViewById(R.id.gesture_view);
        // Without a layout the view has no size; at 600x600 each of the nine cells is 200 pixels
        // wide.
        view.layout(0, 0, 600, 600);
        draw(view, 1, 2, 3, 5);
        // The second, identical drawing is the one that lets the screen finish.
        draw(view, 1, 2, 3, 5);

        assertTrue(gesture.isFinishing());
        // A new view built on the application still accepts 1235, so the pattern is kept outside
        // the view that drew it.
        LocusPassWordView check = new LocusPassWordView(RuntimeEnvironment.getApplication());
        assertTrue(check.verifyPassword("1235"));
        assertFalse(check.verifyPassword("1236"));
    }

    /** Drags a finger through the points (numbered 1-9 row by row) of a 600x600 view. */
    private static void draw(LocusPassWordView view, int... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // For point 5: (5-1)%3 = 1 gives x = 300, and (5-1)/3 = 1 gives y = 300, the centre of
            // the middle cell; point 1 gives (100, 100).
            float x = 100 + 200 * ((points[i] - 1) % 3);
            float y = 100 + 200 * ((points[i] - 1) / 3);
            // The first point presses down and the rest move, all with the same timestamp.
            MotionEvent e = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(e);
            // Each event is recycled after it is dispatched, to return it to MotionEvent's pool.
            e.recycle();
        }
        // Lifting the finger ends the stroke.
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }
}
