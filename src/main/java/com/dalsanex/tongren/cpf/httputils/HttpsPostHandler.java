/*
 * Sends HTTP and HTTPS requests and turns each outcome into one String: the response body on
 * success, or a fixed marker such as "serverError", "serverTimeOut", "01", "out_time" or a status
 * code when something fails. Static helpers build form-encoded GET/POST requests or JSON bodies
 * from a Map. The JSON-over-HTTPS paths (HttpsPost and httpsSend) load a certificate from the
 * app's ssl.cer asset into an in-memory keystore and register it as the https scheme of a fresh
 * client. Each request method creates its own client, so no connection state is shared between
 * calls, and startRequest runs HttpPost on a background thread and hands its result to an Android
 * Handler. The failure markers differ from method to method, so callers must match the ones their
 * method returns.
 */
package com.dalsanex.tongren.cpf.httputils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.prineno.common.TransUtil;
import com.orhanobut.logger.Logger;
import com.dalsanex.tongren.utils.DataUtils;
import com.dalsanex.tsm.util.LogUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are needed only for HttpsPost1, HttpsPost and HttpPost; every other method is static
 * and gets any Context it needs as an argument.
 */
public class HttpsPostHandler {
    /**
     * Read only by HttpsPost to open the ssl.cer asset; if it is null, that method ends in its
     * catch-all and returns "01".
     */
    private Context con;
    /**
     * Set only by the two-argument constructor and left null by the one-argument one.
     */
    TestReturnResult testReturnResult;

    public HttpsPostHandler(Context con) {
        this.con = con;
    }

    public HttpsPostHandler(Context con, TestReturnResult testReturnResult) {
        this.con = con;
        this.testReturnResult = testReturnResult;
    }

    /**
     * Sends the map as a query string on a GET with 15 s connect and read timeouts. Parameter
     * order follows the map's key iteration, so a HashMap may reorder them. The result is the body
     * for status 200, "serverError" for any other status, "serverTimeOut" for either timeout and
     * "error" for other I/O failures.
     */
    public static String getHttp(Map<String, String> mapParams, String url) {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        Set<String> keys = mapParams.keySet();
        for (String key : keys) {
            params.add(new BasicNameValuePair(key, mapParams.get(key)));
        }
        List<BasicNameValuePair> entityParam = new ArrayList<BasicNameValuePair>();
        entityParam.addAll(params);
        // Form-encodes each pair, so {"a":"1","b":"x y"} becomes "a=1&b=x+y". The url must not
        // already carry a query, because "?" is always appended, even for an empty map (giving
        // "url?").
        String param = URLEncodedUtils.format(params, "UTF-8");
        System.out.println(">>>>>>>>>" + url + "?" + param);
        String result;

        // HttpGet parses the string into a URI outside the try, so an invalid URL, for example one
        // with a raw space, throws IllegalArgumentException to the caller instead of returning a
        // marker.
        HttpGet httpGet = new HttpGet(url + "?" + param);
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            // Both values are milliseconds: the connection timeout limits opening the socket, and
            // SoTimeout limits each wait for data.
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpResponse httpResponse = httpclient.execute(httpGet);
            // 获得相应实体
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; 201 or 204 also map to "serverError".
            if (statusCode == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                result = "serverError";
            }
            Utils.printLogInfo("result-------------------", "" + "statusCode" + statusCode);
            Utils.printLogInfo("result-------------------", "" + "HttpGet返回结果" + result);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = "serverTimeOut";
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            result = "serverTimeOut";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;

    }

