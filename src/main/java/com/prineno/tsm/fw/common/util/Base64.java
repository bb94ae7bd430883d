/*
 * Base64 wrappers over Android's codec: encoding writes a single unbroken line, and decoding reads
 * the text's UTF-8 bytes with the default flags.
 */
package com.prineno.tsm.fw.common.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码（标准字母表，不换行）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) throws UnsupportedEncodingException {
        return android.util.Base64.decode(data.getBytes("UTF-8"), android.util.Base64.DEFAULT);
    }
}
