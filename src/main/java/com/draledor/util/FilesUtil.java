/*
 * UTF-8 text helpers: two methods work on the app's private storage through the Context, and one
 * appends to an absolute path. Each method handles errors differently: the reader hides them,
 * writeFiles passes IOException to its caller, and the appender only prints the stack trace.
 */
package com.draledor.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用私有文件读写与 sd 卡日志
 */
public class FilesUtil {

    /**
     * 读应用私有文件，文件不存在或读失败返回 ""
     */
    public static String readFiles(Context context, String fileName) {
        try {
            InputStream in = context.openFileInput(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // Decoding waits until every chunk is collected, so a multi-byte UTF-8 character
                // split across two 1024-byte reads stays intact.
                return out.toString("UTF-8");
            } finally {
                // This runs even when reading fails; an IOException from close itself is also
                // caught, which turns an otherwise complete read into "".
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 覆盖写应用私有文件
     */
    public static void writeFiles(Context context, String fileName, String data) throws IOException {
        // MODE_PRIVATE replaces any existing content instead of appending to it.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 在 sd 卡文件末尾追加一行，失败只打印
     */
    public static void writeFileSdcardFile(String path, String line) {
        try {
            // The true flag opens the file in append mode and creates it if absent; path is used
            // as given and is not resolved against app storage.
            FileOutputStream out = new FileOutputStream(path, true);
            try {
                out.write((line + "\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
