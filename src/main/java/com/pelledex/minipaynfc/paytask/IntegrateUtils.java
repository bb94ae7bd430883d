package com.pelledex.minipaynfc.paytask;

import com.pelledex.util.nfccardmanager.AlgorithmSupport;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Key and byte helpers of NfcPayTask for the mini-pay HTTP host.
 */
class IntegrateUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * length random hex digits (a 32-digit string is a 16-byte 3DES key).
     */
    static String getRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(HEX[random.nextInt(16)]);
        return sb.toString();
    }

    /**
     * RSA (PKCS#1 v1.5) encryption of data with an X.509-encoded public key; null on error.
     */
    static byte[] encPK(byte[] data, byte[] publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 3DES of the secure channel (zero padding); null on a bad key. */
    static byte[] encDES3(byte[] data, byte[] key) {
        return AlgorithmSupport.encDES3(data, key);
    }

    static byte[] decDES3(byte[] data, byte[] key) {
        return AlgorithmSupport.decDES3(data, key);
    }

    /**
     * Two bytes, high byte first (TLV length of the VPN package).
     */
    static byte[] intToByteArray(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
