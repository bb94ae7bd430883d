/*
 * Sends the bus card service requests used around a card recharge: card validation, discount
 * lookup, recharge key request, payment upload, refund check, success and failure reports, and the
 * transaction list. Each method fills a bean or JSONObject from values cached in SpUtils and from
 * the BusCardInfo row stored in BusCardDB under the saved cardId, then serializes it to JSON,
 * encrypts it and posts it with OkGo as a raw string body. Replies arrive asynchronously: the body
 * is decrypted with ProtoUtils.getDecipher and passed to callback.success, while failures pass
 * only the response message to callback.error. requestKey saves txndate and txntime, which
 * rechargeSuccessBusCard and rechargeFailedBusCard later read, so the key request must come before
 * either report.
 */
package com.lannenex.buscard;

import android.text.TextUtils;
import android.widget.Toast;

import com.draledor.config.StaticConfig;
import com.draledor.util.MoneyUtil;
import com.draledor.util.PhoneUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.bean.BusCardInfo;
import com.lannenex.buscard.bean.BusCardRecordBean;
import com.lannenex.buscard.bean.PayInfoBean;
import com.lannenex.buscard.bean.RechargeFailBean;
import com.lannenex.buscard.bean.RechargeSuccessBean;
import com.lannenex.buscard.bean.RequestRechargeBean;
import com.lannenex.buscard.utils.BusCardDB;
import com.lannenex.buscard.utils.ProtoUtils;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.ProtoUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.TimeUtil;
import com.dalsanex.buscard.utlis.Utils;
import com.dalsanex.tsm.util.CustomProgress;

import com.dalsanex.tsm.util.GsonTransUtils;

