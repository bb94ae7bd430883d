/*
 * Fills the server store with one app category and one news item, starts the main screen, and
 * polls HomeFragmentTwo's view tree until the category name and the news text both appear. shows
 * walks the tree depth-first, so the test does not depend on which view holds either text.
 */
package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.card.NfcTestSupport;
import stubs.server.StubServers;

/**
 * The 首页 tab shows what its server holds: the app categories as tabs and the news in the marquee.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTwoServerTest {

    @Test
    public void showsTheServersAppCategoriesAndNews() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        // The app has an empty icon, so no image needs to load for the category to show.
        JSONObject app = new JSONObject().put("appName", "公交云卡").put("appIcon", "");
        StubServers.store().add("appCategories", new JSONObject().put("categoryId", "c1").put("cname", "出行服务")
                .put("appList", new JSONArray().put(app)));
        StubServers.store().add("news", new JSONObject().put("informationAbstract", "铜仁公交新线路开通")
                .put("informationPos", "0"));

        MainTabs.start();
        final View home = HomeFragmentTwo.homeFragmentTwo.getView();
        // The root view is captured once and searched again on every poll. This works because the
        // tabs and the marquee are filled in later inside that same tree.
        NfcTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(home, "出行服务") && shows(home, "铜仁公交新线路开通");
            }
        });
        // Lets the remaining posted and background work finish before the test ends.
        NfcTestSupport.settle();
    }

    /**
     * A substring match is enough, so marquee text that wraps the news abstract still counts.
     * Views that are neither TextView nor ViewGroup always give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
