/*
 * Sends a UTF-8 JSON body by POST over HttpURLConnection and blocks until the whole response is
 * read. Callers must therefore run it off Android's main thread, where network access throws
 * NetworkOnMainThreadException. Every failure is logged, and because failures and an empty 200
 * body both return "", callers cannot tell them apart.
 */
package com.draledor.util;

import com.dalsanex.tsm.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 JSON POST，返回响应体；出错或非 200 返回 ""
 */
public class HttpUtil {

    /**
     * The value is in milliseconds and applies separately to connecting and to each read, so one
     * slow call can block for a minute or more.
     */
    private static final int TIMEOUT = 30000;

    public static String doPost(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, other 2xx codes included, returns early without reading
            // the error body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.loge("HttpUtil::doPost", "http code: " + conn.getResponseCode());
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.loge("HttpUtil::doPost", "post fail: " + e.getMessage());
            return "";
        } finally {
            // Runs on every path, so the connection is released even after an early return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * doPost1 and startRequest are plain aliases for doPost and behave the same.
     */
    public static String doPost1(String url, String body) {
        return doPost(url, body);
    }

    public static String startRequest(String url, String body) {
        return doPost(url, body);
    }
}
