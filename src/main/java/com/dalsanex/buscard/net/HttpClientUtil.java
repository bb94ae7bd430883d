/*
 * Sends GET and form-encoded POST requests through the cz.msebera HttpClient. Each response is
 * collapsed into one string: the body on success, otherwise a status code or marker string. doGet
 * builds its own client with 30-second timeouts. doPost reuses whatever client is in the
 * httpClient field, which only getHttpClient or an earlier doGet fills in, so one of them must run
 * first on the same instance. Callers tell success from failure by comparing the returned string
 * with these markers.
 */
package com.dalsanex.buscard.net;

import android.util.Log;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.params.HttpClientParams;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.CoreConnectionPNames;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class HttpClientUtil {

    private String TAG = HttpClientUtil.class.getSimpleName();

    private HttpParams httpParams; //设置参数集合
    /**
     * This is the client doPost sends through. Each doGet and getHttpClient call replaces it, so
     * it holds whichever client was made last.
     */
    private HttpClient httpClient; //客户端

    public void sys() {
        System.out.println("111111111111111111111111");
    }

    /**
     * get请求方法
     */
    public String doGet(String url) {

        // A fresh client is made on every call and stored in the field, which also changes the
        // client that later doPost calls use.
        httpClient = new DefaultHttpClient();
        // 设置超时时间
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                30 * 1000);
        System.out.println("url:" + url);
        HttpGet httpRequest = new HttpGet(url);
        // "600" is also the result when execute or reading the body throws, so a network failure
        // and an unlisted status look the same. For example, a 404 response yields "600".
        String strResult = "600";
        try {
            // 请求HttpClient，取得HttpResponse
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            System.out
                    .println(httpResponse.getStatusLine().getStatusCode() + "");
            // 请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                Log.e(TAG, httpResponse.getEntity() + "");
                if (httpResponse.getEntity() != null) {
                    // 取出应答字符串
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                    // A 200 with an empty or null body becomes "OK", so a successful call never
                    // returns an empty string.
                    if (strResult == null || "".equals(strResult)) {
                        strResult = "OK";
                    }
                    Log.e(TAG, "" + strResult + "值");
                } else {
                    strResult = "OK";
                }
            } else if (httpResponse.getStatusLine().getStatusCode() == 402) { // 不成功的时候
                strResult = "402";

            } else if (httpResponse.getStatusLine().getStatusCode() == 201) { // 创建成功
                strResult = "201";

            } else if (httpResponse.getStatusLine().getStatusCode() == 204) {
                strResult = "204";

            } else if (httpResponse.getStatusLine().getStatusCode() == 500) { // 内部错误
                strResult = "500";
            } else {
                strResult = "600";
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return strResult;

    }


    /**
     * 向服务器发起post请求
     *
     * @param url    post请求路径
     * @param params 与post请求路径对应的参数
     * @return 返回服务器返回的数据字符串
     */
    public String doPost(String url, List<NameValuePair> params) {

        HttpPost httpRequest = new HttpPost(url);
        // "doPostError" is kept when execute throws anything other than a timeout, when the client
        // field is still null, or when the status is not one of the codes listed below.
        String strResult = "doPostError";
        try {
            // 设置httpPost请求参数
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // 采用post请求将数据发送到服务器
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            Header ower = httpResponse.getFirstHeader("Owner");
            String owerValue = null;
            if (ower != null) {
                owerValue = ower.getValue();
            }


            // A response without an Owner header equal to the expected value is reported as "600"
            // before its status is checked, so even a 200 answer is rejected.
            if (ower == null || !owerValue.equals("owner.example")) {
                strResult = "600";
                return strResult;
            }
            // 如果服务器成功响应请求
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获得服务器返回的字符串数据
                if (httpResponse.getEntity() != null && !"".equals(httpResponse.getEntity().toString())) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                } else {
                    strResult = "OK";
                }
            } else if (httpResponse.getStatusLine().getStatusCode() == 500) {
                strResult = "500";
            } else if (httpResponse.getStatusLine().getStatusCode() == 403) {
                strResult = "403";
            } else if (httpResponse.getStatusLine().getStatusCode() == 401) {
                strResult = "401";
            } else if (httpResponse.getStatusLine().getStatusCode() == 406) {
                strResult = "406";
            } else if (httpResponse.getStatusLine().getStatusCode() == 409) {
                strResult = "409";
            } else if (httpResponse.getStatusLine().getStatusCode() == 410) {
                strResult = "410";
            } else if (httpResponse.getStatusLine().getStatusCode() == 402) {
                strResult = "402";
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            // Connection and read timeouts both map to "timeOut", which separates them from other
            // I/O errors that leave "doPostError".
            strResult = "timeOut";
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            strResult = "timeOut";
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strResult;
    }

    /**
     * 创建一个新的HttpClient
     */
    public HttpClient getHttpClient() {
        // Sets ten-second connection and socket timeouts, an 8192-byte socket buffer and redirect
        // following. The client is saved in the field for doPost and also returned.
        httpParams = new BasicHttpParams();
        //设置连接超时和请求超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000 * 1);
        HttpConnectionParams.setSoTimeout(httpParams, 10000 * 1);

        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        HttpClientParams.setRedirecting(httpParams, true);


        httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }
}
