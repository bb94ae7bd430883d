// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), not served by Maven Central.
// Plain: nothing is shared from here. A share is taken and answered through the caller's
// IUiListener on the main thread: onError when no QQ app (package com.tencent.mobileqq) is
// installed, else onCancel (not shared), as when the user leaves QQ's share page, or onComplete
// when a test set completeNext for the next share.
// No QQ screen is started, so no activity result of QQ's ever comes back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import org.json.JSONObject;

public class Tencent {

    /** Whether the next share completes (with QQ installed); back to false (cancelled) once used. */
    public static boolean completeNext;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        // appId and context are ignored, and each call gives a new instance, while the QQ SDK
        // keeps one instance per app id.
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // params is never read, so no title, link or share type is checked, while the QQ SDK
        // reports a malformed share bundle through onError.
        answer(activity, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static void answer(Activity activity, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final boolean qqPresent = qqPresent(activity);
        final boolean complete = completeNext;
        completeNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (qqPresent && complete) {
                    listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
                } else if (qqPresent) {
                    listener.onCancel();
                } else {
                    listener.onError(new UiError(-1, "QQ is not installed", null));
                }
            }
        });
    }

    private static boolean qqPresent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
