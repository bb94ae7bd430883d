/*
 * Covers the phone registration screen against the stub server. One test requests an SMS code,
 * reads it from the server's stored rows, registers with a password, then logs in with it and
 * checks where the user id and token end up. The other shows that an empty phone number is refused
 * by the screen both when asking for a code and when confirming, and that no user is created.
 */
package com.dalsanex.tongren.activity;

import static com.dalsanex.tongren.activity.AccountTestSupport.PHONE;
import static com.dalsanex.tongren.activity.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.utils.SpUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NRegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        // The exact row counts waited on below assume this leaves no earlier SMS codes or users.
        AccountTestSupport.freshDevice();
    }

    /** Register with the SMS code the server sent, then log in with that password. */
    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        final NRegisterActivity register = Robolectric.buildActivity(NRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.cellphone_et)).setText(PHONE);
        register.findViewById(R.id.get_valideCode_btn).performClick();
        // The code request is asynchronous; the test waits until the stub server has stored one
        // SMS code and then types that code back in.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServers.store().rows("smsCodes").size() == 1;
            }
        });
        String code = StubServers.store().rows("smsCodes").get(0).getString("code");
        ((EditText) register.findViewById(R.id.username_psw)).setText("abc123!x");
        ((EditText) register.findViewById(R.id.valideCode_et)).setText(code);
        register.findViewById(R.id.comfirm_btn).performClick();
        // Registration ends by finishing the screen, which the test waits for before checking the
        // success toast.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return register.isFinishing();
            }
        });
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());

        final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123!x");
        login.findViewById(R.id.login_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // After login the phone number is the user id in both ContextUtil and Utils, and the token
        // saved in preferences matches the one the server stored for the user.
        assertEquals(PHONE, ContextUtil.getUserId_2());
        assertEquals(PHONE, Utils.USERNAME);
        assertEquals(StubServers.store().rows("users").get(0).getString("token"),
                SpUtils.getInstance().getString(RuntimeEnvironment.getApplication(), "token", ""));
    }

    /** The screen's own check refuses an empty phone number before anything is sent. */
    @Test
    public void anEmptyPhoneNumberIsRefused() throws Exception {
        NRegisterActivity register = Robolectric.buildActivity(NRegisterActivity.class).setup().get();
        // Five taps in a row show that each refusal repeats the same toast. The later wait for
        // exactly one SMS code row shows that none of these taps reached the server.
        for (int i = 0; i < 5; i++) {
            register.findViewById(R.id.get_valideCode_btn).performClick();
            assertEquals("请您输入手机号码!", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) register.findViewById(R.id.cellphone_et)).setText(PHONE);
        register.findViewById(R.id.get_valideCode_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServers.store().rows("smsCodes").size() == 1;
            }
        });
        ((EditText) register.findViewById(R.id.cellphone_et)).setText("");
        ((EditText) register.findViewById(R.id.username_psw)).setText("abc123!x");
        ((EditText) register.findViewById(R.id.valideCode_et)).setText("123456");
        register.findViewById(R.id.comfirm_btn).performClick();

        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertTrue(StubServers.store().rows("users").isEmpty());
    }
}
