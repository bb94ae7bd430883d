/*
 * Only writes an info log under the tag TmsUtil, naming the page and the activity's simple class
 * name.
 */
package com.dalsanex.tsm.util;

import android.app.Activity;

import com.orhanobut.logger.Logger;

/**
 * 页面埋点：记录进入的页面
 */
public class TmsUtil {

    public static void baiduMd(Activity activity, String pageName) {
        Logger.t("TmsUtil").i("page " + pageName + " (" + activity.getClass().getSimpleName() + ")");
    }
}
