/*
 * Checks ActivityUtil.startActivity, which maps a home-screen app name to the screen it starts,
 * using a bare Robolectric activity as host and reading each started intent back from the host's
 * shadow. A signed-in user gets the mapped screen; an empty user id gets the login screen instead.
 */
package com.dalsanex.tongren.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.activity.AllAppActivity;
import com.dalsanex.tongren.activity.BaiduMapActivity;
import com.dalsanex.tongren.activity.MainActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.activity.WebViewActivity;
import com.draledor.buscardhce.FictitiousActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    /** Home-screen app names and the screen each opens. */
    private static final Object[][] APPS = {
            {"公交云卡", FictitiousActivity.class},
            {"电费", WebViewActivity.class},
            {"水费", WebViewActivity.class},
            {"燃气费", MainActivity.class},
            {"电视费", WebViewActivity.class},
            {"手机费", WebViewActivity.class},
            {"170充值", WebViewActivity.class},
            {"机票车票", WebViewActivity.class},
            {"客车车票", WebViewActivity.class},
            {"公交路线查询", BaiduMapActivity.class},
            {"加油卡", AllAppActivity.class},
    };

    @Test
    public void eachAppNameOpensItsScreen() {
        // Any non-empty id counts as signed in here; the second test uses "" for the signed-out
        // case.
        ContextUtil.setUserId("13800000001");
        Activity home = Robolectric.setupActivity(Activity.class);

        for (Object[] app : APPS) {
            ActivityUtil.startActivity(home, (String) app[0]);
            Intent started = shadowOf(home).getNextStartedActivity();
            // The app name is the assertion message, so a failure names the row whose mapping
            // broke.
            assertEquals((String) app[0], ((Class<?>) app[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void withNoUserAnAppNameAsksForLoginFirst() {
        ContextUtil.setUserId("");
        Activity home = Robolectric.setupActivity(Activity.class);

        // This name maps to WebViewActivity when signed in, so seeing UserLoginActivity shows the
        // login check runs before the mapping.
        ActivityUtil.startActivity(home, "电费");
        assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
