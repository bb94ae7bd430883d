/*
 * Chooses the first screen at launch, starts it and finishes itself, so Back does not return here.
 * onCreate reads the start-page URL and type that fetchStartPage saved in SpUtils on an earlier
 * launch. A page the server publishes now therefore shows only from the next launch on. The
 * network call and the saving of its result run on a worker thread, and the chosen intent is
 * started at once without waiting for them.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.bean.SplashBean;
import com.dalsanex.tongren.cpf.TerminalDataMgr;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.gesture.GestureLoginActivity;
import com.dalsanex.tongren.utils.IntentFactory;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.SpUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * The launcher. With a start page kept in SpUtils ("startpageJumpurl", "startpageJumptype", the
 * fields of bean.SplashBean's start-page entry) it shows that page (WelcomeLinkActivity), which
 * then goes on to the main screen; otherwise, with a user logged in and a gesture set, it asks
 * for the gesture (GestureLoginActivity); else it goes to the main screen at once.
 * Extra "appOpenWay" ("byNotified" from NotificationReceiver) and the rest of the extras are
 * passed on. Each launch asks the app server for the start page and keeps it for the next launch.
 */
public class WelcomeActivity extends Activity {

    private static final String TAG = "WelcomeActivity";
    /**
     * Endpoint for fetchStartPage. The request body is fixed and the reply is parsed as a
     * SplashBean.
     */
    private static final String START_PAGE_URL = "https://pay.example:65067/appserver/startpage/list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpUtils spUtils = SpUtils.getInstance();
        String jumpUrl = spUtils.getString(this, "startpageJumpurl", "");
        String openWay = getIntent().getStringExtra("appOpenWay");
        Bundle bundle = getIntent().getExtras();
        Intent intent;
        // An empty stored URL skips the start page; "" is also the default when nothing was ever
        // saved. fetchStartPage saves "" when the server lists no pages, which turns the page off
        // from the following launch.
        if (!TextUtils.isEmpty(jumpUrl)) {
            intent = new Intent(this, WelcomeLinkActivity.class);
            if (bundle != null) {
                // Extras are copied first and the two stored start-page values are put after them,
                // so the stored values overwrite any same-named extras passed in.
                intent.putExtras(bundle);
            }
            intent.putExtra("startpageJumptype", spUtils.getString(this, "startpageJumptype", ""));
            intent.putExtra("startpageJumpurl", jumpUrl);
        } else if (!TextUtils.isEmpty(ContextUtil.getUserId_2()) && gestureOpen()) {
            // 已登录且设置了手势密码: 先手势解锁
            intent = new Intent(this, GestureLoginActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        } else {
            // In this branch IntentFactory picks the target from the saved "openRecord" value and
            // attaches openWay and the extras itself, so the bundle is not copied here.
            String url = IntentFactory.nextActivityUrl(spUtils.getString(this, "openRecord", ""));
            intent = IntentFactory.newIntent(this, url, openWay, bundle);
        }
        // The fetch is started before leaving. It holds the application context rather than this
        // activity, which finish() ends right after.
        fetchStartPage();
        startActivity(intent);
        finish();
    }

    /**
     * Asks the app server for the start page in the background and keeps the jump type and URL of
     * its first entry ("" when the server has none).
     */
    private void fetchStartPage() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking post. It runs on this worker thread because Android
                    // refuses network calls on the main thread.
                    String res = new HttpsPostHandler(context).HttpsPost("{\"ostype\":\"0\"}", START_PAGE_URL);
                    SplashBean splash = new Gson().fromJson(res, SplashBean.class);
                    // Any code other than "00" leaves the stored values as they were, so the last
                    // good start page keeps showing. So does a reply that Gson reads as null, such
                    // as an empty body.
                    if (splash == null || !"00".equals(splash.getResponseCode())) {
                        LogUtils.loge(TAG, "fetchStartPage: " + res);
                        return;
                    }
                    List<SplashBean.StartpageInfoBean> pages = splash.getStartpageInfo();
                    String type = "";
                    String url = "";
                    // Only the first entry is used. With no entries, both keys are saved as "",
                    // which clears the start page.
                    if (pages != null && !pages.isEmpty()) {
                        type = pages.get(0).getStartpageJumptype();
                        url = pages.get(0).getStartpageJumpurl();
                    }
                    SpUtils.getInstance().save(context, "startpageJumptype", type);
                    SpUtils.getInstance().save(context, "startpageJumpurl", url);
                } catch (Exception e) {
                    // A network or parse failure is only logged, since the launch has already
                    // moved on.
                    LogUtils.loge(TAG, "fetchStartPage: " + e);
                }
            }
        }).start();
    }

    /**
     * Any exception from TerminalDataMgr counts as no gesture set. A logged-in user then goes
     * straight on without the gesture screen.
     */
    private boolean gestureOpen() {
        try {
            return TerminalDataMgr.is_open_gesture(this);
        } catch (Exception e) {
            return false;
        }
    }
}
