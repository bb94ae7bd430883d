/*
 * Shows the open-card offer fetched from the server and starts payment for it through Gpay. On
 * create it queries OnLineService.getActive with a fixed amount of "1000". The callback posts to
 * the main-thread handler, which fills the four amount labels from the first result and stores
 * that result and its amounts in the Config singleton. The pay button reads the stored result back
 * from Config, so payment only proceeds after a successful query. It builds an order number, joins
 * the order fields with '&' and passes the string to Gpay.setValue. The payment outcome arrives in
 * onActivityResult, which for success codes returns the offer with the order number to the caller.
 */
package com.draledor.buscardhce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.draledor.config.Config;
import com.draledor.entity.ActiveContent;
import com.draledor.entity.ActiveReturn;
import com.draledor.hce.OnLineService;
import com.draledor.util.MoneyUtil;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.TransUtil;
import com.melnevo.android.Gpay;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.MakeOrderNum;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.tsm.util.IsNetWork;
import com.dalsanex.tsm.util.LogUtils;

import java.util.List;

public class OpenCardActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView rechargeMoney, payMoney;
    private TextView iv_back;
    private ImageView img_head;
    private TextView openCardMoney;
    private TextView awardMoney;
    private Button openCard_recharge;

    /**
     * Order number of the current payment attempt. It is kept in the instance state across
     * recreation and is also written to SpUtils when created.
     */
    private String orderId;
    private TextView textView6;

    private String imgUrl;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive and
     * callers must check it before use.
     */
    public static OpenCardActivity openCardActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_card);
        openCardActivity = this;
        initView();
    }


    private void initView() {
        openCardMoney = (TextView) findViewById(R.id.openCardMoney);
        textView6 = (TextView) findViewById(R.id.textView6);
        rechargeMoney = (TextView) findViewById(R.id.rechargeMoney);
        awardMoney = (TextView) findViewById(R.id.awardMoney);
        payMoney = (TextView) findViewById(R.id.payMoney);
        openCard_recharge = (Button) findViewById(R.id.openCard_recharge);
        iv_back = (TextView) findViewById(R.id.iv_back);
        img_head = (ImageView) findViewById(R.id.imageView1);
        iv_back.setOnClickListener(this);
        openCard_recharge.setOnClickListener(this);
        Intent intent = getIntent();
        int value = intent.getIntExtra("openWay", 0);
        // An openWay extra of 100 only relabels textView6. Every other value, including a missing
        // extra, keeps the layout's text.
        if (value == 100) {
            textView6.setText("保证金金额");
        }

        try {
            getActive(Config.getInstance().getMerchantNumber(), "1000", Config.getInstance().getCardTypeNu());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The card image is loaded only when a non-empty URL was passed in.
        imgUrl = intent.getStringExtra("cloudcardImgurl");
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(getApplicationContext()).load(imgUrl).into(img_head);
        }
    }

    // 查询活动信息
    private void getActive(String sellerNumber, String rechargeAmount, String cardTypeNu) {
        ActiveContent activeContent = new ActiveContent(sellerNumber, rechargeAmount, cardTypeNu);
        String requestStr = TransUtil.transToJsonStr(activeContent);
        LogUtils.logi("OpenCardActivity::getActive", "requestStr: " + requestStr);
        ProgressBarHelper.showProgress("正在查询开卡信息，请稍后...", this);
        // Clearing the stored offer first means a failed or still-pending query leaves nothing to
        // pay. callPaySdk then reports failure instead of reusing an earlier result.
        Config.getInstance().setActiveDetail(null);
        // The callbacks forward results to the handler as 2008 or 2009, so all UI work runs on the
        // main thread.
        OnLineService.getActive(requestStr, new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {
                handler.obtainMessage(2008, object).sendToTarget();
                LogUtils.logi("OpenCardActivity::getActive", "requestResult: " + object.toString());
            }

            @Override
            public void fail(String msg) {
                handler.obtainMessage(2009, msg).sendToTarget();
                LogUtils.loge("OpenCardActivity::getActive", "fail msg: " + msg);
            }
        });
    }

    /**
     * Hides the progress bar for every message before acting on it. A 2008 message carries an
     * ActiveReturn, and a 2009 message signals failure.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBarHelper.hideProgress();
            switch (msg.what) {
                case 2008:
                    ActiveReturn activeReturn = (ActiveReturn) msg.obj;
                    List<ActiveReturn.ActiveDetail> results = activeReturn.getResults();

                    // Only the first result is used. An empty list counts as a failed query and
                    // leaves Config's offer null.
                    if (results.size() == 0) {
                        ToastUtils.showToast(getApplicationContext(), 1, "活动信息获取失败,请重试");
                    } else {
                        Config.getInstance().setActiveDetail(results.get(0));
                        // Amounts are shown after passing through MoneyUtil.fenToYuan with a 元
                        // suffix, while Config keeps the raw values.
                        openCardMoney.setText(MoneyUtil.fenToYuan(results.get(0).getHandlindAmount()) + "元");
                        awardMoney.setText(MoneyUtil.fenToYuan(results.get(0).getDiscountAmount()) + "元");
                        rechargeMoney.setText(MoneyUtil.fenToYuan(results.get(0).getTransAmount()) + "元");
                        payMoney.setText(MoneyUtil.fenToYuan(results.get(0).getPayAmount()) + "元");

                        Config.getInstance().setActualamount(results.get(0).getPayAmount());
                        Config.getInstance().setMoney(results.get(0).getTransAmount());

                        Config.getInstance().setDiscountamount(results.get(0).getDiscountAmount());
                        // The transaction fee is always stored as "0" in this flow.
                        Config.getInstance().setTransacationfees("0");
                    }
                    break;
                case 2009:
                    Toast.makeText(getApplicationContext(), "活动信息获取失败,请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.openCard_recharge) {
            callPaySdk(Config.getInstance().getActiveDetail());
        }

    }

    /**
     * Needs the offer saved by a successful query. Without it, the handler's 2009 branch shows the
     * failure toast.
     */
    private void callPaySdk(ActiveReturn.ActiveDetail activeDetail) {

        if (activeDetail == null) {
            handler.obtainMessage(2009).sendToTarget();
            return;
        }

        // Without a network only a toast is shown, and no order number is created.
        if (!IsNetWork.isNetworkConnected(ContextUtil.getContext())) {

            Toast.makeText(ContextUtil.getContext(), "没有网络连接！", Toast.LENGTH_SHORT).show();
        } else {

            Gpay pay = new Gpay(this);
            // Each attempt gets a new order number. It is stored under openCardFailorderId before
            // Gpay is called, so it is kept even if the activity is lost during payment.
            orderId = MakeOrderNum.makeOrderNum("TrnHce");
            SpUtils.getInstance().save("openCardFailorderId", orderId);

            String mytest = MoneyUtil.fenToYuan(activeDetail.getHandlindAmount());
            String discountamount = MoneyUtil.fenToYuan(activeDetail.getDiscountAmount());
            // hadnlamount holds the formatted pay amount, which becomes the first field of the
            // string.
            String hadnlamount = MoneyUtil.fenToYuan(activeDetail.getPayAmount());
            String discountname = activeDetail.getDiscountName();
            String id = activeDetail.getId() + "";
            String merchant = Config.getInstance().getMerchantPhone();
            String sellerNumber = Config.getInstance().getMerchantNumber();
            String posid = Config.getInstance().getMerchatPos();
            String btc = activeDetail.getTransAmount();
            final String tsn = orderId;
            String userId_2 = ContextUtil.getInstance().getUserId_2();
            // The fields are positional: pay amount after fenToYuan, order number, seller number,
            // the fixed "009000", user id, the fixed "0200", POS id and merchant phone. These are
            // followed by the raw handling, discount and transaction amounts, the discount name
            // and the offer id. Values are not escaped, so an '&' inside any of them shifts every
            // later position.
            String translation = hadnlamount + "&" + tsn + "&" + sellerNumber +
                    "&" + "009000" + "&" + userId_2 + "&" + "0200" +
                    "&" + posid + "&" + merchant + "&" + activeDetail.getHandlindAmount() +
                    "&" + activeDetail.getDiscountAmount() + "&" + btc +
                    "&" + discountname + "&" + id;
            LogUtils.logi("OpenCardActivity::callPaySdk", "request pay str: " + translation);
            String resulte = pay.setValue(translation);

            LogUtils.logi("OpenCardActivity::callPaySdk", "resulte:" + resulte);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, and a null result intent leaves everything unchanged.
        if (requestCode == 1) {

            if (data == null) {

                return;
            }
            String rCode = data.getStringExtra("return");
            Log.i("rCode", rCode);
            // Codes "2" and "0" both count as paid. The stored offer gets the current order number
            // and goes back to the caller with RESULT_OK, and this screen closes.
            if (rCode.equals("2")) {
                String payType = data.getStringExtra("payType");
                Log.i("支付成功后的支付方式", payType);
                Intent mIntent = new Intent();
                ActiveReturn.ActiveDetail activeDetail = Config.getInstance().getActiveDetail();
                activeDetail.setOrderId(orderId);
                mIntent.putExtra("openCardData", activeDetail);
                mIntent.putExtra("opencardPayResult", true);
                setResult(RESULT_OK, mIntent);
                finish();

            } else if (rCode.equals("0")) {
                Intent mIntent = new Intent();
                ActiveReturn.ActiveDetail activeDetail = Config.getInstance().getActiveDetail();
                activeDetail.setOrderId(orderId);
                mIntent.putExtra("openCardData", activeDetail);
                mIntent.putExtra("opencardPayResult", true);
                setResult(RESULT_OK, mIntent);
                finish();
            } else if (rCode.equals("-1")) {
                Toast.makeText(OpenCardActivity.this.getApplicationContext(), "由于系统繁忙，如您支付成功，将会在50分钟内受理您的充值结果，如有疑问，请咨询客服", Toast.LENGTH_SHORT).show();
            } else if (!rCode.equals("3")) {
                Toast.makeText(OpenCardActivity.this.getApplicationContext(), "由于系统繁忙，如您支付成功，将会在50分钟内受理您的充值结果，如有疑问，请咨询客服", Toast.LENGTH_SHORT).show();
            }


            Log.i("TAG", "rcode" + rCode);


        }

    }

    private void payUnusualRemind() {
        ProgressBarHelper.chosseDialog(this, "很抱歉您的支付出现异常，请联系客服。客服电话4000000000。", "联系客服", "取消", new ProgressBarHelper.OnDialogClick() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                LogUtils.logi("ApplicationActivity::handlerToDo", "call");
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the order number so a payment result arriving after the activity was recreated
        // can still be tagged with it.
        orderId = savedInstanceState.getString("orderId");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("orderId", orderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so a destroyed instance is not reached through it.
        openCardActivity = null;
    }

    /**
     * An empty order id is ignored; otherwise a new Gpay bound to this activity receives the id
     * through JGPush.
     */
    public void notifiyMsg(String oderid) {
        if (!TextUtils.isEmpty(oderid)) {
            Gpay gpay = new Gpay(this);
            gpay.JGPush(oderid);
        }
    }
}
