/*
 * Pure static conversions. stringToByteArr and ByteArrayToString are the hex pair, and the UTF-8
 * helpers wrap them, turning text into the hex of its bytes and back.
 */
package com.dalsanex.tsm.util;

import java.nio.charset.Charset;

/**
 * Hex string / byte array / UTF-8 conversions used by the APDU and message code. Hex output is
 * upper case, two chars per byte.
 */
public class ConversionTools {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * "0A1B" gives {0x0A, 0x1B}. Upper or lower case is accepted. Null gives null; an odd length or
     * a non-hex char throws IllegalArgumentException.
     */
    public static byte[] stringToByteArr(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + len);
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for a non-hex char, and the check below turns that into
            // the exception; "7f" gives hi 7, lo 15 and the byte 0x7F.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * The first len bytes of data as upper-case hex.
     */
    public static String ByteArrayToString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // Masking after the shift undoes sign extension: byte 0xA5 is -91, >> 4 gives -6, and
            // & 0x0F gives 10, which is 'A'. A len beyond data.length throws
            // ArrayIndexOutOfBoundsException.
            sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]);
            sb.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * The UTF-8 bytes of str as hex, e.g. "AB" gives "4142".
     */
    public static String string2UTF8(String str) {
        byte[] bytes = str.getBytes(UTF_8);
        return ByteArrayToString(bytes, bytes.length);
    }

    /**
     * Reverse of string2UTF8: hex of UTF-8 bytes back to the text.
     */
    public static String UTF82String(String hex) {
        // A null hex makes stringToByteArr return null, and the String constructor then throws
        // NullPointerException; "" gives "".
        return new String(stringToByteArr(hex), UTF_8);
    }
}
