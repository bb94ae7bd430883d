/*
 * Conversions between hex strings, BCD, card text encodings and amounts. Plain hex and short
 * decoding go to Util. The rest works here on strings and char arrays, and GBKtoSring and
 * format2Amount choose a case from the input's characters.
 */
package com.quarotor.pay.pulgin.dataUtil;

import com.torsazo.icoverairload.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Hex, BCD and text conversions for the card plugin. Plain hex conversions are those of the card
 * code's Util (upper-case hex, two digits per byte).
 */
public class ConversionTools {

    public static String ByteArrayToString(byte[] data, int len) {
        return Util.ByteArrayToString(data, len);
    }

    public static byte[] stringToByteArr(String hex) {
        return Util.stringToByteArr(hex);
    }

    /**
     * Big-endian short at offset (two-byte TLV tags).
     */
    public static short getShort(byte[] data, int offset) {
        return Util.getShort(data, offset);
    }

    /**
     * Packs inLen hex digits of oldData into newData, one byte value per char; an odd count ends
     * with F in the last low nibble. newData is first filled with 0xFF. outLen[0] gets the byte
     * count. Returns false on a non-hex digit.
     */
    public static boolean StringToBCD(char[] oldData, int inLen, char[] newData, int[] outLen) {
        // Slots past outLen[0] keep 0xFF, and a false return leaves newData holding only 0xFF
        // because every digit is checked before any packing.
        Arrays.fill(newData, (char) 0xFF);
        // Rounds up, so 3 digits need 2 bytes and 4 digits also need 2.
        outLen[0] = (inLen + 1) / 2;
        for (int i = 0; i < inLen; i++) {
            if (Character.digit(oldData[i], 16) < 0)
                return false;
        }
        for (int i = 0; i < outLen[0]; i++) {
            int hi = Character.digit(oldData[2 * i], 16);
            // Trace for "123": 0x12, then 0x3F, since the missing low digit becomes F; outLen[0]
            // is 2 and each char holds one byte value.
            int lo = (2 * i + 1 < inLen) ? Character.digit(oldData[2 * i + 1], 16) : 0x0F;
            newData[i] = (char) ((hi << 4) | lo);
        }
        return true;
    }

    /**
     * Decodes card text given as hex: a pair that starts with a digit is one single-byte
     * character, any other group of four digits is one GBK double-byte character.
     */
    public static String GBKtoSring(String gbkEncoding) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < gbkEncoding.length()) {
            char c = gbkEncoding.charAt(i);
            // A digit lead marks a single-byte pair, e.g. "41" gives 'A'; a letter lead starts a
            // four-digit GBK code. Input that ends mid-group makes substring throw.
            if (c >= '0' && c <= '9') {
                sb.append((char) Integer.parseInt(gbkEncoding.substring(i, i + 2), 16));
                i += 2;
            } else {
                int code = Integer.parseInt(gbkEncoding.substring(i, i + 4), 16);
                // The high byte goes first, the order GBK uses for a double-byte character.
                byte[] bytes = {(byte) (code >> 8), (byte) code};
                try {
                    sb.append(new String(bytes, "GBK"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException("GBK encoding convert error!");
                }
                i += 4;
            }
        }
        return sb.toString();
    }

    /**
     * Text of UTF-8 bytes given as hex.
     */
    public static String UTF82String(String hex) {
        try {
            // Java always supports UTF-8, so the empty-string fallback does not run in practice.
            return new String(stringToByteArr(hex), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Amount in fen as a digit string ("000000012345") to yuan with two decimals ("123.45");
     * anything that is not all digits is returned unchanged.
     */
    public static String format2Amount(String amount) {
        // Null, empty, signed, decimal or spaced input fails the digit test and comes back
        // unchanged.
        if (amount == null || !amount.matches("\\d+"))
            return amount;
        // Left-pads to three digits so there is at least one yuan digit: "5" becomes "005" and
        // then "0.05".
        while (amount.length() < 3)
            amount = "0" + amount;
        // parseLong drops leading zeros: "000000012345" splits into 123 and "45", giving "123.45".
        // Inputs too long for a long throw NumberFormatException.
        long yuan = Long.parseLong(amount.substring(0, amount.length() - 2));
        return yuan + "." + amount.substring(amount.length() - 2);
    }
}
