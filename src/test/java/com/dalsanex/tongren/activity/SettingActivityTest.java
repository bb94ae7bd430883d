/*
 * Checks logout from SettingActivity: after the dialog is confirmed, ContextUtil's user id and
 * Utils.USERNAME are both empty, mindpass in login_config is "0", and the screen finishes.
 */
package com.dalsanex.tongren.activity;

import static com.dalsanex.tongren.activity.AccountTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.cpf.httputils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.freshDevice();
    }

    /** Logout, confirmed in the dialog, clears the signed-in user. */
    @Test
    public void logoutClearsTheUser() throws Exception {
        AccountTestSupport.signedInUser(PHONE, "abc123!x");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // mindpass is set to "1" after setup, so the later "0" proves that logout reset it and did
        // not just leave a default.
        setting.getSharedPreferences("login_config", Context.MODE_PRIVATE).edit().putString("mindpass", "1").commit();
        setting.findViewById(R.id.exti).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logout happens only through the dialog's confirm button; clicking exti alone just shows
        // the dialog.
        dialog.findViewById(R.id.sureExti).performClick();

        assertEquals("", ContextUtil.getUserId_2());
        assertEquals("", Utils.USERNAME);
        assertEquals("0", setting.getSharedPreferences("login_config", Context.MODE_PRIVATE).getString("mindpass", ""));
        assertTrue(setting.isFinishing());
    }
}
