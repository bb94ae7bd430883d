/*
 * Routes a tapped push. The JPush extra JSON is parsed into a PushBean; if its url contains
 * "http", the screen forwards to LookNotificationMgsActivity and finishes before any layout is
 * set. Otherwise it shows the notification title and alert text from the Intent, under a title
 * taken from the push type.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.bean.PushBean;
import com.dalsanex.tongren.utils.TransUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * Opens a tapped push notification (NotificationReceiver, with the push extras). A push that
 * carries a page (an "http" url in its extra JSON) goes on to LookNotificationMgsActivity with
 * type, urlType and url; any other shows its title and text here.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Missing extras become an empty Bundle, so the later getString calls return null instead
        // of throwing.
        if (bundle == null) {
            bundle = new Bundle();
        }
        PushBean pushBean = null;
        // Absent or malformed JSON is treated like a push without a page and falls through to the
        // plain text view.
        try {
            pushBean = TransUtils.transToBean(bundle.getString(JPushInterface.EXTRA_EXTRA), PushBean.class);
        } catch (Exception e) {
            pushBean = null;
        }
        if (pushBean != null && pushBean.getUrl() != null && pushBean.getUrl().contains("http")) {
            Intent intent = new Intent(this, LookNotificationMgsActivity.class);
            intent.putExtra("type", pushBean.getType());
            intent.putExtra("urlType", pushBean.getUrlType());
            intent.putExtra("url", pushBean.getUrl());
            startActivity(intent);
            finish();
            // The return skips setContentView, so nothing of this screen is drawn for a push that
            // carries a page.
            return;
        }
        setContentView(R.layout.activity_notification);
        ((TextView) findViewById(R.id.title_text)).setText(
                LookNotificationMgsActivity.titleOf(pushBean == null ? null : pushBean.getType()));
        ((TextView) findViewById(R.id.notifyTitle)).setText(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        ((TextView) findViewById(R.id.notifyContent)).setText(bundle.getString(JPushInterface.EXTRA_ALERT));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
