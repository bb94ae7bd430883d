/*
 * Walks the change-password path from the security centre. The test signs a user in on the stub
 * server and follows the intent the security centre starts. It fills the old, new and confirmation
 * fields and waits for the modify screen to finish. The outcome is checked on the server side,
 * where the stored password must be the MD5 of the new one.
 */
package com.dalsanex.tongren.activity;

import static com.dalsanex.tongren.activity.AccountTestSupport.PHONE;
import static com.dalsanex.tongren.activity.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalsanex.tongren.R;
import com.quarotor.pay.pulgin.dataUtil.AlgoManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserModifyPwdActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.freshDevice();
    }

    /** Security centre → change login password: the server now holds the new password. */
    @Test
    public void changeThePassword() throws Exception {
        // The returned JSON object is the server's live record of this user, so its password field
        // can be read after the change.
        JSONObject user = AccountTestSupport.signedInUser(PHONE, "abc123!x");
        SecurityCenterActivity security = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        security.findViewById(R.id.changeLoginpass).performClick();
        Intent next = shadowOf(security).getNextStartedActivity();
        final UserModifyPwdActivity modify = Robolectric.buildActivity(UserModifyPwdActivity.class, next).setup().get();
        ((EditText) modify.findViewById(R.id.old_pwd_et)).setText("abc123!x");
        ((EditText) modify.findViewById(R.id.new_pwd_et)).setText("new456!y");
        ((EditText) modify.findViewById(R.id.confirm_pwd_et)).setText("new456!y");
        modify.findViewById(R.id.comfirm_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return modify.isFinishing();
            }
        });

        assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
        // The server keeps the password as an MD5 digest, so the expected value is computed with
        // the same helper and not compared as plain text.
        assertEquals(AlgoManager.getMD5("new456!y"), user.getString("password"));
    }
}
