/*
 * Wraps Logger so info and error lines go out under a caller-given tag only while isTest is true,
 * which it starts as.
 */
package com.dalsanex.tongren.utils;

import com.orhanobut.logger.Logger;

public class LogUtils {
    private static boolean isTest = true;
    public static void logi(String clsName,String content){
        if (isTest){
            Logger.t(clsName).i(content);
        }
    }

    public static void loge(String clsName, String content) {
        if (isTest) {
            Logger.t(clsName).e(content);
        }
    }
}
