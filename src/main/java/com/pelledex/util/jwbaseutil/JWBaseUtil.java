/*
 * Converts between bytes, hex text, ASCII text, integers and money strings for the card and host
 * code, and formats the device clock. Every method is static and shares no state apart from the
 * constant digit table, so they can be called from any thread in any order. Hex leaves here in
 * upper case, while hex2byte accepts either case.
 */
package com.pelledex.util.jwbaseutil;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Hex, byte and money helpers of the mini-pay stack. Hex output is upper case, two digits per
 * byte; TLV tags built from it are compared in upper case ("9F27", "8A").
 */
public class JWBaseUtil {
    /**
     * Indexed by a nibble value from 0 to 15; toHexString looks up both nibbles of each byte here.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byte2hex(byte[] data) {
        // A null array gives an empty string instead of an exception.
        if (data == null)
            return "";
        return toHexString(data, 0, data.length);
    }

    /**
     * Hex of len bytes from offset.
     */
    public static String toHexString(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            // The shift sign-extends negative bytes, so the mask is needed: 0xA5 shifts to
            // 0xFFFFFFFA and masks to 0xA, giving 'A' and then '5'.
            sb.append(HEX[(data[i] >> 4) & 0x0F]);
            sb.append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Bytes of a hex string; null for null, an odd number of digits or a non-hex character.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null || hex.length() % 2 != 0)
            return null;
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit gives -1 for a character that is not a hex digit and accepts both
            // cases, so "1f" and "1F" both give 0x1F.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                return null;
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Hex of the ASCII bytes of the text: "CMD" gives "434D44".
     */
    public static String StringToAsciiString(String text) {
        return byte2hex(text.getBytes(Charset.forName("US-ASCII")));
    }

    /**
     * Text of the given bytes read as ASCII; the zero bytes of a block padding at the end are
     * dropped ("3132" as bytes 0x33 0x31 0x33 0x32 gives "3132").
     */
    public static String hex2Ascii(byte[] data) {
        int len = data.length;
        // Only trailing zeros are dropped; a zero byte inside the text stays in the string.
        while (len > 0 && data[len - 1] == 0)
            len--;
        return new String(data, 0, len, Charset.forName("US-ASCII"));
    }

    /**
     * Amount in fen, written in the given radix, as yuan with two decimals: ("0003E8", 16) and
     * ("000000001000", 10) both give "10.00".
     */
    public static String stringMoneyTrans(String amount, int radix) {
        // trim removes spaces around the amount; any other character outside the radix makes the
        // BigInteger constructor throw NumberFormatException. ("5", 10) splits into 0 and 5 below.
        BigInteger fen = new BigInteger(amount.trim(), radix);
        BigInteger[] parts = fen.divideAndRemainder(BigInteger.valueOf(100));
        // %02d pads the fen part to two digits, so 5 fen reads "0.05" and not "0.5".
        return parts[0].toString() + "." + String.format("%02d", parts[1].intValue());
    }

    /** Today as yyyyMMdd. */
    public static String getCurDate() {
        // A new formatter is made on each call, so no formatter instance is shared between
        // threads; the device's default time zone applies.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Now as HHmmss. */
    public static String getCurTime() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    /**
     * Unsigned big-endian value of the bytes (a TLV tag or length of one to four bytes).
     */
    public static int Bytes2Int(byte[] data) {
        int value = 0;
        for (byte b : data)
            value = (value << 8) | (b & 0xFF);
        return value;
    }

    /**
     * Copy of data[start, end); end is exclusive.
     */
    public static byte[] SubBytes(byte[] data, int start, int end) {
        // copyOfRange fills with zeros when end passes the array length, and throws when start
        // lies outside the array.
        return Arrays.copyOfRange(data, start, end);
    }

    public static boolean convertIntToBoolean(int value) {
        // Any nonzero value, negative ones included, is true.
        return value != 0;
    }
}
