/*
 * Finds the device's public IP by fetching a script-style text, cutting the JSON object out of it
 * and reading its "cip" field; any failure gives "".
 */
package com.dalsanex.tongren.utils;

import com.dalsanex.tongren.bean.Ip;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;

/**
 * 网络工具
 */
public class HttpUtils {

    /**
     * 本机外网 IP（查询 cityjson，应答形如 var returnCitySN = {"cip": ...};），失败返回 ""。须在子线程调用
     */
    public static String getNetIp() {
        String result = HttpsPostHandler.sendGet("http://pv.sohu.com/cityjson?ie=utf-8");
        if (result == null) {
            return "";
        }
        // Keeps only the text from the first "{" to the last "}", e.g. var a = {"cip": "..."};
        // becomes {"cip": "..."}.
        int start = result.indexOf('{');
        int end = result.lastIndexOf('}');
        // Also covers a missing "}", where lastIndexOf gives -1.
        if (start < 0 || end < start) {
            return "";
        }
        try {
            Ip ip = TransUtils.transToBean(result.substring(start, end + 1), Ip.class);
            return ip == null || ip.getCip() == null ? "" : ip.getCip();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }
}
