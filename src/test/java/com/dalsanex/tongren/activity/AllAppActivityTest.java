/*
 * Tests the 全部应用 screen over the apps that ContextUtil.onCreate seeds into the xUtils database.
 * Before each test the AppItem table is emptied and onCreate re-runs, so every test starts from
 * the same seed. One test opens the screen from the home tab's search view, checks the three grids
 * hold 3, 4 and 6 apps, and checks that a tap opens WebViewActivity with an electpay url. The
 * others use edit mode (ritgh_text) to add a common app and to try removing every common app.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.baen.AppItem;
import com.dalsanex.tongren.fragment.CommonFragment;
import com.dalsanex.tongren.fragment.HomeFragmentTwo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

/** 全部应用 over the apps the app seeds on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class AllAppActivityTest {

    /**
     * This is the app's own DbManager, so the deletes and queries here see the same rows the
     * screens read and write.
     */
    private final DbManager db = ContextUtil.getInstance().dbManager;

    @Before
    public void freshInstall() throws Exception {
        // The xUtils database outlives a test in this JVM: empty it as on a fresh install, then start the app.
        db.delete(AppItem.class);
        // onCreate finds the table empty and seeds it again.
        ContextUtil.getInstance().onCreate();
    }

    /** The common-apps grid of the home tab (CommonFragment, as HomeFragment's pager shows it). */
    private GridView homeGrid() {
        // A bare FragmentActivity hosts CommonFragment alone; commitNow builds its view at once,
        // so getView is not null on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonFragment common = new CommonFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, common).commitNow();
        return (GridView) common.getView().findViewById(R.id.gridView);
    }

    private static GridView grid(AllAppActivity all, int id) {
        return (GridView) all.findViewById(id);
    }

    @Test
    public void aFreshInstallListsTheAppsFromTheHomeTabAndATapOpensOne() {
        ContextUtil.setUserId("13800000000");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragmentTwo.homeFragmentTwo.getView().findViewById(R.id.search).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class, open).setup().get();

        assertEquals(3, grid(all, R.id.gridView1).getAdapter().getCount());
        assertEquals(4, grid(all, R.id.gridView2).getAdapter().getCount());
        assertEquals(6, grid(all, R.id.gridView3).getAdapter().getCount());
        // Position 1 is the second app of the third grid, and its tap starts WebViewActivity with
        // url ending in electpay.html?index=1.
        shadowOf(grid(all, R.id.gridView3)).performItemClick(1);
        Intent app = shadowOf(all).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), app.getComponent().getClassName());
        assertTrue(app.getStringExtra("url").endsWith("electpay.html?index=1"));
    }

    @Test
    public void anAppMarkedCommonInEditModeShowsOnTheHomeGrid() throws Exception {
        GridView home = homeGrid();
        assertEquals(4, home.getAdapter().getCount()); // the 3 common apps and "全部"

        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        all.findViewById(R.id.ritgh_text).performClick();
        // In edit mode, tapping the second app of gridView2 marks it common: gridView1 grows from
        // 3 to 4 and the home grid built earlier grows from 4 to 5 without being rebuilt.
        shadowOf(grid(all, R.id.gridView2)).performItemClick(1);

        assertEquals(4, grid(all, R.id.gridView1).getAdapter().getCount());
        assertTrue(db.selector(AppItem.class).where("appName", "=", "客车车票").findFirst().isCommon());
        assertEquals(5, home.getAdapter().getCount());
        String first = ((AppItem) home.getAdapter().getItem(0)).getAppName();
        String second = ((AppItem) home.getAdapter().getItem(1)).getAppName();
        // The new app may sit first or second on the home grid, so either position passes.
        assertTrue("客车车票".equals(first) || "客车车票".equals(second));
    }

    @Test
    public void theLastCommonAppCannotBeRemoved() throws Exception {
        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        all.findViewById(R.id.ritgh_text).performClick();

        // Three taps on position 0 try to remove all three common apps; the first two succeed and
        // the third is refused with a toast, leaving one.
        for (int i = 0; i < 3; i++) {
            shadowOf(grid(all, R.id.gridView1)).performItemClick(0);
        }

        assertEquals("该栏目至少有一个应用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.selector(AppItem.class).where("isCommon", "=", true).count());
    }
}
