/*
 * Posts a GBK-encoded XML string to an HTTP URL and reads the first line of the reply.
 * httpPostAndGetResponse and httpSendAndReceive run the same request steps, and both write the
 * status code and reply into one map owned by the instance, so a value from one call stays in the
 * map until a later call overwrites it. httpSendAndReceive_tsm wraps httpSendAndReceive and passes
 * the message through GztMsgUtils before sending and after receiving. Failures return null instead
 * of throwing, and each exit path disconnects the connection.
 */
package com.dalsanex.tsm.util;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.SumaConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class SumaPostHandler implements SumaConstants {

    // map key: http返回的字符串
    public final String MAP_HTTP_RESPONSE_RESPONSE = "response";
    // map key: http返回的代码
    public final String MAP_HTTP_RESPONSE_CODE = "code";

    // 拦截session后使用的key和cookieID
    public final String MAP_HTTP_RESPONSE_COOKIE_ID = "CookieID";

    /**
     * Status of the latest request; it keeps its earlier value when a call fails before the status
     * line is read.
     */
    private int httpRspCode = 0;
    /**
     * Created once in the constructor and shared by both POST methods.
     */
    private Map<String, Object> responseDataMap = null;

    public SumaPostHandler() {
        responseDataMap = new HashMap<String, Object>();
    }

    /**
     * Returns the shared map with the status under "code" and, when the first reply line is longer
     * than four characters, that line under "response". Returns null for a non-200 status, a
     * missing line, a line of exactly four characters, or any exception.
     */
    public Map<String, Object> httpPostAndGetResponse(String path, String xmlData) {
        // Content-Length below is this GBK byte count, not the character count: "ab中文" gives 2 + 4
        // = 6 bytes.
        byte[] data = xmlData.getBytes(Charset.forName("GBK"));
        HttpURLConnection conn = null;
        InputStream inStream = null;

        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null) {
                return null;
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setRequestProperty("Content-Type", "text/xml; charset=GBK");
            conn.setConnectTimeout(20000); // 连接服务器超时20秒
            conn.setReadTimeout(90000); // 读取服务端数据超时90秒

            TerminalDataUtil.printLog("HTTP_SEND: " + xmlData);

            OutputStream outStream = conn.getOutputStream();
            if (outStream == null) {
                return null;
            }
            // The body is written, flushed and closed before getResponseCode, which waits for the
            // server's status line.
            outStream.write(data);
            safeCloseOutputStream(outStream);
            httpRspCode = conn.getResponseCode();
            TerminalDataUtil.printLog("responseCode: " + httpRspCode);

            // The code is stored before the 200 check, so the map holds "404" after a 404 reply
            // even though this call returns null.
            responseDataMap.put(MAP_HTTP_RESPONSE_CODE, "" + httpRspCode);

            if (httpRspCode != 200) {
                return null;
            }

            // Reads only the first line, decoded with the platform default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String returnString = in.readLine();
            in.close();

            if (returnString == null) {
                return null;
            }
            // A line of exactly 4 characters gives null and a line of 5 or more is stored. A line
            // of 0 to 3 characters falls through, so the map comes back holding only the code.
            if (returnString.length() == 4) {
                return null;
            }
            if (returnString.length() > 4) {
              TerminalDataUtil.printLog(returnString);
              responseDataMap.put(MAP_HTTP_RESPONSE_RESPONSE, returnString);
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            safeClose(inStream);
            // Runs on every return above, including the early null returns.
            safeDisConnect(conn);
        }

        return responseDataMap;
    }

    /**
     * 发送并接收一行返回数据
     */
    public String httpSendAndReceive(String path, String xmlData) {
        // Same request steps as httpPostAndGetResponse, but the request body is not logged and the
        // line itself is returned.
        byte[] data = xmlData.getBytes(Charset.forName("GBK"));
        HttpURLConnection conn = null;
        InputStream inStream = null;

        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null) {
                return null;
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setRequestProperty("Content-Type", "text/xml; charset=GBK");
            conn.setConnectTimeout(20000); // 连接服务器超时20秒
            conn.setReadTimeout(90000); // 读取服务端数据超时90秒

            OutputStream outStream = conn.getOutputStream();
            if (outStream == null) {
                return null;
            }
            outStream.write(data);

            safeCloseOutputStream(outStream);

            httpRspCode = conn.getResponseCode();
            TerminalDataUtil.printLog("responseCode: " + httpRspCode);
            responseDataMap.put(MAP_HTTP_RESPONSE_CODE, "" + httpRspCode);

            if (httpRspCode != 200) {
                return null;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String returnString = in.readLine();
            in.close();

            if (returnString == null) {
                return null;
            }
            if (returnString.length() == 4) {
                return null;
            }
            // A line of 1 to 3 characters, or an empty one, is returned but not stored in the map.
            if (returnString.length() > 4) {
              responseDataMap.put(MAP_HTTP_RESPONSE_RESPONSE, returnString);
            }
            
            return returnString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            safeClose(inStream);
            safeDisConnect(conn);
        }
    }

    /**
     * Returns null if building the outgoing message, the POST or unpacking the reply gives null;
     * otherwise returns the unpacked reply, which is also logged.
     */
    public String httpSendAndReceive_tsm(String url, String mXML) {
        TerminalDataUtil.printLog("HTTP_IN :" + mXML);
        String rtCode = null;
        String sendData = GztMsgUtils.assembleMessageXml(mXML, ContextUtil.getInstance());
        if (sendData == null) {
            return null;
        }
        String responseStr = httpSendAndReceive(url, sendData);
        if (responseStr == null) {
            return null;
        }
        sendData = GztMsgUtils.disAssembleMessageXml(responseStr);
        if (sendData == null) {
            return null;
        } else {
            TerminalDataUtil.printLog("HTTP_OUT:" + sendData);
            rtCode = sendData;
        }

        return rtCode;
    }

    /**
     * Close helpers skip null and only print exceptions, so they can run in finally blocks without
     * replacing the method's result.
     */
    public void safeClose(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void safeCloseOutputStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.flush();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void safeDisConnect(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
