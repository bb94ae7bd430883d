/*
 * Inserts separators into compact date and time strings at fixed positions, without checking that
 * the characters are digits.
 */
package com.dalsanex.buscard.utlis;

/**
 * 日期时间格式转换：yyyyMMdd -> yyyy-MM-dd，HHmmss -> HH:mm:ss
 */
public class DataConvert {

    public String dataCont(String date) {
        // Null or too-short input is returned unchanged, and characters past the eighth are
        // dropped, so "abcdefghij" gives "abcd-ef-gh". timeCont works the same way, so "1234567"
        // gives "12:34:56".
        if (date == null || date.length() < 8) {
            return date;
        }
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    public String timeCont(String time) {
        if (time == null || time.length() < 6) {
            return time;
        }
        return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
    }
}
