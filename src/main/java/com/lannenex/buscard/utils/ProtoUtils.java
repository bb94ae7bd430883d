/*
 * setCipher catches any exception, prints it and returns an empty string, so callers must check
 * for that; getDecipher forwards the call without a catch.
 */
package com.lannenex.buscard.utils;

import com.dalsanex.buscard.utlis.ProtoUtil;

/**
 * 报文加解密：同ProtoUtil，加密失败时返回空串(不抛出异常)
 */
public class ProtoUtils {

    public static String setCipher(String data) {
        try {
            return ProtoUtil.setCipher(data);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDecipher(String data) {
        return ProtoUtil.getDecipher(data);
    }
}
