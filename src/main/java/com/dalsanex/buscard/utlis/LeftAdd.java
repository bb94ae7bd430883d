/*
 * Pads a string with leading zeros, so "42" at length 5 gives "00042". A longer input is returned
 * whole, and null throws when the StringBuilder is created.
 */
package com.dalsanex.buscard.utlis;

public class LeftAdd {

    /**
     * 左补0到指定长度
     */
    public static String addZeroLeft(String str, int length) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < length) {
            sb.insert(0, "0");
        }
        return sb.toString();
    }
}
