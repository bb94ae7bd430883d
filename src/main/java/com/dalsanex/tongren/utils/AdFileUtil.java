/*
 * Two file helpers: a recursive delete for files and directory trees, and a size probe that opens
 * a GET connection and reads the reported length.
 */
package com.dalsanex.tongren.utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具
 */
public class AdFileUtil {

    /**
     * 删除文件或目录（连同目录下的全部内容）
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory; listFiles gives
        // null on an I/O error, and that directory's contents are then skipped.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 网络文件的大小（字节），取不到时返回 0
     */
    public static int getContentLengthFormUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Asks for an unencoded body so the reported length is the real byte count rather than
            // that of a compressed body.
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int length = conn.getContentLength();
                // An unknown length of -1 becomes 0, as do any non-200 reply and any exception.
                return length > 0 ? length : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return 0;
    }
}
