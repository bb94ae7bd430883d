/*
 * Hex-string wrappers for MD5 and DES/3DES. TDesCryption decodes key and data from hex, widens the
 * key to 24 bytes, zero-pads the data with pad8, runs crypt and hex-encodes the result. The
 * protected helpers are open to subclasses. Each failure is printed and turned into null, so
 * callers must check the result.
 */
package com.quarotor.pay.pulgin.dataUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest and 3DES helpers on hex strings. The card-load AlgoManager
 * (com.torsazo.icoverairload.util) builds on this one.
 */
public class AlgoManager {

    /**
     * MD5 of the text (platform charset) as 32 lower-case hex digits, the form the app server
     * gets for passwords elsewhere (tongren Utils.getMD5); null if MD5 is unavailable.
     */
    public static String getMD5(String text) {
        try {
            // The text's bytes use the platform charset, so non-ASCII text can hash differently
            // where the default charset differs.
            byte[] dig = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : dig) {
                // Masking with 0xFF keeps each byte to two digits, e.g. byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Triple DES on hex strings. key: 16 bytes (K1K2, used as K1K2K1) or 24 bytes; 8 bytes is
     * used as single DES (K1K1K1). data is zero-padded to a multiple of 8 bytes. algoCBC: CBC with
     * a zero IV, else ECB. Returns upper-case hex, or null on a bad key or data.
     */
    public static String TDesCryption(String key, String data, boolean encMode, Boolean algoCBC) {
        try {
            byte[] k = ConversionTools.stringToByteArr(key);
            byte[] k24 = new byte[24];
            // Repeating K1 three times makes the 3DES result equal to single DES.
            if (k.length == 8) {
                System.arraycopy(k, 0, k24, 0, 8);
                System.arraycopy(k, 0, k24, 8, 8);
                System.arraycopy(k, 0, k24, 16, 8);
            } else if (k.length == 16) {
                System.arraycopy(k, 0, k24, 0, 16);
                // Bytes 0..15 are copied, then bytes 0..7 go again at offset 16.
                System.arraycopy(k, 0, k24, 16, 8);
            } else if (k.length == 24) {
                k24 = k;
            } else {
                return null;
            }
            // A null algoCBC counts as ECB. Decryption pads too, and no pad bytes are stripped
            // from any result.
            byte[] out = crypt("DESede", k24, pad8(ConversionTools.stringToByteArr(data)), encMode,
                    algoCBC != null && algoCBC);
            return ConversionTools.ByteArrayToString(out, out.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Zero padding to a multiple of 8 bytes (nothing is added to a full block).
     */
    protected static byte[] pad8(byte[] data) {
        // Rounds up to a multiple of 8: 5 bytes give 8, while 16 and 0 stay as they are. A full
        // block returns the same array, not a copy.
        int len = (data.length + 7) / 8 * 8;
        if (len == data.length)
            return data;
        byte[] out = new byte[len];
        System.arraycopy(data, 0, out, 0, data.length);
        return out;
    }

    /**
     * algorithm "DES" or "DESede", no padding, zero IV for CBC.
     */
    protected static byte[] crypt(String algorithm, byte[] key, byte[] data, boolean encMode, boolean cbc)
            throws Exception {
        // With NoPadding the data must already be a multiple of 8 bytes, which pad8 ensures for
        // TDesCryption.
        Cipher cipher = Cipher.getInstance(algorithm + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"));
        int mode = encMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        // CBC starts from an 8-byte IV of zeros, the DES block size.
        if (cbc)
            cipher.init(mode, keySpec, new IvParameterSpec(new byte[8]));
        else
            cipher.init(mode, keySpec);
        return cipher.doFinal(data);
    }
}
