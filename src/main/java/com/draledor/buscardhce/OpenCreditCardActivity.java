/*
 * Runs a fixed 10-yuan card-opening payment: a tap on the recharge button hands an '&'-joined
 * order string to the Gpay SDK, and the outcome comes back through onActivityResult. On success,
 * getcertifit sends the user id, the amount and the same orderId to the online HCE service. The
 * service callback posts messages to handler, which either opens ApplicationActivity or shows a
 * toast. On status "0" it also saves a local trade record under the fileName passed in the
 * starting intent. callPaySdk must run before getcertifit and saveRecord, since they reuse the
 * orderId it sets.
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
import com.draledor.card.TradeDetail;
import com.draledor.config.Config;
import com.draledor.hce.OnLineService;
import com.draledor.hce.ResourceMgr;
import com.draledor.proto.Content;
import com.draledor.util.PhoneUtil;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.melnevo.android.Gpay;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.MakeOrderNum;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.IsNetWork;
import com.dalsanex.tsm.util.LogUtils;

public class OpenCreditCardActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView  credit_awardMoney, credit_payMoney;
    /**
     * Read once from the intent in initView; saveRecord maps the value "0gygj" to an empty string
     * before storing the trade.
     */
    private String fileName;
    private TextView iv_back;
    private Button credit_openCard_recharge;
    private TextView credit_Money;
    private ImageView img_head;
    /**
     * Shared by callPaySdk, getcertifit and saveRecord; it is null until the first payment
     * attempt, and each new attempt replaces it.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_credit_card);
        initView();
    }

    private void initView() {
        fileName = getIntent().getStringExtra("fileName");
        iv_back = (TextView) findViewById(R.id.iv_back);
        credit_openCard_recharge = (Button) findViewById(R.id.credit_openCard_recharge);
        credit_awardMoney = (TextView) findViewById(R.id.credit_awardMoney);//优惠
        credit_Money = (TextView) findViewById(R.id.credit_Money);//充值
        credit_payMoney = (TextView) findViewById(R.id.credit_payMoney);//实充
        img_head = (ImageView) findViewById(R.id.imageView1);
        iv_back.setOnClickListener(this);
        credit_openCard_recharge.setOnClickListener(this);
        // These labels are plain text and do not drive the payment; the hard-coded "10" in
        // callPaySdk, getcertifit and saveRecord must be changed together with them.
        credit_awardMoney.setText("0元");
        credit_Money.setText("10元");
        credit_payMoney.setText("10元");
        String cloudcardImgurl = getIntent().getStringExtra("cloudcardImgurl");
        // The card image is loaded only when a non-empty URL was passed; otherwise the layout's
        // default image stays.
        if (!TextUtils.isEmpty(cloudcardImgurl)) {
            Glide.with(getApplicationContext()).load(cloudcardImgurl).into(img_head);
        }
    }

    private void callPaySdk() {
        // Without a network, only a toast is shown and no order id is generated or stored.
        if (!IsNetWork.isNetworkConnected(ContextUtil.getContext())) {
            Toast.makeText(ContextUtil.getContext(), "没有网络连接！", Toast.LENGTH_SHORT).show();
        } else {
            Gpay pay = new Gpay(this);
            //生成一个订单号
            orderId = MakeOrderNum.makeOrderNum("TrnHce");
            // Saved before the SDK is called, so this id stays in SpUtils even if the payment then
            // fails.
            SpUtils.getInstance().save("openCardFailorderId",orderId);
            String rateForcecpay = "0";
            String discounAmt = "0";
            String amount = "10";
            String discountN = "";
            String discountId = "0";
            final String phone = Config.getInstance().getMerchantPhone();
            String merchantN = Config.getInstance().getMerchantNumber();
            String merchatPos = Config.getInstance().getMerchatPos();
            ContextUtil.getInstance();
            // Fields in order: amount, orderId, merchant number, fixed "009000", user id, fixed
            // "0200", POS, phone, rate, discount amount, amount again, discount name, discount id.
            // Because discountN is empty, the string ends in "...&0&0&10&&0".
            String info = amount + "&" + orderId + "&"+merchantN+"&009000&"+ ContextUtil.getUserId_2()+"&0200&"+ merchatPos + "&" + phone + "&" + rateForcecpay + "&" + discounAmt + "&" + amount + "&" + discountN + "&" + discountId;
            LogUtils.logi("OpenCardActivity::callPaySdk", "request pay str: " + info);
            // The returned string is only logged; the actual payment outcome is handled in
            // onActivityResult.
            String resulte = pay.setValue(info);
            LogUtils.logi("OpenCardActivity::callPaySdk", "resulte:" + resulte);
            Config.getInstance().setOrderid(orderId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理回调
        if (requestCode == 1 && data != null) {
            String rCode = data.getStringExtra("return");
            Log.i("rCode", rCode);
            if (rCode.equals("2")) {
                String tCode = data.getStringExtra("payType");
                Log.i("支付成功后的支付方式", tCode);
                getcertifit();
            } else if (rCode.equals("0")) {
                //已经支付，但是出现异常，请联系服务他提供商
                payUnusualRemind();
            } else if (rCode.equals("1")) {
                Toast.makeText(getApplicationContext(), "支付失败,稍后再试", Toast.LENGTH_SHORT).show();
            }
            Log.i("TAG", "rcode" + rCode);
        }
    }

    private void payUnusualRemind() {
        // The positive button opens the dialer with the same number shown in the message; the
        // negative button just closes the dialog.
        ProgressBarHelper.chosseDialog(this, "很抱歉您的支付出现异常，请联系客服。客服电话4000000000。", "联系客服", "取消", new ProgressBarHelper.OnDialogClick() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
                LogUtils.logi("ApplicationActivity::handlerToDo", "call");
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void getcertifit() {
        // The request carries the user id, the fixed amount "10" and the orderId of the payment
        // that just succeeded, so the trade number matches the one sent to the SDK.
        Content content = new Content();
        ContextUtil.getInstance();
        content.setUserid(ContextUtil.getUserId_2());
        content.setMoney("10");
        content.setTradeno(orderId);
        String requestStr = TransUtil.transToJsonStr(content);
        LogUtils.logi("ApplicationActivity::getOnLineAmount", "requestStr: " + requestStr);
        OnLineService.doHceRequest(requestStr, "00030023", new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {

                Content ct = (Content)object;
                final String status = ct.getStatus();

                // Status "0" navigates and saves a record; "14" and "15" show their reasons; a
                // null or any other status gives the user no feedback.
                if (status != null) {

                    switch (status) {

                        case "0"://获取成功
                            handler.obtainMessage(2019).sendToTarget();
                            // saveRecord runs inside this callback, independently of the 2019
                            // message that closes the activity.
                            saveRecord();
                            break;
                        case "14":
                            handler.obtainMessage(2020,"不符合开通规则！").sendToTarget();
                            break;
                        case "15":
                            handler.obtainMessage(2020,"请先进行实名认证！").sendToTarget();
                            break;
                        default:
                            break;
                    }
                }

            }
            @Override
            public void fail(String msg) {
                // Any transport failure is shown as the same network-error toast.
                handler.obtainMessage(2035,"网络错误，请检查您的网络！").sendToTarget();
            }
        });

    }

    /**
     * Created with the no-argument constructor during construction of the activity, so it is bound
     * to the main thread's Looper and the UI calls below run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2019:
                    // Success replaces this screen with ApplicationActivity.
                    startActivity(new Intent(OpenCreditCardActivity.this,ApplicationActivity.class));
                    finish();
                    break;
                case 2020:
                    // Cases 2020 and 2035 both toast the message text carried in obj.
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 2035:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.credit_openCard_recharge) {
            callPaySdk();
        }
    }

    /**
     * Builds a 10-yuan trade of type "02" stamped with the device IMEI, the current date and time,
     * and the current orderId.
     */
    private void saveRecord() {
        TradeDetail detail = new TradeDetail();
        detail.setMoney("10");
        detail.setOverdraftMoney("");
        detail.setTermNo(PhoneUtil.getImei());
        detail.setTradeDate(TimeUtil.getCurrentDateEx());
        detail.setTradeNo(orderId);
        detail.setTradeTime(TimeUtil.getCurrentTimeEx());
        detail.setTradeType("02");//02充值
        ResourceMgr res = ResourceMgr.getInstance();
        // The mapping overwrites the field itself, so later reads also see the empty string.
        if (fileName.equals("0gygj")) {
            fileName = "";
        }
        LogUtils.logi("TradeMsgReceiver::saveRecord", "fileName: " + fileName);
        // A failed write is only logged; the user is not told.
        if (!res.addTrade(detail, fileName)) {
            Logger.e("saveRechargeRecord", "to content is error");
        }
    }
}
