/*
 * Stateless conversion helpers: hex strings to and from byte arrays, 4-byte big-endian ints, cent
 * amounts to two-decimal strings, compact timestamps to readable form, secure random hex, XOR of
 * hex strings, and Gson JSON conversion. Each method works only on its arguments.
 */
package com.draledor.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.security.SecureRandom;

public class TransUtil {

    /**
     * After leading zeros are stripped, both values are parsed as hexadecimal longs, and an
     * all-zero or empty input counts as 0. For example, "00FF" against "0A" compares 255 with 10
     * and returns true. Values above the signed long range throw NumberFormatException.
     */
    public static boolean compare(String m1, String m2) {
        Long k1 = 0L, k2 = 0L;
        String s1 = del0(m1);
        String s2 = del0(m2);
        if (!TextUtils.isEmpty(s1)) {
            k1 = Long.parseLong(s1, 16);
        }
        if (!TextUtils.isEmpty(s2)) {
            k2 = Long.parseLong(s2, 16);
        }
        return k1 >= k2;
    }

    /**
     * Removes only leading zeros, so "00A0" becomes "A0" and "000" becomes an empty string.
     */
    public final static String del0(String src) {
        return src.replaceFirst("^0*", "");
    }

    /**
     * Each byte is masked to 0 to 255 and padded to two uppercase digits, so byte -1 gives "FF"
     * and 10 gives "0A".
     */
    public final static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * @param src String Byte字符串，每个Byte之间没有分隔符(字符范围:0-9 A-F)
     * @return byte[]
     */
    public final static byte[] HexString2Bytes(String src) {
        // Each "null" becomes "0" before the length is taken, which shortens the string by three
        // characters per occurrence. With an odd length the last character is dropped, so "0A1"
        // gives a single byte 0x0A.
        src = src.replaceAll("null", "0");
        byte[] ret = new byte[src.length() / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < src.length() / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }


    /**
     * Each argument is the ASCII code of one hex digit. The first becomes the high nibble, and XOR
     * with the low nibble acts as OR because no bits overlap: '4' and 'F' give 0x40 ^ 0x0F = 0x4F.
     * A non-hex character throws NumberFormatException.
     */
    public final static byte uniteBytes(byte src0, byte src1) {
        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0}));
        _b0 = (byte) (_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1}));
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    /**
     * Reads the first four bytes as a big-endian int, so {0,0,1,2} gives 258. An array shorter
     * than four bytes throws ArrayIndexOutOfBoundsException.
     */
    public final static int bytes2Int(byte[] byteNum) {
        int num = 0;
        for (int ix = 0; ix < 4; ++ix) {
            num <<= 8;
            num |= (byteNum[ix] & 0xff);
        }
        return num;
    }

    /**
     * The inverse of bytes2Int: the shifts of 24, 16, 8 and 0 put the most significant byte first,
     * so 258 gives {0,0,1,2}.
     */
    public static byte[] int2Bytes(int num) {

        byte[] byteNum = new byte[4];

        for (int ix = 0; ix < 4; ++ix) {

            int offset = 32 - (ix + 1) * 8;

            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }

        return byteNum;

    }

    /** 将以分为单位的金额格式化为元角分的显示格式 */
    public static String ToMoney(String sMoney) {
        Log.i("TransUtil::ToMoney","Money :" + sMoney);
        String sBalance = new String();
        int nPos = 0;
        // The input is a whole number of cents. Non-numeric text throws NumberFormatException. For
        // example, "5" gives "0.05", "42" gives "0.42" and "12345" gives "123.45".
        nPos = Integer.parseInt(sMoney);
        if (nPos == 0) {
            sBalance = "0.00";
        } else if (nPos < 100) { // 不足一元，显示为"0.xx"
            sBalance = nPos < 10 ? "0.0" : "0.";
            sBalance += nPos;
        } else { // 一元及以上，在最后两位前插入小数点
            sBalance = "" + nPos;
            int nbalLen = sBalance.length();
            sBalance = sBalance.substring(0, nbalLen - 2) + "." + sBalance.substring(nbalLen - 2);
        }

        return sBalance;
    }

    /**
     * Follows the same cent rules as the String overload, without parsing: 100 gives "1.00".
     */
    public static String ToMoney(int nMoney) {
        Log.i("TransUtil::ToMoney_n","nMoney :" + nMoney);
        String sBalance = new String();
        if (nMoney == 0) {
            sBalance = "0.00";
        } else if (nMoney < 100) { // 不足一元，显示为"0.xx"
            sBalance = nMoney < 10 ? "0.0" : "0.";
            sBalance += nMoney;
        } else { // 一元及以上，在最后两位前插入小数点
            sBalance = "" + nMoney;
            int nbalLen = sBalance.length();
            sBalance = sBalance.substring(0, nbalLen - 2) + "." + sBalance.substring(nbalLen - 2);
        }

        return sBalance;
    }

    ///将 yyyyMMddHHmmss 格式的日期格式化为 yyyy/MM/dd HH:mm:ss
    public static String ToDate(String sStr) {
        // Needs at least 14 characters, otherwise substring throws; anything after the fourteenth
        // character is ignored.
        String sYY = sStr.substring(0, 4);	//年
        String sMM = sStr.substring(4, 6);
        String sDD = sStr.substring(6, 8);
        String sHH = sStr.substring(8, 10);
        String smm = sStr.substring(10, 12);
        String ss = sStr.substring(12, 14);
        return sYY + "/" + sMM + "/" + sDD + " " + sHH + ":" + smm + ":" + ss;
    }

    /**
     * True exactly when the string is non-null with length above zero; whitespace-only strings
     * count as content.
     */
    public static boolean Judge(String sStr) {
        return sStr != null && !sStr.isEmpty() && sStr != "" && sStr.length() != 0;
    }

    /**
     * The exact negation of Judge.
     */
    public static boolean IsEmpty(String sStr) {
        return sStr == null || sStr.isEmpty() || sStr == "" || sStr.length() == 0;
    }

    public static boolean IsNull(Object obj) {
        return obj == null;
    }

    /**
     * Returns 2*nLen uppercase hex characters from SecureRandom, so 8 gives 16 characters. A
     * negative nLen throws NegativeArraySizeException.
     */
    public static String GetRan(int nLen) {
        byte bRandom[] = new byte[nLen];
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < nLen; i++) {
            bRandom[i] = (byte) random.nextInt(256);
        }
        return Bytes2HexString(bRandom);
    }

    public static String xor(String s1, String s2) {
        byte[] d1 = StrUtil.hexString2Bytes(s1);
        byte[] d2 = StrUtil.hexString2Bytes(s2);
        // The loop runs over d1's length, so s2 must decode to at least as many bytes; the result
        // keeps s1's length.
        for (int nItem = 0; nItem < d1.length; nItem++) {
            d1[nItem] = (byte)(d1[nItem] ^ d2[nItem]);
        }
        return StrUtil.bytes2HexString(d1);
    }

    public static String transToJsonStr(Object object){
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Any parse exception is swallowed and null is returned, so callers must null-check the
     * result.
     */
    public static <T> T transToBean(String jsonString, Class<T> cls) {
        T t = null;
        try {
            Gson gson = new Gson();
            t=gson.fromJson(jsonString,cls);
        } catch (Exception e) {

        }
        return t;
    }
}
