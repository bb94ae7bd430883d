/*
 * Runs the screen where a user applies to open a cloud bus card. Depending on the launch extra, it
 * loads one or more card configurations and fills a city spinner, city radio buttons and card-type
 * buttons. Choosing a card type sets the shared type and isCredit fields. initUrl has to run
 * before any online request, because it fills the Config base URL, the merchant fields,
 * openCardInfo and fileName. Network callbacks post integer codes to the handler, which reacts on
 * the UI thread by showing dialogs, opening other screens, or, after payment, polling until card
 * data is saved. A failure record kept per server URL lets remaindTry offer a retry or refund when
 * a failure from the same day is still pending.
 */
package com.draledor.buscardhce;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.card.TradeDetail;
import com.draledor.config.Config;
import com.draledor.entity.ActiveReturn;
import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.MyCloudCardMsg;
import com.draledor.entity.OpenCard;
import com.draledor.entity.RetryList;
import com.draledor.hce.OnLineService;
import com.draledor.hce.ResourceMgr;
import com.draledor.proto.Content;
import com.draledor.util.AlertWait;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.PhoneUtil;
import com.draledor.util.ProgressBarHelper;
import com.draledor.util.RetryPopUtils;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.draledor.util.UrlUtil;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.myview.MySpinner;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.IsNetWork;
import com.dalsanex.tsm.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述:开卡
 */

public class FictitiousActivity extends AppCompatActivity implements View.OnClickListener, RetryPopUtils.OnPopClickListenr {

