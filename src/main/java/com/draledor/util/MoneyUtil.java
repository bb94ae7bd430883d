/*
 * Converts amount strings between fen and yuan, e.g. "1234" fen becomes "12.34" and "12.34" yuan
 * becomes "1234"; unparseable input throws NumberFormatException.
 */
package com.draledor.util;

/**
 * 功能说明: 处理金额相关工具类
 */
public class MoneyUtil {
    /**
     * 分 >>> 元
     *
     * @param fen
     * @return
     */
    public static String fenToYuan(String fen) {

        return String.format("%.2f", Float.parseFloat(fen) / 100f);
    }

    /**
     * 元 >>> 分
     *
     * @param yuan
     * @return
     */
    public static String yuanToFen(String yuan) {

        return String.format("%d", Math.round(Float.parseFloat(yuan) * 100F));
    }
}
