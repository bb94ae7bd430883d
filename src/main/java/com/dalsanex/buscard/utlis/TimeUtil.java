/*
 * Formats the current moment with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads. Separate date and time calls read the clock separately and can fall on
 * different days; getCurrentWholeDate reads it once. The declared IOException is never thrown by
 * these bodies, but callers must still catch or declare it.
 */
package com.dalsanex.buscard.utlis;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * 当前日期 yyyyMMdd
     */
    public static String getCurrentDate() throws IOException {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * 当前时间 HHmmss
     */
    public static String getCurrentTime() throws IOException {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    /**
     * 当前日期时间 yyyyMMddHHmmss
     */
    public static String getCurrentWholeDate() throws IOException {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