    private RadioGroup chosse_city;
    private RadioButton city_dy, city_gy;
    private TextView fict_spinner_tv, tv_applica, tv_ht;
    private RadioGroup fit_cardType_chooses;
    private RadioButton fit_rb_local, fit_rb_union, fit_rb_cretid;
    private ImageView helpIcon, phone;
    /**
     * Configuration of the card being opened. It is set by byCertifiedInto, initUrl or remaindTry
     * and stays null until one of them runs. isSupport returns false while it is null.
     */
    private CloudCardConfig openCardInfo;
    /**
     * -1 means no card type has been picked yet, and openCardClick refuses to go on while it stays
     * -1. saveCardType sets it to 1 for the local and credit labels and to 0 for the
     * interconnected label.
     */
    private int type = -1;
    AlertWait alertWait = new AlertWait();
    /**
     * Holds the application context rather than the activity, so this static field does not keep a
     * finished screen alive. It is null until the first onCreate.
     */
    private static Context instance;
    private String TAG = FictitiousActivity.class.getName();
    private String openCardWay, money, pageName;
    private boolean test = false;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity. Callbacks from OnLineService and the polling thread therefore do their UI work
     * through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first hides the waiting dialog and the progress bar, so each branch
            // starts with no spinner showing.
            alertWait.alertDiss();
            ProgressBarHelper.hideProgress();
            switch (msg.what) {
                case 2035: //网络错误，直接提示网络问题或者是否同意退款
                    Toast.makeText(FictitiousActivity.this.getApplication(), "网络错误，请确认您的网络正常后并重试或退款！", Toast.LENGTH_SHORT).show();
                    // If a failure record from today exists, remaindTry also posts 2039, which
                    // opens the retry-or-refund popup.
                    remaindTry();
                    break;
                case 2046://保存卡信息错误
                    // Stored failure details are cleared before the storage error toast, so the
                    // next attempt is not treated as a pending retry.
                    deletOpenTry();
                    Toast.makeText(FictitiousActivity.this.getApplication(), "保存卡信息出错，请检查您的手机文件存储权限设置！", Toast.LENGTH_SHORT).show();
                    break;
                case 112://轮巡查询开卡结果，最多三次
                    // Polling counter example: onActivityResult sets flag to 1 and schedules a
                    // message. That message runs checkUser and raises flag to 2; a non-final
                    // answer schedules another message, which runs checkUser again and raises flag
                    // to 3. The third message gives up, so at most two polling requests go out.
                    if (flag < 3) {
                        checkUser();
                        flag++;
                        break;
                    }
                    // Reached once polling is used up without a saved card. The user is told the
                    // card will be opened later, and the screen closes.
                    Toast.makeText(FictitiousActivity.this, "系统正在为您授权生成云卡，将会在50分钟内为您开通，如有疑问，请咨询客服。", Toast.LENGTH_SHORT).show();
                    ProgressBarHelper.hideProgress();
                    finish();
                    break;
                case 2047://保存交易信息失败
                    deletOpenTry();
                    Toast.makeText(FictitiousActivity.this.getApplication(), "保存交易信息出错，请检查您的手机文件权限设置！", Toast.LENGTH_SHORT).show();
                    break;
                case 2042://提交申请退款成功
                    String remindMsg = getString(R.string.refund_explain).toString();
                    // Refund success and refund failure share the same title and differ only in
                    // the explanation string resource.
                    remiandRetryResult("已申请退款", remindMsg);
                    break;
                case 2043://提交申请退款失败
                    String failRemindMsg = getString(R.string.refund_fail_explain).toString();
                    remiandRetryResult("已申请退款", failRemindMsg);
                    break;
                case 2025:
                    Toast.makeText(getApplicationContext(), "暂不支持此型号手机!", Toast.LENGTH_SHORT).show();
                    break;
                case 2026://可申领
                    // isCredit is read when the message arrives, so the card type selected at that
                    // moment decides the route.
                    if (isCredit == 1) {
                        handler.obtainMessage(2048).sendToTarget();
                        break;
                    }
                    Intent openCardIntent = new Intent(FictitiousActivity.this, OpenCardActivity.class);
                    openCardIntent.putExtra("cloudcardImgurl", openCardInfo.getCloudcardImgurl());
                    // The payment screen and the credit explanation screen both use
                    // APPLYCLOUDCARD, so onActivityResult handles both results the same way.
                    startActivityForResult(openCardIntent, APPLYCLOUDCARD);
                    break;
                case 2024:
                    Intent intent = new Intent(getApplicationContext(), ReportActivity.class);
                    intent.putExtra("reportMsg", openCardInfo);
                    startActivity(intent);
                    finish();
                    break;
                case 2048://信用云卡，进入说明界面
                    Intent creditIntent = new Intent(FictitiousActivity.this, ExplainActivity.class);
                    creditIntent.putExtra("openWay", 102);
                    // fileName comes from initUrl, which preparOpenCard calls before checkUser
                    // sends the request that leads here.
                    creditIntent.putExtra("fileName", fileName);
                    creditIntent.putExtra("cloudcardImgurl", openCardInfo.getCloudcardImgurl());
                    startActivityForResult(creditIntent, APPLYCLOUDCARD);
                    break;
                case 2002:
                    Log.i("success", "成功");
                    // On success the pending failure record is removed before leaving, so later
                    // visits do not offer a retry for a card that is already open.
                    deletOpenTry();
                    //开户成功，保存有效
                    startActivity(new Intent(getApplicationContext(), ApplicationActivity.class));
                    // setCardState uses openCardInfo, so it relies on initUrl having matched a
                    // configuration.
                    setCardState();
                    finish();
                    break;
                case 2022:
                    ProgressBarHelper.showDialog(FictitiousActivity.this, "抱歉", "您还不满足信用云卡用户开卡条件，感谢您的支持,请选择其他卡类型！", "确定");
                    break;
                case 2044:
                    Log.i("defalut", "失败");
                    Toast.makeText(getApplicationContext(), "网络异常请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
                case 2045:
                    Intent intent1 = new Intent(getApplicationContext(), ReportActivity.class);
                    intent1.putExtra("reportMsg", openCardInfo);
                    startActivity(intent1);
                    finish();
                    break;
                case 2052:
                    Toast.makeText(getApplicationContext(), "网络异常请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
                case 2049:
                    String dealRemindMsg = getString(R.string.refund_deal_explain).toString();
                    remiandRetryResult("温馨提示", dealRemindMsg);
                    break;
                case 2055:
                    ProgressBarHelper.hideProgress();
                    Toast.makeText(getApplicationContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2039:
                    Toast.makeText(FictitiousActivity.this.getApplication(), "开卡失败，请重试！", Toast.LENGTH_SHORT).show();
                    // Shows the popup whose content is the retry history taken from getRemindMsg.
                    retryOrRefund();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Candidate card configurations for the current entry path. controlType, initUrl and isNewCard
     * look entries up in it by area code.
     */
    private List<CloudCardConfig> openCardInforList = new ArrayList<>();
    /**
     * Area codes shown in the spinner and the city buttons. controlCity branches on how many there
     * are.
     */
    private List<String> citys = new ArrayList<>();
    private MySpinner mSpinner;
    private ArrayAdapter<String> adapter;
    private int mSelectedPosition = -1;
    /**
     * City used for the request when the app was not entered through certification. It changes
     * only through controlCity and the city radio listener.
     */
    private String cityName = "铜仁";//开卡所要的城市名

    /**
     * Returns the application context stored by the latest onCreate, or null before any onCreate
     * has run.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fictitious);
        instance = this.getApplicationContext();
        init();
    }

    /**
     * Binds the title bar and the card-type views. addInitView has to run before getIntentMsg,
     * because the entry paths fill the spinner and the city buttons it binds.
     */
    private void init() {
        tv_ht = (TextView) findViewById(R.id.tv_ht);
        fit_cardType_chooses = (RadioGroup) findViewById(R.id.fit_cardType_chooses);
        fit_rb_local = (RadioButton) findViewById(R.id.fit_rb_local);
        fit_rb_union = (RadioButton) findViewById(R.id.fit_rb_union);
        fit_rb_cretid = (RadioButton) findViewById(R.id.fit_rb_cretid);
        tv_applica = (TextView) findViewById(R.id.tv_applica);
        ((TextView) findViewById(R.id.title_text)).setText("公交云卡");
        findViewById(R.id.close).setOnClickListener(this);
        tv_applica.setOnClickListener(this);
        helpIcon = (ImageView) findViewById(R.id.ritgh_icon);
        phone = (ImageView) findViewById(R.id.ritgh_icon_one);
        helpIcon.setVisibility(View.VISIBLE);
        phone.setVisibility(View.VISIBLE);
        helpIcon.setImageResource(R.mipmap.icon_help);
        phone.setImageResource(R.mipmap.icon_custome);
        helpIcon.setOnClickListener(this);
        phone.setOnClickListener(this);
        addInitView();
        getIntentMsg();
        // Attaches the card-type listener. Nothing is checked yet, so type stays -1 until the user
        // taps a button.
        chooseCardType();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_applica) {
            openCardClick();
        } else if (id == R.id.close) {
            finish();
        } else if (id == R.id.ritgh_icon) { //帮助文档

            Class aClass = null;
            try {
                // The help page activity is looked up by class name at runtime and receives the
                // help URL from UrlUtil.
                aClass = Class.forName("com.dalsanex.tongren.activity.WebViewActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Logger.i("BussActivity aClass" + aClass.toString());
            Intent intent = new Intent(this, aClass);
            intent.putExtra("url", UrlUtil.YUNKA_FIQ);
            startActivity(intent);

        } else if (id == R.id.ritgh_icon_one) {//拨号
            // ACTION_DIAL only opens the dialer with the number filled in. It places no call and
            // needs no call permission.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
            LogUtils.logi("ApplicationActivity::handlerToDo", "call");
            //代表弹出一个拨号的界面
            startActivity(intent);
        }
    }

    /**
     * 保存开卡的状态，为轮巡保存卡查询状态
     */

    private int flag; //轮巡的标记变量
    /**
     * Request code shared by the payment screen and the credit explanation screen.
     */
    public static final int APPLYCLOUDCARD = 11000;

    /**
     * Runs only when isSupport allows it and remaindTry finds no same-day failure; && skips
     * remaindTry when the card is unsupported. It sends the user id, device model and credit flag
     * to the server.
     */
    private void checkUser() {
        if (isSupport() && !remaindTry()) {
            Content content = new Content();
            content.setUserid(ContextUtil.getInstance().getUserId_2());
            content.setModel(Build.MODEL);
            content.setCredit(this.isCredit);
            String requestStr = TransUtil.transToJsonStr(content);
            LogUtils.logi("FictitiousActivity::checkUser", "requestStr: " + requestStr);
            OnLineService.doHceRequest(requestStr, "00030020", new OnLineService.RequestCallBack() {
                @Override
                public void success(Object object) {
                    // Any UI reaction from this callback goes through handler.sendEmptyMessage
                    // instead of touching views directly.
                    Content data = (Content) object;
                    LogUtils.logi("FictitiousActivity::checkUser", "requestResult: " + data.toString());

                    // flag above zero means the request is a poll after payment. Status "30" saves
                    // the card, and any other status schedules another check three seconds later.
                    if (flag > 0) {                     //轮巡查询
                        if (data.getStatus().equals("30")) {
                            saveCardInfo(data);
                        } else {
                            selectCheck();
                        }
                    } else {
                        // First check: statuses "6" and "10" open the report screen, "11" and "12"
                        // give the unsupported-model toast, and "0" goes to the application step.
                        // Status "14" gives the ineligible dialog, and any other status gives a
                        // network toast.
                        if (data.getStatus().equals("6")) {
                            handler.sendEmptyMessage(2024);
                        } else if (data.getStatus().equals("11")) {
                            handler.sendEmptyMessage(2025);
                        } else if (data.getStatus().equals("0")) { //可申领
                            handler.sendEmptyMessage(2026);
                        } else if (data.getStatus().equals("12")) {
                            handler.sendEmptyMessage(2025);
                        } else if (data.getStatus().equals("10")) {
                            handler.sendEmptyMessage(2045);
                        } else if (data.getStatus().equals("30")) {

                            saveCardInfo(data);
                        } else if (data.getStatus().equals("14")) {
                            handler.sendEmptyMessage(2022);
                        } else {
                            handler.sendEmptyMessage(2044);
                        }
                    }
                }

                @Override
                public void fail(String msg) {
                    LogUtils.loge("FictitiousActivity::checkUser", "fail msg" + msg);
                    // A failed request during polling schedules no further check, so polling stops
                    // with a toast.
                    handler.sendEmptyMessage(2052);
                }
            });
        }

    }

    /**
     * @功能描述:组装请求报文
     */
    private String assembleRequestStr() {
        // Builds the open-card request from the saved test flag, the user id, the OS release and
        // the model. It also adds the card type saved under "cardType" (default 0) and phone type
        // 0 with NFC or 1 without.
        Content content = new Content();
        boolean isTestType = SpUtils.getInstance().getBoolean("isTestPhoneType", false);
        content.setTest(isTestType);
        content.setUserid(ContextUtil.getInstance().getUserId_2());
        content.setRelease(Build.VERSION.RELEASE);
        content.setModel(Build.MODEL);
        content.setType(SpUtils.getInstance().getInt("cardType", 0)); //卡类型
        if (PhoneUtil.hasNfc()) {
            content.setPhonetype(0);
        } else {
            content.setPhonetype(1);
        }

        // Returns "" before any payment result, because activeDetail is filled only in
        // onActivityResult. The device fields set above are then dropped.
        if (activeDetail == null) {
            return "";
        }
        content.setMoney(activeDetail.getTransAmount());
        content.setTradeno(activeDetail.getOrderId());
        content.setActualamount(activeDetail.getPayAmount());
        content.setTransacationfees(activeDetail.getHandlindAmount());
        content.setDiscountamount(activeDetail.getDiscountAmount());
        content.setCredit(this.isCredit);
        String requestStr = TransUtil.transToJsonStr(content);
        LogUtils.logi("FictitiousActivity::assembleRequestStr", "requestStr: " + requestStr);

        return requestStr;
    }

    private void applyOpen(String requestStr) {
        ProgressBarHelper.showProgress("正在为您开卡，请稍后......", this);
        LogUtils.logi("FictitiousActivity::applyOpen", "requestStr: " + requestStr);
        OnLineService.doHceRequest(requestStr, "00030002", new OnLineService.RequestCallBack() {
            @Override
            public void success(Object object) {
                Content data = (Content) object;
                LogUtils.logi("FictitiousActivity::checkUser", "applyOpen: " + data.toString());
                String status = data.getStatus();

                if (TextUtils.isEmpty(status)) {
                    handler.sendEmptyMessage(2039);
                } else {
                    switch (status) {
                        case "1":
                            handler.obtainMessage(2049).sendToTarget();
                            break;
                        case "0":
                            saveCardInfo(data);
                            break;
                        default:
                            handler.sendEmptyMessage(2039);
                            break;
                    }
                }
            }

            @Override
            public void fail(String msg) {
                LogUtils.loge("FictitiousActivity::checkUser", "fail msg" + msg);
                handler.sendEmptyMessage(2035);
            }
        });
    }

    /**
     * 功能描述: 检测成功之后，保存信息
     */
    private void saveCardInfo(final Content c) {
        // The whole response is serialized and written to the file named by fileName; a failed
        // write posts 2046 and stops here.
        String str = TransUtil.transToJsonStr(c);
        ResourceMgr res = ResourceMgr.getInstance();
        if (!res.saveCardInfo(str, fileName)) {
            LogUtils.loge("saveCardInfo", "save card info is error");
            handler.sendEmptyMessage(2046);
            return;
        }
        // Status "30" counts as success without writing a trade record.
        if (c.getStatus().equals("30")) {
            handler.sendEmptyMessage(2002);
            return;
        }
        // If Config holds an amount, a trade record of type "02" is written with it. Example:
        // amount "10" gives a record with money "10", the Config order id, and today's date and
        // time, then 2002 on success. With no amount, the stored retry message supplies the
        // details.
        String money = Config.getInstance().getMoney();
        if (!TextUtils.isEmpty(money)) {
            TradeDetail record = new TradeDetail();
            record.setMoney(String.valueOf(money));
            record.setOverdraftMoney("");
            record.setTermNo(PhoneUtil.getImei());
            record.setTradeDate(TimeUtil.getCurrentDateEx());
            record.setTradeNo(Config.getInstance().getOrderid());
            record.setTradeTime(TimeUtil.getCurrentTimeEx());
            record.setTradeType("02"); //申领卡费用
            if (!res.addTrade(record, fileName)) {
                LogUtils.loge("saveRechargeRecord", "to content is error");
                handler.sendEmptyMessage(2047);
            } else {
                handler.sendEmptyMessage(2002);

            }
        } else {
            saveRetryRecord(res);
        }

    }

    /**
     * 功能描述: 用重试记录中的开卡报文保存交易信息
     */
    private void saveRetryRecord(ResourceMgr res) {
        // Reads amount and trade number from the open-card message kept with the failure record.
        // An empty message is reported as a trade-save failure (2047).
        String openCardTryMsg = openCardInfo.getOpenCardTryMsg();
        if (TextUtils.isEmpty(openCardTryMsg)) {
            handler.sendEmptyMessage(2047);
            return;
        }
        OpenCard openCard = TransUtil.transToBean(openCardTryMsg, OpenCard.class);
        TradeDetail record = new TradeDetail();
        record.setMoney(openCard.getActualamount());
        record.setOverdraftMoney("");
        record.setTermNo(PhoneUtil.getImei());
        record.setTradeDate(TimeUtil.getCurrentDateEx());
        record.setTradeNo(openCard.getTradeno());
        record.setTradeTime(TimeUtil.getCurrentTimeEx());
        record.setTradeType("02"); //申领卡费用
        if (!res.addTrade(record, fileName)) {
            LogUtils.loge("saveRechargeRecord", "to content is error");
            handler.sendEmptyMessage(2047);
        } else {
            handler.sendEmptyMessage(2002);
        }

    }

    /**
     * @功能描述: 提示重试或者退款
     */
    private void retryOrRefund() {
        // Closes any popup that is already open before showing a new one anchored to the fit view,
        // so only one retry popup is on screen.
        RetryPopUtils.finishPop();
        RetryPopUtils.remindTryPop(this, findViewById(R.id.fit), "开卡失败", getRemindMsg(), false, this);
    }

    /**
     * @功能描述: 提示退款申请提交结果
     * @param title:提示标题
     * @param remindMsg:提示内容
     */
    private void remiandRetryResult(String title, String remindMsg) {
        // The pending failure record is cleared first. The dialog button then closes the popup and
        // ends the screen.
        deletOpenTry();
        ProgressBarHelper.showDialog(this, title, remindMsg, "确定", new ProgressBarHelper.OnClickListener() {
            @Override
            public void onClick() {
                RetryPopUtils.finishPop();
                finish();
            }
        });
    }

    /**
     * @功能描述: 接收开卡支付界面回传的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED, meaning the user backed out of payment, so nothing
        // changes.
        if (resultCode == 0) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == APPLYCLOUDCARD) {//支付成功回传
                LogUtils.logi("FictitiousActivity::onActivityResult", "onActivityResult");
                // Appends to the history started by addApplayCard, giving entries for the
                // application and then the payment.
                RetryList.Retry retry = new RetryList.Retry("支付成功", TimeUtil.getCurrentWholeDateEx());
                retries.add(retry);
                activeDetail = (ActiveReturn.ActiveDetail) data.getSerializableExtra("openCardData");
                ProgressBarHelper.showProgress("正在为您开卡，请稍后......", this);
                // Setting flag to 1 makes checkUser treat the following answers as polling. The
                // first check runs after the three-second delay in selectCheck.
                flag = 1;
                selectCheck();
            }
        }

    }


    private void getIntentMsg() {
        Intent intent = getIntent();
        // The "openCardway" extra picks the entry path. A value that matches no case loads
        // nothing, which leaves the list and spinner empty.
        openCardWay = intent.getStringExtra("openCardway");
        switch (openCardWay) {
            case "setDefaultCardActivity": //在默认云卡里面开卡
                bySetDefaultInto();
                break;
            case "certificatByWeb"://在认证开卡中走
                byCertifiedInto();
                break;
            case "myBusCloudCard"://在公交应用界面走
                pageName = intent.getStringExtra("pageName");
                money = intent.getStringExtra("money");
                byMyCardInto();
                break;
        }
    }

    /**
     * @功能描述:点击开卡
     */
    private void openCardClick() {
        // Checks for a connection first, then for a chosen card type; either missing stops with a
        // toast before anything is recorded.
        if (!IsNetWork.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "没有网络连接！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == -1) {
            Toast.makeText(getApplicationContext(), "请选择一个卡类型！", Toast.LENGTH_SHORT).show();
            return;
        }
        remainUser();
    }

    /**
     * @功能描述:记录申请并按卡类型开卡
     */
    private void remainUser() {
        // Starts a new retry history, then sends credit cards through the eligibility check and
        // sends local or interconnected cards straight to preparation.
        addApplayCard();
        if (isCredit == 1) {

            isSatisfycredit();        //信用卡-》判断是否满足条件

        } else {
            if (type == 1 || type == 0) {

                preparOpenCard();     //准备开卡
            }
        }
    }

    private void addApplayCard() {
        // The list is cleared before the entry is added, so each attempt keeps only its own
        // history.
        RetryList.Retry retry = new RetryList.Retry("申请开卡", TimeUtil.getCurrentWholeDateEx());
        if (retries != null && retries.size() > 0) {
            retries.clear();
        }
        retries.add(retry);
    }

    /**
     * @功能描述: 准备开卡
     */
    private void preparOpenCard() {
        PhoneUtil.hasNfc();
        // On the certified path the city is the loaded configuration's area code; otherwise it is
        // cityName. initUrl must come first, since checkUser and saving depend on the base URL and
        // fileName it sets.
        if (openCardWay.equals("certificatByWeb")) {
            initUrl(openCardInfo.getCloudcardAreacode());
            checkUser();
        } else {
            initUrl(cityName);
            checkUser();
        }

    }

    /**
     * @功能描述: 判断此卡是否支持开户
     */
    private boolean isSupport() {
        // This local flag hides the polling counter field, which this method leaves unchanged. A
        // null openCardInfo gives false with no message, a qrCode of 1 shows the unsupported
        // dialog and gives false, and any other value gives true.
        boolean flag = false;
        if (openCardInfo != null) {
            int qrCode = openCardInfo.getQrCode();
            if (qrCode == 1) {
                ProgressBarHelper.showDialog(this, "", openCardInfo.getCloudcardAreacode() + "云卡暂不支持!", "知道了", new ProgressBarHelper.OnClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
            } else {
                flag = true;
            }

        }
        return flag;
    }


    /**
     * @功能描述: 从认证云卡进入
     */
    private void byCertifiedInto() {
        // Reads the configuration JSON saved under "OpenCardInfo". An empty value leaves the
        // screen with nothing loaded.
        String openInfoMsg = SpUtils.getInstance().getString("OpenCardInfo", "");
        if (TextUtils.isEmpty(openInfoMsg)) {
            return;
        }
        // This local copy is checked first and copied into the field only past the state check, so
        // state 0 leaves the field untouched while the screen switches to ApplicationActivity.
        CloudCardConfig openCardInfo = TransUtil.transToBean(openInfoMsg, CloudCardConfig.class);
        int cloudcardState = openCardInfo.getCloudcardState();
        if (cloudcardState == 0) {
            startActivity(new Intent(this.getApplicationContext(), ApplicationActivity.class));
            finish();
            return;
        }
        this.openCardInfo = openCardInfo;
        fict_spinner_tv = (TextView) findViewById(R.id.fict_spinner_tv);
        String city = openCardInfo.getCloudcardAreacode();
        fict_spinner_tv.setText(city);
        openCardInforList.clear();
        openCardInforList.add(openCardInfo);
        // controlType runs before the list of cities is rebuilt. controlCity then applies
        // controlType again when the city name matches one of its buttons.
        controlType(city);
        citys.clear();
        citys.add(openCardInfo.getCloudcardAreacode());
        controlCity();
        // The button label follows the stored state: 2 shows the loss-report label and 1 shows the
        // open label.
        if (openCardInfo.getCloudcardState() == 2) {
            tv_applica.setText("申请挂失");
        } else if (openCardInfo.getCloudcardState() == 1) {
            tv_applica.setText("申请开通");
        }

    }

    /**
     * @功能描述: 从默认云卡界面进入
     */
    private void bySetDefaultInto() {
        // Looks for cards in state 1 first. If there are none, it checks state 2 and then state 3
        // and offers to look them up; with none of the three, a dialog sends the user back to
        // ApplicationActivity.
        List<CloudCardConfig> cloudcardState = CloudCardUtils.getInstance().searCards("cloudcardState", 1);
        if (cloudcardState.size() > 0) {  //默认云卡界，有未开通
            // The list is replaced by the full city list before the spinner and buttons are built
            // from it.
            openCardInforList = CloudCardUtils.getInstance().getCityList();
            getCityData(openCardInforList);
            sipnner();
            chosseCity();

        } else {
            List<CloudCardConfig> cloudcardStateLoss = CloudCardUtils.getInstance().searCards("cloudcardState", 2);
            if (cloudcardStateLoss != null && cloudcardStateLoss.size() > 0) {
                String msg = "已经没有可开通的云卡，查询到您有需挂失的云卡，是否前往查看。";
                toCredit(msg);
            } else {
                List<CloudCardConfig> cloudcardStateAudit = CloudCardUtils.getInstance().searCards("cloudcardState", 3);
                if (cloudcardStateAudit != null && cloudcardStateAudit.size() > 0) {
                    String msg = "已经没有可开通的云卡，查询到您有已挂失的云卡，是否前往查看。";
                    toCredit(msg);
                } else {
                    ProgressBarHelper.showDialog(this, "", "已经没有可开的云卡了哦！", "确认", new ProgressBarHelper.OnClickListener() {

                        @Override
                        public void onClick() {
                            startActivity(new Intent(FictitiousActivity.this.getApplicationContext(), ApplicationActivity.class));
                            finish();
                        }
                    });
                }
            }
        }

    }

    /**
     * 前往查询
     */
    private void toCredit(String msg) {
        // One choice returns to ApplicationActivity. The other opens an activity looked up by
        // class name and passes a status page address in the "openRecord" extra. Both choices
        // close this screen.
        ProgressBarHelper.chosseDialog(this, msg, "返回云卡", "前往查询状态", new ProgressBarHelper.OnDialogClick() {
            @Override
            public void onPositiveClick() {
                startActivity(new Intent(FictitiousActivity.this.getApplicationContext(), ApplicationActivity.class));
                finish();
            }

            @Override
            public void onNegativeClick() {
                Class aClass = null;
                try {
                    aClass = Class.forName("com.dalsanex.gztong.activity.MainActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Logger.i("BussActivity aClass" + aClass.toString());
                Intent intent = new Intent(FictitiousActivity.this, aClass);
                intent.putExtra("openRecord", "http://cloudcard.example:65011/CloudCard/zhengka/view/index.html?platform=own");
                FictitiousActivity.this.startActivity(intent);
                finish();
            }
        });
    }

    /**
     * @功能描述: 从我的云卡进入
     */
    private void byMyCardInto() {
        // Only type 0 cards are considered, and an empty result leaves the screen unfilled. If any
        // card is already open (getCardsInfo is not empty), the screen switches to
        // ApplicationActivity.
        List<CloudCardConfig> cloudCardConfigs = CloudCardUtils.getInstance().searCards("cloudcardType", 0);//默认云卡
        if (cloudCardConfigs == null || cloudCardConfigs.size() <= 0) {
            return;
        }
        Log.i(TAG, "cloudCardConfigs.size()--");
        List<MyCloudCardMsg> cardsInfo = CloudCardUtils.getInstance().getCardsInfo();
        if (cardsInfo.size() > 0) {//默认云卡里面有开通的
            Log.i(TAG, "cardsInfo.size()--");
            startActivity(new Intent(this, ApplicationActivity.class));
            finish();
        } else {
            Log.i(TAG, "未开通云卡");
            for (CloudCardConfig cloudCardConfig : cloudCardConfigs) {
                if (cloudCardConfig.getCloudcardState() == 1) {

                } else {

                }
            }
            // Same setup as the default-card path: city list, spinner, city buttons and card-type
            // listener.
            openCardInforList = CloudCardUtils.getInstance().getCityList();
            getCityData(openCardInforList);
            sipnner();
            chosseCity();
            chooseCardType();

        }

    }

    /**
     * @功能描述:筛选数据
     */
    private List<String> getCityData(List<CloudCardConfig> openCardInforList) {
        // Replaces citys with a new list instead of clearing it, keeping the order and any
        // duplicate area codes. sipnner builds its adapter afterwards, so it sees the new list.
        citys = new ArrayList<>();
        for (CloudCardConfig openCardInfo : openCardInforList) {
            String cloudcardAreacode = openCardInfo.getCloudcardAreacode();
            citys.add(cloudcardAreacode);
        }
        return citys;
    }

    /**
     * Starts at 1 and is changed only by saveCardType. checkUser and assembleRequestStr send it as
     * the credit flag.
     */
    private int isCredit = 1;//是否选择信用卡，1为信用云卡

    /**
     * @功能描述:选择卡类型
     */
    private void chooseCardType() {
        fit_cardType_chooses.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The chosen card type is found from the button's label text, so saveCardType
                // depends on the layout labels matching its cases exactly.
                RadioButton cardTypeRb = (RadioButton) fit_cardType_chooses.findViewById(checkedId);
                String cardType = (String) cardTypeRb.getText();
                saveCardType(cardType);
            }
        });
    }

    /**
     * @param cardType
     * @功能描述: 保存卡类型
     */
    private void saveCardType(String cardType) {
        String describle = "";
        // Example: "互联互通卡" gives type 0 and isCredit 0, while "信用云卡" gives type 1 and isCredit 1.
        // Credit and local therefore share type 1 and differ only in isCredit. An unmatched label
        // leaves both unchanged and shows an empty hint.
        switch (cardType) {
            case "本地卡":
                type = 1;
                Config.getInstance().setType(type);
                SpUtils.getInstance().save("cardType", type);
                describle = "仅限于开卡本地使用";
                this.isCredit = 0;
                break;
            case "互联互通卡":
                type = 0;
                Config.getInstance().setType(type);
                SpUtils.getInstance().save("cardType", type);
                describle = "全国通用，挂失所需时间较长";
                this.isCredit = 0;
                break;
            case "信用云卡":
                type = 1;
                Config.getInstance().setType(type);
                SpUtils.getInstance().save("cardType", type);
                describle = "仅限在开卡本地使用，先乘车后付费";
                this.isCredit = 1;
                break;
            default:
                break;
        }
        tv_ht.setVisibility(View.VISIBLE);
        tv_ht.setText(describle);
    }


    /**
     * @功能描述:单选按钮选择城市
     */
    private void chosseCity() {
        // controlCity checks the default button before the listener is attached, so that
        // programmatic check neither toasts nor goes through the listener.
        controlCity();
        chosse_city.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btn_city = (RadioButton) chosse_city.findViewById(checkedId);
                cityName = (String) btn_city.getText();
                Toast.makeText(FictitiousActivity.getContext(), "切换城市为：" + cityName, Toast.LENGTH_SHORT).show();
                controlType(cityName);
            }
        });
    }

    /**
     * @功能描述: 初始化控件
     */
    private void addInitView() {
        // Binds the city views and the spinner that the entry paths fill later.
        chosse_city = (RadioGroup) findViewById(R.id.fit_city_chosse);
        city_gy = (RadioButton) findViewById(R.id.city_gy);
        city_dy = (RadioButton) findViewById(R.id.city_dy);
        mSpinner = (MySpinner) findViewById(R.id.fict_spinner);
    }

    /**
     * @功能描述: 控制城市单选按钮的状态
     */
    private void controlCity() {

        // With several cities only the 铜仁 button is shown, and the type buttons follow 铜仁's
        // configuration; no button is checked and cityName keeps its value.
        if (citys.size() > 1) {
            city_dy.setVisibility(View.GONE);
            city_gy.setVisibility(View.VISIBLE);
            controlType("铜仁");

        } else {
            // With one city, a name matching 都匀 or 铜仁 checks that button and sets cityName. Any
            // other name leaves the buttons as they were, and an empty list does nothing.
            for (String city : citys) {
                if (city.equals("都匀")) {
                    city_dy.setVisibility(View.VISIBLE);
                    city_gy.setVisibility(View.GONE);
                    city_dy.setChecked(true); //默认选中的是都匀
                    city_gy.setChecked(false);
                    controlType(city);
                    cityName = "都匀";
                } else if (city.equals("铜仁")) {
                    city_gy.setVisibility(View.VISIBLE);
                    city_dy.setVisibility(View.GONE);
                    city_dy.setChecked(false);
                    city_gy.setChecked(true); //默认选中的是铜仁
                    controlType(city);
                    cityName = "铜仁";
                }
            }
        }
    }


    /**
     * @功能描述:spinner
     */
    private void sipnner() {
        // The adapter wraps the current citys list. Picking an item closes the popup, shows the
        // city as the hint and refreshes the type buttons, but leaves cityName unchanged.
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, citys);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSpinner.dismissPop();
                mSpinner.setHint(citys.get(position));
                controlType(citys.get(position));
            }
        });

    }

    /**
     * @param str
     * @功能描述:根据选择的城市控制卡类型显示
     */

    private void controlType(String str) {
        // Hides the local and credit buttons first; the union button is not reset here.
        setRbGone();
        for (CloudCardConfig cardInfo : openCardInforList) {
            if (cardInfo.getCloudcardAreacode().equals(str)) {
                // For each configuration with this area code, a zero value shows the matching
                // button and a nonzero value hides it. Example: localCard 0 and unionCard 1 leave
                // local visible and union gone. The credit button stays hidden whatever the
                // configuration says.
                boolean secon = true, first = true;
                int localCard = cardInfo.getLocalCard();//本地卡
                int unionCard = cardInfo.getUnionCard();//互联互通
                cardInfo.getCreditCard();

                if (unionCard != 0) {//互联互通
                    secon = false;
                }
                if (localCard != 0) {
                    first = false;
                }
                if (secon) {
                    fit_rb_union.setVisibility(View.VISIBLE);
                } else {
                    fit_rb_union.setVisibility(View.GONE);
                }
                if (first) {
                    fit_rb_local.setVisibility(View.VISIBLE);
                } else {
                    fit_rb_local.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @功能描述: 初始化按钮状态
     */
    private void setRbGone() {
        fit_rb_local.setVisibility(View.GONE);
        fit_rb_cretid.setVisibility(View.GONE);
    }

    /**
     * @param cityName
     * @功能描述:根据城市区域初始化打开的链接
     */
    private void initUrl(String cityName) {
        // For each configuration whose area code matches, it copies the server URL and merchant
        // fields into Config and makes it openCardInfo, so the last match wins. With no match,
        // Config, openCardInfo and fileName keep their earlier values.
        for (CloudCardConfig openCardInfo : openCardInforList) {
            if (openCardInfo.getCloudcardAreacode().equals(cityName)) {
                String requestUrl = openCardInfo.getCloudcardServerurl();
                Config.getInstance().setBaseUrl(requestUrl);
                Config.getInstance().setMerchantNumber(openCardInfo.getMerchantNumber());
                Config.getInstance().setMerchatPos(openCardInfo.getMerchatPos());
                Config.getInstance().setMerchantPhone(openCardInfo.getMerchantPhone());
                this.openCardInfo = openCardInfo;
                // The file name joins card type and code as text; for example type 1 and code
                // "abc" give "1abc". One particular combination is mapped to the empty name.
                fileName = openCardInfo.getCloudcardType() + openCardInfo.getCloudcardCode();
                if (fileName.equals("0gygj")) {
                    fileName = "";
                }
                LogUtils.logi("FicitiousActivity::initUrl", "fileName: " + fileName);
            }
        }
    }

    /**
     * Null until initUrl matches a city. saveCardInfo, addTrade and the credit explanation screen
     * use it.
     */
    private String fileName;

    /**
     * @功能描述: 设置卡的状态
     */
    private void setCardState() {
        // The open-card list is read before the state update. The new card becomes the default
        // only when no card had been opened yet, and is then marked with state 0.
        List<MyCloudCardMsg> cardsInfo = CloudCardUtils.getInstance().getCardsInfo();
        if (cardsInfo.size() == 0) {
            CloudCardUtils.getInstance().freshData("cloudcardId", openCardInfo.getCloudcardId(), "isDefault", "1");
        }
        CloudCardUtils.getInstance().freshData("cloudcardId", openCardInfo.getCloudcardId(), "cloudcardState", 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // While no position has been stored, the spinner hint asks the user to choose a city.
        if (mSelectedPosition == -1) {
            mSpinner.setHint("请选择城市");
        } else {
            mSpinner.setHint(citys.get(mSelectedPosition));
        }
    }


    /**
     * @功能描述:  判断信用卡是否满足
     */
    private void isSatisfycredit() {
        // A card that is not in state 1 skips the eligibility check. On a first application,
        // initUrl runs first so the check goes to that city's server.
        if (!isNewCard(cityName)) {//不是新卡
            preparOpenCard();
        } else {   //信用卡第一次申请，需要先判断是否符合申请条件
            Content content = new Content();
            content.setUserid(ContextUtil.getInstance().getUserId_2());
            String requestStr = TransUtil.transToJsonStr(content);
            LogUtils.logi("ApplicationActivity::getOnLineAmount", "requestStr: " + requestStr);
            initUrl(cityName);
            OnLineService.doHceRequest(requestStr, "00030024", new OnLineService.RequestCallBack() {
                @Override
                public void success(Object object) {
                    Content ct = (Content) object;
                    String status = ct.getStatus();
                    // Statuses "0" and "16" both allow opening. Any other status, an empty status
                    // or a request failure posts 2022, the ineligible dialog.
                    if (!TextUtils.isEmpty(status) && status.equals("0")) {
                        preparOpenCard();
                    } else {
                        if (!TextUtils.isEmpty(status) && status.equals("16")) {
                            preparOpenCard();
                        } else {
                            handler.obtainMessage(2022).sendToTarget();
                        }

                    }
                }

                @Override
                public void fail(String msg) {

                    handler.obtainMessage(2022).sendToTarget();
                }
            });
        }

    }

    private boolean isNewCard(String cityName) {
        // True when any configuration for the city is in state 1; cities that are not listed give
        // false.
        for (CloudCardConfig cardInfo : openCardInforList) {
            if (cardInfo.getCloudcardAreacode().equals(cityName)) {
                LogUtils.logi("ficticioutactivity::isNewCard", "cloudcardState");
                if (cardInfo.getCloudcardState() == 1) {   //卡处于未开通，就是第一次申请
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * @功能描述: 获取报文
     */

    private String getRequestStr() {
        // Uses the freshly built request when payment details exist, and otherwise the open-card
        // message stored with the failure record.
        String requestStr = assembleRequestStr();
        if (TextUtils.isEmpty(requestStr)) {
            requestStr = openCardInfo.getOpenCardTryMsg();
        }
        LogUtils.logi("FictitiousActivity::getRequestStr", "requestStr: " + requestStr);
        return requestStr;
    }


    /**
     * @功能描述:删除异常信息
     */
    private void deletOpenTry() {

        // Finds the configurations whose server URL equals the current base URL, so initUrl must
        // have run. It clears the first one's failure flag, message, history and time and writes
        // it back; with no match it does nothing.
        List<CloudCardConfig> yes = CloudCardUtils.getInstance().searCards("cloudcardServerurl", Config.getInstance().getBaseUrl());
        if (yes == null || yes.size() <= 0) {
            return;
        }
        CloudCardConfig cloudCardConfig = yes.get(0);
        cloudCardConfig.setOpenCardTry(null);
        cloudCardConfig.setOpenCardTryMsg(null);
        cloudCardConfig.setRetryList(null);
        cloudCardConfig.setOpenCardFailTime(null);
        CloudCardUtils.getInstance().updateMsg(cloudCardConfig);


    }

    /**
     * Payment details returned by the payment screen; null until onActivityResult receives them.
     */
    private ActiveReturn.ActiveDetail activeDetail;

    /**
     * @功能描述: 记录异常信息，再下次打开时，提醒重试或者退款
     */
    private void saveOpenTry() {

        CloudCardUtils.getInstance().freshData("cloudcardServerurl", Config.getInstance().getBaseUrl(), "openCardTry", "yes");
        CloudCardUtils.getInstance().freshData("cloudcardServerurl", Config.getInstance().getBaseUrl(), "openCardTryMsg", assembleRequestStr());
        retryList.setRetries(retries);
        CloudCardUtils.getInstance().freshData("cloudcardServerurl", Config.getInstance().getBaseUrl(), "retryList", TransUtil.transToJsonStr(retryList));
        try {
            CloudCardUtils.getInstance().freshData("cloudcardServerurl", Config.getInstance().getBaseUrl(), "openCardFailTime", TimeUtil.getCurrentDate());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onRefund() {

    }


    /**
     * Wrapper used to serialize the retry history into the stored configuration.
     */
    private RetryList retryList = new RetryList();
    /**
     * Retry history of the current attempt, reset by addApplayCard and extended in
     * onActivityResult.
     */
    private List<RetryList.Retry> retries = new ArrayList<>();

    /**
     * @功能描述:获取记录重试或退款的信息
     */
    private String getRemindMsg() {

        // This local name hides the field. Uses openCardInfo's stored history first, then the
        // first configuration matching the base URL, and returns null or empty text if neither has
        // one.
        String retryList = openCardInfo.getRetryList();
        if (TextUtils.isEmpty(retryList)) {
            List<CloudCardConfig> cloudCardConfigs = CloudCardUtils.getInstance().searCards("cloudcardServerurl", Config.getInstance().getBaseUrl());
            if (cloudCardConfigs == null || cloudCardConfigs.size() <= 0) {
                return retryList;
            }
            retryList = cloudCardConfigs.get(0).getRetryList();
        }
        return retryList;
    }

    /**
     * @功能描述:获取是否需要重试
     */
    private boolean remaindTry() {
        boolean flag = false;
        // A record counts as pending only when openCardTry is "yes" and its stored date string
        // equals today's date string. In that case the popup is shown, that configuration becomes
        // the only candidate, and true stops checkUser.
        List<CloudCardConfig> cloudCardConfigs = CloudCardUtils.getInstance().searCards("cloudcardServerurl", Config.getInstance().getBaseUrl());
        if (cloudCardConfigs != null && cloudCardConfigs.size() > 0) {
            String openCardTry = cloudCardConfigs.get(0).getOpenCardTry();
            if (!TextUtils.isEmpty(openCardTry) && openCardTry.equals("yes")) {
                try {
                    String currentDate = TimeUtil.getCurrentDate();
                    String openCardFailTime = cloudCardConfigs.get(0).getOpenCardFailTime();
                    if (!TextUtils.isEmpty(openCardFailTime) && currentDate.equals(openCardFailTime)) {
                        handler.sendEmptyMessage(2039);
                        flag = true;
                        openCardInfo = cloudCardConfigs.get(0);
                        openCardInforList.clear();
                        openCardInforList.add(openCardInfo);
                    } else {
                        // A record from an earlier day is deleted, and false lets the new request
                        // go ahead.
                        deletOpenTry();
                    }
                } catch (IOException e) {
                    // If reading today's date throws, the error is printed and false is returned,
                    // so the request still goes ahead.
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * @功能描述: 3秒后发起一次轮巡
     */
    private void selectCheck() {
        // Each call starts one thread that sleeps three seconds and then posts a single 112
        // message to the handler on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);    //3秒轮巡一次
                    handler.obtainMessage(112).sendToTarget();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
