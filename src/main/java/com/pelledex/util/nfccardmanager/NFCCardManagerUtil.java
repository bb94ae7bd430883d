/*
 * Builds and parses the JSON envelope and the error map that pass between applet, manager and
 * host. getJsonResultString writes the envelope and the two getNFCCardResult methods read it back,
 * so the key names outJson, outCode and outData must match in both directions.
 */
package com.pelledex.util.nfccardmanager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Result formats of the card layer.
 * <p>
 * Host steps and card queries answer {"outJson":{"outCode":n,"outData":s}}. For the host steps
 * outCode tells NfcPayTask what to do with outData (0 send, 1 send RSA-encrypted, 2 error,
 * 3 ask for the PIN, 4 card read failed, 6 start message, 7 send under the session key,
 * 8 ask the user to confirm); for the card queries of NFCCardManager.getCardOffLineInfo it is
 * 0x9000 for data and 0x9002 for an error string.
 * <p>
 * Card applet steps answer a map whose "ResultCode" is "STR_OK" or an error of NFCCardDef.
 */
public class NFCCardManagerUtil {

    public static String getJsonResultString(int outCode, String outData) {
        JSONObject result = new JSONObject();
        try {
            JSONObject out = new JSONObject();
            out.put("outCode", outCode);
            // null data becomes "", so readers always find outData as a string.
            out.put("outData", outData == null ? "" : outData);
            result.put("outJson", out);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static HashMap<String, String> getHashMapError(String error) {
        // The map holds only ResultCode, so callers find every other key missing.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ResultCode", error);
        return map;
    }

    /**
     * outCode of a result, or -1 when it is not a result string.
     */
    public static int getNFCCardResultCode(String result) {
        try {
            // Any failure, from null or non-JSON text to a missing key, lands in the catch and
            // gives -1.
            return new JSONObject(result).getJSONObject("outJson").getInt("outCode");
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * outData of a result, or null when it is not a result string.
     */
    public static String getNFCCardResultData(String result) {
        try {
            // Fails the same ways as getNFCCardResultCode, returning null instead of -1.
            return new JSONObject(result).getJSONObject("outJson").getString("outData");
        } catch (Exception e) {
            return null;
        }
    }
}
