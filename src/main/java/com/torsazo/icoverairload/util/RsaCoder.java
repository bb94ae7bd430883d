/*
 * Builds the public key from its X.509 bytes, encrypts in a single doFinal call and hex-encodes
 * the result through Util. Every failure propagates to the caller.
 */
package com.torsazo.icoverairload.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the load server's public key (session key half SK1 in the key exchange).
 */
public class RsaCoder {

    /**
     * Encrypts data with the X.509-encoded RSA public key (PKCS#1 v1.5 padding) and returns the
     * cipher text as upper-case hex.
     */
    public static String encryptByPublicKey(byte[] data, byte[] key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 allows at most the key size in bytes minus 11, for example 117 bytes with a
        // 1024-bit key; longer data throws.
        byte[] out = cipher.doFinal(data);
        return Util.ByteArrayToString(out, out.length);
    }
}
