/*
 * Builds start and end dates for transaction queries as yyyy-MM-dd strings, each method moving a
 * Calendar back from today or from a given day and then formatting it.
 */
package com.dalsanex.tongren.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 交易查询的起止日期，格式 yyyy-MM-dd
 */
public class GetLastDateTime {

    private static String format(Calendar c) {
        // A new SimpleDateFormat per call, since that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * 今天（查询的截止日期）
     */
    public static String lastDay() {
        return format(Calendar.getInstance());
    }

    /**
     * 一周前
     */
    public static String lastWeek() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        return format(c);
    }

    /**
     * 给定日期的一个月前（month 从 0 起，与 Calendar 相同）
     */
    public static String lastMonth(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the given date is used.
        c.clear();
        c.set(year, month, day);
        // The day is pinned to the month's end when needed: month 2, day 31 (March 31) gives the
        // last day of February.
        c.add(Calendar.MONTH, -1);
        return format(c);
    }

    /**
     * 一年前
     */
    public static String lastYear() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        return format(c);
    }
}
