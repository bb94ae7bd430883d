/*
 * Wraps the Java crypto API for the secure channel. encryptPubKey builds an RSA public key from
 * its parts and turns hex data into hex ciphertext. encDES3 and decDES3 both go through des3,
 * which widens the key to 24 bytes and pads the data before a single ECB pass. Failures are caught
 * and printed, so callers see null instead of an exception.
 */
package com.pelledex.util.nfccardmanager;

import com.pelledex.util.jwbaseutil.JWBaseUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptography of the mini-pay secure channel: RSA with the VPN public key and 3DES with the
 * session key.
 */
public class AlgorithmSupport {

    /**
     * RSA (PKCS#1 v1.5) encryption of hex data with the public key given as hex modulus and
     * decimal exponent; upper-case hex, or null on a bad key or data.
     */
    public static String encryptPubKey(String data, String modHex, String expDec) {
        try {
            // The modulus is parsed as hex and the exponent as decimal, so exponent 65537 is
            // passed as "65537", not "010001".
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(modHex, 16), new BigInteger(expDec, 10)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return JWBaseUtil.byte2hex(cipher.doFinal(JWBaseUtil.hex2byte(data)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 3DES ECB encryption; the key is 16 bytes (K1K2K1) or 24 bytes; data is zero-padded to a
     * multiple of 8 bytes. null on a bad key.
     */
    public static byte[] encDES3(byte[] data, byte[] key) {
        return des3(data, key, Cipher.ENCRYPT_MODE);
    }

    /**
     * 3DES ECB decryption; the zero padding stays on the result. null on a bad key or data.
     */
    public static byte[] decDES3(byte[] data, byte[] key) {
        return des3(data, key, Cipher.DECRYPT_MODE);
    }

    private static byte[] des3(byte[] data, byte[] key, int mode) {
        if (data == null || key == null || (key.length != 16 && key.length != 24))
            return null;
        try {
            byte[] k24 = new byte[24];
            System.arraycopy(key, 0, k24, 0, key.length);
            // A 16-byte key fills bytes 0 to 15, and its first 8 bytes are repeated at 16 to 23,
            // giving K1 K2 K1 because DESede takes 24 bytes.
            if (key.length == 16)
                System.arraycopy(key, 0, k24, 16, 8);
            // Rounds the length up to a multiple of 8, filling with zeros: 13 bytes become 16, and
            // 16 stay 16. NoPadding below accepts only whole 8-byte blocks.
            byte[] padded = new byte[(data.length + 7) / 8 * 8];
            System.arraycopy(data, 0, padded, 0, data.length);
            // ECB handles each 8-byte block on its own with the same key.
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(k24, "DESede"));
            return cipher.doFinal(padded);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
