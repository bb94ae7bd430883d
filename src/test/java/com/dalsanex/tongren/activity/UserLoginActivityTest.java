/*
 * Drives the password login screen under Robolectric against stub servers. Each test types a phone
 * number and password, clicks the login button, then waits on a condition, because the login
 * answer arrives asynchronously. A fresh device state is set before every test. One test replaces
 * the login route with an empty answer and re-registers the standard account routes afterwards, so
 * later tests see the normal server.
 */
package com.dalsanex.tongren.activity;

import static com.dalsanex.tongren.activity.AccountTestSupport.PHONE;
import static com.dalsanex.tongren.activity.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.gesture.GestureLoginActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountRoutes;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets stored account state before each test, so a sign-in from one test cannot carry
        // into the next, such as the user id checked after a refused login.
        AccountTestSupport.freshDevice();
    }

    /** The server refuses a wrong password; the screen stays open and no one is signed in. */
    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // Registers the user with the correct password; the text typed below differs only in its
        // last character, so the server must refuse it.
        AccountTestSupport.registeredUser(PHONE, "abc123!x");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123!y");
        login.findViewById(R.id.login_btn).performClick();
        // The login result comes back asynchronously, so the test polls until at least one toast
        // has been shown instead of asserting right after the click.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // An empty user id means nobody was stored as signed in.
        assertEquals("", ContextUtil.getUserId_2());
    }

    /** 密码登录 on the gesture screen leaves the login screen alone in its task; a login goes on to the main screen. */
    @Test
    public void aPasswordLoginFromTheGestureScreenEndsOnTheMainScreen() throws Exception {
        AccountTestSupport.registeredUser(PHONE, "abc123!x");
        GestureLoginActivity gesture = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        // The click on the gesture screen only records the intent it starts; the login screen is
        // then built from that intent, so it receives whatever extras the gesture screen set.
        gesture.findViewById(R.id.btn_login_pwd).performClick();
        final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                shadowOf(gesture).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123!x");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishes itself after a successful answer, so the test waits for that;
        // only then is the next started activity checked to be the home screen.
        await(login::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** An empty answer from the login server is reported as a failed login and the button works again. */
    @Test
    public void anEmptyLoginAnswerIsReportedAsAFailedLogin() throws Exception {
        // Makes the login route answer with an empty body; the finally block re-registers the
        // standard account routes so the override does not outlive this test.
        StubServers.on("https://www.cardpay.example:65067/appserver/user/login", ex -> "");
        try {
            UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
            ((EditText) login.findViewById(R.id.login_password)).setText("abc123!x");
            login.findViewById(R.id.login_btn).performClick();
            await(() -> ShadowToast.shownToastCount() > 0);

            assertEquals("登录失败，请检查网络！", ShadowToast.getTextOfLatestToast());
            // The progress dialog must be dismissed and the button clickable again, or the user
            // could not retry after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(login.findViewById(R.id.login_btn).isClickable());
            assertFalse(login.isFinishing());
        } finally {
            AccountRoutes.register();
        }
    }
}
