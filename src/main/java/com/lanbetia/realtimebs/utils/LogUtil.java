/*
 * Forwards log calls to a shared logging helper, with tag and message unchanged.
 */
package com.lanbetia.realtimebs.utils;

import com.dalsanex.tsm.util.LogUtils;

/**
 * 日志，交给 com.dalsanex.tsm.util.LogUtils
 */
public class LogUtil {

    public static void printLogi(String tag, String msg) {
        LogUtils.logi(tag, msg);
    }
}
