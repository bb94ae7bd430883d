/*
 * Runs a bus card top-up screen where the user picks one of six amounts and pays through the Gpay
 * SDK. Each pick sends a promotion query through OnLineService.getActive. The first result's fee
 * and discount are shown, and the detail is kept in Config's shared active detail, which later
 * steps read. Pressing recharge needs both a chosen amount and that stored detail, then hands a
 * '&'-joined order string to Gpay. The payment result comes back through onActivityResult, and the
 * outcome goes to a Handler that hides progress, then either finishes with RESULT_OK or shows
 * toasts, dialogs or a retry popup. The static fileName names the card whose number and trade
 * records ResourceMgr reads and writes.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.card.TradeDetail;
import com.draledor.config.Config;
import com.draledor.entity.ActiveContent;
import com.draledor.entity.ActiveReturn;
import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.RetryList;
import com.draledor.hce.OnLineService;
import com.draledor.hce.ResourceMgr;
import com.draledor.proto.Content;
import com.draledor.util.AlertWait;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.MoneyUtil;
import com.draledor.util.PhoneUtil;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.RetryPopUtils;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.melnevo.android.Gpay;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.MakeOrderNum;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.tsm.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the retry popup listener, so the popup opened by remindTry calls back into onRetry
 * and onRefund here.
 */
