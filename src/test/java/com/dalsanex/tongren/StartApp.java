/*
 * Runs the app under Robolectric against StubServers, whose store is first filled with one banner
 * activity, one app category holding one app, and one news item. It resolves the launcher activity
 * from the manifest and builds it, then builds each activity that the previous one started, for up
 * to five hops. If the last screen is HomeActivity, it keeps pumping the main looper until the
 * home tab shows all three kinds of data, or until 20 seconds pass. It then prints the screen's
 * title and the text of every visible view.
 */
package com.dalsanex.tongren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.fragment.HomeFragmentTwo;

import cn.bingoogolapple.bgabanner.BGABanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): runs the app in Robolectric, its host, with the stand-in
 * servers up: the Application and the launcher activity that the manifest names, then each
 * screen it goes on to, printing what the last screen shows (the main screen once its home tab
 * shows what the server holds).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The servers are started before the store is filled and before any activity exists, so
        // the first screen already finds them up.
        stubs.server.StubServers.start();
        // What the app server holds for this run: a banner ad, an app category and a news item.
        stubs.server.StubServers.store().add("activities", new JSONObject().put("activityId", "a1")
                .put("activityPos", "0").put("activityName", "公交云卡上线"));
        stubs.server.StubServers.store().add("appCategories", new JSONObject().put("categoryId", "c1").put("cname", "出行服务")
                .put("appList", new JSONArray().put(new JSONObject().put("appName", "公交云卡").put("appIcon", ""))));
        stubs.server.StubServers.store().add("news", new JSONObject().put("informationAbstract", "铜仁公交新线路开通")
                .put("informationPos", "0"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query is limited to the app's own package; get(0) throws if the manifest names no
        // launcher, and takes the first match if it names several.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // setClassName turns the implicit launch intent into an explicit one, which gives the loop
        // a component to read; the MAIN action and LAUNCHER category stay on it.
        Intent next = launch.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        Activity screen = null;
        // The loop stops when nothing more was started, when the started intent has no component
        // (an implicit one), or after five hops, so screens that keep starting each other cannot
        // loop forever.
        for (int hop = 0; next != null && next.getComponent() != null && hop < 5; hop++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Each activity is built with the intent that started it, so its extras arrive;
            // setup() takes it through create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            screen = controller.get();
            System.out.println("screen: " + type.getName());
            // Advancing the simulated clock by 5 seconds lets delayed posts, such as a timed move
            // to the next screen, run before the next started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            // Taking the next started activity also removes it from the application's queue; null
            // ends the loop.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // A real-time deadline is used because the home tab's data arrives from worker threads:
        // idleFor advances the simulated clock, and sleep gives those threads real time.
        long end = System.currentTimeMillis() + 20000;
        while (screen instanceof HomeActivity && System.currentTimeMillis() < end
                && !homeTabShowsTheServer()) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        System.out.println("shows: " + screen.getTitle());
        print(screen.getWindow().getDecorView(), "  ");
    }

    /** The home tab has its banner pages, the category tabs and the news. */
    private static boolean homeTabShowsTheServer() {
        // The static fragment field is null until the fragment has been created, and getView is
        // null until its view exists; either case counts as not shown yet.
        View home = HomeFragmentTwo.homeFragmentTwo == null ? null : HomeFragmentTwo.homeFragmentTwo.getView();
        // The home tab counts as shown only when the banner has at least one page and both
        // view_pager and advLb have at least one child.
        return home != null && ((BGABanner) home.findViewById(R.id.mbgabanner)).getItemCount() > 0
                && ((ViewGroup) home.findViewById(R.id.view_pager)).getChildCount() > 0
                && ((ViewGroup) home.findViewById(R.id.advLb)).getChildCount() > 0;
    }

    /**
     * Depth-first walk over the view tree. A view that is not VISIBLE skips its whole subtree, and
     * a banner prints its page count but is still walked into. The indent is passed on unchanged,
     * so the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof BGABanner) {
            System.out.println(indent + "[banner: " + ((BGABanner) view).getItemCount() + " pages]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
