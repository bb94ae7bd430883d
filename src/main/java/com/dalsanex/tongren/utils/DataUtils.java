/*
 * Helpers for the encrypted request format, the device fingerprint, SD card state, and counts from
 * the local xUtils database. getEncryption and getDeciphering form a pair. The first wraps a
 * payload into TxnInfo JSON holding two random 8-character divisors, the ciphertext and a MAC. The
 * second checks the MAC and reverses the steps. The message counters and deletMsg work through the
 * shared dbManager held by ContextUtil.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.prineno.common.CipherUtil;
import com.prineno.common.TransUtil;
import com.prineno.tsm.fw.common.util.Base64;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.bean.NotifiMsg;
import com.dalsanex.tongren.bean.SuggestMsg;
import com.dalsanex.tongren.bean.TxnInfo;
import com.dalsanex.tsm.util.GsonTransUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.xutils.ex.DbException;

public class DataUtils {

    /**
     * 获取加密的json字符串
     */
    public static String getEncryption(String postData) {

        String deDivisor1 = TransUtil.GetRan(8);// 组包用 8位ASCLL 数字或大小写字母
        String deDivisor2 = TransUtil.GetRan(8);// 解包用
        // getBytes and new String in getDeciphering both use the platform default charset, so
        // Base64 before encryption and after decryption round-trip on the same device.
        String json = Base64.encode(postData.getBytes());
        String sEnData = CipherUtil.EnData(deDivisor1, deDivisor2, json);// 加密
        // The MAC covers divisor1, divisor2 and the ciphertext, joined in that order.
        // getDeciphering checks the same joined string, so changing the order on only one side
        // makes every check fail.
        String sMac = CipherUtil.CipherMac(deDivisor1, deDivisor2, deDivisor1 + deDivisor2 + sEnData, "");// 计算MAC
        TxnInfo info = new TxnInfo();
        info.setDeDivisor1(deDivisor1);
        info.setDeDivisor2(deDivisor2);
        info.setEnData(sEnData);
        info.setMac(sMac);
        Log.i("getEncryption：", "加密后的数据" + GsonTransUtils.transToJsonStr(info));
        return GsonTransUtils.transToJsonStr(info);
    }

    /**
     * 解密
     */
    public static String getDeciphering(String returnData) {
        // 解密过程
        TxnInfo txnInfo;
        byte[] json = new byte[0];
        String deDivisor1;
        String deDivisor2;
        String mac;
        String enData;
        try {
            // Any RuntimeException while reading the reply is caught, including a
            // NullPointerException if parsing yields null, and the method returns "".
            txnInfo = GsonTransUtils.transToBean(returnData, TxnInfo.class);
            deDivisor1 = txnInfo.getDeDivisor1();
            deDivisor2 = txnInfo.getDeDivisor2();
            mac = txnInfo.getMac();
            enData = txnInfo.getEnData();
        } catch (RuntimeException e) {
            LogUtils.loge("DataUtils::getDeciphering", "请求到的数据出现错误了");
            return "";
        }
        boolean bCheckMAC = CipherUtil.CheckMac(deDivisor1, deDivisor2, deDivisor1
                + deDivisor2 + enData, "", mac);
        // If the MAC check fails or Base64 decoding throws, json stays the empty array and the
        // method returns "". A caller cannot tell this apart from a parse failure.
        if (bCheckMAC) {
            // 解密
            String sEnData = CipherUtil.DeData(deDivisor1, deDivisor2, enData);
            try {
                json = Base64.decode(sEnData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtils.loge("DataUtils::getDeciphering", "解密数据出现错误了");
            }
        }
        Log.i("getDeciphering：", "解密后的数据" + json.toString());
        return new String(json);
    }


    /**
     * 生成机器码
     */
    public static String createFingerprint(Context context) {
        long startTime = System.currentTimeMillis();
        // 获取IMEI号
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without
        // it. A null imei or ANDROID_ID becomes the text "null" in the concatenation below, so a
        // fingerprint is still produced.
        String imei = TelephonyMgr.getDeviceId();
        Log.i("DateUtils", "imei=" + imei);
        String hardwareInfo = Build.ID // 构建ID
                + Build.DISPLAY // 版本显示名称
                + Build.PRODUCT // 手机产品名
                + Build.DEVICE // 驱动名
                + Build.BOARD // 主板名
                + Build.MANUFACTURER // 硬件制造商
                + Build.BRAND // 系统定制商
                + Build.MODEL // 机型
                + Build.BOOTLOADER // 系统启动程序版本号
                + Build.HARDWARE // 硬件名
                + Build.TYPE // builder类型
                + Build.TAGS // builder标签
                + Build.FINGERPRINT // 构建指纹
                + Build.HOST
                + Build.USER;
        Log.i("DateUtils", "hardward info=" + hardwareInfo);

        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i("DateUtils", "android_id=" + androidId);
        // 当前的机器信息字符串
        String deviceId = imei + hardwareInfo + androidId;
        Log.i("DateUtils", "deviceId=" + deviceId);

        // 对该机器信息字符串进行MD5签名
        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        msgDigest.update(deviceId.getBytes(), 0, deviceId.length());
        byte[] md5ArrayData = msgDigest.digest();
        String deviceUniqueId = new String();
        // 生成32位大写的十六进制字符串
        for (int i = 0; i < md5ArrayData.length; i++) {
            // Masking turns a negative byte such as -1 into 255, and values up to 15 get a leading
            // zero. Each byte therefore gives exactly two hex digits, so 16 MD5 bytes give 32
            // characters; byte 10, for example, becomes "0a" and then "0A".
            int b = (0x000000FF & md5ArrayData[i]); // 使用&运算，转为int类型，然后可以使用Integer.toHexString方法
            if (b <= 0xF) {
                // Integer.toHexString不补前导0
                deviceUniqueId += "0";
            }
            deviceUniqueId += Integer.toHexString(b);
        }
        deviceUniqueId = deviceUniqueId.toUpperCase();
        Log.d("DateUtils", "生成的设备指纹：" + deviceUniqueId);
        Log.e("DateUtils", "生成DeviceId 耗时：" + (System.currentTimeMillis() - startTime));
        return deviceUniqueId;
    }

    public static boolean isSDCard() {
        // Only MEDIA_MOUNTED counts, so read-only external storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取信息未读数
     */
    public static int getMsgNumber() {
        String userId = ContextUtil.getInstance().getUserId_2();
        int mumber = 0;
        try {
            // Counts only the current user's unread notifications. Any database error is swallowed
            // and the count is 0.
            List<NotifiMsg> listNoti = ContextUtil.getInstance().dbManager.selector(NotifiMsg.class).
                    where("userId", "=", userId).and("isRead", "=", false).findAll();
            if (listNoti != null && listNoti.size() > 0) {
                mumber = listNoti.size();
            } else {
                mumber = 0;
            }
        } catch (Exception e) {
        }
        LogUtils.logi("DataUtils::getMsgNumber", "number: " + mumber);
        return mumber;
    }

    /***
     * 建议箱信息数量获取
     */
    public static int getSuggestMsgNumber() {
        ContextUtil.getInstance().getUserId_2();
        int mumber = 0;
        try {
            // Counts every SuggestMsg row regardless of user, and errors also give 0.
            List<SuggestMsg> listNoti = ContextUtil.getInstance().dbManager.findAll(SuggestMsg.class);
            if (listNoti != null && listNoti.size() > 0) {
                mumber = listNoti.size();
            } else {
                mumber = 0;
            }
        } catch (Exception e) {
        }
        LogUtils.logi("DataUtils::getSuggestMsgNumber", "number: " + mumber);
        return mumber;
    }


    /**
     * Deletes every row of the given table class. A DbException is only printed, so callers get no
     * failure signal.
     */
    public static void deletMsg(Class<?> clss) {
        try {
            ContextUtil.getInstance().dbManager.delete(clss);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
