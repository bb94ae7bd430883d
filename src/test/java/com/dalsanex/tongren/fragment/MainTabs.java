/*
 * Helpers shared by the main-screen tests. start builds HomeActivity and drains the main looper,
 * select taps a bottom tab by its child index and drains again, and nextStarted reads the
 * activity's next started screen.
 */
package com.dalsanex.tongren.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.HomeActivity;

import org.robolectric.Robolectric;

/**
 * Starts the main screen as the app does and picks a bottom tab (0 首页, 1 金融派, 2 创客云, 4 我).
 */
final class MainTabs {

    private MainTabs() {
    }

    static HomeActivity start() {
        // Idling after setup runs the work the activity posted while starting, so the tab
        // fragments have views when the caller reads them.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * tab is a child index of R.id.home_tab, and the tap is followed by an idle so the chosen
     * fragment is shown before this returns.
     */
    static void select(HomeActivity activity, int tab) {
        ((ViewGroup) activity.findViewById(R.id.home_tab)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nextStarted(HomeActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started. Each call removes the intent it returns, so
        // repeated calls walk through the starts one at a time.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