    /**
     * Same result markers and timeouts as getHttp, but the pairs go into an
     * application/x-www-form-urlencoded POST body, so url is used unchanged.
     */
    public static String getHttPost(Map<String, String> mapParams, String url) {
        String result;
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        Set<String> keys = mapParams.keySet();
        for (String key : keys) {
            params.add(new BasicNameValuePair(key, mapParams.get(key)));
        }
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> entityParam = new ArrayList<NameValuePair>();
        entityParam.addAll(params);
        String param = URLEncodedUtils.format(params, "UTF-8");
        String sString = entityParam.toString();

        try {
            // UrlEncodedFormEntity encodes the pairs as UTF-8 and sets the form content type on
            // the request.
            UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(entityParam, "UTF-8");
            httpPost.setEntity(requestHttpEntity);
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // 获得相应实体
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                // UTF-8 is only the fallback; a charset declared in the response's Content-Type
                // takes precedence.
                result = EntityUtils.toString(httpEntity, "UTF-8");
            } else {
                result = "serverError";
            }
            Utils.printLogInfo("result-------------------", "" + "statusCode" + statusCode);
            Utils.printLogInfo("result-------------------", "" + "HttpGet返回结果" + result);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = "serverTimeOut";
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            result = "serverTimeOut";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;

    }

