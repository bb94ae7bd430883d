/*
 * Reads device identifiers through TelephonyManager and the app's Utils, and replaces null or
 * failed reads with "", so callers never receive null.
 */
package com.dalsanex.tsm.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalsanex.tongren.cpf.httputils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备标识（需要 READ_PHONE_STATE），取不到的项为 ""
 */
public class GetSystemInfoUtil {

    public static String getImeiOrMeid(Context context) {
        // Any exception, such as a SecurityException when the permission is missing, is printed
        // and turned into "", the same as a null id.
        try {
            String id = Utils.getImei(context);
            return id == null ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 键 imei1、imei2（两个卡槽）与 meid
     */
    public static Map<String, String> getImeiAndMeid(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        String imei1 = null, imei2 = null, meid = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // SDK 26 and up reads both slots and the MEID, 23 to 25 reads both slots through
            // getDeviceId, and older versions read one id only. A throw keeps the values read
            // before it: if getImei(1) fails, imei1 stays set while imei2 and meid become "".
            if (Build.VERSION.SDK_INT >= 26) {
                imei1 = tm.getImei(0);
                imei2 = tm.getImei(1);
                meid = tm.getMeid();
            } else if (Build.VERSION.SDK_INT >= 23) {
                imei1 = tm.getDeviceId(0);
                imei2 = tm.getDeviceId(1);
            } else {
                imei1 = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("imei1", imei1 == null ? "" : imei1);
        map.put("imei2", imei2 == null ? "" : imei2);
        map.put("meid", meid == null ? "" : meid);
        return map;
    }
}
