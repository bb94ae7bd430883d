/*
 * Detects repeated clicks. isFastClick returns true when the previous call came at most mils
 * milliseconds earlier, and every call records the current time.
 */
package com.draledor.util;

/**
 * 功能说明: 防止重复点击生成工具类
 */
public class ClicTimeskUtil {

    private static long lastClickTime = System.currentTimeMillis();

    public static boolean isFastClick(int mils){

        boolean flag = false;

        long curClickTime = System.currentTimeMillis();
        if ( (curClickTime-lastClickTime) <= mils) {
            flag = true;
        }
        lastClickTime = curClickTime;

        return flag;
    }

}
