/*
 * Provides string helpers that treat null without throwing: equality, a bounded substring and an
 * emptiness test.
 */
package com.dalsanex.tsm.util;

public class StringUtils {
    /**
     * A null first argument gives false even when the second is also null, and String.equals gives
     * false for a null second argument.
     */
    public static boolean equeal(String compilStr, String originalStr) {

        if (compilStr == null) {
            return false;
        }
        return compilStr.equals(originalStr);
    }

    /**
     * Returns "" for null or empty input or for an end past the length, so subString("abc", 1, 5)
     * gives ""; start is not checked, so a negative start or a start past end still throws.
     */
    public static String subString(String str, int start, int end) {
        String result = "";
        if (!isEmpty(str) && (end <= str.length()))
            result = str.substring(start, end);
        LogUtils.logi("subString", result);
        return result;
    }

    public static boolean isEmpty(String str) {
        if (str == null) {
            return true;
        } else {
            return str.isEmpty();
        }
    }
}
