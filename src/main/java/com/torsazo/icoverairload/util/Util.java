/*
 * Converts between bytes and upper-case hex and reads big-endian shorts. Every method is static,
 * and the only state is the HEX lookup table.
 */
package com.torsazo.icoverairload.util;

/**
 * Hex and byte helpers for the card and load-server code. Hex output is upper case, two digits
 * per byte. One class serves the card readers (com.torsazo.sdlib.PbocCard, the e-cash
 * CardMessage, BankCardInfo and Iso7816) and both MessageHandlers.
 */
public class Util {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Hex of the first len bytes of data.
     */
    public static String ByteArrayToString(byte[] data, int len) {
        return ByteArrayToString(data, 0, len);
    }

    /**
     * Hex of len bytes of data from offset.
     */
    public static String ByteArrayToString(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            // The mask removes sign extension. Byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0F is
            // 0x0A, which gives "A".
            sb.append(HEX[(data[i] >> 4) & 0x0F]);
            sb.append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data, int offset, int len) {
        return ByteArrayToString(data, offset, len);
    }

    /**
     * Bytes of a hex string, two digits per byte; an odd last digit is completed with F, as in
     * BCD card data.
     */
    public static byte[] stringToByteArr(String hex) {
        // Odd input such as "123" becomes "123F", which gives 0x12, 0x3F.
        if (hex.length() % 2 != 0)
            hex = hex + "F";
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            out[i] = (byte) ((hi << 4) | (lo & 0x0F));
        }
        return out;
    }

    /**
     * Big-endian short at offset: the first byte is the high byte (two-byte TLV tags).
     */
    public static short getShort(byte[] data, int offset) {
        // Both bytes are masked so that a low byte like 0x80 does not sign-extend over the high
        // byte. {0x9F, 0x36} gives 0x9F36, which is negative as a short.
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }
}
