/*
 * Shows the about screen: a title, the version name from AppUtils prefixed with "V", and a close
 * button that finishes the activity.
 */
package com.dalsanex.tongren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.utils.AppUtils;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.h5_about_title);
        ((TextView) findViewById(R.id.about_version)).setText("V" + AppUtils.getVersionName(this));
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close is the only view given this listener, so any other id is ignored.
        if (v.getId() == R.id.close) {
            finish();
        }
    }
}
