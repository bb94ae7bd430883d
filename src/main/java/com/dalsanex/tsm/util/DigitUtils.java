/*
 * Big-endian pair: int2Bytes(258) gives {0, 0, 1, 2}, and bytes2Int reads that back as 258.
 */
package com.dalsanex.tsm.util;

/**
 * int / 4-byte big-endian conversions (message length prefix, TransNum).
 */
public class DigitUtils {

    public static byte[] int2Bytes(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    /**
     * Reads up to the first 4 bytes, most significant first.
     */
    public static int bytes2Int(byte[] bytes) {
        int value = 0;
        // Fewer than four bytes read as a shorter number ({1, 2} gives 258), bytes past the fourth
        // are ignored, and an empty array gives 0.
        int n = Math.min(bytes.length, 4);
        for (int i = 0; i < n; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
