/*
 * Encrypts with a private key and decrypts with a public key, cutting the data into chunks that
 * each go through their own doFinal and joining the results. Chunk size comes from the key's
 * modulus: encryption takes chunks 11 bytes shorter than a block, and decryption takes whole
 * blocks. Output of encryptByPrivateKey therefore decrypts with the matching public key.
 */
package com.prineno.tsm.fw.common.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加解密，密钥为 Base64 文本（公钥 X.509，私钥 PKCS#8），PKCS#1 填充，按块分段处理
 */
public class RSAUtils {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * 私钥加密
     */
    public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
        Key key = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(spec);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 填充占 11 字节
        return doBlocks(cipher, data, keyBytes(key) - 11);
    }

    /**
     * 公钥解密
     */
    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey));
        Key key = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(spec);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Every ciphertext chunk is one full block; e.g. with a 1024-bit key, 300 bytes encrypt as
        // 117+117+66 into 384 bytes, which decrypt here as three 128-byte blocks.
        return doBlocks(cipher, data, keyBytes(key));
    }

    private static int keyBytes(Key key) {
        // Modulus size in bytes, rounded up: 1024 bits give 128, 2047 bits give 256.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] doBlocks(Cipher cipher, byte[] data, int nBlock) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data gives an empty result without calling the cipher.
        for (int nOffset = 0; nOffset < data.length; nOffset += nBlock) {
            int nLen = Math.min(nBlock, data.length - nOffset);
            out.write(cipher.doFinal(data, nOffset, nLen));
        }
        return out.toByteArray();
    }
}
