/*
 * Sends HTTP requests and returns either the response body or a fixed status word. httpSends posts
 * JSON through HttpURLConnection. httpsSend posts JSON through an Apache HttpClient whose "https"
 * scheme on port 443 trusts the single certificate read from an app asset. getHttGet sends a
 * string map as a URL query, and getHttPost sends it as a form body. Each method catches network
 * failures and turns them into its own marker strings, so callers must compare the returned text
 * against those markers to tell a failure from a body. No state is shared between calls, because
 * each call builds its own connection or client.
 */
package com.melnevo.android.utils;

import android.content.Context;
import android.util.Log;

import com.prineno.common.TransUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 联网请求
 */
public class HttpRequest {
    /**
     * 功能:将JSON格式数据以POST方式发送到服务端,并且在规定时间收到联网结果
     *
     * @return 联网的结果
     */
    public static String httpSends(String adress_Http, String strJson, Context context) {
        // Starts empty and collects the body; a non-200 reply or a caught exception replaces it
        // with "error_connection", "out_time" or "error_io".
        String returnLine = "";
        try {
            Comms.printLogInfo("networkConnection===========adress_Http:", adress_Http);
            Comms.printLogInfo("networkConnection===========strJson:", strJson);
            URL my_url = new URL(adress_Http);
            HttpURLConnection connection = (HttpURLConnection) my_url.openConnection();
            // Output has to be enabled before connect() so that the request body can be written
            // afterwards.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // Both timeouts are 30000 ms (30 s); HttpURLConnection reports either one as
            // SocketTimeoutException, which becomes "out_time" below.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setUseCaches(false); // 不用缓存
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // The body is sent as UTF-8 bytes to match the JSON content type; a null strJson
            // throws NullPointerException here, which no catch below handles, so it reaches the
            // caller.
            byte[] content = strJson.getBytes("utf-8");
            out.write(content, 0, content.length);
            out.flush();
            // Closing the stream completes the request body before getResponseCode() waits for the
            // reply.
            out.close(); // flush and close
            Comms.printLogInfo("networkConnection=======connection.getResponseCode():", connection.getResponseCode()+"");
            // Only status 200 reads the body; any other code, e.g. 404 or 500, returns
            // "error_connection", the same marker a ConnectException gives.
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "utf-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a body of "{", "\"a\":1", "}" on three
                    // lines comes back as {"a":1} on one.
                    returnLine += line;
                }
                reader.close();
                connection.disconnect();
                Comms.printLogInfo("========返回的结果的为========", returnLine);
            } else {
                returnLine = "error_connection";
            }
        }  catch (SocketTimeoutException e) {
            // The specific exception types are caught before IOException because they are its
            // subclasses; in the reverse order they would be unreachable.
            Comms.printLogDebug("SocketTimeoutException================e.getMessage():", "");
            e.printStackTrace();
            returnLine = "out_time";
        } catch (ConnectTimeoutException e) {
            returnLine = "out_time";
            Comms.printLogDebug("ConnectTimeoutException================e.getMessage():", "");
            e.printStackTrace();
        } catch (ConnectException e) {
            returnLine = "error_connection";
            Comms.printLogDebug("ConnectException================e.getMessage():", "");
            e.printStackTrace();
        } catch (IOException e) {
            Comms.printLogDebug("IOException================e.getMessage():", "");
            e.printStackTrace();
            // Any other I/O failure ends here as "error_io", including a malformed address, since
            // MalformedURLException is an IOException.
            returnLine = "error_io";
        }

