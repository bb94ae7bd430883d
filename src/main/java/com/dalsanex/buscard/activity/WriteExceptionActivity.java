/*
 * Shows a top-up whose card write did not finish and lets the user either retry it or ask for a
 * refund. init fills the card number, balance and order amount from SpUtils and marks the shared
 * state as an exception (getisRes true, getisRecharge 2). The continue and refund buttons and
 * WriteCardSuccessActivity later read or change these values. onResume ends the flow if the stored
 * dateEx is no longer today's date. httpGet sends a query-string request to a confirm-unusual
 * endpoint, gets the body back directly and reads its success flag.
 */
package com.dalsanex.buscard.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.net.HttpClientUtil;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.Fen2Yuan;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.TimeUtil;
import com.dalsanex.buscard.utlis.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteExceptionActivity extends BsBaseActivity implements View.OnClickListener {

    private Button btn_continue; //继续充值
    private TextView tv_failCharge; //异常
    private TextView tv_recharge; //充值前金额
    private Button btn_tuikuan; //退款按钮
    private TextView tv_cardid; //cardid
    private String CardSeq = "";
    private String orderId = "";
    private String posId = "";
    private String cardTypeNum = "";
    private String imeiId = "";
    private String userId = "";
    private PendingIntent mPendingIntent;
    private NfcAdapter mAdapter;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        ContextUtil.getInstance().addActivity(this);  //添加进堆栈
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统默认标题栏
        setContentView(R.layout.activity_write_exception);
        ContextUtil.getInstance();
        userId = ContextUtil.getUserId_2();
        // An empty or non-numeric srcBal makes Integer.valueOf throw, and the exception is only
        // printed. The order text, the order fields and the exception flags at the end of init are
        // then never set.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        /**
         * 初始化控件
         */
        btn_continue = (Button) findViewById(R.id.btn_continue);
        btn_tuikuan = (Button) findViewById(R.id.btn_tuikuan);
        tv_failCharge = (TextView) findViewById(R.id.tv_failCharge);
        tv_cardid = (TextView) findViewById(R.id.tv_cardid);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);

        /**
         * 添加控件监听
         */
        btn_continue.setOnClickListener(this);
        btn_tuikuan.setOnClickListener(this);

        /**
         * 网络请求所使用
         */
        SpUtils.getInstance(userId);
        String cardid = SpUtils.getInstance().getString("cardId", "");
        tv_cardid.setText(cardid);
        String srcBal = SpUtils.getInstance().getString("srcBal", ""); //获取余额
        // srcBal must hold a decimal integer here; "1000" becomes 1000 and is shown as
        // ToMoney(1000).
        int amountInt = Integer.valueOf(srcBal);
        //分转元
        Fen2Yuan f = new Fen2Yuan();
        String amount = f.ToMoney(amountInt);
        tv_recharge.setText(amount);
        String rechargeAmount = SpUtils.getInstance().getString("payAmount", ""); // 获取充值金额
        // payAmount is inserted into the order-closed text as stored, unlike the balance, which
        // goes through Fen2Yuan.
        tv_failCharge.setText("订单关闭（订单金额" + rechargeAmount + "元)");

        /**
         * 异常充值，设置数据请求
         */
        CardSeq = SpUtils.getInstance().getString("CardSeq", ""); // 卡顺序号
        orderId = SpUtils.getInstance().getString("orderId", ""); // 订单号
        posId = SpUtils.getInstance().getString("posId", ""); // 终端号
        cardTypeNum = SpUtils.getInstance().getString("cardTypeNum", ""); // 卡类型码
        Log.i("用户名", "userId");
        imeiId = SpUtils.getInstance().getString("imeiId", "");// IMEI（国际移动设备识别码）
        // State 2 marks this exception screen; continue changes it to 1, and
        // WriteCardSuccessActivity resets it to 0.
        SpUtils.getInstance().save("getisRes", true);
        SpUtils.getInstance().save("getisRecharge", 2);
    }

    @Override
    protected void onResume() {
        Log.i("onResume", "走到这了哈哈哈");
        SpUtils.getInstance().save("getisPai", false);

        try {

            String date = TimeUtil.getCurrentDate();
            String dateEx = SpUtils.getInstance().getString("dateEx", "");
            Log.i("重新进来的时间", date);
            Log.i("提取存储的时间", dateEx);
            // The expiry check runs only when dateEx is non-empty. A different date resets the
            // flags the same way a successful write does, deletes dateEx and returns to
            // BussActivity.
            if (!dateEx.isEmpty()&&!date.equals(dateEx)) {
                SpUtils.getInstance().save("getisRes", false);
                SpUtils.getInstance().save("getisRecharge", 0);
                SpUtils.getInstance().remove("initTag");
                SpUtils.getInstance().remove("dateEx");
                ToastUtils.showToast(getApplicationContext(), 1, "您的操作超过一天，如需退款请联系客服");
                Intent intent = new Intent(getApplicationContext(), BussActivity.class);
                startActivity(intent);
                WriteExceptionActivity.this.finish();
            }
        } catch (IOException e) {
            // A failure to read the current date is only printed, so the screen stays open.
            e.printStackTrace();
        }
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        SpUtils.getInstance(userId);
        // Continue leaves getisRecharge 1 and initTag true in the shared preferences before
        // returning to BussActivity.
        if (v.getId() == R.id.btn_continue) { // 继续充值按钮
            SpUtils.getInstance().save("getisRes", true);
            SpUtils.getInstance().save("getisRecharge", 1);
            boolean initTag = true;
            SpUtils.getInstance().save("initTag", initTag);
            Intent intent = new Intent(getApplicationContext(), BussActivity.class);
            startActivity(intent);
            this.finish();
        } else if (v.getId() == R.id.btn_tuikuan) { // 退款按钮

            // Refund is offered for any state except 0. With the 2 that init writes, the 1 that
            // continue writes, or a missing key, which defaults to 1, it opens RefundActivity.
            int isRecharge = SpUtils.getInstance().getInt("getisRecharge", 1);
            /**
             * isRecharge为0表示已完成充值
             */
            if (isRecharge != 0) {
                Intent intent = new Intent(getApplicationContext(), RefundActivity.class);
                startActivity(intent);
                this.finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), BussActivity.class);
                startActivity(intent);
                ToastUtils.showToast(getApplicationContext(), 1, "您已完成充值");
                this.finish();
            }
        }
    }

    /**
     * 通过http请求向后台确认异常订单
     *
     * @param posId       终端号
     * @param orderId     订单号
     * @param CardSeq     卡顺序号
     * @param cardTypeNum 卡类型码
     * @param userId      用户ID
     * @param imeiId      IMEI（国际移动设备识别码）
     */
    private void httpGet(String posId, String orderId, String CardSeq, String cardTypeNum, String userId, String imeiId) {
        // posId：终端号，orderId：订单号，CardSeq：卡顺序号，cardTypeNum：卡类型码，userId:用户ID，imeiId：IMEI
        String url = "http://buscard.example:65090/prinenoBusCard/business/BC/busCardInfo/confirmUnusual.do?posId=" + posId + "&orderId=" + orderId + "&CardSeq=" + CardSeq + "&cardTypeNum=" + cardTypeNum + "&userId=" + userId + "&imeiId=" + imeiId;
        HttpClientUtil httpClient = new HttpClientUtil();
        // doGet's returned body is logged and then parsed; a body that is not JSON ends in the
        // printed JSONException.
        String retu = httpClient.doGet(url);
        Log.i("TAG", retu);
        try {
            JSONObject jsonObject = new JSONObject(retu);
            // optBoolean yields false when success is missing or not a boolean, so such replies
            // take the else branch.
            Boolean success = jsonObject.optBoolean("success");
            if (success) {
                jsonObject.optString("msg");
            } else {
                Log.i("", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
