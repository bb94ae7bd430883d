/*
 * Gpay wraps a host Activity so it can validate payment order fields or an ampersand-joined
 * parameter string and launch GZTPayActivity for a result with request code 1. The order methods
 * check the price format and each required field in turn, then pack an OderInfo into the Intent.
 * setValue passes the raw string through instead. The setters store WeChat, Alipay and URL
 * settings on the ConfigureUrl singleton, and JGPush hands a code to the pay activity that is
 * running.
 */
package com.melnevo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melnevo.android.entity.OderInfo;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.ConfigureUrl;

public class Gpay {
    /**
     * The Activity used for toasts and for startActivityForResult, so results return to this
     * Activity's onActivityResult with request code 1.
     */
    private Activity context;
    /**
     * Holds the last order built; it is never reset, so it stays non-null after one successful
     * launch.
     */
    private OderInfo oderInfo;
    /**
     * Sent to GZTPayActivity as a string extra, "1" or "0" for the boolean constructor, or the
     * caller's int as given.
     */
    private int isSelect=0;
    public Gpay(Activity con){
        this.context=con;
    }

    public Gpay(Activity con,int isSelect){
        this.context=con;
        this.isSelect=isSelect;

    }
    public Gpay(Activity con,boolean isSelect){
        this.context=con;
        this.isSelect=isSelect?1:0;

    }


