package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.baen.AppItem;
import com.dalsanex.tongren.fragment.CommonFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

@RunWith(RobolectricTestRunner.class)
public class AllAppActivityTest {

    private DbManager db;

    @Before
    public void setUp() throws Exception {
        db = ContextUtil.getInstance().dbManager;
        db.delete(AppItem.class);
    }

    private void app(String name, String type, boolean common) throws Exception {
        db.save(new AppItem(name, R.mipmap.home_proicon05, type, common));
    }

    /** The common-apps grid of the home tab (CommonFragment, as HomeFragment's pager shows it). */
    private GridView homeGrid() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonFragment common = new CommonFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, common).commitNow();
        return (GridView) common.getView().findViewById(R.id.gridView);
    }

    @Test
    public void anAppMarkedCommonInEditModeShowsOnTheHomeGrid() throws Exception {
        app("公交云卡", "1", true);
        app("客车车票", "1", false);
        app("水费", "2", false);
        GridView home = homeGrid();
        assertEquals(2, home.getAdapter().getCount()); // 公交云卡 and "全部"

        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        all.findViewById(R.id.ritgh_text).performClick();
        shadowOf((GridView) all.findViewById(R.id.gridView2)).performItemClick(1);

        assertEquals(2, ((GridView) all.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertTrue(db.selector(AppItem.class).where("appName", "=", "客车车票").findFirst().isCommon());
        assertEquals(3, home.getAdapter().getCount());
        String first = ((AppItem) home.getAdapter().getItem(0)).getAppName();
        String second = ((AppItem) home.getAdapter().getItem(1)).getAppName();
        assertTrue("客车车票".equals(first) || "客车车票".equals(second));
    }

    @Test
    public void theLastCommonAppCannotBeRemoved() throws Exception {
        app("公交云卡", "1", true);
        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        all.findViewById(R.id.ritgh_text).performClick();

        shadowOf((GridView) all.findViewById(R.id.gridView1)).performItemClick(0);

        assertEquals("该栏目至少有一个应用", ShadowToast.getTextOfLatestToast());
        assertTrue(db.selector(AppItem.class).where("appName", "=", "公交云卡").findFirst().isCommon());
    }
}
