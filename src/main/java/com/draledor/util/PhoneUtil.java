/*
 * Helpers for phone actions and device facts, mostly read through the shared application context
 * in ContextUtil. They open the dialer, read the IMEI, check for an NFC adapter, and report the
 * Android and app versions. Each method works on its own and keeps no state between calls.
 */
package com.draledor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.GetSystemInfoUtil;
import com.dalsanex.tsm.util.LogUtils;

import java.util.Map;

/**
 * 功能说明: 关于手机的一些操作
 */
public class PhoneUtil {

    /** 打开拨号界面并填好号码 */
    public static void diallPhone(Activity activity, String phoneNum) {
        // ACTION_DIAL with a tel: URI only fills in the number in the dialer; it does not place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        activity.startActivity(intent);
    }

    //获取imei
    public static String getImei() {

        String imei="";
        // Below API 21 a single IMEI-or-MEID value is read; from 21 on, the map's "imei1" entry is
        // returned, which is null if the map lacks that key.
        if (Build.VERSION.SDK_INT < 21) {
            imei = GetSystemInfoUtil.getImeiOrMeid(ContextUtil.getContext());
            Log.i("MainActivity::imei1", imei);

        } else if (Build.VERSION.SDK_INT >= 21) {
            Map<String ,String > map = GetSystemInfoUtil.getImeiAndMeid(ContextUtil.getContext());
            imei = map.get("imei1");
            LogUtils.logi("MainActivity::5.0以上的系统imei1", map.get("imei1"));
            LogUtils.logi("MainActivity::5.0以上的系统imei2", map.get("imei2"));
            LogUtils.logi("MainActivity::5.0以上的系统meid", map.get("meid"));

        }

        return imei;
    }

    /**
     * 是否有nfc
     * @return
     */
    public static boolean hasNfc(){
        boolean result;
        // A device without NFC hardware gives a null default adapter, so the result is false.
        NfcManager manager = (NfcManager) ContextUtil.getContext().getSystemService("nfc");
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null) {
            result = true;

        } else {
            result = false;
        }

        LogUtils.logi("PhoneUtil:hasNfc", "hasNfc: "+result );
        return result;
    }

    /**
     * 获取Android版本号
     * @return
     */
    public static String getAndroidVerision(){

        // Returns the release string; the SDK level and the KITKAT constant are only logged.
        String version = Build.VERSION.RELEASE;

        int version1 =  Build.VERSION.SDK_INT;

        int version2 = Build.VERSION_CODES.KITKAT;
        LogUtils.logi("PhoneUtil:androidVerision", "version: "+version+
                "version1: "+version1+
                "version2: "+version2);

        return version ;
    }

    public static boolean bigThanKitkat(){

        // KITKAT is API 19, so this is true on Android 4.4 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    //获取当前应用的版本名
    public static String getVersionName(){
        String  name ;
        try
        {
            PackageManager manager = ContextUtil.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    ContextUtil.getContext().getPackageName(), 0);
            name = info.versionName;
            LogUtils.logi("PhoneUtil::getVersionName", "VersionName: "+name);
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure returns an empty string instead of null.
            name = "";
        }
        return name;

    }
}
