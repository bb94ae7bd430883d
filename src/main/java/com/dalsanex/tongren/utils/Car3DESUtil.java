/*
 * Turns a user name and phone number into one token string in a single call. The key never
 * changes, so the same pair always yields the same token.
 */
package com.dalsanex.tongren.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 车管所 H5 的登录凭证：3DES(ECB/PKCS5Padding) 加密后 Base64
 */
public class Car3DESUtil {

    /**
     * 与车管所服务约定的 24 字节 3DES 密钥（占位值，发布时换成真实密钥）
     */
    public static final String CAR_KEY = "YOUR_CAR_TOKEN_3DES_KEY_";

    /**
     * 加密 "用户名&手机号"，返回 Base64（不换行）；加密失败返回 ""
     */
    public static String genCarToken(String loginName, String mobileTel) throws UnsupportedEncodingException {
        // String concatenation turns a null name or phone into the text "null".
        byte[] data = (loginName + "&" + mobileTel).getBytes("UTF-8");
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
            // DESedeKeySpec needs at least 24 key bytes and throws if fewer are given; that error
            // lands in the general catch and gives "".
            SecretKey key = factory.generateSecret(new DESedeKeySpec(CAR_KEY.getBytes("UTF-8")));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Encoding errors are rethrown to match the declared throws clause instead of becoming
            // "".
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
