/*
 * Runs the screen for the user's default cloud card. It loads the stored default card settings,
 * asks the server for the balance and credit status, and redraws the card panel, amount labels and
 * entry rows to match. Server callbacks and helpers report back through the handler field, whose
 * integer codes pick the next step, so most flows are chains of request, code and redraw. A failed
 * recharge leaves retry data on the stored card config: remaindTry, the retry popup, onRetry and
 * onRefund resume or cancel it, and deletRefundTry clears it once settled. cloudCardConfig must be
 * loaded by getDefaultMsg before any view or request code reads it.
 */
package com.draledor.buscardhce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.card.TradeDetail;
import com.draledor.config.Config;
import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.MyCloudCardMsg;
import com.draledor.entity.Recharge;
import com.draledor.hce.OnLineService;
import com.draledor.hce.ResourceMgr;
import com.draledor.proto.Content;
import com.draledor.util.BusConfig;
import com.draledor.util.CloudCardHttpUtils;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.PhoneUtil;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.RetryPopUtils;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.draledor.util.UrlUtil;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.activity.CouldPrintActivity;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.Fen2Yuan;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.LogUtils;
import com.dalsanex.tsm.util.NetUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the retry popup listener so that onRetry and onRefund receive the user's choice for a
 * pending failed recharge.
 */
