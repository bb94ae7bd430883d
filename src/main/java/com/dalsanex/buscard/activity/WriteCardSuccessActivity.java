/*
 * Shows the result of a completed card top-up and reports it to the backend. On creation, init
 * reads the card number, balances, fees and transaction identifiers that earlier steps saved in
 * SpUtils, and fills the labels. It then encrypts a JSON record of the transaction with ProtoUtil
 * and posts it asynchronously to a confirm-recharge endpoint, decrypting the reply to decide
 * whether to drop the stored payId. After queuing the post it resets the shared recharge flags
 * (getisRes, getisRecharge, initTag) that WriteExceptionActivity reads. The preferences must
 * therefore hold the transaction data before this screen starts.
 */
package com.dalsanex.buscard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.net.HttpAsyncUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.Fen2Yuan;
import com.dalsanex.buscard.utlis.ProtoUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.StepConfig;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.buscard.utlis.Utils;
import com.dalsanex.tsm.util.IsNull;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写卡完成界面
 */
public class WriteCardSuccessActivity extends BsBaseActivity implements View.OnClickListener {
    private Button btn_recharge; // 继续充值按钮
    private TextView tv_charge; // 充值成功文本
    private TextView tv_cid; // 卡号
    private TextView tv_amountbefore; // 充值前金额
    private TextView tv_amountafter; // 充值后金额
    private TextView cz_amt;
    private TextView fee_amt;
    private TextView add_amt;
    /**
     * These are filled from SpUtils in init and copied into the confirmation payload; they stay
     * empty if init returns early.
     */
    private String CardSeq = ""; // 卡顺序号
    private String orderId = ""; // 订单号
    private String posId = ""; // 终端号
    private String TAC = "";
    private String txndate = "";
    private String txntime = "";
    private String cardTypeNum = ""; // 卡类型码
    private String userId = ""; // 用户Id
    private String imeiId = ""; // IMEI（国际移动设备识别码）