        return returnLine;
    }

    /**
     * 功能：通过HTTPS以POST方式发送JSON数据，使用assets中的证书校验服务端
     */
    public static String httpsSend(String address, String sReq, String sslName, Context context) {
        Log.e("httpsSend-----------address", address);
        Log.e("httpsSend-----------sslName", sslName);
        String m_Url = address;
        // Stays "" when the certificate, the address, the response or its entity is missing;
        // otherwise it holds the body, the numeric status text or a marker from the catch blocks.
        String sResp = new String();
        // A new client is made on each call, and its scheme registry and timeouts are set below
        // before execute.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            Comms.printLogInfo("HttpsService::Send", sReq);
            Comms.printLogInfo("HttpsService::Send", "Url :" + address);
            // sslName names a file in the app's assets; if it cannot be opened, IOException gives
            // "error_io".
            InputStream ins = context.getAssets().open(sslName);
            if (ins == null) {
                Log.e("HttpsService::Send", "Cer is null!");
                sResp = "";
            } else {
                Comms.printLogInfo("HttpsService::Send", "Cer :" + ins.toString());
                Log.i("HttpsService::Send", "Begin!");
                // 证书工厂
                CertificateFactory cerFactory = CertificateFactory
                        .getInstance("X.509");
                // 读取证书
                Certificate cer = cerFactory.generateCertificate(ins);
                // 创建空的KeyStore并放入信任的证书
                KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
                // load(null, null) initialises an empty store; setCertificateEntry on an
                // uninitialised KeyStore throws KeyStoreException.
                keyStore.load(null, null);
                // The one entry, under alias "trust", becomes the truststore for the
                // SSLSocketFactory, so the server's chain has to verify against this certificate.
                keyStore.setCertificateEntry("trust", cer);
                // The factory is registered below under "https" with default port 443, which takes
                // the place of the client's stock https handling for this request.
                SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
                // scheme 信息
                Scheme sch = new Scheme("https", socketFactory, 443);
                // 给请求注册 scheme
                httpClient.getConnectionManager().getSchemeRegistry()
                        .register(sch);
                // 设置超时
                httpClient.getParams().setParameter(
                        HttpConnectionParams.CONNECTION_TIMEOUT, 70 * 1000);
                // 设置读取超时
                httpClient.getParams().setParameter(
                        HttpConnectionParams.SO_TIMEOUT, 70 * 1000);

                // The address is only checked after the certificate setup, so an empty address
                // still loads the asset and then returns "".
                if (TransUtil.IsEmpty(m_Url)) {
                    Log.e("HttpsService::Send", "m_Url is null!");
                    sResp = "";
                } else {
                    // 基于http协议的Post链接
                    HttpPost method = new HttpPost(m_Url);

                    // The JSON text is encoded as UTF-8 and labelled application/json for the
                    // server.
                    StringEntity entity = new StringEntity(sReq, "utf-8");
                    entity.setContentEncoding("UTF-8");
                    entity.setContentType("application/json");
                    method.setEntity(entity);

                    // execute the Request
                    HttpResponse httpresp = httpClient.execute(method);
                    if (httpresp == null) {
                        Log.e("HttpsService::Send", "HttpResponse is null!");
                        sResp = "";
                    } else if (httpresp.getStatusLine().getStatusCode() != 200) {
                        Log.e("HttpsService::Send", "HttpResponse is error!");
                        // A non-200 status is returned as its number in text, e.g. 404 becomes
                        // "404", so callers have to tell digits apart from a body.
                        sResp = httpresp.getStatusLine().getStatusCode()+"";
                    } else {
                        Log.e("HttpsService-------:getStatusCode", httpresp.getStatusLine().getStatusCode()+"");
                        HttpEntity HttpResp = httpresp.getEntity();
                        if (HttpResp == null) {
                            Log.e("HttpsService::Send",
                                    "HttpResp entity is null!");
                            sResp = "";
                        } else {
                            // Without an explicit charset, EntityUtils.toString uses the entity's
                            // declared charset and falls back to ISO-8859-1 when none is declared.
                            sResp = EntityUtils.toString(HttpResp);
                            Comms.printLogDebug("HttpsService::Send", "Res :"
                                    + sResp);
                        }
                    }
                }

            }
        } catch (SocketTimeoutException e) {
            Comms.printLogDebug("SocketTimeoutException================e.getMessage():", "");
            e.printStackTrace();
            sResp = "out_time";
        } catch (ConnectTimeoutException e) {
            // Unlike httpSends, a connect timeout here gives "connect_time" and a read timeout
            // gives "out_time".
            sResp = "connect_time";
            Comms.printLogDebug("ConnectTimeoutException================e.getMessage():", "");
            e.printStackTrace();
        } catch (ConnectException e) {
            sResp = "error_connection";
            Comms.printLogDebug("ConnectException================e.getMessage():", "");
            e.printStackTrace();
        } catch (IOException e) {
            Comms.printLogDebug("IOException================e.getMessage():", "IOException");
            e.printStackTrace();
            sResp = "error_io";
        }catch (CertificateException e) {
            // Every certificate and keystore failure collapses into "certificate_ex"; only the log
            // keeps the detail, e.g. NoSuchProviderException when no "BC" provider is installed.
            sResp = "certificate_ex";
            Comms.printLogDebug("The base class for all Certificate related exceptions.", e.getMessage());
            e.printStackTrace();
        } catch (KeyStoreException e) {
            sResp = "certificate_ex";
            Comms.printLogDebug("KeyStoreException is a general KeyStore exception.", e.getMessage());
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            sResp = "certificate_ex";
            Comms.printLogDebug("NoSuchProviderException indicates that a requested security provider could not be found", e.getMessage());
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            sResp = "certificate_ex";
            Comms.printLogDebug("NoSuchAlgorithmException indicates that a requested algorithm could not be found.", e.getMessage());
            e.printStackTrace();
        } catch (KeyManagementException e) {
            sResp = "certificate_ex";
            Comms.printLogDebug("KeyManagementException is a general exception, thrown to indicate an exception during processing an operation concerning key management", e.getMessage());
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            sResp = "certificate_ex";
            Comms.printLogDebug("UnrecoverableKeyException indicates, that a key cannot be recovered from a KeyStore", e.getMessage());
            e.printStackTrace();
        }

        return sResp;
    }

    /**
     * 功能：以GET方式提交参数并获取返回数据
     */
    @SuppressWarnings("deprecation")
    public static String getHttGet(Map<String, String> mapParams, String url) {

        // Copies each map entry into a name/value pair in the map's key iteration order; a null
        // map throws NullPointerException.
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        Set<String> keys = mapParams.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            params.add(new BasicNameValuePair(key, mapParams.get(key)));
        }

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.addAll(params);
        // 对请求参数进行utf-8编码
        String param = URLEncodedUtils.format(params, HTTP.UTF_8);
        // 在url后面拼接请求参数
        HttpGet httpGet = new HttpGet(url + "?" + param);
        String result="";

        try {


            // Connect and socket timeouts are both 15000 ms (15 s).
            BasicHttpParams httpParams = new BasicHttpParams();
            //连接最大时间
            HttpConnectionParams.setConnectionTimeout(httpParams,15000);
            //请求最大时间
            HttpConnectionParams.setSoTimeout(httpParams,15000);

            // 实例化HttpClient
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);

            // 请求HttpClient，get方式提交，发送HttpGet对象
            HttpResponse response = defaultHttpClient.execute(httpGet);
            // 拿到返回的statuscode
            int statusCode = response.getStatusLine().getStatusCode();

            // 如果成功执行则返回码应该是200
            if (statusCode == 200) {
                // UTF-8 is the fallback charset, used only when the response declares none.
                result = EntityUtils
                        .toString(response.getEntity(), HTTP.UTF_8);
            }else {

                // Every failure in this method, whether a non-200 status or a caught exception,
                // returns the same "error" marker.
                result = "error";
            }
            Comms.printLogInfo("result-------------------","statusCode" + statusCode);
            Comms.printLogInfo("result-------------------","HttpGet返回结果" + result);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = "error";

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result="error";
        }

        return result;
    }

    /**
     *  功能：获取HttPost的返回数据
     * @param mapParams
     * @param url
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getHttPost(Map<String, String> mapParams, String url) {
        /*
         * 1以键值对的形式获取参数
         * 2放入Post请求的表单实体
         * 3用HttpClient的execute提交Post请求得到返回值
         */
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        // Builds the pairs the same way as getHttGet, in the map's key iteration order.
        Set<String> keys = mapParams.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            params.add(new BasicNameValuePair(key, mapParams.get(key)));
        }
        HttpPost post = new HttpPost(url);
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.addAll(params);

        String param = URLEncodedUtils.format(params, HTTP.UTF_8);
        String result="";
        try {
            // The pairs are sent as an application/x-www-form-urlencoded body in UTF-8; an
            // unsupported encoding would surface as IOException and give "error".
            HttpEntity requestHttpEntity = new UrlEncodedFormEntity(paramList,HTTP.UTF_8);
            post.setEntity(requestHttpEntity);


            BasicHttpParams httpParams = new BasicHttpParams();
            //连接最大时间
            HttpConnectionParams.setConnectionTimeout(httpParams,15000);
            //请求最大时间
            HttpConnectionParams.setSoTimeout(httpParams,15000);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

            HttpResponse response = httpClient.execute(post);
            // 拿到返回的statuscode
            int statusCode = response.getStatusLine().getStatusCode();

            // 如果成功执行则返回码应该是200
            if (statusCode == 200) {
                result = EntityUtils
                        .toString(response.getEntity(), HTTP.UTF_8);
            }else {
                // The markers differ from getHttGet: a non-200 status gives "serverError",
                // timeouts give "serverTimeOut" and other I/O failures give "error".
                result = "serverError";
            }
            Comms.printLogInfo("result-------------------","statusCode" + statusCode);
            Comms.printLogInfo("result-------------------","HttpGet返回结果" + result);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = "serverTimeOut";

        }  catch (ConnectTimeoutException e) {
            e.printStackTrace();
            result = "serverTimeOut";
        } catch (IOException e) {
            e.printStackTrace();
            result="error";
        }

        return result;
    }

}