public class OnlineAmountActivity extends AppCompatActivity implements View.OnClickListener,RetryPopUtils.OnPopClickListenr {
    private TextView tv_hc;
    private TextView tv_dm;
    private TextView tv_amount;
    private TextView tv_cardNumber;
    private TextView tv_ontrade;
    private TextView tv_onpre;
    private ImageView iv_onback;
    private TextView tv_recharge;
    /**
     * The text of each button is an amount that may end in 元; onClick strips that suffix and uses
     * the rest as the amount in yuan.
     */
    private RadioButton rb_one,rb_two,rb_three,rb_four,rb_five,rb_six;//充值金额
    private RadioGroup rg_group;
    /**
     * Set in onCreate and cleared in onDestroy, so code outside can reach the live instance, for
     * example to call notifiyMsg, and finds null once it is destroyed.
     */
    public static OnlineAmountActivity onlineAmountActivity;
    /**
     * Read from the "fileName" extra in init; getCardNo and the trade record written in
     * saveRechargeRecord both pass it to ResourceMgr. It is static, so each new instance
     * overwrites the value shared by all.
     */
    private static String fileName;
    /**
     * A new id is made on each callPaySdk call; the stored detail, the trade record and the
     * request message all reuse it.
     */
    private String orderId = "";
    /**
     * Holds the chosen amount in yuan as text; "0" means nothing is chosen yet, and recharge
     * refuses to go on while it stays so.
     */
    private String amount = "0";
    private CloudCardConfig cloudCardConfig;
    AlertWait alertWait = new AlertWait();//请稍后等待对话框
    /**
     * Holds the retries list when saveRechargeTry serializes it to JSON.
     */
    private RetryList retryList = new RetryList();
    /**
     * Cleared and refilled with one entry on each recharge, so it only describes the latest
     * attempt.
     */
    private List<RetryList.Retry> retries = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_online_amount);
        onlineAmountActivity = this;
        init();
    }

    /**
     * The extras must be read first: fileName has to be set before getCardNo runs below, or the
     * card number lookup gets no file name.
     */
    private void init() {
        Intent intent = getIntent();
        fileName = intent.getStringExtra("fileName");
        cloudCardConfig = (CloudCardConfig) intent.getSerializableExtra("defaultCardMsg");
        tv_hc = (TextView) findViewById(R.id.tv_hc);
        tv_dm = (TextView) findViewById(R.id.tv_dm);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_cardNumber = (TextView) findViewById(R.id.tv_cardNumber);
        tv_ontrade = (TextView) findViewById(R.id.tv_ontrade);
        tv_onpre = (TextView) findViewById(R.id.tv_onpre);
        iv_onback = (ImageView) findViewById(R.id.iv_onback);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);

        rb_one = (RadioButton) findViewById(R.id.rb_one);
        rb_two = (RadioButton) findViewById(R.id.rb_two);
        rb_three = (RadioButton) findViewById(R.id.rb_three);
        rb_four = (RadioButton) findViewById(R.id.rb_four);
        rb_five = (RadioButton) findViewById(R.id.rb_five);
        rb_six = (RadioButton) findViewById(R.id.rb_six);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        tv_ontrade.setOnClickListener(this);
        iv_onback.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        rb_one.setOnClickListener(this);
        rb_two.setOnClickListener(this);
        rb_three.setOnClickListener(this);
        rb_four.setOnClickListener(this);
        rb_five.setOnClickListener(this);
        rb_six.setOnClickListener(this);

        tv_cardNumber.setText(getCardNo());
        // The back arrow is hidden by the layout unless the "noSkip" preference is true.
        if(SpUtils.getInstance().getBoolean("noSkip",false)){
            iv_onback.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The buttons are checked by hand in onClick, so every button is unchecked first; this leaves
     * only the clicked one checked.
     */
    private void setRadioButtonStatus(){
        rb_one.setChecked(false);
        rb_two.setChecked(false);
        rb_three.setChecked(false);
        rb_four.setChecked(false);
        rb_five.setChecked(false);
        rb_six.setChecked(false);
    }
    @Override
    public void onClick(View v) {
        // Each amount branch does the same steps. For example, a button reading "50元" sets amount
        // to "50". The amount is shown, converted to fen by MoneyUtil.yuanToFen and sent to
        // getActive with card type "0001". A new query always clears the previous detail.
        int i = v.getId();
        if (i == R.id.rb_one) {
            setRadioButtonStatus();
            rb_one.setChecked(true);
            amount = rb_one.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
            getActive(Config.getInstance().getMerchantNumber(),MoneyUtil.yuanToFen(amount),"0001");
        } else if (i == R.id.rb_two) {
            setRadioButtonStatus();
            rb_two.setChecked(true);
            amount = rb_two.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
            getActive(Config.getInstance().getMerchantNumber(),MoneyUtil.yuanToFen(amount),"0001");
        } else if (i == R.id.rb_three) {
            setRadioButtonStatus();
            rb_three.setChecked(true);
            amount = rb_three.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
            getActive(Config.getInstance().getMerchantNumber(),MoneyUtil.yuanToFen(amount),"0001");
        } else if (i == R.id.rb_four) {
            setRadioButtonStatus();
            rb_four.setChecked(true);
            amount = rb_four.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
            getActive(Config.getInstance().getMerchantNumber(),MoneyUtil.yuanToFen(amount),"0001");
        } else if (i == R.id.rb_five) {
            setRadioButtonStatus();
            rb_five.setChecked(true);
            amount = rb_five.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
            getActive(Config.getInstance().getMerchantNumber(),MoneyUtil.yuanToFen(amount),"0001");
        } else if (i == R.id.rb_six) {
            setRadioButtonStatus();
            rb_six.setChecked(true);
            amount = rb_six.getText().toString();
            amount = amount.replace("元","");
            tv_amount.setText(amount);
            Log.i("去掉字的充值金额",amount);
            getActive(Config.getInstance().getMerchantNumber(),MoneyUtil.yuanToFen(amount),"0001");
        } else if (i == R.id.tv_ontrade) {//交易明细
            // The record screen gets the same card file plus the area code of the card config
            // passed in the "defaultCardMsg" extra.
            Intent intent = new Intent(getApplicationContext(), TradeRecordActivity.class);
            intent.putExtra("fileName", fileName);
            intent.putExtra("cardArea", cloudCardConfig.getCloudcardAreacode());
            startActivity(intent);
        } else if (i == R.id.iv_onback) {//返回键
            // Going back starts ApplicationActivity and then finishes this screen, rather than
            // just popping it.
            Intent intent1 = new Intent(getApplicationContext(), ApplicationActivity.class);
            startActivity(intent1);
            this.finish();
        } else if (i == R.id.tv_recharge) {//立即充值
            recharge();
        }
    }
    /**
     *1.获取活动信息
     *
     */
    private void getActive(String sellerNumber,String transactionAmount,String cardTypeNum){
        // Wraps the seller, amount and card type into ActiveContent, sends its JSON and shows
        // progress. Only the success callback stores a new detail.
        ActiveContent activeContent = new ActiveContent(sellerNumber,transactionAmount,cardTypeNum);
        //活动信息请求
        String requestStr=TransUtil.transToJsonStr(activeContent);
        LogUtils.logi("OnlineAmountActivity:: getActive", "requestStr: " + requestStr);
        ProgressBarHelper.showProgress("正在查询，请稍后......", this);
        // The stale detail is cleared before the request, so until this query succeeds, recharge
        // sees null and refuses to pay.
        Config.getInstance().setActiveDetail(null);
        OnLineService.getActive(requestStr, new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {
                ActiveReturn data = (ActiveReturn) object;
                //保存
                if(data != null && data.getResults().size() > 0){
                    ActiveReturn.ActiveDetail detail = data.getResults().get(0);
                    if(detail != null) {
                        String handlindAmount = detail.getHandlindAmount();
                        // handlindAmount is in fen, for example "150" becomes 1.5 and shows
                        // "1.5元". The label appears only when the value is positive, and is
                        // hidden otherwise.
                        Double Amount = Double.parseDouble(handlindAmount) / 100;
                        if (Amount > 0) {
                            tv_hc.setVisibility(View.VISIBLE);
                            tv_hc.setText("技术服务费：" + Amount + "元");
                        } else {
                            tv_hc.setVisibility(View.GONE);
                        }
                        String discountAmount = detail.getDiscountAmount();
                        // The discount is converted the same way; for example, "200" becomes 2.0,
                        // and the label reads "优惠金额：2.0元".
                        Double diaAmount = Double.parseDouble(discountAmount) / 100;
                        if (diaAmount > 0) {
                            tv_dm.setVisibility(View.VISIBLE);
                            tv_dm.setText("优惠金额：" + diaAmount + "元");
                        } else {
                            tv_dm.setVisibility(View.GONE);
                        }
                        // The detail is stored only after both labels are updated. It is the one
                        // object that callPaySdk and assembleRequestStr later read.
                        Config.getInstance().setActiveDetail(detail);
                    }
                }
                // Both callbacks hide the progress shown before the request, so the spinner closes
                // whether the query succeeds or fails.
                ProgressBarHelper.hideProgress();
            }

            @Override
            public void fail(String msg) {
                LogUtils.loge("OnlineAmountActivity::fail", "fail msg: " + msg);
                ToastUtils.showToast(getApplicationContext(), 1, "活动信息获取失败,请重试");//普通toast提示
                ProgressBarHelper.hideProgress();
            }
        });
    }

    /**
     * Checks two preconditions in order: an amount was picked, then a detail is stored. Only when
     * both hold does it log a "申请充值" retry entry with the current time and start payment.
     */
    private void recharge() {
        if(amount.equals("0")){
            Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
        }else if(Config.getInstance().getActiveDetail() == null){
            ToastUtils.showToast(getApplicationContext(), 1, "活动信息获取失败,请重试");
        }else{
            RetryList.Retry retry = new RetryList.Retry("申请充值", TimeUtil.getCurrentWholeDateEx());
            if(retries != null && retries.size() > 0){
                retries.clear();
            }
            retries.add(retry);
            callPaySdk();
        }
    }
    private void callPaySdk(){
        // Builds the payment object on this activity before the order string is assembled.
        Gpay pay=new Gpay(this);
        orderId = MakeOrderNum.makeOrderNum("TrnHce");
        // Every value below comes from the detail stored by the last getActive success. That
        // detail is cleared when a new query starts, so a failed or empty query leaves none.
        String rateForcecpay = Config.getInstance().getActiveDetail().getHandlindAmount();//rateForcecpay 技术服务费
        String discounAmt = Config.getInstance().getActiveDetail().getDiscountAmount();//优惠金额
        String payAmoun = Config.getInstance().getActiveDetail().getPayAmount();//实付金额
        String discountN = Config.getInstance().getActiveDetail().getDiscountName();//优惠活动名称
        String discountId = ""+Config.getInstance().getActiveDetail().getId();//优惠活动id
        String transAmount = Config.getInstance().getActiveDetail().getTransAmount();//交易金额
        // The order id is stamped onto the shared detail before it is serialized. This way the
        // copy saved under "rechargeFailMsg" carries the same id as the payment.
        Config.getInstance().getActiveDetail().setOrderId(orderId);
        SpUtils.getInstance().save("rechargeFailMsg", TransUtil.transToJsonStr(Config.getInstance().getActiveDetail()));
        //实付金额分转元
        String payAmount = MoneyUtil.fenToYuan(payAmoun);
        // The fields are joined with '&' in a fixed order: pay amount, order id, merchant number,
        // two fixed codes with the user id between them, then POS, phone, fee, discount,
        // transaction amount, discount name and discount id.
        String str = payAmount+"&"+orderId+"&"+Config.getInstance().getMerchantNumber()+"&"+"009000"+"&"+ContextUtil.getInstance().getUserId_2()+"&"+"0200"+"&"+
                Config.getInstance().getMerchatPos()+"&"+Config.getInstance().getMerchantPhone()+"&"+rateForcecpay+"&"+discounAmt+"&"+transAmount+"&"+discountN+"&"+discountId;
        LogUtils.logi("OnlineAmountActivity::callPaySdk", "callPay result: " + str);
        // The string returned here is only logged. The payment outcome is handled in
        // onActivityResult, which only acts on request code 1.
        String resulte = pay.setValue(str);
        Log.i("result",resulte);
    }
    /**
     * Keeps the last "return" extra received from the payment result.
     */
    private String rCode;

    /**
     * onActivityResult
     * requestCode 请求码
     * resultCode  返回码
     * data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the "return" extra: "2" sends 2050, which finishes with RESULT_OK. "0" toasts,
        // sends 2050 and opens the service dialog. "3" does nothing. "-1" and any other value only
        // toast. A missing data intent is ignored.
        if (requestCode == 1) {
            if(data != null){
                rCode = data.getStringExtra("return");
                Log.i("rCode",rCode);
                if(rCode.equals("2")){
                    String payType = data.getStringExtra("payType");//payType 支付成功后的支付方式
                    Log.i("支付成功后的支付方式",payType);
                    RetryList.Retry retry = new RetryList.Retry("支付成功", TimeUtil.getCurrentWholeDateEx());
                    handler.sendEmptyMessage(2050);
                } else if(rCode.equals("0")){//支付异常
                    Toast.makeText(this,"您已支付成功，系统正在查询订单，将会在50分钟内给您充值，如有疑问，请咨询客服。" , Toast.LENGTH_SHORT).show();
                    // The message is handled only after this method returns, so payUnusualRemind
                    // runs before the handler finishes the activity.
                    handler.sendEmptyMessage(2050);
                    payUnusualRemind();
                } else if(rCode.equals("-1")){
                    Toast.makeText(this,"由于系统繁忙，如您支付成功，将会在50分钟内受理您的充值结果，如有疑问，请咨询客服。" , Toast.LENGTH_SHORT).show();
                } else if(rCode.equals("3")){//支付失败
                } else {
                    Toast.makeText(this,"由于系统繁忙，如您支付成功，将会在50分钟内受理您的充值结果，如有疑问，请咨询客服。" , Toast.LENGTH_SHORT).show();
                }
                Log.i("TAG", "rcode" + rCode);
            }
        }
    }
    /**
     * Shows progress and sends the request under code "00030003". Success passes the returned
     * Content to saveRechargeRecord, and failure posts 2053, which hides progress and opens the
     * retry popup.
     */
    private void rechargeNotice(String requestStr){
        ProgressBarHelper.showProgress("正在为您充值，请稍后......", this);
        LogUtils.logi("OnlineAmountActivity::rechargeNotice", "requestStr: " + requestStr);
        OnLineService.doHceRequest(requestStr,"00030003", new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {
                Content data = (Content) object;
                saveRechargeRecord(data);
            }

            @Override
            public void fail(String msg) {
                LogUtils.loge("OnlineAmountActivity::rechargeNotice", "fail msg: " + msg);
                handler.sendEmptyMessage(2053);
            }
        });

    }
    //保存充值记录
    private void saveRechargeRecord(Content data) {
        ResourceMgr res;
        ResourceMgr rmg = ResourceMgr.getInstance();
        // Non-zero statuses map to messages: "2" or "3" is stored in ResourceMgr and sends 2031,
        // "1" sends 2049, and any other value sends 2051.
        if (!data.getStatus().equals("0")) {
            if (data.getStatus().equals("2") || data.getStatus().equals("3")) {
                rmg.setStatus(Integer.valueOf(data.getStatus()));
                handler.sendEmptyMessage(2031);
            } else if (data.getStatus().equals("1")) {
                handler.sendEmptyMessage(2049);
            } else {
                handler.sendEmptyMessage(2051);
            }
        } else {
            // Status "0" marks success: the status is reset and a recharge trade of type "02" is
            // written to the card file.
            rmg.setStatus(0);
            Log.i("data",data.toString());
            res = ResourceMgr.getInstance();
            TradeDetail record = new TradeDetail();
            record.setOverdraftMoney("");
            record.setTermNo(PhoneUtil.getImei());
            record.setTradeDate(TimeUtil.getCurrentDateEx());
            record.setTradeTime(TimeUtil.getCurrentTimeEx());
            record.setTradeType("02");
            // Converts the chosen yuan amount to fen for the record; for example, "50" becomes
            // 5000 and is stored as "5000".
            int moneyInFen = Integer.parseInt(amount)*100;
            record.setMoney(String.valueOf(moneyInFen));
            record.setTradeNo(orderId);
            // If ResourceMgr cannot add the trade to the card file, 2047 clears the retry data and
            // shows a permission hint; otherwise 2050 finishes with RESULT_OK.
            if (!res.addTrade(record, fileName)) {
                Log.e("saveRechargeRecord", "to content is error");
                //保存交易信息出错
                handler.sendEmptyMessage(2047);
            }else {
                Log.e("saveRechargeRecord", "save recharge record is ok");
                handler.sendEmptyMessage(2050);
            }
        }
    }
    //组装请求报文
    private String assembleRequestStr(){
        Content content=new Content();
        content.setUserid(ContextUtil.getInstance().getUserId_2());
        content.setCardno(getCardNo());
        content.setImei(PhoneUtil.getImei());
        content.setTradeno(orderId);//交易流水号

        content.setMoney(Config.getInstance().getActiveDetail().getPayAmount());
        content.setActualamount(Config.getInstance().getActiveDetail().getPayAmount());
        content.setDiscountamount(Config.getInstance().getActiveDetail().getDiscountAmount());
        content.setTransacationfees(Config.getInstance().getActiveDetail().getHandlindAmount());
        String requestStr= TransUtil.transToJsonStr(content);
        return requestStr;
    }
    //获取卡号
    protected String getCardNo() {
        ResourceMgr res = ResourceMgr.getInstance();
        return res.getCardNo(fileName);
    }
    /**
     * Every message first hides the progress, so each case runs with no spinner. Failures show a
     * toast and the retry popup, or a result dialog. 2047 and 2050 clear the stored retry data,
     * and 2050 also finishes with RESULT_OK.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ProgressBarHelper.hideProgress();
            switch (msg.what) {
                case 2053://网络错误，请重试
                    remindTry();
                    Toast.makeText(getApplication(), "网络错误，请确认您的网络正常,再重试！",Toast.LENGTH_SHORT).show();
                    break;
                case 2055:
                    ProgressBarHelper.hideProgress();
                    Toast.makeText(getApplicationContext(), "网络错误，请重试",Toast.LENGTH_SHORT).show();
                    break;
                case 2051://充值失败，请重试
                    Toast.makeText(getApplicationContext(), "充值失败,请重试或退款",Toast.LENGTH_SHORT).show();
                    remindTry();
                    break;
                case 2031://卡片已挂失
                    Toast.makeText(getApplicationContext(), "卡片已挂失,请申请退款",Toast.LENGTH_SHORT).show();
                    remindTry();
                    break;
                case 2042://充值失败，直接提供退款。
                    String remindMsg = getString(R.string.refund_explain).toString();
                    remindRetryResult("已申请退款",remindMsg);
                    break;
                case 2047://保存交易信息出错
                    deletRefundTry();
                    Toast.makeText(getApplication(), "保存交易信息出错，请检查您的手机文件权限设置！",Toast.LENGTH_SHORT).show();
                    break;
                case 2043://充值失败，直接提供退款。
                    String failRemindMsg = getString(R.string.refund_fail_explain).toString();
                    remindRetryResult("已申请退款",failRemindMsg);
                    break;
                case 2049://商户支付异常，请联络卡供应商
                    String dealRemindMsg = getString(R.string.refund_deal_explain).toString();
                    remindRetryResult("温馨提示",dealRemindMsg);
                    break;
                case 2050:
                    deletRefundTry();
                    alertWait.alertDiss();
                    Log.i("success","成功");
                    Toast.makeText(getApplicationContext(), "成功",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示结果对话框，并删除充值退款信息
     */
    private void remindRetryResult(String title,String msg){
        deletRefundTry();
        ProgressBarHelper.showDialog(this, title, msg, "确定", new ProgressBarHelper.OnClickListener() {
            @Override
            public void onClick() {
                RetryPopUtils.finishPop();
                finish();
            }
        });
    }

    /**
     * 保存退款重试信息
     */
    private void saveRechargeTry() {
        // Writes four fields for the card stored under "cloudcardServerurl" and the base url: a
        // "yes" flag, the request JSON, the retry list JSON and the failure time.
        CloudCardUtils.getInstance().freshData("cloudcardServerurl",Config.getInstance().getBaseUrl(),
                "rechargeTry","yes");
        CloudCardUtils.getInstance().freshData("cloudcardServerurl",Config.getInstance().getBaseUrl(),
                "rechargeTryMsg",assembleRequestStr());
        retryList.setRetries(retries);
        CloudCardUtils.getInstance().freshData("cloudcardServerurl",Config.getInstance().getBaseUrl(),
                "retryList",TransUtil.transToJsonStr(retryList));
        // Something in this call throws IOException; if it fails, the three earlier fields stay
        // written and only the time is missing.
        try {
            CloudCardUtils.getInstance().freshData("cloudcardServerurl",Config.getInstance().getBaseUrl(),
                    "rechargeFailTime", TimeUtil.getCurrentDate());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除之前充值或退款信息
     */
    private void deletRefundTry() {
        // Undoes saveRechargeTry on the in-memory card config, then writes it back through
        // updateMsg; this needs cloudCardConfig from the intent to be non-null.
        cloudCardConfig.setRechargeTryMsg(null);
        cloudCardConfig.setRechargeTry(null);
        cloudCardConfig.setRetryList(null);
        cloudCardConfig.setRechargeFailTime(null);
        CloudCardUtils.getInstance().updateMsg(cloudCardConfig);
    }

    /**
     * 提醒重试
     */
    private void remindTry(){
        //弹窗未显示时才显示重试弹窗
        boolean showing = RetryPopUtils.isShowing();
        // Shows the popup only when none is open, so repeated failures don't stack popups. It is
        // anchored on the root view, and this activity receives its retry and refund callbacks.
        if(!showing) {
            RetryPopUtils.remindTryPop(this, findViewById(R.id.onlineAmount), "充值失败", getRemindMsg(), true, this);
        }
    }


    /**
     * 获取记录
     * @return
     */
    private String getRemindMsg(){
        // Prefers the retry list already on the in-memory config. If that is empty, it takes the
        // list from the first stored config for the base url, and returns it unchanged, possibly
        // empty or null, if neither has one.
        String retryList = cloudCardConfig.getRetryList();
        if(TextUtils.isEmpty(retryList)){//空，去数据库重新查
            List<CloudCardConfig> cloudCardConfigs = CloudCardUtils.getInstance().searCards("cloudcardServerurl",
                    Config.getInstance().getBaseUrl());
            if(cloudCardConfigs != null && cloudCardConfigs.size() > 0){
                retryList = cloudCardConfigs.get(0).getRetryList();
            }
        }
        return retryList;

    }

    @Override
    public void onRetry() {
        // Sends 2050, the same message as a successful payment, so it clears the retry data and
        // finishes with RESULT_OK.
        handler.sendEmptyMessage(2050);
    }

    @Override
    public void onRefund() {

    }
    private void payUnusualRemind(){
        ProgressBarHelper.chosseDialog(this, "很抱歉您的支付出现异常，请联系客服。客服电话4000000000。", "联系客服", "取消", new ProgressBarHelper.OnDialogClick() {
            @Override
            public void onPositiveClick() {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent p = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"4000000000"));
                LogUtils.logi("ApplicationActivity::handlerToDo", "call");
                startActivity(p);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not outlive this instance.
        onlineAmountActivity = null;
    }
    //极光推送充值通信
    public void notifiyMsg(String oderid){
        // Skips null or empty ids; otherwise it hands the order id to Gpay.JGPush on a new Gpay
        // bound to this activity.
        if(!TextUtils.isEmpty(oderid)){
            Gpay gpay = new Gpay(this);
            gpay.JGPush(oderid);
        }
    }
}
