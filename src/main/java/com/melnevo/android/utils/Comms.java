/*
 * Shared static state and helpers for the client's calls to several payment, refund and coupon
 * services: base addresses, endpoint URLs derived from them, display colors, feature flags, and
 * utilities for responses, encryption, formatting and device checks. Endpoint fields are first
 * built from the default bases when the class loads, and setUrl rebuilds them after the bases
 * change. Outgoing bodies are wrapped by encryption or encryptionPhone in a JSON envelope holding
 * two random divisors, ciphertext and a MAC. Incoming bodies go through checkData or
 * dataVerification, which turn transport error markers into toasts and unwrap the envelope through
 * decryption. All logging is switched by flag.
 */
package com.melnevo.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.prineno.common.CipherUtil;
import com.prineno.common.TransUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Comms {
    public static int viewHith = 50; // 默认高度
    /**
     * Color fields below hold #RRGGBB strings.
     */
    public static String itemTextcolor = "#777676";
    public static String titleTextcolor = "#000000";
    public static String lineColor = "#ececec";
    public static String white = "#ffffff";
    public static String MELNEVO_VERSION= "_1_20180404";
    public static boolean isUseYhj=false;
    public static boolean isShowAllCard=false;
    /**
     * Base for most service endpoints; every derived field appends a path with no leading slash,
     * so this value must end with '/'. Changing it does not update the derived fields until setUrl
     * runs.
     */
    public static String URL="https://www.service.example:65092/sdkservice/";//提交中金数据
    /**
     * The paths appended to this base start with '/', e.g. base + "/seller/viewSeller.do", so it
     * should carry no trailing slash.
     */
    public static String mospUrl="http://www.service.example:65090/prinenoService/business/mosp";//商户管理平台接口地址
    /**
     * Base for the three refund endpoints; like URL it needs a trailing slash.
     */
    public static String REFUND_URL="http://www.service.example:65091/FrontService/";
    /**
     * Base for yhjUrl, useYhjUrl and refundYhjUrl; needs a trailing slash.
     */
    public static String coupURl="http://www.service.example:65023/jinzhuNotify/";//优惠券地址
    /**
     * Used as a complete address: setUrl derives nothing from it or from the push and note
     * addresses below.
     */
    public static String budgetOder="https://www.service.example:65045/order/addOrder";//创建订单地址
    public static String NEW_WX_PUSH="https://www.service.example:65093/wx/wxNoify";//微信推送地址
    public static String NEW_YZF_PUSH="http://www.service.example:65094/bestpay/notice";//翼支付推送地址
    public static String NEW_ZFP_PUSH="http://www.service.example:65073/ali/aliNoify";//支付宝推送地址
    public static String noteUrl="http://notice.service.example:17683/";//中金 短信推送地址
    public static String organCode="YOUR_ORGAN_CODE";//支付宝参数机构号
    public static String ZL_ALL_CARD= "http://203.0.113.75:30012/bdt/account/bindCard/bankListsZL.html?platform=android";//中联银行卡列表页面
    public static String ZJ_ALL_CARD="http://203.0.113.75:30012/bdt/account/bindCard/bankListsZJ.html?platform=android";//中金银行卡列表页面
    /**
     * Recomputes every derived endpoint from the current URL, mospUrl, REFUND_URL and coupURl. The
     * static initializers below ran once with the defaults, so after any base changes this must be
     * called or the derived fields keep the old hosts; ConfigureUrl.setConfigureUrl calls it last
     * for this reason.
     */
    public static void setUrl(){
        bankList=URL+"WebService/queryBankCard";
        sendMsg=URL+"WebService/openQuickPayFirst";
        selectbank=URL+"prineno/trans4ZJZF/trans4ZJZF/validateBankCard.do";
        validation=URL+"WebService/openQuickPaySecond";
        sendMsgPay=URL+"WebService/sendMsgForPay";
        surePay=URL+"WebService/validateMsgForPay";
        scorePay=URL+"PointService/pointPay";
        trading=URL+"WebService/sdkinterface";//老版SDK交易
        chongz=URL+"WebService/sdkinterface";//中金充值
        yunkaPay=URL+"PointService/gyCloudBusPay";//银开通,金镯宝支付
        unBindBankCard=URL+"WebService/unBindBankCard";//中金解绑银行卡
        exceptionUrl=mospUrl+"/tradeRecord/queryTradeRecordForApp.do";
        getPayType=mospUrl+"/seller/queryPaymentMethodByNum.do";
        zhongjExUrl=URL+"WebService/queryStatus";//中金查询接口
        MERCHANTS_INFO=mospUrl+"/seller/viewSeller.do";
        GYB_SELECT_LIST=URL+"UnionPayService/queryBankCard";//工银宝查询已绑定的卡接口
        GYB_BOUND_CARD=URL+"UnionPayService/boundUnionpayCard";//工银宝绑卡
        GYB_CLEAN_CARD=URL+"UnionPayService/unbindCard";//工银宝解绑卡
        GYB_PAY=URL+"UnionPayService/fastPayment";//工银宝支付

        ZL_SELECT_LIST=URL+"zlpayController/queryBankCard";//中联已绑定的卡接口
        ZL_BOUND_SMS=URL+"zlpayController/unzlSMSOpenCard";//中联绑卡-发送短信
        ZL_BOUND_CARD=URL+"zlpayController/unzlOpenAccount";//中联绑卡
        ZL_CLEAN_CARD=URL+"zlpayController/unzlUnbundling";//中联解绑卡
        ZL_PAY_SEND=URL+"zlpayController/unzlMSMPay";//中联支付-发送短信
        ZL_PAY=URL+"zlpayController/unzlPay";//中联支付
        ZL_SELECT_CARD=URL+"zlpayController/validateBankCard";//中联根据卡号查询接口

        BEST_PAY=URL+"bestpayController/bestPay";//翼支付合并支付

        refundForPay=REFUND_URL+"WebService/refundForPay";
        appRefund=REFUND_URL+"Weixinpay/appRefund";
        togetherrefcund=REFUND_URL+"together/refcund";
        yhjUrl=coupURl+"acceptNotify/queryCouponsForUse";//优惠券
        useYhjUrl=coupURl+"acceptNotify/useCoupon";//使用优惠券
        refundYhjUrl=coupURl+"acceptNotify/refundCoupon";//退还优惠券
    }
    /**
     * Multiplies by the display density and rounds half up through the +0.5 truncation, e.g. 50 at
     * density 2.75 gives 137.5 + 0.5 = 138. As a side effect it stores the density in phoneScale.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        phoneScale = scale;
        return (int) (pxValue * scale + 0.5f);
    }

    /**
     * Stays 0 until px2dip has been called at least once.
     */
    public static float phoneScale=0;// 非 PX 尺寸基准比例

    /**
     * Gates all output of printLogInfo and printLogDebug; ConfigureUrl sets it from its isLog
     * argument.
     */
    public static boolean flag = false;

    /**
     * Derived endpoints start out built from the default bases at class load, which works because
     * those bases are declared earlier in the class. The same assignments are repeated in setUrl,
     * so a new endpoint must be added in both places to follow a reconfiguration.
     */
    public static String bankList = URL
            + "WebService/queryBankCard";

    public static String sendMsg = URL
            + "WebService/openQuickPayFirst";

    public static String selectbank = URL
            + "prineno/trans4ZJZF/trans4ZJZF/validateBankCard.do";

    public static String validation = URL
            + "WebService/openQuickPaySecond";

    public static String sendMsgPay = URL
            + "WebService/sendMsgForPay";

    public static String surePay = URL
            + "WebService/validateMsgForPay";

    public static String scorePay = URL
            + "PointService/pointPay";

    public static String trading = URL
            + "WebService/sdkinterface";

    public static String chongz=URL
            + "WebService/sdkinterface";//中金充值

    public static String yunkaPay = URL
            + "PointService/gyCloudBusPay";//银开通,金镯宝支付

    public static String unBindBankCard = URL
            + "WebService/unBindBankCard";//中金解绑银行卡

    //交易记录地址
    public static String exceptionUrl=mospUrl+"/tradeRecord/queryTradeRecordForApp.do";

    public static String getPayType=mospUrl+"/seller/queryPaymentMethodByNum.do";

    public static String zhongjExUrl = URL + "WebService/queryStatus";//中金查询接口
    public static String MERCHANTS_INFO=mospUrl+"/seller/viewSeller.do";//商户信息

    public static String GYB_SELECT_LIST=URL + "UnionPayService/queryBankCard";//工银宝查询已绑定的卡接口
    public static String GYB_BOUND_CARD=URL + "UnionPayService/boundUnionpayCard";//工银宝绑卡
    public static String GYB_CLEAN_CARD=URL + "UnionPayService/unbindCard";//工银宝解绑卡
    public static String GYB_PAY=URL + "UnionPayService/fastPayment";//工银宝支付

    public static String ZL_SELECT_LIST=URL + "zlpayController/queryBankCard";//中联已绑定的卡接口
    public static String ZL_BOUND_SMS=URL + "zlpayController/unzlSMSOpenCard";//中联绑卡-发送短信
    public static String ZL_BOUND_CARD=URL + "zlpayController/unzlOpenAccount";//中联绑卡
    public static String ZL_CLEAN_CARD=URL + "zlpayController/unzlUnbundling";//中联解绑卡
    public static String ZL_PAY_SEND=URL + "zlpayController/unzlMSMPay";//中联支付-发送短信
    public static String ZL_PAY=URL + "zlpayController/unzlPay";//中联支付
    public static String ZL_SELECT_CARD=URL + "zlpayController/validateBankCard";//中联根据卡号查询接口

    public static String BEST_PAY=URL + "bestpayController/bestPay";//翼支付合并支付
    public static String refundForPay=REFUND_URL + "WebService/refundForPay";
    public static String appRefund=REFUND_URL + "Weixinpay/appRefund";

    public static String togetherrefcund=REFUND_URL + "together/refcund";//综合SDK支付退款

    public static String yhjUrl= coupURl+"acceptNotify/queryCouponsForUse";//优惠券
    public static String useYhjUrl=coupURl+"acceptNotify/useCoupon";//使用优惠券
    public static String refundYhjUrl=coupURl+"acceptNotify/refundCoupon";//退还优惠券

    /**
     * True for null, the literal text "null", an empty string or whitespace only. The comparison
     * is case-sensitive, so "NULL" counts as a value here.
     */
    public static boolean IsNull(String value) {

        return (value == null || value.equals("null") || value.equals("")
                || value.trim().length() <= 0) ? true : false;
    }

    /**
     * Reports true as soon as any network the manager lists is in the CONNECTED state; the
     * application context is used for the service lookup.
     */
    public static boolean isNetworkAvailable(Context activity) {
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            // A null or empty array, or one with no CONNECTED entry, falls through to false.
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills nLen bytes from SecureRandom and returns them as hex text from TransUtil; encryption
     * uses 8 bytes per divisor.
     */
    public static String GetRan(int nLen) {
        byte[] bRandom = new byte[nLen];
        SecureRandom random = new SecureRandom();
        random.nextBytes(bRandom);
        return TransUtil.Bytes2HexString(bRandom);
    }

    /**
     * Expects a JSON object with deDivisor1, deDivisor2, enData and mac; a missing key or non-JSON
     * text throws JSONException to the caller. It returns the decoded plaintext, the marker
     * "mac_error" when the MAC does not verify, or null on an encoding failure.
     */
    public static String decryption(String data) throws JSONException {
        printLogDebug("decryption ===== data---------- ! ",data);
        String deData=null;
        JSONObject oj=new JSONObject(data);
        String deDivisor1=oj.getString("deDivisor1");
        printLogInfo("decryption ===== deDivisor1 :",deDivisor1);
        String deDivisor2=oj.getString("deDivisor2");
        printLogInfo("decryption ===== deDivisor2 :",deDivisor2);
        String enData=oj.getString("enData");
        printLogInfo("decryption ===== enData :",enData);
        String mac=oj.getString("mac");

        // The MAC input is the two divisors and the ciphertext joined in that order with an empty
        // fourth argument, matching what encryption signs; any change must be made on both sides.
        if (!CipherUtil.CheckMac(deDivisor1, deDivisor2, deDivisor1 + deDivisor2
                + enData, "", mac)) {
            printLogDebug("decryption ===== mac ver check error ! ",mac);
            // A non-empty marker rather than null, so callers that only test for emptiness treat
            // it as data.
            deData="mac_error";
        }else{
            // The decrypted payload is Base64 text; its decoded bytes are read as UTF-8.
            deData = CipherUtil.DeData(deDivisor1, deDivisor2, enData);
            try {
                deData = new String(
                        com.prineno.tsm.fw.common.util.Base64.decode(deData),
                        "UTF-8");
                printLogInfo("decryption =====解密后 deData :",deData);
            } catch (UnsupportedEncodingException e) {
                deData=null;
                printLogDebug("decryption ==== The error msg : ",e.getMessage());
            }
            printLogInfo("deData===",""+deData);
        }
        return deData;
    }
    /**
     * Builds the envelope that decryption accepts: two fresh random divisors per call, the
     * ciphertext of strJson, and a MAC over divisor1 + divisor2 + ciphertext.
     */
    public static String encryption(String strJson) throws JSONException {
        JSONObject data=new JSONObject();

        // New divisors each call, so the same JSON produces a different envelope every time.
        String deDivisor1 = GetRan(8);

        printLogInfo("encryption ===== deDivisor1 :",deDivisor1);

        String deDivisor2 = GetRan(8);

        printLogInfo("encryption ===== deDivisor2 :",deDivisor2);

        String sEnData = CipherUtil.EnData(deDivisor1, deDivisor2,
                strJson);

        printLogInfo("encryption ===== sEnData :",sEnData);

        String sMac = CipherUtil.CipherMac(deDivisor1, deDivisor2, deDivisor1 + deDivisor2 + sEnData, "");

        printLogInfo("encryption ===== Mac :",sMac);

        data.put("deDivisor1",deDivisor1);
        data.put("deDivisor2",deDivisor2);
        data.put("mac",sMac);
        data.put("enData",sEnData);

        return data.toString();
    }

    //加密，上传商户电话
    public static String encryptionPhone(String strJson,String phone) throws JSONException {
        // Same envelope as encryption plus sellerPhone in plain text beside the ciphertext; the
        // phone is not part of the MAC input, so decryption's check does not cover it. The whole
        // envelope is logged when flag is set.
        JSONObject data=new JSONObject();

        String deDivisor1 = GetRan(8);

        printLogInfo("encryption ===== deDivisor1 :",deDivisor1);

        String deDivisor2 = GetRan(8);

        printLogInfo("encryption ===== deDivisor2 :",deDivisor2);

        String sEnData = CipherUtil.EnData(deDivisor1, deDivisor2,
                strJson);

        printLogInfo("encryption ===== sEnData :",sEnData);

        String sMac = CipherUtil.CipherMac(deDivisor1, deDivisor2, deDivisor1 + deDivisor2 + sEnData, "");

        printLogInfo("encryption ===== Mac :",sMac);

        data.put("deDivisor1",deDivisor1);
        data.put("deDivisor2",deDivisor2);
        data.put("mac",sMac);
        data.put("sellerPhone",phone);
        data.put("enData",sEnData);
        printLogInfo("encryptionPhone ===== data :",data.toString());

        return data.toString();
    }
    /**
     * Maps the transport's marker strings to a toast and a status: "out_time" for a timeout,
     * "false" for the other errors or a failed decryption, "success" otherwise. netData must be
     * non-null, since equals is called on it directly.
     */
    public static String checkData(String netData,Context context){

        String result="success";
        if (netData.equals("error_connection")) {
            Toast.makeText(context, "连接服务器失败！", Toast.LENGTH_SHORT)
                    .show();
            result="false";
        } else if (netData.equals("connect_time")) {
            Toast.makeText(context, "连接超时！", Toast.LENGTH_SHORT).show();
            result="false";
        } else if (netData.equals("out_time")) {
            Toast.makeText(context, "服务器未响应！", Toast.LENGTH_SHORT).show();
            // The only case that returns out_time instead of false, which lets dataVerification
            // show its own timeout toast as well.
            result="out_time";
        } else if (netData.equals("error_io")) {
            Toast.makeText(context, "请求连接失败！", Toast.LENGTH_SHORT).show();
            result="false";
        }else if (netData.equals("certificate_ex")) {
            Toast.makeText(context, "安全证书异常！", Toast.LENGTH_SHORT).show();
            result="false";
        }else{
            try {
                // Decrypted only to validate; the plaintext is discarded, and dataVerification
                // decrypts the same text again.
                String data= Comms.decryption(netData);
                // Any non-empty result, including the "mac_error" marker, keeps result as success.
                if(data!=null&&data.length()>0){

                }else{
                    Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
                    result="false";
                }
            } catch (JSONException e) {
                result="false";
                Toast.makeText(context, "数据解密异常！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same marker checks as checkData, but every error, timeouts included, becomes "false", and
     * any other text is returned unchanged without decryption.
     */
    public static String httpDada(String netData,Context context){
        printLogInfo("httpDada----------",""+netData);
        String result="";
        if (netData.equals("error_connection")) {
            Toast.makeText(context, "连接服务器失败！", Toast.LENGTH_SHORT)
                    .show();
            result="false";
        } else if (netData.equals("connect_time")) {
            Toast.makeText(context, "连接超时！", Toast.LENGTH_SHORT).show();
            result="false";
        } else if (netData.equals("out_time")) {
            Toast.makeText(context, "服务器未响应！", Toast.LENGTH_SHORT).show();
            result="false";
        } else if (netData.equals("error_io")) {
            Toast.makeText(context, "获取数据出错！", Toast.LENGTH_SHORT).show();
            result="false";
        }else if (netData.equals("certificate_ex")) {
            Toast.makeText(context, "安全证书异常！", Toast.LENGTH_SHORT).show();
            result="false";
        }else{
            result=netData;
        }
        return result;
    }

    /**
     * Full response pipeline: returns the decrypted plaintext, or "" after any failure, so callers
     * only need an emptiness check. An all-digit body such as "500" is shown in a toast as a
     * server error code and yields "".
     */
    public static String dataVerification(String netData,Context context){
        // IsNull must run first: the empty string matches isNumeric's digit pattern and would
        // otherwise show an empty error-code toast.
        if (IsNull(netData)) {
            netData="";
        } else {
            if (isNumeric(netData)) {
                Toast.makeText(context, netData + "服务器出错!", Toast.LENGTH_SHORT)
                        .show();
                netData="";
            } else {
                try {
                    String strDas=checkData(netData,context);
                    printLogInfo("sdk_activity==========获取支付验证码=====Comms.checkData:",strDas);
                    if(strDas.equals("false")){
                        netData="";
                    }else if(strDas.equals("out_time")){
                        netData="";
                        Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
                    }else{
                        // Second decryption of the same text; the first one inside checkData only
                        // validated it.
                        netData =decryption(netData);
                        if (netData!=null&&netData.length()>0) {
                            // A literal "null" or "NULL" payload is treated as no data.
                            if (netData.equals("null") || netData.equals("NULL")) {
                                Toast.makeText(context, "返回数据为空", Toast.LENGTH_SHORT)
                                        .show();
                                netData="";
                            }
                        } else {
                            netData="";
                            Toast.makeText(context, "数据解密出错!", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    netData="";
                }
            }
        }
        return netData;
    }


    /**
     * Left-pads the decimal form of p with zeros to len characters, e.g. setPrice(123, 6) gives
     * "000123". If the number is already longer than len, strCopy gets a negative count and adds
     * nothing, so setPrice(1234567, 6) stays "1234567".
     */
    public static String setPrice(int p, int len) {
        String priceText = p + "";
        int strLen = priceText.length();
        priceText = strCopy("0", len - strLen) + priceText;
        return priceText;
    }

    /**
     * Repeats text count times; a count of zero or less returns "".
     */
    public static String strCopy(String text, int count) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * No-op unless flag is true; printLogDebug below follows the same rule at debug level.
     */
    public static void printLogInfo(String tag,String msg) {
        if (flag) {

            Log.i(tag, msg);
        }
    }

    public static void printLogDebug(String tag,String msg) {
        if (flag) {
            Log.d(tag, msg);
        }
    }

    /**
     * TelephonyManager.getDeviceId needs the phone-state permission and may return null, which is
     * passed straight back to the caller.
     */
    public static String getIMEI(Context context) {
        //获取设备管理服务
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //获取IMEI号
        String imei = telephonyManager.getDeviceId();
       return imei;
    }

    /**
     * matches() must cover the whole string, and the pattern allows zero digits: "" gives true,
     * "12a" gives false, and null gives false.
     */
    public static boolean isNumeric(String value) {
        boolean result = false;
        if (value != null) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(value);
            if (isNum.matches()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The only instance method here, so it needs a Comms object. It collects every installed
     * package name from PackageManager and tests for an exact, case-sensitive match.
     */
    public boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * Needs at least two digits with an optional single dot between them: "12" and "1.5" pass,
     * while "5", ".5" and "1." fail. value must be non-null, since Pattern.matcher rejects null.
     */
    public static boolean isNumer(String value) {
        Pattern pattern = Pattern.compile("[0-9]+\\.?[0-9]+");
        Matcher isNum = pattern.matcher(value);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for exactly one digit from 1 to 9: "7" passes, while "0" and "10" fail.
     */
    public static boolean isNumer1(String value) {
        Pattern pattern = Pattern.compile("[1-9]");
        Matcher isNum = pattern.matcher(value);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
