/*
 * Adds text-to-hex, raw text, one-byte hex and short decoding to the inherited hex helpers.
 */
package com.prineno.tsm.fw.common.util;

/**
 * Hex helpers of com.prineno.common.TransUtil, plus the ASCII and length helpers used by the
 * module classes.
 */
public class TransUtil extends com.prineno.common.TransUtil {

    /**
     * 字符串转十六进制表示的ASCII码，如 "AB" 得 "4142"
     */
    public static String StrToAcsii(String sMsg) {
        return Bytes2HexString(sMsg.getBytes());
    }

    /**
     * 字节数组按ASCII转字符串
     */
    public static String ascii2String(byte[] data) {
        return new String(data);
    }

    /**
     * 一个字节的长度转两位十六进制，如 200 得 "C8"
     */
    public static String ToHexString(int n) {
        // Two digits only for 0..255; 4096 gives "1000", and -1 gives "FFFFFFFF".
        return String.format("%02X", n);
    }

    /**
     * 两字节大端转short
     */
    public static short bytesToShort(byte[] b) {
        // Reads only b[0] and b[1]; {0x81, 0x02} gives 0x8102, which narrows to -32510.
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }
}
