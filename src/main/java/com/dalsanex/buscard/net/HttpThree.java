/*
 * Sends one GET to a fixed URL with posId, orderId and CardSeq appended as query values. Returns
 * true only when the reply is a JSON object whose success field is true.
 */
package com.dalsanex.buscard.net;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpThree {

    /**
     * 发起http请求
     */
    public boolean httpGet(String posId, String orderId, String CardSeq) {
        boolean bln = false;
        String url = "http://pay.example:65090/http://pay.example:65090/prinenoBusCard/business/BC/busCardInfo/confirmRecharge.do?posId=" +
                posId +
                "&orderId=" +
                orderId +
                "&CardSeq=" +
                CardSeq;
        HttpClientUtil httpClient = new HttpClientUtil();
        String retu = httpClient.doGet(url);

        try {
            Log.i("TAG", retu);
            // Marker strings from doGet such as "600" or "OK" are not JSON objects, so they throw
            // here and the method returns false.
            JSONObject jsonObject = new JSONObject(retu);
            Boolean success = jsonObject.optBoolean("success");
            if (success) {
                String msg = jsonObject.optString("msg");
                bln = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bln;
    }
}
