/*
 * Exercises the 我 tab of HomeActivity. Logged out, every row but 关于 sends the user to login.
 * Logged in, the tab shows the user id and the score saved in login_config. The last two tests
 * switch users against StubServers. One logs out through SettingActivity and logs in again through
 * UserLoginActivity while the main screen is paused. The other relaunches with a new login and
 * checks that the first user's score is not shown and that each card appears once. Both tests read
 * the MeFragment.meFragment view and wait on its bankNum text, which shows the card count as "N张".
 */
package com.dalsanex.tongren.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.buscard.utlis.AppSpUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.AboutActivity;
import com.dalsanex.tongren.activity.BindCardListActivity;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.SettingActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.quarotor.pay.pulgin.dataUtil.AlgoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.card.NfcTestSupport;
import stubs.server.StubServers;

/**
 * The 我 tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Test
    public void rowsAskForLoginWhenNobodyIsLoggedIn() {
        // An empty user id means nobody is logged in.
        ContextUtil.setUserId("");
        HomeActivity activity = MainTabs.start();
        MainTabs.select(activity, 4);
        View me = MeFragment.meFragment.getView();
        assertEquals("登录/注册", ((TextView) me.findViewById(R.id.mine_useid)).getText().toString());

        // nextStarted consumes one intent per row, so each of these eight rows must start
        // UserLoginActivity itself. The row's resource entry name is the assertion message, so a
        // failure names the row.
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
        // The score is saved before the main screen starts, so the tab reads it while it is first
        // built.
        HomeActivity activity = MainTabs.start();
        MainTabs.select(activity, 4);
        View me = MeFragment.meFragment.getView();

        assertEquals("13800000000", ((TextView) me.findViewById(R.id.mine_useid)).getText().toString());
        // The score appears exactly as the stored string.
        assertEquals("120", ((TextView) me.findViewById(R.id.score)).getText().toString());
    }

    @Test
    public void theSecondUserSeesTheirOwnCardsAfterALogoutAndALoginFromTheAppsScreens() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        // User ...0001 owns one card and user ...0002 owns two, so the card count changes from 1张
        // to 2张 only if the tab reloads for the new user.
        String[][] cards = {{"13800000001", "6222020200110000001"}, {"13800000002", "6222020200110000002"},
                {"13800000002", "6222020200110000003"}};
        for (String[] card : cards) {
            StubServers.store().add("quickPayCards", new JSONObject().put("userId", card[0]).put("cardId", card[1])
                    .put("bankName", "中国工商银行").put("cardType", "0"));
        }
        // The stored password is the MD5 digest of the plain text that the login form types below.
        StubServers.store().add("users", new JSONObject().put("username", "13800000002").put("password", AlgoManager.getMD5("abc123!x")));
        shadowOf(ContextUtil.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ContextUtil.setUserId("13800000001");
        // The ActivityController is kept so the main screen can be paused and resumed around the
        // settings and login screens, as when they cover it.
        ActivityController<HomeActivity> main = Robolectric.buildActivity(HomeActivity.class).setup();
        MainTabs.select(main.get(), 4);
        final View me = MeFragment.meFragment.getView();
        final TextView bankNum = (TextView) me.findViewById(R.id.bankNum);
        // The first user has one card, so the wait ends once the count from the server is shown.
        NfcTestSupport.waitUntil(() -> "1张".equals(bankNum.getText().toString()));

        me.findViewById(R.id.setting).performClick();
        main.pause();
        // The settings screen is built from the intent the main screen started, so it runs with
        // the same extras as in the app.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.exti).performClick();
        // Logging out takes two taps: exti opens a dialog, and its sureExti button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.sureExti).performClick();
        main.resume();
        // After logout, tapping the user id row starts the login screen. That screen is then built
        // from that intent.
        me.findViewById(R.id.mine_useid).performClick();
        main.pause();
        final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123!x");
        login.findViewById(R.id.login_btn).performClick();
        // The main screen is resumed only after the login screen finishes, so its resume happens
        // with the new user already set.
        NfcTestSupport.waitUntil(login::isFinishing);
        main.resume();

        // The count must go to 2张 without rebuilding the fragment, so the view captured before
        // logout is still the one shown.
        NfcTestSupport.waitUntil(() -> "2张".equals(bankNum.getText().toString()));
        assertEquals("13800000002", ((TextView) me.findViewById(R.id.mine_useid)).getText().toString());
    }

    /**
     * A relaunch and a password login as another user: the main screen shows none of the earlier
     * user's points, and 银行卡 opened at once (both fetches answering) lists each card once.
     */
    @Test
    public void anotherUsersLoginShowsTheirOwnPointsAndEachCardOnce() throws Exception {
        StubServers.start();
        StubServers.store().clear();
        for (String card : new String[] {"6222020200110000002", "6222020200110000003"}) {
            StubServers.store().add("quickPayCards", new JSONObject().put("userId", "13800000002").put("cardId", card)
                    .put("bankName", "中国工商银行").put("cardType", "0"));
        }
        // Only user ...0002 exists, so the password login below signs in as that user while
        // ...0001 is still set beforehand.
        StubServers.store().add("users", new JSONObject().put("username", "13800000002").put("password", AlgoManager.getMD5("abc123!x")));
        shadowOf(ContextUtil.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ContextUtil.setUserId("13800000001");
        // Score 120 is saved for the earlier user, so a 0 on the new user's tab shows that it was
        // not carried over.
        AppSpUtils.getInstance().save(ContextUtil.getInstance(), "login_config", "score", "120");

        // The login screen is started on its own, as after a relaunch, and the main screen is
        // built from the intent it starts.
        final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123!x");
        login.findViewById(R.id.login_btn).performClick();
        NfcTestSupport.waitUntil(login::isFinishing);
        // The main screen's own card fetch answers while the user taps 我 and 银行卡, before the list's fetch.
        HomeActivity main = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity())
                .create().start().postCreate(null).resume().get();
        ((ViewGroup) main.findViewById(R.id.home_tab)).getChildAt(4).performClick();
        // The tab commit is run at once so MeFragment.meFragment has a view before its rows are
        // tapped.
        main.getSupportFragmentManager().executePendingTransactions();
        View me = MeFragment.meFragment.getView();
        me.findViewById(R.id.bindCard).performClick();
        // The half-second sleep gives the main screen's card fetch time to answer before the card
        // list screen is built and starts its own fetch.
        Thread.sleep(500);
        BindCardListActivity list = Robolectric.buildActivity(BindCardListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final TextView bankNum = (TextView) me.findViewById(R.id.bankNum);
        // The wait also needs a dialog to have been shown and then closed, so the list's own fetch
        // is known to be finished before its rows are counted.
        NfcTestSupport.waitUntil(() -> "2张".equals(bankNum.getText().toString()) && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("0", ((TextView) me.findViewById(R.id.score)).getText().toString());
        // Two rows for two cards means the two fetches did not add the same cards twice.
        assertEquals(2, ((ListView) list.findViewById(R.id.bindListView)).getAdapter().getCount());
    }
}
