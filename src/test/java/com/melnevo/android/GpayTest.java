/*
 * Checks the entry point Gpay.setValue. A well-formed order string returns code 200 and starts
 * GZTPayActivity for result 1, carrying the string as the "value" extra. A malformed price or a
 * missing field returns code 300 and starts nothing.
 */
package com.melnevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GpayTest {

    @Test
    public void aGoodOrderOpensTheCheckoutForAResultAndABadOneIsRefused() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Gpay gpay = new Gpay(host);

        String value = PayTesting.value("ORD-GPAY-1");
        // setValue answers with a JSON string; only its code field is checked here.
        assertEquals(200, new JSONObject(gpay.setValue(value)).getInt("code"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(GZTPayActivity.class.getName(), started.intent.getComponent().getClassName());
        // This request code is the one the checkout's result is later delivered under.
        assertEquals(1, started.requestCode);
        assertEquals(value, started.intent.getStringExtra("value"));

        // a price that is no number, and an order of 7 fields
        assertEquals(300, new JSONObject(gpay.setValue(value.replace("2.10", "2,10"))).getInt("code"));
        assertEquals(300, new JSONObject(gpay.setValue(value.substring(0, value.lastIndexOf('&')))).getInt("code"));
        // The for-result queue was emptied by the earlier get, so null proves neither refused call
        // started a screen.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }
}
