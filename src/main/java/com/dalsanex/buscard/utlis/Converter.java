/*
 * Formats bytes as two uppercase hex digits each.
 */
package com.dalsanex.buscard.utlis;

/**
 * 字节转十六进制字符串
 */
public class Converter {

    public static String getHexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        // Stops at the shorter of length and data.length, so an oversized length does not overrun
        // the array. The & 0xFF keeps negative bytes positive, so -1 gives "FF".
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
