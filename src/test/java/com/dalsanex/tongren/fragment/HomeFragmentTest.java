/*
 * Builds HomeFragment inside a bare FragmentActivity over a freshly seeded AppItem table, then
 * checks its weekday label, its tab switching, its three child grids, one grid tap and the ad
 * carousel. setUp empties the table, saves four items and attaches the fragment. It then advances
 * the main looper half a second so the child pages and their adapters exist before any test reads
 * them. grid finds a child fragment by its exact class and names reads the app names from that
 * grid's adapter, so each grid test compares adapter order directly.
 */
package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.dalsanex.tongren.baen.AppItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.card.NfcTestSupport;
import stubs.server.StubServers;

/**
 * The old home tab (HomeFragment) with its three app grids. HomeActivity hosts HomeFragmentTwo as
 * its home tab, not HomeFragment, so HomeFragment is hosted here in a plain FragmentActivity.
 * The grids read the xUtils AppItem table.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private FragmentActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        ContextUtil.setUserId("13800000000");
        // Every AppItem row is deleted first because each grid test asserts an exact list, so rows
        // left by an earlier test would change the counts and the order.
        ContextUtil.getInstance().dbManager.delete(AppItem.class);
        // The four rows cover both types and both common flags. Only the two common rows have
        // different dates, so the common grid's newest-first order shows up: 电费 has the later date
        // and comes before 公交云卡.
        save("公交云卡", "1", true, "2020/1/1 8:00:00");
        save("电费", "2", true, "2021/6/1 8:00:00");
        save("客车车票", "1", false, "2020/1/1 8:00:00");
        save("水费", "2", false, "2020/1/1 8:00:00");
        // setup() drives the host activity to resumed before the fragment is added, so the
        // fragment goes straight through its whole lifecycle on commit.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home = new HomeFragment();
        // commitNow attaches the fragment synchronously, so home.getView() is already non-null for
        // the tests. The idle that follows runs the work posted meanwhile and advances the clock
        // by 500 ms.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Every row uses the same icon, so only name, type, common flag and date vary. The date is set
     * after construction because the constructor does not take one.
     */
    private static void save(String name, String type, boolean common, String date) throws Exception {
        AppItem item = new AppItem(name, R.mipmap.home_proicon05, type, common);
        item.setDate(date);
        ContextUtil.getInstance().dbManager.save(item);
    }

    /**
     * Matches with == on the class, so a subclass never counts. When no fragment of that exact
     * class is attached, the test fails with the class's simple name.
     */
    private GridView grid(Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls == f.getClass()) {
                return (GridView) f.getView().findViewById(R.id.gridView);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /**
     * Casts each adapter item to AppItem, so an adapter holding another item type makes this throw
     * ClassCastException instead of failing the assertion.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((AppItem) adapter.getItem(i)).getAppName());
        }
        return names;
    }

    @Test
    public void showsTheWeekdayAndSwitchesTabsByTheTabTitles() {
        // Calendar's DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
        // indexes this array; on a Wednesday it gives 4 - 1 = 3, which is 星期三.
        String[] days = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        TextView week = (TextView) home.getView().findViewById(R.id.week);
        assertEquals(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], week.getText().toString());

        TextView travelTab = (TextView) home.getView().findViewById(R.id.travelTab);
        // The tab is switched by tapping its title rather than by swiping. The tap must move the
        // pager to page 1 and recolour the title in main_top_color.
        travelTab.performClick();
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.vPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getResources().getColor(R.color.main_top_color), travelTab.getCurrentTextColor());
    }

    @Test
    public void commonTabShowsTheCommonAppsNewestFirstThenAll() {
        List<String> expected = new ArrayList<String>();
        // Only the two rows saved as common appear, newest first, followed by a trailing 全部 entry
        // that is not in the table.
        expected.add("电费");
        expected.add("公交云卡");
        expected.add("全部");
        assertEquals(expected, names(grid(CommonFragment.class)));
    }

    @Test
    public void travelTabShowsTheType1Apps() {
        List<String> expected = new ArrayList<String>();
        // Both the common and the non-common type 1 rows appear. They share one date, so they keep
        // the order in which they were saved.
        expected.add("公交云卡");
        expected.add("客车车票");
        assertEquals(expected, names(grid(TravelFragment.class)));
    }

    @Test
    public void paymentTabShowsTheType2Apps() {
        List<String> expected = new ArrayList<String>();
        expected.add("电费");
        expected.add("水费");
        assertEquals(expected, names(grid(PaymentFragment.class)));
    }

    @Test
    public void aGridTapOpensTheAppsScreen() {
        GridView grid = grid(PaymentFragment.class);
        // The tap is at position 1 with id 1, so the url extra is expected to end in index=1.
        grid.performItemClick(null, 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith("electpay.html?index=1"));
    }

    /** The carousel has ten dots, so of eleven shown ads the server lists, ten get a page. */
    @Test
    public void elevenAdsFromTheServerGiveTenCarouselPages() throws Exception {
        // The store is cleared so that only the eleven ads added below are served.
        StubServers.start();
        StubServers.store().clear();
        // Each ad gets activityPos "0", activityStatus 0 and an activitySeq equal to i, so all
        // eleven match one another apart from name, id and order.
        for (int i = 1; i <= 11; i++) {
            StubServers.store().add("activities", new JSONObject().put("activityId", "a" + i)
                    .put("activityName", "活动" + i).put("activityPos", "0").put("activitySeq", i)
                    .put("activityStatus", 0).put("activityUrl", "https://front.pay.example/ad/" + i + ".png"));
        }
        try {
            // A fresh fragment replaces the one from setUp so that its ad request runs against the
            // filled store. The wait ends once the carousel pager has an adapter.
            HomeFragment shown = new HomeFragment();
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, shown).commitNow();
            final ViewPager ads = (ViewPager) shown.getView().findViewById(R.id.vp);
            NfcTestSupport.waitUntil(() -> ads.getAdapter() != null);

            assertEquals(10, ads.getAdapter().getCount());
            // The host activity must still be open after the eleventh ad is dropped.
            assertFalse(activity.isFinishing());
        } finally {
            // Clearing the store in finally keeps the ads out of later tests even when an
            // assertion above fails.
            StubServers.store().clear();
        }
    }
}