import java.io.IOException;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class BusCardHttpRequest {
    /**
     * 上传验卡消息
     * @param valiDateCardParams
     * @param busCardBaseRequestCallback
     */
    public static void checkOutCard(String valiDateCardParams, final BusCardBaseRequestCallback<String> busCardBaseRequestCallback) {
        // The plaintext parameters are logged before encryption; the request body itself carries
        // only the ciphertext from ProtoUtils.setCipher.
        Logger.i("加密前验卡参数"+valiDateCardParams);
        String json = ProtoUtils.setCipher(valiDateCardParams);
        // BusCardHelpUtils chooses the endpoint from the city key saved under "busCardCity", and
        // upString posts the encrypted text as the raw body rather than as form fields.
        PostRequest<String> body = OkGo.<String>post(BusCardHelpUtils.getValidateCardUrl(SpUtils.getInstance().getString("busCardCity", ""))).upString(json);
        body.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Callers receive decrypted text, never the raw response body.
                String data = ProtoUtils.getDecipher(response.body());
                Logger.i("验卡接口返回结果" + data);
                busCardBaseRequestCallback.success(data);
            }

            @Override
            public void onError(Response<String> response) {
                // Only the message string reaches the callback; the status code and body are
                // dropped.
                busCardBaseRequestCallback.error(response.message());
            }
        });
    }



    /**
     * 获取优惠信息
     * @param sellerNumber 线路id
     * @param transactionAmount 充值金额 String transactionAmount<充值金额or消费金额>
     * @param busCardBaseRequestCallback
     */
    public static void getDiscounts(String sellerNumber, String transactionAmount, final BusCardBaseRequestCallback<String> busCardBaseRequestCallback) {
        JSONObject jsonObject = new JSONObject();
        // Card type and id come from earlier steps that saved them in SpUtils; if absent they are
        // sent as empty strings.
        String cardTypeNum = SpUtils.getInstance().getString("cardTypeNum", "");
        String cardId = SpUtils.getInstance().getString("cardId", "");
        try {
            jsonObject.put("sellerNumber",sellerNumber);
            // The amount arrives in yuan and is sent in fen, the hundredth unit, as converted by
            // MoneyUtil.
            String yuanToFen = MoneyUtil.yuanToFen(transactionAmount);
            jsonObject.put("transactionAmount",yuanToFen);
            jsonObject.put("cardTypeNum", cardTypeNum);
            jsonObject.put("userId", ContextUtil.getUserId_2());
            jsonObject.put("cardId", cardId);
            jsonObject.put("appId", StaticConfig.APPID);
            Logger.i("优惠接口请求参数"+jsonObject.toString());
            // This request is encrypted with ProtoUtil while the reply is decrypted with
            // ProtoUtils, the same pairing that refund uses.
            String json = ProtoUtil.setCipher(jsonObject.toString());
            PostRequest<String> postRequest = OkGo.<String>post("http://pay.example:65090/prinenoForGzt/business/BC/account/getdiscountForPay.do").upString(json);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String data = ProtoUtils.getDecipher(response.body());
                    Logger.i("优惠接口返回结果" + data);
                    busCardBaseRequestCallback.success(data);
                }

                @Override
                public void onError(Response<String> response) {
                    Logger.i("onError" + response.message().toString());
                    busCardBaseRequestCallback.error(response.message());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    /**
     * 申请充值密钥
     * @param requestRechargeBean
     * @param busCardBaseRequestCallback
     */
    public static void requestKey(final RequestRechargeBean requestRechargeBean, final BusCardBaseRequestCallback<String> busCardBaseRequestCallback) {
        // The values set on the bean below replace anything the caller already put in those
        // fields.
        requestRechargeBean.setAppId("YOUR_APP_ID");
        String cardId = SpUtils.getInstance().getString("cardId", "");
        DbManager busCardDb = BusCardDB.getBusCardDB().creatBusCardDb();
        try {
            // The recharge data for the current card must already be stored in the database under
            // cardId; without it the method hides the progress dialog, shows a toast and returns
            // without calling the callback.
            BusCardInfo busCardInfo = busCardDb.findById(BusCardInfo.class, cardId);
            if (busCardInfo == null) {
                CustomProgress.hideProgress();
                Toast.makeText(ContextUtil.getContext(), "暂无此卡的可充值信息", Toast.LENGTH_SHORT).show();
                return;
            }
            String txndate = null;
            String txntime = null;
            // If reading the clock throws IOException, txndate and txntime stay null, and those
            // nulls are what get saved and sent.
            try {
                txndate = TimeUtil.getCurrentDate();
                txntime = TimeUtil.getCurrentTime();
                // rechargeCardTime keeps the full timestamp of this key request.
                String currentTime = TimeUtil.getCurrentWholeDate();
                SpUtils.getInstance().save("rechargeCardTime", currentTime);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Saved so that rechargeSuccessBusCard and rechargeFailedBusCard report the same
            // transaction date and time as this request.
            SpUtils.getInstance().save("txndate", txndate);
            SpUtils.getInstance().save("txntime", txntime);
            String busCardCity = SpUtils.getInstance().getString("busCardCity", "");
            String keyVersion = SpUtils.getInstance().getString("keyVersion", "");
            String ariSign = SpUtils.getInstance().getString("ariSign", "");
            String cardSeq = SpUtils.getInstance().getString("cardSeq", "");
            String cardRand = SpUtils.getInstance().getString("cardRand", "");
            String mac1 = SpUtils.getInstance().getString("MAC1", "");
            // Only the "isDuYun" city gets a keyset, built by joining the stored keyVersion and
            // ariSign strings.
            if ("isDuYun".equals(busCardCity)) {
                requestRechargeBean.setKeyset(keyVersion + ariSign);
            }
            // Only two city keys map to a city code; for other cities the bean keeps whatever
            // cityCode the caller set. busCardCity defaults to an empty string, so these equals
            // calls never run on null.
            if (busCardCity.equals("isGuiYang")) {
                requestRechargeBean.setCityCode("520100");
            } else if (busCardCity.equals("isZunYi")) {
                requestRechargeBean.setCityCode("520300");
            }
            String cardKind = "";
            // For "isXingYi" and "isTongRen" the card kind is the two characters at positions 22
            // and 23 of the card's recognitionInfo, which must therefore be at least 24 characters
            // long when non-empty; other cities use the stored "cardKind" value.
            if (busCardCity.equals("isXingYi") || busCardCity.equals("isTongRen")) {
                String recognitionInfo = busCardInfo.getRecognitionInfo();
                if (!TextUtils.isEmpty(recognitionInfo)) {
                    cardKind = recognitionInfo.substring(22, 24);
                }
            } else {
                cardKind = SpUtils.getInstance().getString("cardKind", "");
            }
            String cardBalance = SpUtils.getInstance().getString("cardBalance", "");

            // Amounts, payId, orderId and posId come from the database row; reloadBal is the row's
            // transAmount, and srcBal is the balance stored in SpUtils before this call.
            requestRechargeBean.setDiscountAmount(busCardInfo.getDiscountAmount());
            requestRechargeBean.setHandlindAmount(busCardInfo.getHandlindAmount());
            requestRechargeBean.setCardKind(cardKind);
            requestRechargeBean.setImeiId(PhoneUtil.getImei());
            requestRechargeBean.setUserId(ContextUtil.getUserId_2());
            requestRechargeBean.setReloadBal(busCardInfo.getTransAmount());
            requestRechargeBean.setSrcBal(cardBalance);
            requestRechargeBean.setRecognitionInfo(busCardInfo.getRecognitionInfo());
            requestRechargeBean.setPublicInfo(busCardInfo.getPublicInfo());
            requestRechargeBean.setUid("00000000");
            requestRechargeBean.setCardTypeNum("0001");
            requestRechargeBean.setPayId(busCardInfo.getPayId());
            requestRechargeBean.setOrderId(busCardInfo.getOrderId());
            requestRechargeBean.setPosId(busCardInfo.getPosId());

            // MAC1, cardRand, cardSeq, ariSign and keyVersion are card-side values saved earlier
            // in SpUtils; this method does not read the card itself, so they must already be
            // current for the card being recharged.
            requestRechargeBean.setCardId(cardId);
            requestRechargeBean.setTxndate(txndate);
            requestRechargeBean.setTxntime(txntime);
            requestRechargeBean.setMAC1(mac1);
            requestRechargeBean.setCardRand(cardRand);
            requestRechargeBean.setCardSeq(cardSeq);
            requestRechargeBean.setAriSign(ariSign);
            requestRechargeBean.setKeyVersion(keyVersion);

            // The full bean, including the card fields, is logged in plaintext before it is
            // encrypted for the body.
            String json = GsonTransUtils.transToJsonStr(requestRechargeBean);
            Logger.i("申请秘钥加密前参数" + json);
            json = ProtoUtils.setCipher(json);
            PostRequest<String> body = OkGo.<String>post(BusCardHelpUtils.getCreditLoadUrl(SpUtils.getInstance().getString("busCardCity", ""))).upString(json);
            body.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String data = ProtoUtils.getDecipher(response.body());
                    Logger.i("申请秘钥接口" + data);
                    busCardBaseRequestCallback.success(data);
                }

                @Override
                public void onError(Response<String> response) {
                    // A null response is ignored silently, and the callback is left uncalled.
                    if (response == null) {
                        return;
                    }
                    Logger.i("onError" + response.message().toString());
                    busCardBaseRequestCallback.error(response.message());
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传公交卡充值支付信息
     * @param payInfoBean 充值的bean
     * @param busCardBaseRequestCallback  回调
     */
    public static void addBusCardPayInfo(PayInfoBean payInfoBean, final BusCardBaseRequestCallback busCardBaseRequestCallback) {
        // Unlike requestKey, this needs no database row; it uses only SpUtils values and fixed
        // fields.
        String busCardCity = SpUtils.getInstance().getString("busCardCity", "");
        String cardBalance = SpUtils.getInstance().getString("cardBalance", "");
        // appId, card type and uid replace whatever the caller put in the bean.
        payInfoBean.setAppId("YOUR_APP_ID");
        payInfoBean.setCardTypeNum("0001");
        // City code follows the same two-city mapping as requestKey; other cities leave the bean's
        // value unchanged.
        if (busCardCity.equals("isGuiYang")) {
            payInfoBean.setCityCode("520100");
        } else if (busCardCity.equals("isZunYi")) {
            payInfoBean.setCityCode("520300");
        }
        payInfoBean.setUid("00000000");
        payInfoBean.setImeiId(PhoneUtil.getImei());
        payInfoBean.setUserId(ContextUtil.getUserId_2());
        // srcBal is the card balance saved in SpUtils, not a value taken from the payment bean.
        payInfoBean.setSrcBal(cardBalance);
        String json = GsonTransUtils.transToJsonStr(payInfoBean);
        json = ProtoUtils.setCipher(json);
        // The URL comes from addPayInfoUrl for the saved city.
        PostRequest<String> body = OkGo.<String>post(BusCardHelpUtils.addPayInfoUrl(SpUtils.getInstance().getString("busCardCity", ""))).upString(json);
        body.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = ProtoUtils.getDecipher(response.body());
                Logger.i("上传支付信息接口" + data);
                busCardBaseRequestCallback.success(data);
            }

            @Override
            public void onError(Response<String> response) {
                if (response == null) {
                    return;
                }
                Logger.i("onError" + response.message().toString());
                busCardBaseRequestCallback.error(response.message());
            }
        });
    }

    /**
     * 充值失败退款接口
     * @param busCardBaseRequestCallback
     */
    public static void refund(final BusCardBaseRequestCallback<String> busCardBaseRequestCallback) {
        // The refund check is keyed by the payId and orderId stored with the current card's
        // database row, the same row that requestKey read.
        String cardId = SpUtils.getInstance().getString("cardId", "");
        DbManager busCardDb = BusCardDB.getBusCardDB().creatBusCardDb();
        String json = null;
        try {
            BusCardInfo busCardInfo = busCardDb.findById(BusCardInfo.class, cardId);
            // With no row, the dialog is hidden and a toast shown, and the method returns before
            // any request is made, so the callback is never called.
            if (busCardInfo == null) {
                CustomProgress.hideProgress();
                Toast.makeText(ContextUtil.getContext(), "未查询到您的卡片信息,请您稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            String payid = busCardInfo.getPayId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payId", payid);
            String orderId = busCardInfo.getOrderId();
            jsonObject.put("orderId", orderId);
            // Encrypted with ProtoUtil, as in getDiscounts, while the reply below goes through
            // ProtoUtils.
            json = ProtoUtil.setCipher(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This endpoint is fixed rather than chosen by city.
        PostRequest<String> body = OkGo.<String>post("http://pay.example:65137/prinenoBusCard/business/BC/busCardInfo/validateTransState.do").upString(json);
        body.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = ProtoUtils.getDecipher(response.body());
                Logger.i("退款接口" + data);
                busCardBaseRequestCallback.success(data);
            }

            @Override
            public void onError(Response<String> response) {
                if (response == null) {
                    return;
                }
                Logger.i("onError" + response.message().toString());
                busCardBaseRequestCallback.error(response.message());
            }
        });

    }

    /**
     * 公交卡充值成功之后的接口
     * @param callback  回调
     */
    public static void rechargeSuccessBusCard(RechargeSuccessBean successBean ,final BusCardBaseRequestCallback<String> callback) {

        // These values were saved by requestKey; if it never ran they come back empty.
        String txndate = SpUtils.getInstance().getString("txndate", "");
        String txntime = SpUtils.getInstance().getString("txntime", "");
        String cardId = SpUtils.getInstance().getString("cardId", "");
        DbManager busCardDb = BusCardDB.getBusCardDB().creatBusCardDb();
        try {
            BusCardInfo busCardInfo = busCardDb.findById(BusCardInfo.class, cardId);
            // Unlike requestKey, a missing row returns without a toast and without calling the
            // callback.
            if (busCardInfo == null) {
                CustomProgress.hideProgress();
                return;
            }
            String busCardCity = SpUtils.getInstance().getString("busCardCity", "");
            // Here posId is derived from the city by BusCardHelpUtils, not taken from the database
            // row as requestKey does.
            String posId = BusCardHelpUtils.getBusPosId(busCardCity);
            String cardSeq = SpUtils.getInstance().getString("cardSeq", "");
            // TAC is read from SpUtils, not computed here, and must have been saved there by an
            // earlier step.
            String TAC = SpUtils.getInstance().getString("TAC", "");
            String cardKind = "";
            // Same card-kind rule as requestKey, so the key request and this report describe the
            // card the same way.
            if (busCardCity.equals("isXingYi") || busCardCity.equals("isTongRen")) {
                String recognitionInfo = busCardInfo.getRecognitionInfo();
                if (!TextUtils.isEmpty(recognitionInfo)) {
                    cardKind = recognitionInfo.substring(22, 24);
                }
            } else {
                cardKind = SpUtils.getInstance().getString("cardKind", "");
            }
            if (busCardCity.equals("isGuiYang")) {
                successBean.setCityCode("520100");
            } else if (busCardCity.equals("isZunYi")) {
                successBean.setCityCode("520300");
            }
            successBean.setAppId("YOUR_APP_ID");
            successBean.setUserId(ContextUtil.getUserId_2());
            successBean.setImeiId(PhoneUtil.getImei());
            successBean.setTxndate(txndate);
            successBean.setTxntime(txntime);
            successBean.setOrderId(busCardInfo.getOrderId());
            successBean.setPosId(posId);
            successBean.setCardSeq(cardSeq);
            successBean.setTAC(TAC);
            successBean.setCardTypeNum("0001");
            successBean.setUid("00000000");
            successBean.setCardKind(cardKind);
            // cardRand comes from the static Utils.cardRand field, not from the "cardRand"
            // preference that requestKey sends.
            successBean.setCardRand(Utils.cardRand);
            String json = GsonTransUtils.transToJsonStr(successBean);
            Logger.i("充值成功前参数" + json);
            json = ProtoUtils.setCipher(json);
            // getSuccessUrl picks the URL from the city.
            PostRequest<String> body = OkGo.<String>post(BusCardHelpUtils.getSuccessUrl(busCardCity)).upString(json);
            body.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String data = ProtoUtils.getDecipher(response.body());
                    Logger.i("充值成功接口" + data);
                    callback.success(data);
                }

                @Override
                public void onError(Response<String> response) {
                    if (response == null) {
                        return;
                    }
                    Logger.i("onError" + response.message().toString());
                    callback.error(response.message());
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 充值失败时上报充值结果
     * @param busCardBaseRequestCallback  回调
     */
    public static void rechargeFailedBusCard(RechargeFailBean rechargeFailBean  ,final BusCardBaseRequestCallback busCardBaseRequestCallback) {
        String busCardCity = SpUtils.getInstance().getString("busCardCity", "");

        DbManager busCardDb = BusCardDB.getBusCardDB().creatBusCardDb();
        // posId and orderId default to empty strings, so the failure report is still sent when the
        // row is missing or the lookup fails.
        String posId = "";
        String orderId = "";
        try {
            String cardId = SpUtils.getInstance().getString("cardId", "");
            BusCardInfo busCardInfo = busCardDb.findById(BusCardInfo.class, cardId);
            if (busCardInfo != null) {
                orderId = busCardInfo.getOrderId();
                // posId is filled only for "isXingYi" and "isTongRen"; other cities report it
                // empty.
                if (busCardCity.equals("isXingYi") || busCardCity.equals("isTongRen")) {
                    posId = busCardInfo.getPosId();
                }
            }
        } catch (DbException e) {

        }
        String txndate = SpUtils.getInstance().getString("txndate", "");
        String txntime = SpUtils.getInstance().getString("txntime", "");
        String cardSeq = SpUtils.getInstance().getString("cardSeq", "");
        // Here cardKind is always the stored preference, even for the cities where requestKey and
        // rechargeSuccessBusCard derive it from recognitionInfo.
        String cardKind = SpUtils.getInstance().getString("cardKind", "");
        String cardBalance = SpUtils.getInstance().getString("cardBalance", "");


        rechargeFailBean.setOrderId(orderId);
        rechargeFailBean.setTxndate(txndate);
        rechargeFailBean.setTxntime(txntime);
        rechargeFailBean.setPosId(posId);
        rechargeFailBean.setCardTypeNum("0001");
        rechargeFailBean.setUserId(ContextUtil.getUserId_2());
        rechargeFailBean.setImeiId(PhoneUtil.getImei());
        rechargeFailBean.setAppId("YOUR_APP_ID");
        rechargeFailBean.setUid("00000000");
        // cardRand again comes from Utils.cardRand, matching the success report.
        rechargeFailBean.setCardRand(Utils.cardRand);
        rechargeFailBean.setCardSeq(cardSeq);
        rechargeFailBean.setSrcBal(cardBalance);
        rechargeFailBean.setCardKind(cardKind);

        String json = GsonTransUtils.transToJsonStr(rechargeFailBean);
        Logger.i("充值失败参数" + json);
        json = ProtoUtils.setCipher(json);
        Logger.t("充值失败参数加密后" + json);
        // getFailedUrl picks the failure URL from the city.
        PostRequest<String> body = OkGo.<String>post(BusCardHelpUtils.getFailedUrl(busCardCity)).upString(json);
        body.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = ProtoUtils.getDecipher(response.body());
                Logger.i("充值失败接口" + data);
                busCardBaseRequestCallback.success(data);
            }

            @Override
            public void onError(Response<String> response) {
                if (response == null) {
                    return;
                }
                Logger.i("onError" + response.message().toString());
                busCardBaseRequestCallback.error(response.message());
            }
        });
    }

    public static void getConsumeListData(BusCardRecordBean busCardRecordBean ,BusCardBaseRequestCallback busCardBaseRequestCallback) {
        // userId and appId are filled in here; any other query fields come from the caller's bean.
        busCardRecordBean.setUserId(ContextUtil.getUserId_2());
        busCardRecordBean.setAppId("YOUR_APP_ID");
        // The limit is fixed at "8" for every call, replacing any value the caller set.
        busCardRecordBean.setLimit("8");
        String json = GsonTransUtils.transToJsonStr(busCardRecordBean);

        Logger.i("公交卡充值记录请求参数" + json);
        json = ProtoUtils.setCipher(json);
        Logger.i("公交卡充值记录加密请求参数" + json);
        // Fixed endpoint, not chosen by city.
        PostRequest<String> body = OkGo.<String>post("http://pay.example:65137/prinenoBusCard/business/BC/busCardInfo/getBusCardTransForApp.do").upString(json);
        body.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = ProtoUtils.getDecipher(response.body());
                Logger.i("获取公交交易记录" + data);
                busCardBaseRequestCallback.success(data);
            }

            @Override
            public void onError(Response<String> response) {
                // Null responses return silently; unlike the other methods, errors here are not
                // logged.
                if (response == null) {
                    return;
                }
                busCardBaseRequestCallback.error(response.message());

            }

        });

    }
}
