/*
 * Checks that the about screen shows the title 关于我们 and the version V1.0, and that tapping close
 * finishes it.
 */
package com.dalsanex.tongren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalsanex.tongren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheAppVersionAndCloses() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);

        assertEquals("关于我们", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        activity.findViewById(R.id.close).performClick();
        // isFinishing turns true as soon as finish() is called, without waiting for destroy.
        assertTrue(activity.isFinishing());
    }
}