    // http请求使用的url
    private String url = "";
    private String Tag = "WriteCardSuccessActivity";

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        ContextUtil.getInstance().addActivity(this);  //添加进堆栈
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统默认标题栏
        setContentView(R.layout.activity_write_card_success);
        ContextUtil.getInstance();
        // userId comes from ContextUtil, not the preferences; if it is empty, init stops before
        // the confirmation request.
        userId = ContextUtil.getUserId_2();
        // Any exception from init is only logged, such as NumberFormatException from a non-numeric
        // stored amount. The remaining labels then stay blank, and the confirmation request and
        // flag reset are skipped.
        try {
            init();
        } catch (Exception e) {
            Logger.t(Tag).i("error" + e.toString());
        }

    }

    private void init() throws Exception {
        initView();
        String cid = SpUtils.getInstance().getString("cardId", ""); //获取卡号
        String amountbefore = SpUtils.getInstance().getString("srcBal", ""); //获取余额
        String amountafter = SpUtils.getInstance().getString("transAmount", ""); //获取交易金额

        String handlindAmount = SpUtils.getInstance().getString("handlindAmount", ""); // 手续费
        String discountAmount = SpUtils.getInstance().getString("discountAmount", ""); // 优惠费
        String payAmount = SpUtils.getInstance().getString("payAmount", ""); // 充值现金

        // Returns only when srcBal is null or both amounts are empty; if srcBal is empty but
        // transAmount is set, the balance before is taken as 0.
        if (amountbefore == null
                || (amountbefore.equals("") && (amountafter == null || amountafter.equals("")))) {
            Logger.t(Tag).i("充值前余额 amountbefore,充值后余额 amountafter均为空");
            return;
        }
        int before = amountbefore.equals("") ? 0 : Integer.valueOf(amountbefore);
        int after = (amountafter == null || amountafter.equals("")) ? 0 : Integer.valueOf(amountafter);
        // The balance after is derived, not read: srcBal "1000" and transAmount "500" give before
        // 1000 and baf 1500, so the labels show ToMoney(1000) and ToMoney(1500).
        int baf = before + after;

        //分转元
        Fen2Yuan f = new Fen2Yuan();
        amountbefore = f.ToMoney(before);
        amountafter = f.ToMoney(baf);

        tv_cid.setText(cid);
        tv_amountbefore.setText(amountbefore);
        tv_amountafter.setText(amountafter);
        // These three values are shown exactly as stored, without the Fen2Yuan conversion applied
        // to the balances.
        cz_amt.setText(payAmount + "");
        fee_amt.setText(handlindAmount + "");
        add_amt.setText(discountAmount + "");

        boolean initTag = false;
        // initTag is written false here and removed at the end of init once the request is queued;
        // if init returns early in between, it stays false.
        SpUtils.getInstance().save("initTag", initTag);

        //获取充值金额
        String rechargeAmount = SpUtils.getInstance().getString("rechargeAmount", ""); //获取充值金额

        tv_charge.setText(rechargeAmount);
        btn_recharge.setOnClickListener(this);
        /**
         * 获取网络访问数据
         */
        CardSeq = SpUtils.getInstance().getString("CardSeq", ""); // 卡顺序号，充值结果通知时使用
        orderId = SpUtils.getInstance().getString("orderId", ""); // 订单号
        posId = SpUtils.getInstance().getString("posId", ""); // 终端号
        TAC = SpUtils.getInstance().getString("TAC", "");
        txndate = SpUtils.getInstance().getString("txndate", "");
        txntime = SpUtils.getInstance().getString("txntime", "");
        cardTypeNum = SpUtils.getInstance().getString("cardTypeNum", ""); // 卡类型码
        Log.i("用户名", userId);
        imeiId = SpUtils.getInstance().getString("imeiId", ""); // IMEI（国际移动设备识别码）
        // Without a card sequence, user ID or order ID, no confirmation is sent, and the flag
        // reset at the end of init is skipped too.
        if (IsNull.isNull(CardSeq) || IsNull.isNull(userId) || IsNull.isNull(orderId)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            /**
             * 充值结果通知时使用
             */
            jsonObject.put("posId", posId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("cardSeq", CardSeq); // cardSeq
            jsonObject.put("TAC", TAC);
            jsonObject.put("txndate", txndate);
            jsonObject.put("txntime", txntime);
            /**
             * 卡类型码
             */
            jsonObject.put("cardTypeNum", cardTypeNum);
            jsonObject.put("userId", userId); // 用户ID
            jsonObject.put("imeiId", imeiId); // IMEI（国际移动设备识别码）
            String appId = Utils.AppId;
            if (IsNull.isNull(appId)) { // 防止传值为空
                appId = "YOUR_APP_ID";
                Log.i("appid", appId);
            }
            jsonObject.put("appId", appId);
            jsonObject.put("uid", Utils.uid);
            /**
             *  充值参数
             */
            jsonObject.put("cardKind", Utils.cardFlag);
            jsonObject.put("cardSeq", Utils.cardSeq);
            jsonObject.put("cardRand", Utils.cardRand);
        } catch (JSONException error) {
            Logger.t(Tag).e("error" + error.toString());
        }
        // The server receives the ProtoUtil ciphertext of the JSON string, not the plain JSON; the
        // reply is decrypted the same way in onSuccess.
        String resultForBack = ProtoUtil.setCipher(jsonObject.toString()); // 加密
        // 实体：设置JSON
        StringEntity entity = new StringEntity(resultForBack);
        Logger.t(Tag).i("jsonObject   : " + jsonObject.toString());
        Logger.t(Tag).i("resultForBack " + resultForBack);
        Logger.t(Tag).i("实体：entity " + entity);

        // 确认充值请求地址/参数
        String busCity = StepConfig.getInstance().getBusCity();
        // The bus city from StepConfig selects which backend path is used; any value other than
        // isDuYun falls to the second path.
        if("isDuYun".equals(busCity)){
            url = "http://buscard.example:65090/duyunBusCard/business/BC/busCardInfo/confirmRecharge.do?";
        }else{
            url = "http://buscard.example:65090/prinenoBusCard/business/BC/busCardInfo/confirmRecharge.do?";
        }
        Logger.t(Tag).i("url : " + url);
        // postJson returns before the response arrives, so the lines after it run whether or not
        // the confirmation succeeds.
        HttpAsyncUtils.postJson(getApplicationContext(), url,
                entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            String res = response.toString();
                            // The whole JSON response is turned back into a string and decrypted
                            // before any field is read.
                            String result = ProtoUtil.getDecipher(res); // 解密
                            Logger.t(Tag).i("请求返回的结果 rs1" + result);

                            JSONObject ject = new JSONObject(result);
                            Logger.t(Tag).e("ject.getString(success)" + ject.getString("success"));

                            // success is compared as a string. A missing key throws JSONException,
                            // which is only logged, and any value other than true or false does
                            // nothing.
                            if (ject.getString("success").equals("true")) {
                                Logger.t(Tag).i("写卡成功页面，接口发送成功");
                                // 如果返回的成功标志为true,则清除payId
                                SpUtils.getInstance().remove("payId");
                            } else if (ject.getString("success").equals("false")) {
                                ToastUtils.showToast(getApplicationContext(), 1, "请检查网络是否正常!");
                            }
                        } catch (JSONException e) {
                            Logger.t(Tag).i("error" + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // A transport or HTTP failure leaves payId stored and only shows a toast;
                        // nothing retries the request.
                        ToastUtils.showToast(getApplicationContext(), 1, "请检查网络是否正常!");
                    }
                });
        // Sets getisRecharge to 0, which WriteExceptionActivity's refund button treats as a
        // finished recharge, and drops initTag.
        SpUtils.getInstance().save("getisRes", false);
        SpUtils.getInstance().save("getisRecharge", 0);
        SpUtils.getInstance().remove("initTag");
    }

    private void initView() {
        // 初始化控件
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        tv_cid = (TextView) findViewById(R.id.tv_cid);
        tv_amountbefore = (TextView) findViewById(R.id.tv_amountbefore);
        tv_amountafter = (TextView) findViewById(R.id.tv_amountafter);
        cz_amt = (TextView) findViewById(R.id.cz_amt);
        fee_amt = (TextView) findViewById(R.id.fee_amt);
        add_amt = (TextView) findViewById(R.id.add_amt);

    }

    @Override
    public void onClick(View v) {
        // Continuing returns to BussActivity and finishes this screen, so back navigation does not
        // land on it again.
        if (v.getId() == R.id.btn_recharge) {
            Intent intent = new Intent(getApplicationContext(), BussActivity.class);
            startActivity(intent);
            this.finish();
        }

    }



    @Override
    protected void onDestroy() {
        // getisPai is cleared on destroy, resume and restart, so entering or leaving this screen
        // always leaves it false.
        SpUtils.getInstance().save("getisPai", false);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Logger.t(Tag).i("onResume, 走到这了哈哈哈");
        SpUtils.getInstance().save("getisPai", false);

        super.onResume();
    }

    @Override
    protected void onRestart() {
        SpUtils.getInstance().save("getisPai", false);
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Returns false for every key without calling super, so Activity's default key handling,
        // including back, is bypassed; the screen is left through btn_recharge.
        return false;
    }
}
