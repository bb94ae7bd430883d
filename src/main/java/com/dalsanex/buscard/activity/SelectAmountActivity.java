/*
 * Shows a bus card's number, station and balance from SpUtils, lets the user pick one of six
 * top-up amounts, and fetches a discount quote for each pick before handing payment to Gpay. Each
 * pick stores rechargeAmount, clears payAmount and posts an enciphered JSON request whose reply
 * fills item and the SpUtils keys for fee, discount and pay amounts. The recharge button reaches
 * Gpay only after a pick whose quote was parsed, checks the sum against maxAmount and a time
 * window, and builds an ampersand-joined order string. The payment outcome comes back through
 * onActivityResult, and the lifecycle callbacks reset the getisPai flag that the recharge button
 * sets.
 */
package com.dalsanex.buscard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevo.android.Gpay;
import com.loopj.android.http.TextHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.net.HttpAsyncUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.Fen2Yuan;
import com.dalsanex.buscard.utlis.ItemBean;
import com.dalsanex.buscard.utlis.MakeOrderNum;
import com.dalsanex.buscard.utlis.ProtoUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.StepConfig;
import com.dalsanex.buscard.utlis.TimeUtil;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.buscard.utlis.Utils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.IsNull;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAmountActivity extends BsBaseActivity implements View.OnClickListener {
    private RadioButton rb_one, rb_two, rb_three, rb_four, rb_five, rb_six;
    private String rechargeAmount = "";
    /**
     * Cap in yuan for the chosen amount plus the current balance; the check is strict, so with a
     * balance of 950 a pick of 50 gives 1000 and is refused.
     */
    private int maxAmount = 1000; //最大充值金额
    /**
     * Balance text; after init it holds only the whole-yuan digits, such as "12" from "12.50", so
     * it can be summed in onClick.
     */
    private String amountText = "";
    private String userId = "";
    private TextView tv_cardid, tv_cardcity, tv_amount, tv_hindcount, tv_disamount;
    private Button recharge;
    private String rCode;
    /**
     * Quote for the latest pick, replaced by an empty bean on every pick so that values from a
     * quote for an earlier amount are dropped when a new one is chosen.
     */
    ItemBean item = new ItemBean();
    private String cardId = "";
    private CustomProgress dia;
    private String url = "";
    /**
     * Seller number picked by city in onCreate; sent as sellerNumber in the quote request and as
     * the third field of the payment string.
     */
    private String posid = "";
    private String Tag = "SelectAmountActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入到栈中统一管理
        ContextUtil.getInstance().addActivity(this);
        // Must come before setContentView, since Android rejects window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_amount);
        onNewIntent(getIntent());
        // Clears any amount left from an earlier visit, so recharge demands a fresh pick.
        SpUtils.getInstance().remove("rechargeAmount");
        String city = StepConfig.getInstance().getBusCity();
        Logger.t(Tag).i("busCity :" + city);
        // Constant-first equals sends a null city to the else branch; the same city test picks the
        // quote URL in httpPost.
        if ("isDuYun".equals(city)) {
            posid = "123456120014";
        }else{
            posid = "123456120011";
        }

        init();
    }

    // 选择充值界面之后，在调用支付插件之时，返回的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with non-null data is handled; any other result is ignored without a
        // message.
        if (requestCode == 1) {
            if (data != null) {
                // 充值结果data.getStringExtra由支付插件返回
                rCode = data.getStringExtra("return");
                Logger.t(Tag).i("rCode : " + rCode);
                // "2" counts as success: the payment type is saved, getisPai is cleared and
                // RechargeResultsActivity replaces this screen; codes other than 0, 1 and 2 show
                // nothing.
                if (rCode.equals("2")) {

                    String payType = data.getStringExtra("payType");
                    Logger.t(Tag).i("支付成功后的支付方式 payType",payType);
                    SpUtils.getInstance().save("payType", payType);
                    SpUtils.getInstance().save("getisPai", false);
                    startActivity(new Intent(getApplicationContext(),RechargeResultsActivity.class));
                    finish();
                } else if (rCode.equals("0")) {
                    Toast.makeText(getApplicationContext(), "为支付异常,需联系客户", Toast.LENGTH_SHORT).show();
                } else if (rCode.equals("1")) {
                    Toast.makeText(getApplicationContext(), "支付失败,稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void init() {
        tv_cardid = (TextView) findViewById(R.id.tv_cardid);
        rb_one = (RadioButton) findViewById(R.id.rb_one);
        rb_two = (RadioButton) findViewById(R.id.rb_two);
        rb_three = (RadioButton) findViewById(R.id.rb_three);
        rb_four = (RadioButton) findViewById(R.id.rb_four);
        rb_five = (RadioButton) findViewById(R.id.rb_five);
        rb_six = (RadioButton) findViewById(R.id.rb_six);
        recharge=(Button)findViewById(R.id.btn_recharge1);
        tv_cardid = (TextView) findViewById(R.id.tv_cardid);
        tv_cardcity = (TextView) findViewById(R.id.tv_cardcity);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_hindcount=(TextView) findViewById(R.id.tv_hindcount);
        tv_disamount=(TextView) findViewById(R.id.tv_disamount);
        rb_one.setOnClickListener(this);
        rb_two.setOnClickListener(this);
        rb_three.setOnClickListener(this);
        rb_four.setOnClickListener(this);
        rb_five.setOnClickListener(this);
        rb_six.setOnClickListener(this);
        recharge.setOnClickListener(this);
        // Card number and station come from SpUtils keys written elsewhere; cardId is also kept in
        // a field for the quote request.
        String cardid = SpUtils.getInstance().getString("cardId", "");
        Logger.t(Tag).i("cardid"+cardid);
        String station = SpUtils.getInstance().getString("station", "");
        ContextUtil.getInstance();
        userId = ContextUtil.getUserId_2();
        Logger.t(Tag).i("userid"+userId);
        cardId=SpUtils.getInstance().getString("cardId", "");
        amountText = SpUtils.getInstance().getString("srcBal", "");
        // srcBal is turned into an int and passed to Fen2Yuan.ToMoney; if ToMoney throws,
        // amountText keeps the raw srcBal string.
        int srcBel = Integer.valueOf(amountText);
        Fen2Yuan fntoYuan=new Fen2Yuan();
        String result=null;
        try {
            result = fntoYuan.ToMoney(srcBel);
            amountText = result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_cardid.setText(cardid);
        tv_cardcity.setText(station);
        tv_amount.setText(amountText);
        if(!amountText.equals("")){
            // Cuts everything from the first "." onward, e.g. "12.50" becomes "12"; the full text
            // was already shown in tv_amount.
            amountText = amountText.substring(0, amountText.indexOf("."));
        }
        SpUtils.getInstance().save("getisRes", false);
        // getisSecond stays "1" while this screen is open and is set to "0" when the back key
        // leaves it.
        SpUtils.getInstance().save("getisSecond", "1");
    }


    /**
     * Unchecks all six buttons so only the one choseRechargeAmount checks next stays selected, and
     * re-enables recharge after onClick disabled it.
     */
    private void setRadioButtonStatus() {
        rb_one.setChecked(false);
        rb_two.setChecked(false);
        rb_three.setChecked(false);
        rb_four.setChecked(false);
        rb_five.setChecked(false);
        rb_six.setChecked(false);
        recharge.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_one) {
            choseRechargeAmount(rb_one);
        } else if (id == R.id.rb_two) {
            choseRechargeAmount(rb_two);
        } else if (id == R.id.rb_three) {
            choseRechargeAmount(rb_three);
        } else if (id == R.id.rb_four) {
            choseRechargeAmount(rb_four);
        } else if (id == R.id.rb_five) {
            choseRechargeAmount(rb_five);
        } else if (id == R.id.rb_six) {
            choseRechargeAmount(rb_six);
        } else if (id == R.id.btn_recharge1) {
            SpUtils.getInstance(userId);
            // Marks a payment attempt as started; onResume, onRestart, onDestroy and a successful
            // result set it back to false.
            SpUtils.getInstance().save("getisPai", true);
            // Read back from SpUtils, so it is the value choseRechargeAmount saved, and it stays
            // empty until a pick is made in this visit.
            rechargeAmount = SpUtils.getInstance().getString("rechargeAmount","");
            if (rechargeAmount.equals("")){
                ToastUtils.showToast(getApplicationContext(), 1, "金额不能为空");
            }else {
                Double a = Double.valueOf(rechargeAmount);
                Double b = Double.valueOf(amountText);
                Logger.t(Tag).i("a rechargeAmount "+a+"  ; b amountText"+b);
                // Both values are in yuan: a pick of 100 with a balance of "950" gives 1050, which
                // is not below 1000 and shows the limit toast.
                if(a+b<maxAmount){
                    try{
                        String datatime = TimeUtil.getCurrentTime();
                        Logger.t(Tag).i("当前时间"+datatime);
                        // An empty time string skips both the window check and payment without any
                        // message; a non-numeric one throws and is caught below.
                        if(!datatime.isEmpty()){
                            int  dtime = Integer.valueOf(datatime);
                            // Recharge is refused when the parsed time lies strictly between these
                            // two bounds.
                            if (dtime >20480 && dtime<26112){
                                ToastUtils.showToast(getApplicationContext(),1,"在此时间您无法充值！");

                            }else {

                                // The order number is kept in SpUtils under payId as well as being
                                // sent in the payment string.
                                String payId = MakeOrderNum.makeOrderNum("Buscard");
                                SpUtils.getInstance().save("payId", payId);
                                String payAmount = SpUtils.getInstance().getString("payAmount","");
                                // payAmount exists only after a quote reply was parsed for the
                                // current pick, because choseRechargeAmount removes it first; a
                                // failed or empty quote stops here.
                                if (payAmount.equals("")) {
                                    ToastUtils.showToast(getApplicationContext(), 1, "活动信息获取失败,请重试");
                                    return;
                                }
                                Gpay pay = new Gpay(this);
                                Logger.t(Tag).i("支付时的userid"+userId);
                                if (userId==null||userId.equals("")) {
                                    ToastUtils.showLongToast("无法获取手机号，请退出重新进入");
                                    return;
                                }
                                String rateForcecpay=item.getHandlindAmount();
                                String discounAmt=item.getDiscountAmount();
                                String payAmoun=item.getPayAmount();
                                String discountN=item.getDiscountName();
                                String discountId=item.getId();
                                // Fields are joined with "&" in a fixed order; the first is the
                                // yuan figure from SpUtils, while the item values are the raw fen
                                // strings, e.g. a reply payAmount of "5000" gives "50.0" first and
                                // "5000" as the eleventh field.
                                String str = payAmount +"&"+payId+"&" +posid+
                                        "&009000&"+userId+"&0200&30001001&13123123123&"
                                        +rateForcecpay+"&"+discounAmt+"&"+payAmoun+"&"
                                        +discountN+"&"+discountId;
                                Logger.t(Tag).i("传给支付插件的字符串str : "+str);
                                // The returned string is only logged; the outcome arrives later in
                                // onActivityResult.
                                String result = pay.setValue(str);
                                Logger.t(Tag).i("支付插件返回的结果result : "+result);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    ToastUtils.showToast(getApplicationContext(),1,"超出最大金额,请重新选择金额！");
                }
                // Runs after every attempt that does not return early, including ones refused by
                // the limit or time window; a new pick or onResume re-enables the button.
                recharge.setEnabled(false);
            }
        }
    }


    /**
     * Button text such as "50元" becomes "50" and is saved as rechargeAmount; payAmount is removed
     * and item reset so recharge waits for this pick's quote.
     */
    private void choseRechargeAmount(RadioButton radioButton) {
        setRadioButtonStatus();
        radioButton.setChecked(true);
        rechargeAmount = radioButton.getText().toString();
        rechargeAmount = rechargeAmount.replace("元", "");
        Logger.t(Tag).i("去掉字的充值金额 rechargeAmount : "+rechargeAmount);
        SpUtils.getInstance().save("rechargeAmount", rechargeAmount);
        SpUtils.getInstance().remove("payAmount");
        item = new ItemBean();
        String cardTypeNum = SpUtils.getInstance().getString("cardTypeNum","");
        // Without a userId no quote is requested, so payAmount stays missing and recharge cannot
        // proceed.
        if(userId.isEmpty()){
            ToastUtils.showToast(getApplicationContext(), 1, "设备信息获取异常,请退出重试");
        }else {
            try{
                httpPost(posid,rechargeAmount, cardTypeNum, userId);
            }catch (Exception error){
                Logger.t(Tag).i("请求优惠接口出错 error  :  "+ error.toString());
            }
        }
    }

    /**
     * Amounts go to the server in fen; the reply handler writes the quote into item, SpUtils and
     * the fee and discount labels.
     */
    private void httpPost(String posid, String rechargeAmount, String cardTypeNum, String userid) throws Exception {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sellerNumber", posid);
            // The amount must be a whole number of yuan: "50" becomes "5000" fen; a
            // NumberFormatException is not caught here and reaches choseRechargeAmount.
            int yuan = Integer.valueOf(rechargeAmount);
            String fen = String.valueOf(yuan*100);
            Logger.t(Tag).i("转换分为单位的充值金额 transactionAmount:"+fen);
            jsonObject.put("transactionAmount", fen);
            jsonObject.put("cardTypeNum", cardTypeNum);
            jsonObject.put("userId",userid);
            jsonObject.put("cardId",cardId);
            String appId= Utils.AppId;
            // A null or empty Utils.AppId is replaced by a fixed literal so the field is still
            // sent.
            if(IsNull.isNull(appId)){
                appId= "YOUR_APP_ID";
            }
            jsonObject.put("appId",appId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The JSON text passes through ProtoUtil.setCipher before sending, and the reply through
        // ProtoUtil.getDecipher before parsing.
        String str = ProtoUtil.setCipher(jsonObject.toString());
        StringEntity entity = new StringEntity(str);
        Logger.t(Tag).i("实体 entity："+entity);
        String city = StepConfig.getInstance().getBusCity();
        Logger.t(Tag).i("busCity "+city);
        if("isDuYun".equals(city)){
            url = "http://payment.example:65090/cityBusCard/business/BC/account/getdiscountForPay.do?";
        } else {
            url = "http://payment.example:65090/payService/business/BC/account/getdiscountForPay.do?";
        }
        Logger.t(Tag).i("优惠接口url"+url);
        // A progress dialog that outside touches cannot close stays up until one of the response
        // callbacks dismisses it.
        dia = CustomProgress.showHasTitle(SelectAmountActivity.this,
                "公交卡充值", "请稍后", false,
                null);
        dia.setCanceledOnTouchOutside(false);
        HttpAsyncUtils.postJson(getApplicationContext(), url, entity,
                "application/json", new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            String crash = ProtoUtil.getDecipher(s);
                            Logger.t(Tag).i("优惠接口返回结果result"+crash);
                            JSONObject jet = new JSONObject(crash);
                            Logger.t(Tag).i(("jet"+jet));
                            // Every entry overwrites the same SpUtils keys, item fields and
                            // labels, so only the last entry counts; an empty array leaves
                            // payAmount unset.
                            JSONArray jec =new JSONArray(jet.getString("results"));
                            Logger.t(Tag).i("jec"+jec);
                            for (int j = 0; j < jec.length(); j++) {
                                JSONObject object = jec.optJSONObject(j);
                                String id = object.optString("id");
                                String transAmount = object.optString("transAmount");
                                SpUtils.getInstance().save("transAmount",transAmount);
                                String discountAmount = object.optString("discountAmount");
                                // Reply amounts are in fen and stored in yuan: "150" becomes 1.5
                                // and is saved as "1.5"; a missing field gives "" and makes
                                // parseDouble throw, which ends in the error toast.
                                double discountAmout = Double.parseDouble(discountAmount) / 100;
                                SpUtils.getInstance().save("discountAmount",discountAmout + "");
                                String handlindAmount = object.optString("handlindAmount");
                                double handlinA = Double.parseDouble(handlindAmount) / 100;
                                SpUtils.getInstance().save("handlindAmount",handlinA + "");
                                String payAmount = object.optString("payAmount");
                                double payA = Double.parseDouble(payAmount) / 100;
                                SpUtils.getInstance().save("payAmount",payA + "");
                                String discountName = object.optString("discountName");
                                Logger.t(Tag).i(id + " " + transAmount + " " + discountAmount + " " + handlindAmount + " " + payAmount + " " + discountName);
                                Fen2Yuan fntoYuan=new Fen2Yuan();
                                int handlindA = Integer.valueOf(handlindAmount);
                                fntoYuan.ToMoney(handlindA);
                                tv_hindcount.setVisibility(View.VISIBLE);
                                tv_hindcount.setText("另需服务费："+handlinA+"元");
                                tv_disamount.setVisibility(View.VISIBLE);
                                tv_disamount.setText("优惠金额："+discountAmout+"元");
                                // Unlike the SpUtils copies, item keeps the unconverted fen
                                // strings.
                                item.setDiscountAmount(discountAmount);
                                item.setDiscountName(discountName);
                                item.setHandlindAmount(handlindAmount);
                                item.setId(id);
                                item.setPayAmount(payAmount);
                                item.setTransAmount(transAmount);
                                dia.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getApplicationContext(), 1, "活动信息获取失败,请重试");
                        } finally {
                            // Dismisses the dialog on every path, including parse failures and an
                            // empty results array.
                            dia.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        // A network or HTTP failure leaves payAmount unset, so recharge shows the
                        // quote error.
                        dia.dismiss();
                        ToastUtils.showToast(getApplicationContext(), 1, "活动信息获取失败,请重试");
                    }
                });
    }
    @Override
    protected void onDestroy(){

        // Clears the flag so it does not stay true after this screen closes.
        SpUtils.getInstance().save("getisPai",false);
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // Undoes the disable applied in onClick when the user returns, e.g. from the payment
        // screen.
        recharge.setEnabled(true);
        super.onResume();
        SpUtils.getInstance().save("getisPai",false);

    }
    @Override
    protected void onRestart() {
        SpUtils.getInstance().save("getisPai",false);
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens BussActivity, closes this screen and sets getisSecond to "0"; the method
        // returns false for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            SpUtils.getInstance(userId);
            startActivity(new Intent(getApplicationContext(),BussActivity.class));
            finish();
            SpUtils.getInstance().save("getisSecond","0");
        }
        return false;
    }
}
