/*
 * Callback for a request's outcome: success with result text and a type, parse failure, or server
 * failure.
 */
package com.melnevo.android.utils;

public interface PayCallback {

    /**
     * 请求成功回调此接口
     */
    public void httpSucces(String result,int type);

    /**
     * 解析失败回调此接口
     */
    public void DataException();

    /**
     * 请求服务器失败回调此接口
     */
    public void httpError();
}
