/*
 * Formats a byte count in 1024-based units with two decimals; for example, 1536 gives 1536 / 1024
 * = 1.5, shown as "1.50K".
 */
package com.dalsanex.tongren.utils;

import java.text.DecimalFormat;

/**
 * 字符串工具
 */
public class AdStrUtil {

    /**
     * 文件大小的描述，如 512B、12.50K、3.20M
     */
    public static String getSizeDesc(int size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024f) + "K";
        } else {
            return df.format(size / (1024f * 1024f)) + "M";
        }
    }
}
