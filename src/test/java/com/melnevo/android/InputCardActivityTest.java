/*
 * Checks that the add-card form, reached from the bound-card channel, rejects an empty holder's
 * name before any SMS code is requested. The path runs checkout, then the channel tap to
 * TiedCardActivity, then a click to InputCardActivity; the form is filled by position and
 * submitted.
 */
package com.melnevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class InputCardActivityTest {

    @Before
    public void setUp() throws Exception {
        PayTesting.servers();
    }

    @Test
    public void aCardWithoutTheHoldersNameGetsNoSmsCode() throws Exception {
        PayTesting.channel("BINDINGPAY", "绑卡支付", "2");
        // The checkout must already list the bound-card channel, which is why it is seeded just
        // above.
        GZTPayActivity pay = GZTPayActivityTest.open("ORD-ADD-1");
        TiedCardActivity cards = Robolectric.buildActivity(TiedCardActivity.class, GZTPayActivityTest.choose(pay, 0, TiedCardActivity.class)).setup().get();
        // The click on the view with id 122 must start InputCardActivity, as next() asserts below.
        cards.findViewById(122).performClick();
        InputCardActivity add = Robolectric.buildActivity(InputCardActivity.class,
                GZTPayActivityTest.next(cards, InputCardActivity.class)).setup().get();

        // rows: title, name, card number, ID number, phone, code
        ViewGroup content = (ViewGroup) add.findViewById(android.R.id.content);
        // The form is the first child of the content frame; its row 0 is the title, so entry i
        // goes into row i + 1 and the name row gets the empty string.
        LinearLayout form = (LinearLayout) content.getChildAt(0);
        String[] values = {"", "6222021234567890123", "520101199001011234", "13800000000"};
        for (int i = 0; i < values.length; i++) {
            // Each row holds a single EditText, found by type alone.
            GZTPayActivityTest.find(form.getChildAt(i + 1), EditText.class, null).setText(values[i]);
        }
        // The view with id 2 submits the form; the name check runs on the main thread, so its
        // toast is already the latest one.
        add.findViewById(2).performClick();

        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        // A zero timeout still idles the main looper once and evaluates the condition once, so
        // posted work runs before the store is checked.
        PayTesting.runUntil(() -> true, 0);
        // No row in smsCodes means the server was never asked to send a code.
        assertTrue(StubServers.store().rows("smsCodes").isEmpty());
    }
}
