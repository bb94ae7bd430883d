/*
 * Encrypts and decrypts with triple DES in ECB mode with PKCS5 padding, in byte form and in string
 * forms. The string methods convert their input through ConversionTools and return null on any
 * failure, while the byte methods throw. encript takes UTF-8 text and a hex key and returns hex.
 * Every call builds the key and a new Cipher afresh, so no state is shared between calls.
 */
package com.dalsanex.tsm.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESedeCoder {
    public static final String KEY_ALGORITHM = "DESede";
    public static final String CIPHER_ALGORITHM = "DESede/ECB/PKCS5Padding";

    /**
     * DESedeKeySpec needs at least 24 key bytes and uses the first 24; a shorter array makes the
     * constructor throw InvalidKeyException.
     */
    private static Key toKey(byte[] key) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(dks);
        return secretKey;
    }

    /**
     * Both data and key are strings that ConversionTools.stringToByteArr turns into bytes, and the
     * ciphertext comes back through ByteArrayToString; any exception, including a short key, gives
     * null.
     */
    public static String encryptStr(String data, String key) {
        String finaldata;
        try {
            byte[] databyte = ConversionTools.stringToByteArr(data);
            byte[] keybyte = ConversionTools.stringToByteArr(key);
            Key k = toKey(keybyte);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, k);

            byte[] finaldatabyte = cipher.doFinal(databyte);
            finaldata = ConversionTools.ByteArrayToString(finaldatabyte, finaldatabyte.length);
        } catch (Exception e2) {
            e2.printStackTrace();
            finaldata = null;
        }
        return finaldata;
    }

    /**
     * Reverse of encryptStr; the plaintext is converted with ByteArrayToString rather than decoded
     * as UTF-8. Any failure, such as bad padding from a wrong key, yields null.
     */
    public static String decryptStr(String data, String key) {
        String finaldata;
        try {
            byte[] keyByte = ConversionTools.stringToByteArr(key);
            Key k = toKey(keyByte);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, k);
            byte[] dataByte = cipher.doFinal(ConversionTools.stringToByteArr(data));

            finaldata = ConversionTools.ByteArrayToString(dataByte, dataByte.length);
        } catch (Exception e2) {
            e2.printStackTrace();
            finaldata = null;
        }
        return finaldata;
    }

    /**
     * With PKCS5 padding the input must be a whole number of 8-byte blocks; a wrong key or
     * corrupted input usually throws BadPaddingException.
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    /**
     * Padding always adds 1 to 8 bytes, so 5 input bytes give 8 output bytes and 8 input bytes
     * give 16.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        byte[] result = cipher.doFinal(data);
        return result;
    }

    /**
     * The hex key must decode to at least 24 bytes, that is 48 hex characters, or toKey throws.
     */
    public static String encript(String data, String hexkey) throws Exception {
        byte[] bytesData = data.getBytes("UTF-8");
        byte[] bytesKey = Hex.decodeHex(hexkey.toCharArray());

        byte[] result = encrypt(bytesData, bytesKey);

        return Hex.encodeHexString(result);
    }

    public static byte[] initKey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
        // 112 is the two-key triple DES size; the generated key is returned in its encoded byte
        // form.
        kg.init(112);
        SecretKey secretKey = kg.generateKey();
        return secretKey.getEncoded();
    }

}
