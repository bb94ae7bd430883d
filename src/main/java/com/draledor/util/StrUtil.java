/*
 * Every method forwards unchanged to TransUtil, including the emptiness check, so behavior on null
 * or malformed input is TransUtil's.
 */
package com.draledor.util;

/**
 * 字符串与十六进制转换工具，十六进制转换交给 TransUtil
 */
public class StrUtil {

    public static boolean isEmpty(String str) {
        return TransUtil.IsEmpty(str);
    }

    public static byte[] hexString2Bytes(String src) {
        return TransUtil.HexString2Bytes(src);
    }

    public static String bytes2HexString(byte[] b) {
        return TransUtil.Bytes2HexString(b);
    }
}
