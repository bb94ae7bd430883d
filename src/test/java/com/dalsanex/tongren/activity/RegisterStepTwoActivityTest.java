/*
 * Walks the forgotten-password flow end to end through UserLoginActivity, ForgetPwdActivity and
 * RegisterStepTwoActivity, then logs in again with the new password. Each recorded intent is
 * passed by hand to the next activity. await from AccountTestSupport waits for the effects of
 * background requests, such as the SMS code row or a screen finishing.
 */
package com.dalsanex.tongren.activity;

import static com.dalsanex.tongren.activity.AccountTestSupport.PHONE;
import static com.dalsanex.tongren.activity.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RegisterStepTwoActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.freshDevice();
    }

    /** Forgotten password: SMS code, a new password on step two, then login with the new password. */
    @Test
    public void restoreThenLogInWithTheNewPassword() throws Exception {
        // The account must exist with the old password before the reset starts.
        AccountTestSupport.registeredUser(PHONE, "abc123!x");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        Intent toForget = shadowOf(login).getNextStartedActivity();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, toForget).setup().get();
        ((EditText) forget.findViewById(R.id.cellphone_et)).setText(PHONE);
        forget.findViewById(R.id.get_valideCode_btn).performClick();
        // The SMS code is recorded in the smsCodes table, so the test reads it back from the store
        // and types it in.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServers.store().rows("smsCodes").size() == 1;
            }
        });
        ((EditText) forget.findViewById(R.id.valideCode_et))
                .setText(StubServers.store().rows("smsCodes").get(0).getString("code"));
        forget.findViewById(R.id.comfirm_btn).performClick();
        // There is no wait here, so the code check must start step two directly on the click.
        Intent toStepTwo = shadowOf(forget).getNextStartedActivity();
        final RegisterStepTwoActivity stepTwo = Robolectric.buildActivity(RegisterStepTwoActivity.class, toStepTwo).setup().get();
        ((EditText) stepTwo.findViewById(R.id.vcode_et)).setText("new456!y");
        ((EditText) stepTwo.findViewById(R.id.vla_psw_et)).setText("new456!y");
        stepTwo.findViewById(R.id.comfirm_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return stepTwo.isFinishing();
            }
        });
        // RESULT_OK tells the caller that the reset succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(stepTwo).getResultCode());

        final UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.login_phone)).setText(PHONE);
        ((EditText) again.findViewById(R.id.login_password)).setText("new456!y");
        again.findViewById(R.id.login_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
        // The login succeeds only if the server now holds the new password, and a successful login
        // stores the phone as the user id.
        assertEquals(PHONE, ContextUtil.getUserId_2());
    }
}