    /**
     * GETs url exactly as given, with the same 15 s timeouts and result markers as getHttp; suited
     * to callers that already put the query into url.
     */
    public static String getHttGet(String url) {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

        String param = URLEncodedUtils.format(params, "UTF-8");
        String result;

        HttpGet httpGet = new HttpGet(url);
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpResponse httpResponse = httpclient.execute(httpGet);
            // 获得相应实体
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                result = "serverError";
            }
            Utils.printLogInfo("result-------------------", "" + "statusCode" + statusCode);
            Utils.printLogInfo("result-------------------", "" + "HttpGet返回结果" + result);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = "serverTimeOut";
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            result = "serverTimeOut";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;

    }

    /**
     * Stores every map value as a JSON string, e.g. {"id":"7"}, with key order following the map.
     * It returns "json_error" instead of throwing if put fails, which org.json does for a null
     * key.
     */
    public static String getJson(Map<String, String> mapParams) {
        JSONObject object = new JSONObject();
        Set<String> keys = mapParams.keySet();
        for (String key : keys) {
            try {
                object.put(key, mapParams.get(key));
            } catch (JSONException e) {
                return "json_error";
            }
        }
        String strJson = object.toString();
        return strJson;
    }

    /**
     * Posts the map as a JSON body through HttpURLConnection with 30 s connect and read timeouts
     * and returns the UTF-8 body on 200. Other statuses and a refused connection give
     * "serverError", timeouts give "serverTimeOut", other I/O failures give "postError" and a JSON
     * build failure gives "json_error". A malformed address throws MalformedURLException, an
     * IOException, so it also yields "postError".
     */
    public static String networkConnection(Map<String, String> mapParams, String adress_Http) {

        String returnLine = "";
        try {
            JSONObject object = new JSONObject();
            Set<String> keys = mapParams.keySet();
            for (String key : keys) {
                object.put(key, mapParams.get(key));
            }
            String strJson = object.toString();
            Utils.printLogInfo("networkConnection===========adress_Http:", adress_Http);
            Utils.printLogInfo("networkConnection===========strJson:", strJson);

            URL my_url = new URL(adress_Http);
            HttpURLConnection connection = (HttpURLConnection) my_url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setReadTimeout(1000 * 30);
            connection.setConnectTimeout(1000 * 30);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type",
                    "application/json");
            // Request properties must be set before connect(), which sends the headers; the body
            // is written afterwards, and getResponseCode() below completes the exchange and reads
            // the status.
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            byte[] content = strJson.getBytes("utf-8");
            out.write(content, 0, content.length);
            out.flush();
            out.close();
            LogUtils.logi("networkConnection=======connection.getResponseCode():", connection.getResponseCode() + "");
            // HttpURLConnection caches the status after the first getResponseCode() call, so this
            // second call does not repeat the request.
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line = "";
                // Lines are joined without separators, so a body "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    returnLine += line;
                }
                reader.close();
                connection.disconnect();
                LogUtils.logi("========返回的结果的为========", returnLine);
            } else {
                returnLine = "serverError";
            }
        } catch (SocketTimeoutException e) {
            LogUtils.logi("SocketTimeoutException================e.getMessage():", "");
            returnLine = "serverTimeOut";
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            returnLine = "serverTimeOut";
            LogUtils.logi("ConnectTimeoutException================e.getMessage():", "");
            e.printStackTrace();
        } catch (ConnectException e) {
            returnLine = "serverError";
            LogUtils.logi("ConnectException================e.getMessage():", "");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.logi("IOException================e.getMessage():", "");
            returnLine = "postError";
            e.printStackTrace();
        } catch (JSONException e) {
            return "json_error";
        }
        return returnLine;
    }

    /**
     * Posts a JSON string to the given address.
     *
     * @param httpParams :inputparam
     * @param address    : address
     * @return the response body, or "01" on failure
     */
    public String HttpsPost1(String httpParams, String address) {
        Utils.printLogInfo("url------------", address);
        Utils.printLogInfo("data------------", httpParams);
        // A default client with no scheme, trust or timeout settings, so an https address relies
        // on the platform's standard certificate checks.
        HttpClient mHttpClient1 = new DefaultHttpClient();
        String sResp = null;
        HttpPost mHttpPost = new HttpPost(address);
        try {
            StringEntity inputparam = new StringEntity(httpParams, "UTF-8");
            // Overrides the StringEntity's default content type so the request is sent as
            // application/json.
            inputparam.setContentType("application/json");
            mHttpPost.setEntity(inputparam);
            HttpResponse mHttpResp2 = mHttpClient1.execute(mHttpPost);
            Logger.t("GAO").i("httpResponse "+mHttpResp2);
            Logger.t("GAO").i("httpResponse.getStatusLine().getStatusCode() "+mHttpResp2.getStatusLine().getStatusCode());
            LogUtils.logi("httpResponse.getStatusLine().getStatusCode()===",mHttpResp2.getStatusLine().getStatusCode()+"");

            // Any status other than 200 becomes "01", the same marker as an exception, so a caller
            // cannot tell a server error from a network failure.
            if (mHttpResp2.getStatusLine().getStatusCode() == 200) {
                HttpEntity mHttpResp1 = mHttpResp2.getEntity();
                StringBuffer temp = new StringBuffer();
                String HttpLine = null;
                // The reader decodes with the platform default charset rather than the UTF-8 used
                // for the request, and lines are appended without newline characters.
                BufferedReader mHttpBR1 = new BufferedReader(new InputStreamReader(mHttpResp1.getContent()));
                while ((HttpLine = mHttpBR1.readLine()) != null) {
                    temp.append(HttpLine);
                }
                if (mHttpBR1 != null) {
                    mHttpBR1.close();
                }
                sResp = temp.toString();
                Utils.printLogInfo("https/json", sResp);
            } else {
                sResp = "01";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sResp = "01";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            sResp = "01";
        } catch (IOException e) {
            e.printStackTrace();
            sResp = "01";
        }
        return sResp;
    }

    /**
     * HttpsService to request network connection.
     *
     * @param req  : inputparam
     * @param addr : address
     * @return the response body, the status code, "" or "01" on failure
     */
    public String HttpsPost(String req, String addr) {
        // The request is logged both as given and after DataUtils.getDeciphering; that call runs
        // before the try, so anything it throws reaches the caller instead of becoming "01".
        Utils.printLogInfo("httpsSend-----------sReq", req);
        Utils.printLogInfo("httpsSend-----------address", addr);

        Utils.printLogInfo("HttpsPostHandler::httpsSend", "httpParams: " + DataUtils.getDeciphering(req));

        String sResp = new String();
        HttpClient HttpClient1 = new DefaultHttpClient();

        try {
            Utils.printLogInfo("HttpsService::Send", "Begin!");
            Utils.printLogInfo("HttpsService::Send", "Url :" + addr);
            // Cerificate
            InputStream instream = con.getAssets().open("ssl.cer");
            if (instream == null) {
                Log.e("HttpsService::Send", "Cer is null!");
                return "";
            }
            Utils.printLogInfo("HttpsService::Send", "Cer :" + instream.toString());
            LogUtils.logi("HttpsService::Send", "Begin!");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cert = null;
            // Parses one X.509 certificate from the asset stream; the server's certificate chain
            // must validate against it.
            cert = cf.generateCertificate(instream);

            // load(null, null) initialises an empty PKCS12 keystore from the "BC" provider in
            // memory, with no file, and the certificate is stored under alias "trust".
            // SSLSocketFactory(keystore) then uses that keystore as its trust store for server
            // certificates.
            KeyStore keystore = KeyStore.getInstance("PKCS12", "BC");
            keystore.load(null, null);
            keystore.setCertificateEntry("trust", cert);
            SSLSocketFactory socketFactory = new SSLSocketFactory(keystore);
            // The factory is registered on this client's own scheme registry, so https URLs on
            // this client use it with 443 as the default port; the client is created per call, so
            // other requests are not affected.
            Scheme sch = new Scheme("https", socketFactory, 443);
            HttpClient1.getConnectionManager().getSchemeRegistry().register(sch);
            // These parameter names are the library's connection and socket timeout keys; values
            // are milliseconds, giving 30 s each.
            HttpClient1.getParams().setParameter("http.connection.timeout", 30000);
            HttpClient1.getParams().setParameter("http.socket.timeout", 30000);

            // The address check comes after the certificate setup, so a missing or unreadable
            // ssl.cer yields "01" even when addr is also empty.
            if (TransUtil.IsEmpty(addr)) {
                Log.e("HttpsService::Send", "m_Url is null!");
                return "";
            }
            HttpPost method = new HttpPost(addr);
            StringEntity entity = new StringEntity(req, "utf-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            method.setEntity(entity);

            HttpResponse httpresp = HttpClient1.execute(method);
            if (httpresp == null) {
                Log.e("HttpsService::Send", "HttpResponse is null!");
                return "";
            }
            // A non-200 status comes back as its number in text, e.g. 500 gives "500", which
            // callers must tell apart from a real body.
            if (httpresp.getStatusLine().getStatusCode() != 200) {
                Log.e("HttpsService::Send", "HttpResponse is error!");
                return "" + httpresp.getStatusLine().getStatusCode();
            }
            LogUtils.loge("HttpsService-------:getStatusCode", httpresp.getStatusLine().getStatusCode() + "");
            HttpEntity HttpResp = httpresp.getEntity();
            if (HttpResp == null) {
                Log.e("HttpsService::Send", "HttpResp entity is null!");
                return "";
            }

            // Decoded as UTF-8 unless the response declares a charset, then trimmed of surrounding
            // whitespace.
            sResp = EntityUtils.toString(HttpResp, "UTF-8").trim();
            System.out.println("returnLine----" + sResp);

            Utils.printLogDebug("HttpsService::Send", "Res :" + sResp);

        } catch (Exception e) {
            Utils.printLogDebug("SocketTimeoutException================e.getMessage():", "");
            sResp = "01";
            e.printStackTrace();
        }
        return sResp;
    }

    /**
     * Posts data as a raw string entity without setting a JSON content type or any timeouts. It
     * returns the body on 200 and "01" for any other status or I/O failure, reading the body line
     * by line exactly as HttpsPost1 does; con is not used.
     */
    public String HttpPost(String data, String url) {
        Utils.printLogInfo("url------------", url);
        Utils.printLogInfo("data------------", data);
        HttpClient mHttpClient1 = new DefaultHttpClient();
        String sResp = null;
        HttpPost mHttpPost = new HttpPost(url);
        try {
            StringEntity inputparam = new StringEntity(data, "UTF-8");
            mHttpPost.setEntity(inputparam);
            HttpResponse mHttpResp2 = mHttpClient1.execute(mHttpPost);

            if (mHttpResp2.getStatusLine().getStatusCode() == 200) {
                HttpEntity mHttpResp1 = mHttpResp2.getEntity();
                StringBuffer temp = new StringBuffer();
                String HttpLine = null;
                BufferedReader mHttpBR1 = new BufferedReader(new InputStreamReader(mHttpResp1.getContent()));
                while ((HttpLine = mHttpBR1.readLine()) != null) {
                    temp.append(HttpLine);
                }
                if (mHttpBR1 != null) {
                    mHttpBR1.close();
                }
                sResp = temp.toString();
                Utils.printLogInfo("https/json", sResp);
            } else {
                sResp = "01";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sResp = "01";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            sResp = "01";
        } catch (IOException e) {
            e.printStackTrace();
            sResp = "01";
        }
        return sResp;
    }

    /**
     * Runs HttpPost on a new thread for each call so the network request stays off the caller's
     * thread, and the handler's Looper decides which thread receives the result. A null handler
     * throws on the background thread, and then no message is sent.
     */
    public static void startRequest(final String requestParm, final String url, final Handler handler, final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String response;
                HttpsPostHandler httpsPost = new HttpsPostHandler(context);
                response = httpsPost.HttpPost(requestParm, url);

                // Sends a Message with what 100001 and obj holding either the body or "01", which
                // the receiving handler must check for.
                handler.obtainMessage(100001, response).sendToTarget();
            }
        }).start();
    }

    /**
     * function: send a json string to a url and wait for response. The server certificate is trusted from ssl.cer in the assets folder.
     *
     * @param adress  the url string
     * @param strJson the json string
     * @param context the Context used to open the assets
     * @return response string, the status code, "" or an error string.
     */
    public static String httpsSend(String adress, String strJson, Context context) {
        // Static counterpart of HttpsPost that takes the Context explicitly and reports failures
        // with distinct markers: "out_time" for timeouts, "error_connection" for a refused
        // connection, "error_io" for other I/O, "certificate_ex" for certificate and keystore
        // errors, "" for an empty address or missing entity and the status code text for non-200.
        // Runtime exceptions are not caught and reach the caller.
        Utils.printLogInfo("httpsSend-----------address", adress);
        Utils.printLogInfo("HttpsPostHandler::httpsSend", "httpParams: " + DataUtils.getDeciphering(strJson));
        String sResp = new String();

        HttpClient mHttpClient1 = new DefaultHttpClient();

        try {
            Utils.printLogInfo("HttpsService::Send", "Begin!");
            Utils.printLogInfo("HttpsService::Send", "Url :" + adress);
            // Cerificate
            InputStream instream = null;

            // If the asset is absent, AssetManager.open throws an IOException, which ends in
            // "error_io".
            instream = context.getAssets().open("ssl.cer");


            if (instream == null) {
                Log.e("HttpsService::Send", "Cer is null!");
                return "";
            }
            Utils.printLogInfo("HttpsService::Send", "Cer :" + instream.toString());

            LogUtils.logi("HttpsService::Send", "Begin!");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cert = cf.generateCertificate(instream);

            // Builds the same in-memory trust store and https scheme registration as HttpsPost,
            // with the same 30 s timeouts.
            KeyStore keystore = KeyStore.getInstance("PKCS12", "BC");
            keystore.load(null, null);
            keystore.setCertificateEntry("trust", cert);
            SSLSocketFactory socketFactory = new SSLSocketFactory(keystore);
            Scheme sch = new Scheme("https", socketFactory, 443);
            mHttpClient1.getConnectionManager().getSchemeRegistry().register(sch);
            mHttpClient1.getParams().setParameter("http.connection.timeout", 30000);
            mHttpClient1.getParams().setParameter("http.socket.timeout", 30000);
            if (TransUtil.IsEmpty(adress)) {
                Log.e("HttpsService::Send", "m_Url is null!");
                return "";
            }
            HttpPost method = new HttpPost(adress);

            StringEntity mStringEntity = new StringEntity(strJson, "utf-8");
            mStringEntity.setContentEncoding("UTF-8");
            mStringEntity.setContentType("application/json");
            method.setEntity(mStringEntity);

            HttpResponse mHttpResp2 = mHttpClient1.execute(method);
            if (mHttpResp2 == null) {
                Log.e("HttpsService::Send", "HttpResponse is null!");
                return "";
            }
            // A non-200 status is returned as its number, e.g. 404 gives "404".
            if (mHttpResp2.getStatusLine().getStatusCode() != 200) {
                Log.e("HttpsService::Send", "HttpResponse is error!");
                return "" + mHttpResp2.getStatusLine().getStatusCode();
            }
            LogUtils.loge("HttpsService-------:getStatusCode", mHttpResp2.getStatusLine().getStatusCode() + "");

            HttpEntity HttpResp = mHttpResp2.getEntity();
            if (HttpResp == null) {
                Log.e("HttpsService::Send", "HttpResp entity is null!");
                return "";
            }

            // Unlike HttpsPost, the body is not trimmed and has no UTF-8 default, so without a
            // declared charset the library falls back to ISO-8859-1.
            String respString = EntityUtils.toString(HttpResp);
            sResp = respString;

            Utils.printLogDebug("HttpsService::Send", "Res :" + sResp);

        } catch (SocketTimeoutException e) {
            // 处理超时
            Utils.printLogDebug("SocketTimeoutException================e.getMessage():", "");
            sResp = "out_time";
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            sResp = "out_time";
            Utils.printLogDebug("ConnectTimeoutException================e.getMessage():", "");
            // 处理超时
            e.printStackTrace();
        } catch (ConnectException e) {
            sResp = "error_connection";
            // 处理服务器连接失败
            Utils.printLogDebug("ConnectException================e.getMessage():", "");

            e.printStackTrace();
        } catch (IOException e) {
            Utils.printLogDebug("IOException================e.getMessage():", "IOException");
            // 处理请求服务器错误
            sResp = "error_io";
            e.printStackTrace();
        } catch (CertificateException e) {
            sResp = "certificate_ex";
            // The base class for all Certificate related exceptions.
            Utils.printLogDebug("The base class for all Certificate related exceptions.", e.getMessage());
            e.printStackTrace();
        } catch (KeyStoreException e) {
            // KeyStoreException is a general KeyStore exception.
            sResp = "certificate_ex";
            Utils.printLogDebug("KeyStoreException is a general KeyStore exception.", e.getMessage());
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            sResp = "certificate_ex";
            // NoSuchProviderException indicates that a requested security provider could not be found
            Utils.printLogDebug("NoSuchProviderException indicates that a requested security provider could not be found", e.getMessage());
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            sResp = "certificate_ex";
            // NoSuchAlgorithmException indicates that a requested algorithm could not be found. For example, a KeyPairGenerator, Signature or MessageDigest object could not be created
            Utils.printLogDebug("NoSuchAlgorithmException indicates that a requested algorithm could not be found.", e.getMessage());
            e.printStackTrace();
        } catch (KeyManagementException e) {
            sResp = "certificate_ex";
            // KeyManagementException is a general exception, thrown to indicate an exception during processing an operation concerning key management
            Utils.printLogDebug("KeyManagementException is a general exception, thrown to indicate an exception during processing an operation concerning key management", e.getMessage());
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            sResp = "certificate_ex";
            // UnrecoverableKeyException indicates, that a key cannot be recovered from a KeyStore
            Utils.printLogDebug("UnrecoverableKeyException indicates, that a key cannot be recovered from a KeyStore", e.getMessage());
            e.printStackTrace();
        }
        return sResp;
    }

    /**
     * Sends a GET with a fixed User-Agent header and the client's default settings. Unlike the
     * other GET helpers, it does not check the status, so whatever body the server sends is
     * returned as the result.
     */
    public static String sendGet(String reqURL) {

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet(reqURL);

            get.addHeader("User-Agent", "gztpay");
            HttpResponse res = httpClient.execute(get);

            String sResp = EntityUtils.toString(res.getEntity());

            Log.i("Get resp date : " + sResp, "");
            // A response with no content, whatever its status, gives "01", the same marker as any
            // exception; any non-empty body is passed through.
            if (sResp.length() == 0) {
                sResp = "01";
            }
            return sResp;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("err0msg : " + e.getMessage(), "");
            return "01";
        }
    }

    /**
     * Callback contract that takes a code string and returns a string; an implementation can be
     * held in testReturnResult.
     */
    public interface TestReturnResult {
        String getresult(String code);
    }

}
