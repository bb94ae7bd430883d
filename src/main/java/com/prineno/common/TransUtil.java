/*
 * Adds a hex-to-text helper to the inherited hex utilities: hex digits become bytes, then
 * platform-charset text.
 */
package com.prineno.common;

/**
 * Same helpers as com.draledor.util.TransUtil (IsEmpty, Judge, Bytes2HexString, HexString2Bytes,
 * GetRan), plus ascii2string.
 */
public class TransUtil extends com.draledor.util.TransUtil {

    /**
     * 十六进制表示的ASCII码转字符串，如 "4142" 得 "AB"
     */
    public static String ascii2string(String hex) {
        return new String(HexString2Bytes(hex));
    }
}