public class ApplicationActivity extends AppCompatActivity implements View.OnClickListener, RetryPopUtils.OnPopClickListenr {
    public static final String QRPAYMSG = "qrPayMsg";
    public static final String QRPAYURL = "qrPayUlr";
    /**
     * Request code for the scanner screen; its result is read in onActivityResult and may open the
     * QR payment screen.
     */
    public static final int SCANREQUESTCODE = 1001;
    /**
     * Request code for the default-card screen; a result without a card closes this screen, and
     * one with a card replaces the config.
     */
    public static final int SERDEFAULTCARDCODE = 100;
    /**
     * Application context stored in onCreate; getContext returns null until the first instance has
     * been created.
     */
    private static Context instance;
    /**
     * Points at the most recently created instance, which gives other code a way to call
     * getNotification on it.
     */
    public static ApplicationActivity activity;
    private TextView tv_cardNum;
    private TextView iv_back;
    private ImageView scanQrcode;
    private TextView tv_offlineAmount;
    private RelativeLayout rl_recharge,rl_offlineApplication,rl_tradeRecord;
    private TextView tv_onlineAmount;
    private ImageView tv_print;
    private CloudCardConfig cloudCardConfig;
    /**
     * Balance string from the last status "0" balance reply; initView parses it as an integer and
     * falls back to "0" if that fails.
     */
    private String onLineMoney="0";
    private TextView tv_apppre;
    private ImageView imageView1;
    private TextView helpText;
    /**
     * True only between onResume and onStop, so getOnLineAmount shows its progress dialog only
     * while the screen is visible. The first load, started from onCreate, runs without it.
     */
    private boolean isResume = false;
    private TextView feedbacktv;
    private ImageView feedbackImg,feedbackmore;
    private TextView app_cretid_text,textView5;
    /**
     * Credit limit string from the last successful balance reply, parsed the same way as
     * onLineMoney.
     */
    private String creditmoney="0";
    //标识是否是信用卡
    private boolean iscreditCard;
    private View tv_onlineamountdescrible;
    private ImageView Img_money,imageView6,imageView7,imageView11,app_isCredit;
    private RelativeLayout app_card_bg,app_card_default;
    private View app_default_card,app_more_bg;
    private ImageView app_isCredit_default,app_type_default,app_type,app_type_bg,app_isCredit_bg,city_img1
            ,city_img2;
    /**
     * Last reply to the balance request, kept after the callback.
     */
    private Content ct;
    String toMoney;
    private RelativeLayout qrCode_pay;
    private ImageView imgBg;
    private RelativeLayout feedbackrl;
    private TextView city_text;
    public static Context getContext() {
        return instance;
    }
    /**
     * Snapshot of onLineMoney taken before a pull refresh or a recharge; code 2032 compares it
     * with the new balance to tell whether money has arrived.
     */
    private String oldAmount="0";
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created on the main thread, so every message is handled there. Each message first hides the
     * progress dialog and stops the refresh spinner, so any outcome ends the loading state. The
     * same handler is also given to ContextUtil, NetUtils.postStr and
     * CloudCardHttpUtils.applyRefund, so some codes handled here are never sent from this class
     * itself.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ProgressBarHelper.hideProgress();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                // Real-name verification passed: open the explanation screen and close this one.
                case 2018:
                    getcertifit();
                    break;
                case 2011:
                    Toast.makeText(getApplicationContext(), "获取认证信息异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                    break;
                // Reply text of the credit status post made in isVerifyed.
                case 1024:
                    String result = (String) msg.obj;
                    isToVerify(result);
                    break;
                case 1025:
                    Toast.makeText(getApplicationContext(), "获取认证信息异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                    break;
                case 2019:
                    getOnLineAmount();
                    break;
                // Unrecognised balance status: redraw from the values of the last success, or the
                // defaults, and report the failure.
                case 2030:
                    initView();
                    Toast.makeText(getApplicationContext(), "获取余额失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2035:
                    Toast.makeText(getApplication(), "网络错误，请确认您的网络是否正常！", Toast.LENGTH_SHORT).show();
                    break;
                // Status 2, 3 or 31 from the balance request: the account is in use on another
                // device.
                case 2037:
                    isToReport();
                    break;
                case 2020:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // A retried recharge came back with status 2 or 3; remaindTry shows the retry
                // popup again if the failure is still dated today.
                case 2031:
                    remaindTry();
                    Toast.makeText(getApplicationContext(), "卡片已挂失，请申请退款", Toast.LENGTH_SHORT).show();
                    break;
                case 2055:
                    ProgressBarHelper.hideProgress();
                    Toast.makeText(getApplicationContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2034:
                    Toast.makeText(getApplicationContext(), "充值失败，请重试！", Toast.LENGTH_SHORT).show();
                    remaindTry();
                    break;
                // Example: oldAmount "1000" and a new balance "1500" give the arrival toast.
                // oldAmount "0", meaning no snapshot yet, or an unchanged balance, shows none.
                case 2032:
                    if (!oldAmount.equals("0")&&!oldAmount.equals(onLineMoney)) {
                        Toast.makeText(ApplicationActivity.this, "充值已到账", Toast.LENGTH_SHORT).show();
                    }
                    initView();
                    break;
                case 2033:
                    getOnLineAmount();

                    tv_cardNum.setText("卡号：" + getCardNo());

                    break;
                // Closes any open retry popup before opening a new one, so only one is shown; the
                // choices come from the card's retry list.
                case 2040:
                    RetryPopUtils.finishPop();
                    RetryPopUtils.remindTryPop(ApplicationActivity.this, findViewById(R.id.application), "充值失败", cloudCardConfig.getRetryList(), false, ApplicationActivity.this);
                    break;
                // Refund outcomes; each goes through retryRemind, which drops the retry data,
                // refreshes and closes the screen on confirm.
                case 2042:
                    String remindMsg = getString(R.string.refund_explain).toString();
                    retryRemind("已申请退款", remindMsg);
                    break;
                case 2043:
                    String failRemindMsg = getString(R.string.refund_fail_explain).toString();
                    retryRemind("已申请退款", failRemindMsg);
                    break;
                // Retried recharge accepted and saved locally: retry data is removed so the popup
                // does not return, then the balance is refetched.
                case 2050:
                    deletRefundTry();
                    getOnLineAmount();
                    break;
                // The retry request itself failed, so the retry data is kept and remaindTry offers
                // the popup again.
                case 2053:
                    remaindTry();
                    Toast.makeText(getApplicationContext(), "请确认网络是否正常!", Toast.LENGTH_SHORT).show();
                    break;
                // The local trade record could not be written, or there was nothing to write.
                // Retry data is still cleared, so the same recharge is not offered again.
                case 2047:
                    getOnLineAmount();
                    deletRefundTry();
                    Toast.makeText(getApplication(), "交易记录保存失败，请检查您的文件存储权限设置！", Toast.LENGTH_SHORT).show();
                    break;
                case 2049:
                    String dealRemindMsg = getString(R.string.refund_deal_explain).toString();
                    retryRemind("温馨提示", dealRemindMsg);
                    break;
                case 2054:
                    Toast.makeText(ApplicationActivity.this.getApplication(), "获取金额失败，请确认您的网络是否正常！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getDefaultMsg runs before init because init reads cloudCardConfig for the card number
        // and the print button.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_application);
        activity = this;
        // Lifts StrictMode thread checks for this thread, so disk and network calls made on it are
        // not penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        instance = getApplicationContext();
        // Hands this handler to ContextUtil so that codes sent from there land in handleMessage.
        ContextUtil.handler = handler;
        getDefaultMsg();
        init();

    }

    /**
     * 初始化页面
     */
    private void init() {
        // Finds the main views and wires clicks to onClick.
        iv_back = (TextView) findViewById(R.id.iv_back);

        scanQrcode = (ImageView) findViewById(R.id.scanQrcode);
        tv_offlineAmount = (TextView) findViewById(R.id.tv_offlineAmount);
        rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
        rl_offlineApplication = (RelativeLayout) findViewById(R.id.rl_offlineApplication);
        rl_tradeRecord = (RelativeLayout) findViewById(R.id.rl_tradeRecord);
        tv_cardNum = (TextView) findViewById(R.id.tv_cardNum);
        tv_onlineAmount = (TextView) findViewById(R.id.tv_onlineAmount);
        tv_print = (ImageView) findViewById(R.id.tv_print);
        tv_apppre = (TextView) findViewById(R.id.tv_apppre);
        helpText = (TextView) findViewById(R.id.helpText);
        iv_back.setOnClickListener(this);
        scanQrcode.setOnClickListener(this);
        rl_recharge.setOnClickListener(this);
        rl_offlineApplication.setOnClickListener(this);
        rl_tradeRecord.setOnClickListener(this);
        // The card number comes from ResourceMgr by the file name that getFileName derives from
        // cloudCardConfig.
        tv_cardNum.setText("卡号：" + getCardNo());
        tv_print.setOnClickListener(this);
        helpText.setOnClickListener(this);
        findViewById(R.id.app_help).setOnClickListener(this);
        feedbackrl = (RelativeLayout) findViewById(R.id.rl_feedback);
        feedbackrl.setOnClickListener(this);
        feedbackImg = (ImageView) findViewById(R.id.feedbackimg);
        feedbackmore=(ImageView)findViewById(R.id.feedbackmore);
        feedbacktv = (TextView) findViewById(R.id.feedbacktv);
        city_text=(TextView)findViewById(R.id.textView6);
        city_img2=(ImageView)findViewById(R.id.imageView9);
        city_img1=(ImageView)findViewById(R.id.imageView10);
        findViewById(R.id.call).setOnClickListener(this);
        qrCode_pay = (RelativeLayout) findViewById(R.id.qrCode_pay);
        qrCode_pay.setOnClickListener(this);

        if (isPrint()) {
            tv_print.setVisibility(View.VISIBLE);
        } else {
            tv_print.setVisibility(View.INVISIBLE);
        }
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // The reply reaches handleMessage only after init returns, since messages queue on the
        // main looper. This means swipeRefreshLayout and the views from addInitView are assigned
        // before initView uses them.
        getOnLineAmount();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.app_swp);
        imgBg=(ImageView)findViewById(R.id.imageViewbg);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#127BD0"),
                Color.parseColor("#DC544D"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Snapshot taken before the refetch so that code 2032 can detect a changed
                // balance.
                oldAmount = onLineMoney;
                getOnLineAmount();
            }
        });
        // Finds the views that initView, transCretidCard and setCardHead read; it must run before
        // the first balance reply is handled.
        addInitView();
    }

    @Override
    protected void onResume() {
        // Reloads the default card, which may have changed while another screen was open, and
        // rechecks credit eligibility on every resume.
        getDefaultMsg();
        isSatisfycredit();
        tv_cardNum.setText("卡号：" + getCardNo());
        super.onResume();
        // Set after super, so only balance requests made after the first resume show progress.
        isResume = true;

    }

    /**
     * 获取余额
     */
    private void getOnLineAmount() {

        // Reloads the config first so that Config points at the current card's server URL and
        // merchant data before the request is sent.
        getDefaultMsg();
        if (isResume) {
            ProgressBarHelper.showProgress("正在获取您的余额，请稍后......",ApplicationActivity.this);
        }
        Content content = new Content();
        ContextUtil.getInstance();
        content.setUserid(ContextUtil.getUserId_2());
        String requestStr = TransUtil.transToJsonStr(content);
        LogUtils.logi("ApplicationActivity::getOnLineAmount", "requestStr: " + requestStr);
        // The callback turns the reply status into a handler code: "0" gives 2032, "2", "3" or
        // "31" give 2037, any other status gives 2030, and a failed call gives 2054.
        OnLineService.doHceRequest(requestStr, "00030008", new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {
                ct = (Content) object;
                LogUtils.logi("ApplicationActivity::getOnLineAmount", "getOnLineAmount: " + ct.toString());
                ResourceMgr rmg = ResourceMgr.getInstance();
                if (ct.getStatus().equals("0")) {
                    rmg.setStatus(0);
                    onLineMoney = ct.getMoney();
                    creditmoney = ct.getCreditmoney();
                    // Credit 0 clears the flag and 1 sets it; any other value leaves the previous
                    // flag unchanged.
                    int credit = ct.getCredit();
                    if(credit==0){
                        iscreditCard = false;
                    }else if(credit==1){
                        iscreditCard = true;
                    }
                    // Shares the balance string through the ResourceMgr singleton.
                    ResourceMgr.getInstance().balance = onLineMoney;
                    handler.sendEmptyMessage(2032);
                }else if (ct.getStatus().equals("2")||ct.getStatus().equals("3")) {
                    // Status 2 or 3 is stored in ResourceMgr before the dialog; status 31 below
                    // shows the same dialog without storing a status.
                    rmg.setStatus(Integer.valueOf(ct.getStatus()));
                    handler.sendEmptyMessage(2037);
                }else if(ct.getStatus().equals("31")){
                    handler.sendEmptyMessage(2037);
                } else {
                    handler.sendEmptyMessage(2030);
                }
            }

            @Override
            public void fail(String msg) {
                handler.sendEmptyMessage(2054);
                LogUtils.loge("ApplicationActivity::getOnLineAmount", "fail msg: " + msg);
            }
        });
    }

