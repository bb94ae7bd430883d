package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.AppSpUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.AboutActivity;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 我 tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Test
    public void rowsAskForLoginWhenNobodyIsLoggedIn() {
        ContextUtil.setUserId("");
        HomeActivity activity = MainTabs.start();
        MainTabs.select(activity, 4);
        View me = MeFragment.meFragment.getView();
        assertEquals("登录/注册", ((TextView) me.findViewById(R.id.mine_useid)).getText().toString());

        int[] rows = {R.id.mine_avatar, R.id.mine_useid, R.id.layout1, R.id.layout2, R.id.layout3,
                R.id.setting, R.id.bindCard, R.id.layout4};
        for (int row : rows) {
            me.findViewById(row).performClick();
            assertEquals(activity.getResources().getResourceEntryName(row),
                    UserLoginActivity.class.getName(), MainTabs.nextStarted(activity));
        }
        // The about page is open to everyone.
        me.findViewById(R.id.layout5).performClick();
        assertEquals(AboutActivity.class.getName(), MainTabs.nextStarted(activity));
    }

    @Test
    public void showsTheLoggedInUserAndThePointsTheLoginPageSaved() {
        ContextUtil.setUserId("13800000000");
        // GztInteractJs.saveGztUserId keeps the points here.
        AppSpUtils.getInstance().save(ContextUtil.getInstance(), "login_config", "score", "120");
        HomeActivity activity = MainTabs.start();
        MainTabs.select(activity, 4);
        View me = MeFragment.meFragment.getView();

        assertEquals("13800000000", ((TextView) me.findViewById(R.id.mine_useid)).getText().toString());
        assertEquals("120", ((TextView) me.findViewById(R.id.score)).getText().toString());
    }
}
