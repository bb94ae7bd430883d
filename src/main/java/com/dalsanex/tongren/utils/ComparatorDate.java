/*
 * Orders AppItem objects by their date strings, newest first, for sorts that take a raw
 * Comparator. Any object that is not an AppItem throws ClassCastException.
 */
package com.dalsanex.tongren.utils;

import android.util.Log;

import com.dalsanex.tongren.baen.AppItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ComparatorDate implements Comparator{
    public static final String TAG = "ComparatorDate";
    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so one instance must not be
     * shared by sorts running at the same time.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d H:mm:ss");


    @Override
    public int compare(Object obj1, Object obj2) {
        AppItem t1 = (AppItem)obj1;
        AppItem t2 = (AppItem)obj2;

        Date dt1;
        Date dt2;
        try {
            dt1 = format.parse(t1.getDate());
            dt2 = format.parse(t2.getDate());
        } catch (ParseException e) {
            Log.e(TAG, "ComparatorDate--compare--SimpleDateFormat.parse--error");
            // If either date fails to parse, the pair is only logged and compares as equal.
            return 0;
        }

        // 按日期从新到旧排序
        if(dt1.before(dt2)){
            return 1;
        }
        else if(dt1.after(dt2)){
            return -1;
        }
        else{
            return 0;
        }
    }
}
