/*
 * Displays the card-writing layout without a title bar and adds itself to ContextUtil's activity
 * stack before the layout is set.
 */
package com.dalsanex.buscard.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;

public class WriteCardActivity extends BsBaseActivity {
    private ImageView iv_image;
    private int maxRetries = 5;
    private boolean isSuccess = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextUtil.getInstance().addActivity(this);
        // Must precede setContentView, since Android rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_write_card);

        init();
    }

    private void init() {

    }
}
