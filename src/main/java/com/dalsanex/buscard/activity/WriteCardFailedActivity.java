/*
 * Displays the write-failure layout without a title bar after adding itself to ContextUtil's
 * activity stack, like the other card screens.
 */
package com.dalsanex.buscard.activity;

import android.os.Bundle;
import android.view.Window;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;

public class WriteCardFailedActivity extends BsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextUtil.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_write_card_failed);
    }
}