    /**
     * 账号已在其他终端使用时弹出对话框,
     * 可选择退出或前往登录界面
     */
    private void isToReport() {
        // Marks the stored card with state 2 before asking the user what to do.
        CloudCardUtils.getInstance().freshData("cloudcardId",cloudCardConfig.getCloudcardId(),"cloudcardState",2);
        final String msg = "您的账号已经在其他终端使用，如需切换到此终端，请重新登录！";
        ProgressBarHelper.chosseDialog(ApplicationActivity.this, msg, "取消", "前往登录", new ProgressBarHelper.OnDialogClick() {
            @Override
            public void onPositiveClick() {
                // Both dialog callbacks clear the stored user id; this one just closes the screen.
                ContextUtil.getInstance();
                ContextUtil.setUserId("");
                finish();
            }

            @Override
            public void onNegativeClick() {
                ContextUtil.getInstance();
                ContextUtil.setUserId("");
                // The login screen is loaded by class name, then this screen closes.
                Class<?> aClass = null;
                try {
                    aClass = Class.forName("com.dalsanex.tongren.activity.UserLoginActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intent1 = new Intent(ApplicationActivity.this,aClass);
                startActivity(intent1);
                finish();
            }
        });
    }

    /**
     * 获取卡号
     *
     * @return 卡号
     */
    private String getCardNo() {


        // Looks the card number up in ResourceMgr by the derived file name.
        ResourceMgr res = ResourceMgr.getInstance();
        return res.getCardNo(getFileName());

    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.rl_recharge) {
            // remaindTry returns true when a failure dated today is pending; in that case the
            // retry popup is shown instead of the recharge screen.
            if (!remaindTry()) {
                oldAmount = onLineMoney;
                Intent intent0 = new Intent(getApplicationContext(), OnlineAmountActivity.class);
                intent0.putExtra("defaultCardMsg", cloudCardConfig);
                intent0.putExtra("fileName", getFileName());
                // Started for result 2036 so that the balance is refetched when the recharge
                // screen returns OK.
                startActivityForResult(intent0, 2036);
            }
        } else if (id == R.id.rl_offlineApplication) {
            // Opens the account web page through a screen loaded by class name.
            Class<?> aClass = null;
            try {
                aClass = Class.forName("com.dalsanex.tongren.activity.WebViewActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Logger.i("BussActivity aClass" + aClass.toString());
            Intent intent = new Intent(this,aClass);
            intent.putExtra("url", "CloudCard/cloudCardAccount.html?platform=android");
            startActivity(intent);
        } else if (id == R.id.rl_tradeRecord) {
            Intent intent1 = new Intent(getApplicationContext(), TradeRecordActivity.class);
            intent1.putExtra("fileName", getFileName());
            intent1.putExtra("cardArea", cloudCardConfig.getCloudcardAreacode());
            startActivity(intent1);
        } else if (id == R.id.scanQrcode) {
            Intent intent2 = new Intent(this, com.dalsanex.tongren.activity.QRCodeActivity.class);
            startActivityForResult(intent2, SCANREQUESTCODE);
        } else if (id == R.id.tv_print) {
            // Print type 0 is set before the print screen opens.
            BusConfig.setPrintType(0);
            startActivity(new Intent(getApplicationContext(), CouldPrintActivity.class));
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.call) {
            Intent intent5 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
            LogUtils.logi("ApplicationActivity::handlerToDo", "call");
            startActivity(intent5);
        } else if (id == R.id.rl_feedback) {
            isVerifyed();
        } else if (id == R.id.qrCode_pay) {
            // A qrCode value of 1 means QR rides are not offered for this area and only a toast is
            // shown. Any other value opens the pay screen, whose OK result (2015) refetches the
            // balance.
            if(cloudCardConfig.getQrCode()==1){
                Toast.makeText(getContext(),cloudCardConfig.getCloudcardAreacode()+"云卡暂不支持二维码乘车功能，敬请期待！",Toast.LENGTH_SHORT).show();
            }else{
                Intent intent7 = new Intent(this, PayQrCodeActivity.class);
                startActivityForResult(intent7, 2015);
            }
        } else if (id == R.id.helpText) {
            Intent intent4 = new Intent(this, SetDefaultCardActivity.class);
            intent4.putExtra("url", UrlUtil.YUNKA_FIQ);
            startActivityForResult(intent4, SERDEFAULTCARDCODE);
        } else if (id == R.id.app_help) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName("com.dalsanex.tongren.activity.WebViewActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Logger.i("BussActivity aClass" + clazz.toString());
            Intent intent3 = new Intent(this, clazz);
            intent3.putExtra("url", UrlUtil.YUNKA_FIQ);
            startActivity(intent3);
        }
    }

    /**
     * Ends a refund flow. It drops the retry data, refreshes the balance in the background and
     * shows a dialog; confirming closes the popup and this screen.
     */
    private void retryRemind(String title, String msg) {
        deletRefundTry();
        getOnLineAmount();
        ProgressBarHelper.showDialog(ApplicationActivity.this, title, msg, "确定", new ProgressBarHelper.OnClickListener() {
            @Override
            public void onClick() {
                RetryPopUtils.finishPop();
                finish();
            }
        });
    }

    /**
     * Redraws the balance area, card images and print button from onLineMoney, creditmoney and
     * iscreditCard.
     */
    private void initView() {
        try {
            // Example: "250" is parsed to 250 and passed to Fen2Yuan.ToMoney, while null or
            // non-numeric text throws and leaves "0".
            toMoney = Fen2Yuan.ToMoney(Integer.parseInt(onLineMoney));
        }catch (Exception e){
            toMoney="0";
        }

        tv_onlineAmount.setText(toMoney + "元");

        // Stays "0" when creditmoney cannot be parsed; the exception is ignored.
        String creditMoney = "0";
        try {
            creditMoney = Fen2Yuan.ToMoney(Integer.parseInt(creditmoney));
        }catch(Exception e){

        }
        //判断是否是信用卡
        transCretidCard(iscreditCard,toMoney,creditMoney);
        setCardHead();
        if (isPrint()) {
            tv_print.setVisibility(View.VISIBLE);
        } else {
            tv_print.setVisibility(View.INVISIBLE);
        }

		tv_cardNum.setText("卡号：" + getCardNo());
        List<MyCloudCardMsg> cardsInfo = CloudCardUtils.getInstance().getCardsInfo();
        // With more than one card a different image is used for most areas. One area keeps its own
        // image in both branches, and that area's branch here leaves the background image as it
        // is.
        if (cardsInfo.size() > 1) {
            if (cloudCardConfig.getCloudcardAreacode().equals("都匀")) {
                imageView1.setImageResource(R.mipmap.card_dy);
            } else {
                imageView1.setImageResource(R.mipmap.card_vision03);
                imgBg.setVisibility(View.GONE);
                RelativeLayout app_rl_img1 = (RelativeLayout) findViewById(R.id.app_rl_img1);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) app_rl_img1.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        } else {
            if (cloudCardConfig.getCloudcardAreacode().equals("都匀")) {
                imageView1.setImageResource(R.mipmap.card_dy);
            } else {
                imageView1.setImageResource(R.mipmap.ycard_x);
            }
            imgBg.setVisibility(View.GONE);
            RelativeLayout app_rl_img1 = (RelativeLayout)findViewById(R.id.app_rl_img1);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) app_rl_img1.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; cancelled screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SCANREQUESTCODE:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // A result without extras is treated as an invalid code.
                        if (bundle == null) {
                            Toast.makeText(this, "请使用正确的二维码！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Type 1 opens the QR payment screen only when the scanned text contains
                        // "http"; other text does nothing. Type 2 is rejected with a toast.
                        if (bundle.getInt("result_type") == 1) {
                            String result = bundle.getString("result_string");
                            LogUtils.logi("ApplicationActivity::onActivityResult", "result: " + result);
                            Intent intent = new Intent(this, QrpayActivity.class);
                            intent.putExtra("fileName", getFileName());
                            if (result.contains("http")) {
                                intent.putExtra(QRPAYURL, result);
                                startActivity(intent);
                            }

                        } else if (bundle.getInt("result_type") == 2) {
                            Toast.makeText(this, "请使用正确的二维码！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case SERDEFAULTCARDCODE:
                    // A result without a card closes this screen.
                    CloudCardConfig defaultCardMsg = (CloudCardConfig) data.getSerializableExtra("defaultCardMsg");
                    if (defaultCardMsg == null) {
                        finish();
                    } else {
                        // getOnLineAmount reloads the stored default through getDefaultMsg first,
                        // so this config stands only if no stored card is flagged default.
                        cloudCardConfig = defaultCardMsg;
                        LogUtils.logi("ApplicationActivity::onActivityResult", "defaultCardMsg: " + defaultCardMsg);
                        getOnLineAmount();
                    }

                    break;
                case 2015:
                    getOnLineAmount();
                    break;
                case 2018:
                    LogUtils.logi("ApplicationActivity::VERIFYIDSUCCESS", "实名认证回执了");
                    // A missing flag counts as not verified, which gives code 2011.
                    boolean isVerified = data.getBooleanExtra("verifyResult", false);
                    if (isVerified) {
                        handler.obtainMessage(2018).sendToTarget();
                    } else {
                        handler.obtainMessage(2011).sendToTarget();
                    }
                    break;
                case 2036:
                    getOnLineAmount();
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    protected void onStop() {
        // Cleared so that balance calls made while hidden show no progress dialog.
        isResume = false;
        super.onStop();
    }

    /**
     * 充值
     *
     * @param requestStr 请求参数
     */
    private void rechargeNotice(String requestStr) {
        // Resends the saved recharge request; success is passed on to saveRechargeRecord, and
        // failure gives code 2053.
        ProgressBarHelper.showProgress("正在为您充值，请稍后", ApplicationActivity.this);
        LogUtils.logi("OnlineAmountActivity::rechargeNotice", "requestStr: " + requestStr);
        OnLineService.doHceRequest(requestStr, "00030003",
         new OnLineService.RequestCallBack() {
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

    /**
     * 保存充值记录
     *
     * @param data 后台返回的响应数据
     */
    private void saveRechargeRecord(Content data) {
        // Status "0" writes the local record; "2" or "3" is stored in ResourceMgr and gives 2031;
        // anything else gives 2034.
        ResourceMgr rmg = ResourceMgr.getInstance();
        if (data.getStatus().equals("0")) {
            rmg.setStatus(0);
            Log.i("data", data.toString());
            saveRecord();

        } else if (data.getStatus().equals("2")||data.getStatus().equals("3")) {
            rmg.setStatus(Integer.valueOf(data.getStatus()));
            handler.sendEmptyMessage(2031);
        } else {
            handler.sendEmptyMessage(2034);
        }

    }

    /**
     * 保存重试充值的交易记录
     */
    private void saveRecord() {
        // Builds the trade record from the saved retry request; an empty message goes straight to
        // code 2047.
        String rechargeTryMsg = cloudCardConfig.getRechargeTryMsg();

        if (!TextUtils.isEmpty(rechargeTryMsg)) {
            // The saved request JSON supplies the money and trade number for the record.
            Recharge recharge = TransUtil.transToBean(rechargeTryMsg, Recharge.class);
            ResourceMgr res = ResourceMgr.getInstance();
            TradeDetail record = new TradeDetail();
            record.setOverdraftMoney("");
            record.setTermNo(PhoneUtil.getImei());
            record.setTradeDate(TimeUtil.getCurrentDateEx());
            record.setTradeTime(TimeUtil.getCurrentTimeEx());
            // Type "02" is set on records written for retried recharges.
            record.setTradeType("02");
            record.setMoney(recharge.getMoney());
            record.setTradeNo(recharge.getTradeno());
            // A false result from addTrade gives 2047; true gives 2050, which clears the retry
            // data and refetches.
            if (!res.addTrade(record, getFileName())) {
                Log.e("saveRechargeRecord","to content is error");
                handler.sendEmptyMessage(2047);

            } else {
                Log.e("saveRechargeRecord","save recharge record is ok");
                handler.sendEmptyMessage(2050);
            }
        }else{
            handler.sendEmptyMessage(2047);
        }
    }

    /**
     * Loads the first stored card flagged isDefault "1" and copies its server URL and merchant
     * data into Config.
     */
    private void getDefaultMsg() {
        List<CloudCardConfig> isDefault = CloudCardUtils.getInstance().searCards("isDefault", "1");
        // With no default card, cloudCardConfig keeps whatever it held before.
        if (isDefault != null && isDefault.size() > 0) {
            cloudCardConfig = isDefault.get(0);

            // The server URL is written to both the static field and the singleton.
            Config.baseUrl = cloudCardConfig.getCloudcardServerurl();
            Config.getInstance().setBaseUrl(cloudCardConfig.getCloudcardServerurl());
            Config.getInstance().setMerchantNumber(cloudCardConfig.getMerchantNumber());
            Config.getInstance().setMerchatPos(cloudCardConfig.getMerchatPos());
            Config.getInstance().setMerchantPhone(cloudCardConfig.getMerchantPhone());
        }
    }

    /**
     * Builds the file name that keys card data in ResourceMgr from card type plus card code.
     */
    private String getFileName() {
        // Example: type 1 and code "abc" give "1abc".
        String fileName = cloudCardConfig.getCloudcardType() + cloudCardConfig.getCloudcardCode();
        LogUtils.logi("getFileName", "fileName: " + fileName);
        // Saved before the special case below, so the stored value is always the full
        // concatenation.
        SpUtils.getInstance().save("cloudCardCode", fileName);

        // This one combination maps to an empty file name.
        if (fileName.equals("0gygj")) {
            fileName = "";
        }
        LogUtils.logi("ApplicationActivity::getFileName", "fileName: " + fileName);
        return fileName;
    }

    /**
     * bluetoothPrint 0 shows the print button; any other value hides it.
     */
    private boolean isPrint() {
        int bluetoothPrint = cloudCardConfig.getBluetoothPrint();
        if (bluetoothPrint == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The two included card layouts reuse the same child IDs, so their children are searched
     * inside each container rather than in the whole screen.
     */
    private void addInitView() {
        app_cretid_text = (TextView) findViewById(R.id.app_cretid_text);
        textView5 = (TextView)findViewById(R.id.textView5);
        tv_onlineamountdescrible = findViewById(R.id.textView3);
        Img_money = (ImageView) findViewById(R.id.imageView15);
        imageView6 = (ImageView) findViewById(R.id.imageView6);
        imageView7 = (ImageView) findViewById(R.id.imageView7);
        imageView11 = (ImageView) findViewById(R.id.imageView11);
        app_isCredit = (ImageView) findViewById(R.id.app_isCredit);
        app_default_card = findViewById(R.id.app_default_card);
        app_more_bg = findViewById(R.id.app_more_bg);
        app_card_default = (RelativeLayout) app_default_card.findViewById(R.id.app_card);
        app_isCredit_default = (ImageView) app_default_card.findViewById(R.id.app_isCredit);
        app_type_default = (ImageView) app_default_card.findViewById(R.id.app_type);
        app_card_bg = (RelativeLayout) app_more_bg.findViewById(R.id.app_card);
        app_isCredit_bg = (ImageView) app_more_bg.findViewById(R.id.app_isCredit);
        app_type_bg = (ImageView) app_more_bg.findViewById(R.id.app_type);
    }

    /**
     * 设置卡头部信息
     */
    private void setCardHead() {
        // With one or more cards, the background panel is shown; for one area it is given a
        // background and then hidden again. With no cards it is hidden.
        List<MyCloudCardMsg> cardsInfo = CloudCardUtils.getInstance().getCardsInfo();
        if(cardsInfo.size()>0) {
            app_card_bg.setVisibility(View.VISIBLE);
            if (cloudCardConfig.getCloudcardAreacode().equals("铜仁")) {
                app_card_bg.setBackgroundResource(R.mipmap.ycard_x);
                app_card_bg.setVisibility(View.GONE);
            } else {
                app_card_bg.setBackgroundResource(R.mipmap.card_dy);
            }
        }else{
            app_card_bg.setVisibility(View.GONE);
        }

        // The default card's background and type icon depend on the area name.
        if (cloudCardConfig.getCloudcardAreacode().equals("都匀")) {
            app_card_default.setBackgroundResource(R.mipmap.card_dy);
            app_type_default.setVisibility(View.GONE);
        } else {
            app_card_default.setBackgroundResource(R.mipmap.ycard_x);
            app_type_default.setVisibility(View.VISIBLE);
        }
        // Sets the type icon after the background has been chosen.
        addViewInit();
    }

    private void addViewInit() {

        // The icon depends on the area, the credit flag and whether the area type is 0.
        int cloudcardType = cloudCardConfig.getCloudcardAreatype();
        if(cloudCardConfig.getCloudcardAreacode().equals("贵阳")){
            if(iscreditCard){
                app_type_default.setImageResource(R.mipmap.card_guiyang_credit);
            }else {
                if (cloudcardType == 0) {
                    app_type_default.setImageResource(R.mipmap.card_icon02);
                } else {
                    app_type_default.setImageResource(R.mipmap.card_guiyang_local);
                }
            }
        }else {
            if (cloudcardType == 0) {
                app_type_default.setImageResource(R.mipmap.card_icon02);
            } else {
                app_type_default.setImageResource(R.mipmap.card_icon);
            }
        }
    }


    /**
     * 信用卡判断
     * @param isCreditCard 是否是信用卡
     * @param onLineMoney 余额
     * @param creditMoney 授信余额
     */

    private void transCretidCard(boolean isCreditCard,String onLineMoney,String creditMoney){
        // Credit cards borrow text size and colour from the credit label so both lines match, show
        // the credit limit, and hide the recharge entry and the credit application row.
        if(isCreditCard){
            float textSize = app_cretid_text.getTextSize();
            int color = app_cretid_text.getCurrentTextColor();
            tv_onlineAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv_onlineAmount.setTextColor(color);
            tv_onlineAmount.setText("余额：" + onLineMoney + "元");
            app_cretid_text.setText("授信：" + creditMoney + "元");
            app_cretid_text.setVisibility(View.VISIBLE);
            Img_money.setImageResource(R.mipmap.icon_yunka);
            tv_onlineamountdescrible.setVisibility(View.GONE);
            showCreditCard(false);
            isShowRecharge(false);
        }else{
            // Other cards copy their style from the offline amount label and show the recharge
            // entry.
            int currentTextColor = tv_offlineAmount.getCurrentTextColor();
            float textSize = tv_offlineAmount.getTextSize();
            tv_onlineAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv_onlineAmount.setTextColor(currentTextColor);
            tv_onlineAmount.setText(onLineMoney + "元");
            app_cretid_text.setVisibility(View.GONE);
            Img_money.setImageResource(R.mipmap.icon_wallet);
            tv_onlineamountdescrible.setVisibility(View.VISIBLE);
            isShowRecharge(true);
        }
        // The bill row is shown only for credit cards.
        hasCreditBill(isCreditCard);
    }


    /**
     * 充钱的布局是否显示
     * @param isShow 是否显示
     */
    private  void isShowRecharge(boolean isShow){
        if(isShow) {
            textView5.setVisibility(View.VISIBLE);
            imageView6.setVisibility(View.VISIBLE);
            imageView7.setVisibility(View.VISIBLE);
            imageView11.setVisibility(View.VISIBLE);
            rl_recharge.setVisibility(View.VISIBLE);
        }else{
            textView5.setVisibility(View.GONE);
            imageView6.setVisibility(View.GONE);
            imageView7.setVisibility(View.GONE);
            imageView11.setVisibility(View.GONE);
            rl_recharge.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param hasBill 是否有账单
     */
    private void hasCreditBill(boolean hasBill){
        if(hasBill){
            rl_offlineApplication.setVisibility(View.VISIBLE);
            city_img1.setVisibility(View.VISIBLE);
            city_img2.setVisibility(View.VISIBLE);
            city_text.setVisibility(View.VISIBLE);
            findViewById(R.id.bill_line).setVisibility(View.VISIBLE);
        }else{
            rl_offlineApplication.setVisibility(View.GONE);
            city_img1.setVisibility(View.GONE);
            city_img2.setVisibility(View.GONE);
            city_text.setVisibility(View.GONE);
            findViewById(R.id.bill_line).setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server whether the user may apply for credit. Status "0" shows the application row;
     * any other status, an empty one or a failed call hides it.
     */
    private void isSatisfycredit() {

        Log.i("ApplicationActivity-------","isSatisfycredit");
        // These two calls discard their results.
        cloudCardConfig.getCloudcardCode();
        ContextUtil.getUserId_2();
        Content content = new Content();
        ContextUtil.getInstance();
        content.setUserid(ContextUtil.getUserId_2());


        String requestStr = TransUtil.transToJsonStr(content);
        LogUtils.logi("ApplicationActivity::getOnLineAmount", "requestStr: " + requestStr);
        OnLineService.doHceRequest(requestStr, "00030024", new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {
                Content ct = (Content) object;
                String status = ct.getStatus();
                if(!TextUtils.isEmpty(status)&&status.equals("0")){
                    showCreditCard(true);
                }else if(!TextUtils.isEmpty(status)&&status.equals("16")){
                    showCreditCard(false);
                }else{
                    showCreditCard(false);

                }
            }

            @Override
            public void fail(String msg) {
                showCreditCard(false);
            }
        });
    }

    /**
     * 是否显示信用卡,
     * @param isShow  是否显示
     */
    private void showCreditCard(final boolean isShow) {
        // Posts to the UI thread so that it can be called from request callbacks. transCretidCard
        // also hides the row for credit cards, so whichever call runs last decides what is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isShow){
                    feedbackImg.setVisibility(View.VISIBLE);
                    feedbackrl.setVisibility(View.VISIBLE);
                    feedbacktv.setVisibility(View.VISIBLE);
                    feedbackmore.setVisibility(View.VISIBLE);
                    findViewById(R.id.img_line).setVisibility(View.VISIBLE);
                    app_isCredit_default.setVisibility(View.VISIBLE);
                }else{
                    feedbackImg.setVisibility(View.GONE);
                    feedbackrl.setVisibility(View.GONE);
                    feedbacktv.setVisibility(View.GONE);
                    feedbackmore.setVisibility(View.GONE);
                    findViewById(R.id.img_line).setVisibility(View.GONE);
                    app_isCredit_default.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * 实名认证
     */
    private void getcertifit() {

        // Opens the explanation screen with mode 101, the file name and the card image URL, then
        // closes this screen.
        Intent intent = new Intent(this, ExplainActivity.class);
        intent.putExtra("openWay", 101);
        intent.putExtra("fileName", getFileName());
        intent.putExtra("cloudcardImgurl", cloudCardConfig.getCloudcardImgurl());
        startActivity(intent);
        finish();
    }

    /**
     * Handles the credit status reply. respResult "0" opens the verification web page for result
     * 2018; "1" sends code 2018 directly; any other value does nothing.
     */
    private void isToVerify(String msg) {
        LogUtils.logi("ApplicationActivity::isToVerify", "msg: " + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String respResult = jsonObject.getString("respResult");
            // getString throws when a key is absent, so both keys must be present. JSON errors are
            // only printed.
            jsonObject.getString("respMsg");
            if(!TextUtils.isEmpty(respResult)&&respResult.equals("0")){
                Class<?> aClass = null;
                try {
                    aClass = Class.forName("com.dalsanex.tongren.activity.WebViewActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Logger.i("BussActivity aClass"+aClass.toString());
                Intent intent = new Intent(this,aClass);
                intent.putExtra("url", "GZT_h5/gzt/index/realNameAuthentication.html?platform=own");
                startActivityForResult(intent, 2018);
            }else if(!TextUtils.isEmpty(respResult)&&respResult.equals("1")){
                handler.obtainMessage(2018).sendToTarget();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the user id as JSON; the reply arrives on the handler as code 1024.
     */
    private void isVerifyed(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", ContextUtil.getUserId_2());
            String requestStr = jsonObject.toString();
            LogUtils.logi("ApplicationActivity::applayCreditCard", "requestStr:" + requestStr);
            NetUtils.postStr("https://pay.example:65067/Authentication/identification/getCreditStatus",requestStr,handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when rechargeTry is "yes", a saved request exists and the failure date
     * equals today's date. In that case it queues the retry popup.
     */
    private boolean remaindTry() {
        boolean remind = false;
        String rechargeTry = cloudCardConfig.getRechargeTry();
        if(!TextUtils.isEmpty(rechargeTry)&&rechargeTry.equals("yes")){
            String rechargeTryMsg = cloudCardConfig.getRechargeTryMsg();
            if (!TextUtils.isEmpty(rechargeTryMsg)) {
                String currentDate;
                try {
                    currentDate = TimeUtil.getCurrentDate();
                    String rechargeFailTime = cloudCardConfig.getRechargeFailTime();
                    // Example: a failure dated today queues code 2040 and blocks recharge. One
                    // dated yesterday is treated as stale: its data is deleted and false is
                    // returned. An IOException returns false and keeps the data.
                    if (!TextUtils.isEmpty(rechargeFailTime) && currentDate.equals(rechargeFailTime)) {
                        handler.obtainMessage(2040).sendToTarget();
                        remind = true;
                    } else {
                        deletRefundTry();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return remind;
    }
    /**
     * Clears the four retry fields and writes the config back to storage, so later remaindTry
     * calls return false.
     */
    private void deletRefundTry(){
        cloudCardConfig.setRechargeTryMsg(null);
        cloudCardConfig.setRechargeTry(null);
        cloudCardConfig.setRetryList(null);
        cloudCardConfig.setRechargeFailTime(null);
        CloudCardUtils.getInstance().updateMsg(cloudCardConfig);
    }

    /**
     * Popup choice to retry: the saved request is sent again.
     */
    @Override
    public void onRetry() {
        String rechargeTryMsg = cloudCardConfig.getRechargeTryMsg();
        rechargeNotice(rechargeTryMsg);

    }

    /**
     * Popup choice to refund the saved request; the outcome returns on the handler.
     */
    @Override
    public void onRefund() {
        String rechargeTryMsg =  cloudCardConfig.getRechargeTryMsg();
        CloudCardHttpUtils.applyRefund("00030028", rechargeTryMsg, ApplicationActivity.this, handler);
    }

    /**
     * Public entry that refetches the balance, reachable through the static activity field.
     */
    public void getNotification() {
        getOnLineAmount();
    }


}
