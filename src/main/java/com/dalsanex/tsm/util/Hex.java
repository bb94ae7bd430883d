/*
 * Byte/hex codec whose output is lower case, unlike ConversionTools. Decoding accepts either case,
 * so strings from both classes round-trip.
 */
package com.dalsanex.tsm.util;

/**
 * Hex helpers for the key and cipher code. Kept in the app rather than taken from the platform's
 * old org.apache.commons.codec, which lacks encodeHexString.
 */
public class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two hex chars per byte; an odd length or a non-hex char throws IllegalArgumentException.
     */
    public static byte[] decodeHex(char[] data) {
        // A null array throws NullPointerException here; an empty array gives an empty result.
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex characters");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(data[2 * i], 16);
            int lo = Character.digit(data[2 * i + 1], 16);
            if (hi < 0 || lo < 0) {
                // The reported position is the first char of the pair: "a1bz" fails at 2, even
                // though the bad char is at 3.
                throw new IllegalArgumentException("illegal hex character at " + (2 * i));
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Lower-case hex of data.
     */
    public static String encodeHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }
}