    /**
     * Checks run in order and stop at the first failure, which shows one toast and launches
     * nothing; a null price skips everything silently.
     */
    public void setOderInfo8(String price, String oderId, String sellerNo, String processingCode,
                             String userId, String msgType, String terminalNo, String sellerPhone){
        if (price != null) {
            // The price passes if either Comms numeric check accepts it.
            if (!Comms.isNumer1(price) && !Comms.isNumer(price)) {
                Toast.makeText(context, "支付金额格式不正确", Toast.LENGTH_SHORT).show();
            }else if (Comms.IsNull(oderId)) {
                showToasst();
            } else if (Comms.IsNull(oderId)) {
                showToasst();
            } else if (Comms.IsNull(sellerNo)) {
                showToasst();
            } else if (Comms.IsNull(processingCode)) {
                showToasst();
            } else if (Comms.IsNull(userId)) {
                showToasst();
            } else if (Comms.IsNull(msgType)) {
                showToasst();
            } else if (Comms.IsNull(terminalNo)) {
                showToasst();
            } else if (Comms.IsNull(sellerPhone)) {
                showToasst();
            } else {
                oderInfo = new OderInfo(price, oderId, sellerNo, processingCode, userId, msgType, terminalNo, sellerPhone);
                // Unlike setOderInfo13, setOderInfo14 and setValue, no isSelect extra is added on
                // this path.
                Intent intent = new Intent(context, GZTPayActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("oderinfo",oderInfo);
                intent.putExtras(bundle);
                context.startActivityForResult(intent,1);
            }
        }
    }

    /**
     * Does the same as setOderInfo8, but also requires five fee and discount fields and forwards
     * isSelect.
     */
    public void setOderInfo13(String price, String oderId, String sellerNo, String processingCode,
                              String userId, String msgType, String terminalNo, String sellerPhone, String handlindAmount, String discountAmount, String transAmount, String discountName, String id){
        if (price != null) {
            if (!Comms.isNumer1(price) && !Comms.isNumer(price)) {
                Toast.makeText(context, "支付金额格式不正确", Toast.LENGTH_SHORT).show();
            } else if (Comms.IsNull(oderId)) {
                showToasst();
            } else if (Comms.IsNull(oderId)) {
                showToasst();
            } else if (Comms.IsNull(sellerNo)) {
                showToasst();
            } else if (Comms.IsNull(processingCode)) {
                showToasst();
            } else if (Comms.IsNull(userId)) {
                showToasst();
            } else if (Comms.IsNull(msgType)) {
                showToasst();
            } else if (Comms.IsNull(terminalNo)) {
                showToasst();
            } else if (Comms.IsNull(sellerPhone)) {
                showToasst();
            } else if (Comms.IsNull(handlindAmount)) {
                showToasst();
            } else if (Comms.IsNull(discountAmount)) {
                showToasst();
            } else if (Comms.IsNull(transAmount)) {
                showToasst();
            } else if (Comms.IsNull(discountName)) {
                showToasst();
            } else if (Comms.IsNull(id)) {
                showToasst();
            } else {
                oderInfo = new OderInfo( price, oderId, sellerNo, processingCode,userId,msgType,
                        terminalNo,sellerPhone,handlindAmount,discountAmount,transAmount,discountName,id);
                Intent intent = new Intent(context, GZTPayActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("oderinfo",oderInfo);
                intent.putExtra("isSelect",isSelect+"");
                intent.putExtras(bundle);
                context.startActivityForResult(intent,1);
            }
        }
        // Because oderInfo persists across calls, this message only shows while no order has yet
        // been built on this Gpay, e.g. a null price on a fresh instance.
        if (oderInfo == null) {
            Toast.makeText(context, "订单信息不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates and builds the same thirteen-field OderInfo as setOderInfo13; payAmount and
     * noteUrl take no part in the checks or the Intent.
     */
    public void setOderInfo14(String price, String oderId, String sellerNo, String processingCode,
                              String userId, String msgType, String terminalNo, String sellerPhone, String payAmount, String handlindAmount, String discountAmount, String transAmount, String discountName, String id, String noteUrl){
        if (price != null) {
            if (!Comms.isNumer1(price) && !Comms.isNumer(price)) {
                Toast.makeText(context, "支付金额格式不正确", Toast.LENGTH_SHORT).show();
            } else if (Comms.IsNull(oderId)) {
                showToasst();
            } else if (Comms.IsNull(oderId)) {
                showToasst();
            } else if (Comms.IsNull(sellerNo)) {
                showToasst();
            } else if (Comms.IsNull(processingCode)) {
                showToasst();
            } else if (Comms.IsNull(userId)) {
                showToasst();
            } else if (Comms.IsNull(msgType)) {
                showToasst();
            } else if (Comms.IsNull(terminalNo)) {
                showToasst();
            } else if (Comms.IsNull(sellerPhone)) {
                showToasst();
            } else if (Comms.IsNull(handlindAmount)) {
                showToasst();
            } else if (Comms.IsNull(discountAmount)) {
                showToasst();
            } else if (Comms.IsNull(transAmount)) {
                showToasst();
            } else if (Comms.IsNull(discountName)) {
                showToasst();
            } else if (Comms.IsNull(id)) {
                showToasst();
            } else {
                oderInfo = new OderInfo( price, oderId, sellerNo, processingCode,userId,msgType,
                        terminalNo,sellerPhone,handlindAmount,discountAmount,transAmount,discountName,id);
                Intent intent = new Intent(context, GZTPayActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("oderinfo",oderInfo);
                intent.putExtra("isSelect",isSelect+"");
                intent.putExtras(bundle);
                context.startActivityForResult(intent,1);
            }
        }
        if (oderInfo == null) {
            Toast.makeText(context, "订单信息不能为空", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shared message for any required field that Comms.IsNull flags.
     */
    private void showToasst(){
        Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
    }

    /**
     * 支付SDK
     * @param info
     * @return status json
     */
    public String setValue(String info) {
        Log.e("支付插件当前版本号：",Comms.MELNEVO_VERSION);
        // The default result when the string is null, has no ampersand, has the wrong field count
        // or fails the first-field numeric check.
        String mTvr="{\"code\":300,\"message\":\"参数传递出错\"}";
        if (info!=null&&info.contains("&")){
            // String.split drops trailing empty fields, so "a&b&&" yields 2 parts, not 4, and such
            // input fails the count check.
            String[] key = info.split("&");
            Log.i("key.length---",key.length+"");
            // Only 8-part or 13-part strings are accepted; e.g. "9.90&x&y" splits into 3 parts and
            // returns code 300.
            if (key != null && (key.length == 13||key.length==8 )) {
                // The first field is treated as the price and must pass one of the Comms numeric
                // checks.
                if ((Comms.isNumer1(key[0])||Comms.isNumer(key[0]))) {
                    // Code 200 only means GZTPayActivity was started; the payment outcome comes
                    // back through onActivityResult.
                    mTvr = "{\"code\":200,\"message\":\"等待支付\"}";
                    Intent intent = new Intent(context, GZTPayActivity.class);
                    // The whole original string is passed, not the split parts, so GZTPayActivity
                    // parses it again.
                    intent.putExtra("value", info);
                    intent.putExtra("isSelect", isSelect+"");
                    context.startActivityForResult(intent, 1);

                }
            }

        }
        return mTvr;

    }

    /**
     * Empty or null codes are ignored, and nothing happens unless the static
     * GZTPayActivity.activity reference is set.
     */
    public void JGPush(String CODE) {
        if (!TextUtils.isEmpty(CODE)) {
            if (null != GZTPayActivity.activity) {
                GZTPayActivity.activity.closeLoading(CODE);
            }
        }
    }

    /**
     * @param aliPushUrl 支付宝
     * @param isLog      开启日志
     */
    public void setUrl(String prinenoForGztUrl, String sdkServiceUrl, String frontServiceUrl,
                       String jinzhuNotifyUrl, String orderUrl, String wxPushUrl,
                       String aliPushUrl, String bestPushUrl, String oldPushUrl, String organCode, boolean isLog, boolean useYhj, boolean isShowCardList,String zjCardList,String zlCardList) {
        // All fifteen values are forwarded unchanged and in the same order to the shared
        // ConfigureUrl instance.
        ConfigureUrl.getConfig().setConfigureUrl(prinenoForGztUrl,sdkServiceUrl,
                frontServiceUrl, jinzhuNotifyUrl,orderUrl,wxPushUrl,
                aliPushUrl,bestPushUrl,oldPushUrl,organCode,isLog,useYhj,isShowCardList,zjCardList,zlCardList);
    }

    /**
     * Stores the WeChat app and partner IDs on the same shared ConfigureUrl instance.
     */
    public void setWXpay(String WX_APP_ID, String WX_PARTNER_ID) {
        ConfigureUrl.getConfig().setWXPayParameter(WX_APP_ID,WX_PARTNER_ID);
    }
    /**
     * Stores the Alipay seller and partner values on the shared ConfigureUrl instance.
     */
    public void setAlipay(String seller,String partnerid) {
        ConfigureUrl.getConfig().setAliPayParameter(seller, partnerid);
    }


}
