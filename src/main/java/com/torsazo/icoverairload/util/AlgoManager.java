/*
 * Every public method first gets an OTA key in clear form through otaKey. That key is decrypted
 * with the session key SK1 + SK2 in 3DES ECB, and the method then works on hex strings through
 * Util and the inherited TDesCryption. A null from any step ends the method with null.
 * encryptGeneral and encryptPin each encrypt one field in ECB mode. caculateMAC derives a
 * per-message key from the date and time and runs CBC over the joined fields. DesCryption takes
 * its key directly.
 */
package com.torsazo.icoverairload.util;

import java.nio.charset.Charset;

/**
 * Cryptography of the over-the-air load protocol (MessageHandler). The session key is SK1 + SK2
 * (KeyManager); the three OTA keys come from the key exchange encrypted under that session key:
 * OTAKey1 encrypts data fields, OTAKey2 the PIN, OTAKey3 computes the message MAC. Results are
 * upper-case hex, or null when a key is missing or wrong.
 */
public class AlgoManager extends com.quarotor.pay.pulgin.dataUtil.AlgoManager {

    /**
     * Single DES on hex strings (first 8 key bytes), zero padding, CBC with a zero IV or ECB.
     */
    public static String DesCryption(String key, String data, boolean encMode, boolean algoCBC) {
        try {
            // A 32-digit 3DES key gives 16 bytes here, but only the first 8 are copied below, so a
            // double-length key is used by its left half alone.
            byte[] k = Util.stringToByteArr(key);
            if (k.length < 8)
                return null;
            byte[] k8 = new byte[8];
            System.arraycopy(k, 0, k8, 0, 8);
            byte[] out = crypt("DES", k8, pad8(Util.stringToByteArr(data)), encMode, algoCBC);
            return Util.ByteArrayToString(out, out.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encrypts a data field (amount, card number) as GB2312 text with OTA key 1.
     */
    public static String encryptGeneral(String data) {
        String key = otaKey(KeyManager.getOTAKey1());
        if (key == null || data == null)
            return null;
        byte[] buf = data.getBytes(Charset.forName("gb2312"));
        return TDesCryption(key, Util.ByteArrayToString(buf, buf.length), true, false);
    }

    /**
     * Encrypts the PIN with OTA key 2 as an ISO 9564 format 0 block without the card number:
     * "0", the PIN length, the PIN digits, padded with F to 16 digits.
     */
    public static String encryptPin(String pin) {
        String key = otaKey(KeyManager.getOTAKey2());
        // Fourteen digits is the most that fits, because one '0', one length digit and the PIN
        // must together stay within 16 digits.
        if (key == null || pin == null || pin.length() > 14)
            return null;
        StringBuilder block = new StringBuilder();
        // The length is a single hex digit, so a 10-digit PIN writes "A". For "123456" the block
        // is "06123456", which the loop fills to "06123456FFFFFFFF".
        block.append('0').append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (block.length() < 16)
            block.append('F');
        return TDesCryption(key, block.toString(), true, false);
    }

    /**
     * MAC of the first len fields joined with single spaces (GB2312), padded with 80 00..: a
     * process key is derived from OTA key 3 and the BCD of dateAndTime + "80" (left half 3DES of
     * the block, right half 3DES of its complement), then the last 3DES-CBC block (zero IV) is
     * the MAC, 16 hex digits.
     */
    public static String caculateMAC(String[] fields, int len, String dateAndTime) {
        String key = otaKey(KeyManager.getOTAKey3());
        if (key == null || len > fields.length || dateAndTime == null)
            return null;
        StringBuilder text = new StringBuilder(fields[0]);
        for (int i = 1; i < len; i++)
            text.append(' ').append(fields[i]);
        String data = text.toString();
        // Repeated replacement collapses any run of spaces. For example, fields "A", "", "B" join
        // to "A  B" and become "A B".
        while (data.contains("  "))
            data = data.replace("  ", " ");

        // A 14-digit date and time such as "20240102030405" plus "80" fills the 16 digits exactly.
        // Shorter input is filled with F, and longer input is cut, which drops the "80".
        String factor = dateAndTime + "80";
        while (factor.length() < 16)
            factor = factor + "F";
        factor = factor.substring(0, 16);
        byte[] f = Util.stringToByteArr(factor);
        byte[] nf = new byte[8];
        for (int i = 0; i < 8; i++)
            nf[i] = (byte) ~f[i];
        String left = TDesCryption(key, factor, true, false);
        String right = TDesCryption(key, Util.ByteArrayToString(nf, 8), true, false);
        if (left == null || right == null)
            return null;

        byte[] raw = data.getBytes(Charset.forName("gb2312"));
        // The length is the next multiple of 8 strictly above the data, so the 0x80 byte always
        // fits. For example, 5 bytes pad to 8, and 8 bytes pad to 16 with 0x80 at index 8 and
        // zeros after it.
        byte[] padded = new byte[(raw.length / 8 + 1) * 8];
        System.arraycopy(raw, 0, padded, 0, raw.length);
        padded[raw.length] = (byte) 0x80;
        // The two 16-digit halves form a 32-digit double-length key. CBC chains every block, so
        // the final block depends on all of the data.
        String enc = TDesCryption(left + right, Util.ByteArrayToString(padded, padded.length), true, true);
        if (enc == null)
            return null;
        // The last 16 hex digits are the final 8-byte cipher block.
        return enc.substring(enc.length() - 16);
    }

    /**
     * Clear OTA key: the key sent by the server decrypted with the session key SK1 + SK2.
     */
    private static String otaKey(String cipherKey) {
        // A missing key ends every public method with null before any cryptography runs.
        if (cipherKey == null || cipherKey.length() == 0)
            return null;
        return TDesCryption(KeyManager.getSK1() + KeyManager.getSK2(), cipherKey, false, false);
    }
}
