package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.TerminalDataMgr;
import com.dalsanex.tongren.gesture.GestureLoginActivity;
import com.dalsanex.tongren.utils.IntentFactory;
import com.dalsanex.tongren.utils.SpUtils;

/**
 * The launcher. With a start page kept in SpUtils ("startpageJumpurl", "startpageJumptype", the
 * fields of bean.SplashBean's start-page entry) it shows that page (WelcomeLinkActivity), which
 * then goes on to the main screen; otherwise, with a user logged in and a gesture set, it asks
 * for the gesture (GestureLoginActivity); else it goes to the main screen at once.
 * Extra "appOpenWay" ("byNotified" from NotificationReceiver) and the rest of the extras are
 * passed on.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpUtils spUtils = SpUtils.getInstance();
        String jumpUrl = spUtils.getString(this, "startpageJumpurl", "");
        String openWay = getIntent().getStringExtra("appOpenWay");
        Bundle bundle = getIntent().getExtras();
        Intent intent;
        if (!TextUtils.isEmpty(jumpUrl)) {
            intent = new Intent(this, WelcomeLinkActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra("startpageJumptype", spUtils.getString(this, "startpageJumptype", ""));
            intent.putExtra("startpageJumpurl", jumpUrl);
        } else if (!TextUtils.isEmpty(ContextUtil.getUserId_2()) && gestureOpen()) {
            // 已登录且设置了手势密码: 先手势解锁
            intent = new Intent(this, GestureLoginActivity.class);
        } else {
            String url = IntentFactory.nextActivityUrl(spUtils.getString(this, "openRecord", ""));
            intent = IntentFactory.newIntent(this, url, openWay, bundle);
        }
        startActivity(intent);
        finish();
    }

    private boolean gestureOpen() {
        try {
            return TerminalDataMgr.is_open_gesture(this);
        } catch (Exception e) {
            return false;
        }
    }
}
