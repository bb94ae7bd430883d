/*
 * Adds formatting helpers with separators to the inherited time methods. Each call builds a new
 * SimpleDateFormat, because that class is not thread-safe, and it uses the device's default time
 * zone and locale.
 */
package com.draledor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * getCurrentDate (yyyyMMdd), getCurrentTime (HHmmss) and getCurrentWholeDate (yyyyMMddHHmmss)
 * come from the bus-card TimeUtil; the Ex forms carry separators.
 */
public class TimeUtil extends com.dalsanex.buscard.utlis.TimeUtil {

    /**
     * 当前日期时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentWholeDateEx() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDateEx() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 当前时间 HH:mm:ss
     */
    public static String getCurrentTimeEx() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * yyyyMMdd 转 yyyy-MM-dd
     */
    public static String toDate(String date) {
        // Only the first 8 characters are read, so a yyyyMMddHHmmss string yields its date part;
        // shorter input throws StringIndexOutOfBoundsException, and the digits are not checked.
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /**
     * HHmmss 转 HH:mm:ss
     */
    public static String toTime(String time) {
        // Uses the same slicing: "083015" becomes "08:30:15", and fewer than 6 characters throw.
        return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
    }
}
