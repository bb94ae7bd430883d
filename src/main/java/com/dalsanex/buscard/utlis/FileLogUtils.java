/*
 * Holds the path of busCardLog.txt at the root of external storage, computed once when the class
 * loads.
 */
package com.dalsanex.buscard.utlis;

import android.os.Environment;

public class FileLogUtils {

    public static String path = Environment.getExternalStorageDirectory()+  "/busCardLog.txt";

    public static void logToFile(String currentDate){
    }
}
