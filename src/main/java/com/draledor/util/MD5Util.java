/*
 * Hands MD5 hashing entirely to DataUtil.MD5 and returns its result unchanged.
 */
package com.draledor.util;

public class MD5Util {

    /**
     * MD5，32位大写十六进制
     */
    public static String MD5Encode(String data) {
        return DataUtil.MD5(data);
    }
}
