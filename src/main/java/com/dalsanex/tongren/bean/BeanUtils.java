/*
 * Holds process-wide static fields that any code can read or overwrite; they start empty or zero.
 */
package com.dalsanex.tongren.bean;

public class BeanUtils {
    public static String ma = "";
    public static String sn = "";
    public static String devicename = "";

    public static double distance = 0;
}
