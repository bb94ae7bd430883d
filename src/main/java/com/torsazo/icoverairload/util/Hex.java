/*
 * Decodes hex strictly, unlike Util.stringToByteArr, which pads odd input with F.
 */
package com.torsazo.icoverairload.util;

/**
 * Hex text to bytes for the keys exchanged with the load server.
 */
public class Hex {

    /**
     * Two hex digits per byte, either case. An odd count or a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] decodeHex(char[] data) {
        if (data.length % 2 != 0)
            throw new IllegalArgumentException("odd number of hex digits");
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(data[2 * i], 16);
            int lo = Character.digit(data[2 * i + 1], 16);
            // Character.digit returns -1 for a non-hex character. The reported index is the byte's
            // first digit even when its second digit is the bad one. For example, "0aFF" decodes
            // to 0x0A, 0xFF.
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("illegal hex digit at " + (2 * i));
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
