/*
 * Forwards page-tracking calls to a shared helper, with the activity and page name unchanged.
 */
package com.lanbetia.realtimebs.utils;

import android.app.Activity;

/**
 * 页面埋点，交给 com.dalsanex.tsm.util.TmsUtil
 */
public class TmsUtil {

    public static void baiduMd(Activity activity, String pageName) {
        com.dalsanex.tsm.util.TmsUtil.baiduMd(activity, pageName);
    }
}
