/*
 * Parses a category list from JSON with JsonUitl, builds one HomeTabFragment page from the first
 * category's id and app list, and hosts it in a bare FragmentActivity. The test checks that the
 * page's grid holds both apps with their names. It also checks that, with nobody logged in, a tap
 * on an app goes to the login screen.
 */
package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.bean.HomeAppBean;
import com.android.xsjshopping.util.JsonUitl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One app-category page of the new home tab, made as HomeFragmentTwo makes it from the 1002 reply.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest {

    @Test
    public void showsTheCategorysAppsAndATapGoesThroughLogin() {
        // An empty user id means nobody is logged in, which decides where the grid tap below
        // leads.
        ContextUtil.setUserId("");
        // The one category holds two apps with empty icons, so the grid gets exactly two items and
        // needs no image loading.
        List<HomeAppBean> categories = JsonUitl.stringToList(
                "[{\"categoryId\":\"c1\",\"cname\":\"出行\",\"appList\":[{\"appName\":\"公交路线查询\",\"appIcon\":\"\"},{\"appName\":\"客车车票\",\"appIcon\":\"\"}]}]",
                HomeAppBean.class);
        // getAppList is passed through a raw ArrayList cast to match the type that newInstance
        // takes.
        HomeTabFragment page = HomeTabFragment.newInstance(categories.get(0).getCategoryId(), (ArrayList) categories.get(0).getAppList());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Idling the main looper lets the page fill its grid adapter before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = (GridView) page.getView().findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // getView(1, null, grid) inflates a fresh row for position 1, so its label can be read
        // without the grid having laid out any children.
        TextView name = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_item_text);
        assertEquals("客车车票", name.getText().toString());

        // Position 1 is 客车车票. With no user id set, the tap starts UserLoginActivity instead of the
        // app.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
