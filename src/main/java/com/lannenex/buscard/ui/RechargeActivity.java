/*
 * Lets the user pick a recharge amount for a bus card, fetch the matching discount and pay through
 * the Gpay plugin. When a payment result comes back, it records the top-up locally and on the
 * server, then opens WriteCardActivity. Tapping a grid amount runs a balance-limit check and then
 * asks the presenter for discounts; getDiscounts stores the first result as JSON under
 * resultsBeanStr and shows its amounts. recharge() reads that JSON back, saves payId and the
 * amount fields to SpUtils, and hands a '&'-joined string to Gpay. onActivityResult then calls
 * saveCardInfo, which rebuilds payInfoBean from those SpUtils values, followed by addPayInfo,
 * which posts that bean.
 */
package com.lannenex.buscard.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.util.MoneyUtil;
import com.draledor.util.PhoneUtil;
import com.melnevo.android.Gpay;
import com.lannenex.buscard.BusCardHttpRequest;
import com.lannenex.buscard.adapter.RechargeRecyclerAdapter;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.bean.BusCardInfo;
import com.lannenex.buscard.bean.CardResult;
import com.lannenex.buscard.bean.DiscountBean;
import com.lannenex.buscard.bean.PayInfoBean;
import com.lannenex.buscard.contract.BusRechargeConstant;
import com.lannenex.buscard.mode.BusRechargeMode;
import com.lannenex.buscard.presenter.BusRechargePresenter;
import com.lannenex.buscard.utils.BusCardDB;
import com.lannenex.buscard.widget.SpacesItemDecoration;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.MakeOrderNum;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.GsonTransUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Serves as the presenter's view callback (getDiscounts, getDiscountsFail), the click handler for
 * the toolbar icons and the recharge button, and the amount grid's item listener.
 */
public class RechargeActivity extends BusCardBaseActivity<BusRechargePresenter, BusRechargeMode> implements BusRechargeConstant.View, View.OnClickListener, RechargeRecyclerAdapter.OnRechargeListener {

    private RechargeRecyclerAdapter rechargeRecyclerAdapter;
    private RecyclerView rvRecharge;
    /**
     * Preset amounts shown as grid cells; the tapped string is passed unchanged to getDiscounts
     * and, through MoneyUtil.yuanToFen, to the balance-limit check.
     */
    private List<String> list = Arrays.asList("10", "20", "30", "50", "100", "200");
    private TextView tvCityCard;
    private TextView tvCardId;
    private TextView tvCardBalance;
    private TextView tvDisAmount;
    private TextView tvPayment;
    private TextView tvServiceMoney;
    /**
     * Stays null until a payment result of "2" or "0" reaches saveCardInfo, which replaces it with
     * a new bean; addPayInfo sends whatever is here.
     */
    private PayInfoBean payInfoBean;

    @Override
    public void initPresenter() {
        // Gives the inherited presenter this view and the inherited model, so its discount results
        // come back through getDiscounts or getDiscountsFail.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    public void initView() {
        rvRecharge = (RecyclerView) findViewById(R.id.rv_recharge);
        tvCityCard = (TextView) findViewById(R.id.tv_city_card);
        tvCardId = (TextView) findViewById(R.id.tv_card_id);
        tvCardBalance = (TextView) findViewById(R.id.tv_card_balance);
        tvDisAmount = (TextView) findViewById(R.id.tv_disamount);
        tvPayment = (TextView) findViewById(R.id.tv_payment);
        tvServiceMoney = (TextView) findViewById(R.id.tv_service_money);
        // 初始化RecyclerView
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The adapter is created here during initView, and setClick later registers this activity
        // as its listener, so setClick relies on initView having run first.
        rechargeRecyclerAdapter = new RechargeRecyclerAdapter(this, list);
        rvRecharge.addItemDecoration(new SpacesItemDecoration(10));
        rvRecharge.setAdapter(rechargeRecyclerAdapter);
        // Three columns lay out the six preset amounts as two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // 设置RecyclerView纵向
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvRecharge.setLayoutManager(layoutManager);
    }

    @Override
    public void initData() {
        mTopText.setText("公交卡充值");
        // The stored balance is shown through fenToYuan here, and isCheckCardRecharge parses the
        // same key as an integer.
        final String string = SpUtils.getInstance().getString("cardBalance", "");
        tvCardBalance.setText(MoneyUtil.fenToYuan(string));
        final String string1 = SpUtils.getInstance().getString("cardId", "");
        tvCardId.setText(string1);
        final String busCardCity = SpUtils.getInstance().getString("busCardCity", "");
        // The stored city code is turned into a display name, and the same code later picks the
        // pos id, terminal number and seller phone.
        final String cityName= BusCardHelpUtils.getcityName(busCardCity);
        tvCityCard.setText(cityName+"公交卡");
        mTopRightImage.setImageResource(R.drawable.top_icon_phone);
        mTopRightImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setClick() {
        mTopLeftImage.setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        mTopRightImage.setOnClickListener(this);
        rechargeRecyclerAdapter.setOnRechargeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these three view ids are handled; taps on any other view do nothing.
        if (id == R.id.btn_recharge) {//充值
            recharge();
        } else if (id == R.id.base_toolbar_left_icon) {//返回
            finish();
        } else if (id == R.id.base_toolbar_right_icon) {//拨打金连卡服务热线
            PhoneUtil.diallPhone(RechargeActivity.this, "4001234567");
        }
    }

    /**
     * 充值
     */
    private void recharge() {
        // The payment text is the value getDiscounts last set, or the layout's own text if no
        // discount has arrived yet.
        final String trim = tvPayment.getText().toString().trim();
        // TextUtils.isDigitsOnly is true for an empty string, so the method stops when nothing is
        // shown; text with any non-digit character, such as a decimal point, goes on.
        if (TextUtils.isDigitsOnly(trim)) {
            return;
        }
        final SpUtils spUtils = SpUtils.getInstance();
        final String string = spUtils.getString("resultsBeanStr", "");
        // Reads back the discount result saved by getDiscounts, so every amount sent below comes
        // from the last discount lookup, not from the tapped grid cell.
        final DiscountBean.ResultsBean resultsBean = GsonTransUtils.transToBean(string, DiscountBean.ResultsBean.class);
        final String busCardCity = spUtils.getString("busCardCity", "");
        final String busPosId = BusCardHelpUtils.getBusPosId(busCardCity);

        final String terminalNumber = BusCardHelpUtils.getTerminalNumber(busCardCity);

        final String sellerPhone = BusCardHelpUtils.getsellerPhone(busCardCity);
        final String busPayId = MakeOrderNum.makeOrderNum("Buscard");//获取公交卡充值支付订单号
        // Saved so that saveCardInfo and RechargeInfoActivity can read the same order number after
        // the payment screen returns.
        spUtils.save("payId",busPayId);
        // These four amounts are read back by saveCardInfo, RechargeInfoActivity and
        // RefundActivity under the same keys.
        spUtils.save("transAmount",resultsBean.getTransAmount());//充值金额
        spUtils.save("payAmount", resultsBean.getPayAmount());
        spUtils.save("discountAmount", resultsBean.getDiscountAmount());
        spUtils.save("handlindAmount", resultsBean.getHandlindAmount());
        final StringBuilder builder = new StringBuilder();
        final String payAmount1 = MoneyUtil.fenToYuan(resultsBean.getPayAmount());
        // The string is positional: 13 fields joined by 12 '&', so the order of the appends fixes
        // each field's position. The pay amount appears twice, first through fenToYuan and later
        // as stored.
        final String appStrForBusCard = builder.append(payAmount1)
                .append("&")
                .append(busPayId)
                .append("&")
                .append(busPosId)
                .append("&")
                .append("009000")
                .append("&")
                .append(ContextUtil.getUserId_2())
                .append("&")
                .append("0200")
                .append("&")
                .append(terminalNumber)
                .append("&")
                .append(sellerPhone)
                .append("&")
                .append(resultsBean.getHandlindAmount())
                .append("&")
                .append(resultsBean.getDiscountAmount())
                .append("&")
                .append(resultsBean.getPayAmount())
                .append("&")
                .append(resultsBean.getDiscountName())
                .append("&")
                .append(resultsBean.getId())
                .toString();
        Logger.i("传给支付插件的值" + appStrForBusCard);
        Gpay gpay = new Gpay(RechargeActivity.this);
        // Handing the string to Gpay is the last step of this method; saving and posting the
        // record happen only later, in onActivityResult.
        gpay.setValue(appStrForBusCard);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an Intent there is no return code to read, so nothing is saved or posted.
        if (data == null) {
            return;
        }
        // Only request code 1 is handled; any other code falls through and does nothing.
        switch (requestCode) {
            case 1:
                final String aReturn = data.getStringExtra("return");
                // Expects the "return" extra to be present whenever data is non-null. "1" and "3"
                // leave the screen unchanged, "2" or "0" save and submit, and any other value does
                // nothing.
                if (aReturn.equals("1")) {
                    return;
                } else if (aReturn.equals("3")) {
                    return;
                } else if (aReturn.equals("2") || aReturn.equals("0")) {
                    // The order matters: saveCardInfo builds the payInfoBean that addPayInfo
                    // sends, so reversing these calls would post null or the previous bean.
                    saveCardInfo();//本地数据存储
                    addPayInfo();//添加充值记录到后台
                }
                break;
        }
    }

    //添加充值记录给后台服务器
    private void addPayInfo() {
        // The dialog is not cancelable, and both callbacks below close it.
        CustomProgress.showNoTitle(RechargeActivity.this
                , "请稍等..", false, null);

        // The next screen opens only when the server accepts the record. On network error the user
        // stays here with a toast. If the server rejects the record, the progress dialog closes
        // and a toast is shown.
        BusCardHttpRequest.addBusCardPayInfo(payInfoBean, new BusCardBaseRequestCallback<String>() {
            @Override
            public void error(String errorMsg) {
                CustomProgress.hideProgress();
                Toast.makeText(RechargeActivity.this, "网络异常,请您稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String msg) {
                CustomProgress.hideProgress();
                // Only the parsed isSuccess flag decides between opening the card-writing screen
                // and showing the failure toast.
                final CardResult cardResult = GsonTransUtils.transToBean(msg, CardResult.class);
                if (cardResult.isSuccess()){
                    Intent data = new Intent(RechargeActivity.this, WriteCardActivity.class);
                    startActivity(data);//写卡
                    finish();
                } else {
                    Toast.makeText(RechargeActivity.this, "充值记录提交失败,请联系客服处理", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Copies the recharge values saved in SpUtils into a BusCardInfo row and a new PayInfoBean.
     * Both get the same card id and amounts, but order and pos ids come only from an existing
     * database row.
     */
    private void saveCardInfo() {
        final BusCardInfo busCardInfo = new BusCardInfo();
         payInfoBean = new PayInfoBean();
        //取本地存储的数据
        final SpUtils spUtils = SpUtils.getInstance();
        final String discountAmount = spUtils.getString("discountAmount", "");
        final String handlindAmount = spUtils.getString("handlindAmount", "");
        final String cardKind = spUtils.getString("cardKind", "");
        final String transAmount = spUtils.getString("transAmount", "");
        final String recognitionInfo = spUtils.getString("recognitionInfo", "");
        final String publicInfo = spUtils.getString("publicInfo", "");
        final String cardTypeNum = spUtils.getString("cardTypeNum", "");
        final String payId = spUtils.getString("payId", "");
        final String cardId = spUtils.getString("cardId", "");
        busCardInfo.setCardId(cardId);
        // Each saved record starts with writeCard set to false; nothing in this class sets it to
        // true.
        busCardInfo.setWriteCard(false);
        busCardInfo.setDiscountAmount(discountAmount);
        busCardInfo.setHandlindAmount(handlindAmount);
        busCardInfo.setCardKind(cardKind);
        busCardInfo.setTransAmount(transAmount);
        busCardInfo.setRecognitionInfo(recognitionInfo);
        busCardInfo.setPublicInfo(publicInfo);
        busCardInfo.setCardTypeNum(cardTypeNum);
        busCardInfo.setPayId(payId);
        //查询订单编号
        final DbManager db = BusCardDB.getBusCardDB().creatBusCardDb();
        BusCardInfo busCard = null;
        try {
            // Looks up the row by card id. Only when a row already exists is the new record saved,
            // with that row's order and pos ids carried over; with no row, nothing is written and
            // payInfoBean has no order or pos id.
            busCard = db.findById(BusCardInfo.class, cardId);
            if (busCard != null) {
                busCardInfo.setOrderId(busCard.getOrderId());
                busCardInfo.setPosId(busCard.getPosId());
                db.saveOrUpdate(busCardInfo);//保存充值数据
                payInfoBean.setPosId(busCard.getPosId());
                payInfoBean.setOrderId(busCard.getOrderId());
            }
        } catch (DbException e) {
        }
        payInfoBean.setCardId(cardId);
        payInfoBean.setDiscountAmount(discountAmount);
        payInfoBean.setHandlindAmount(handlindAmount);
        payInfoBean.setCardKind(cardKind);
        payInfoBean.setCardTypeNum(cardTypeNum);
        payInfoBean.setPublicInfo(publicInfo);
        payInfoBean.setRecognitionInfo(recognitionInfo);
        payInfoBean.setPayId(payId);
        // The recharge amount (transAmount) goes to the server as reloadBal, not the paid amount.
        payInfoBean.setReloadBal(transAmount);//充值金额
    }

    @Override
    public void showLoading(String tip) {
        CustomProgress.showHasTitle(this, tip, "请稍后", false, null);
    }

    @Override
    public void stopLoading() {
        CustomProgress.hideProgress();
    }

    @Override
    public boolean isToolbar() {
        return true;
    }

    @Override
    public void getDiscounts(final String result) {
        stopLoading();
        final DiscountBean beans = GsonTransUtils.transToBean(result, DiscountBean.class);
        // Uses only the first result and expects the list to hold at least one entry; an empty
        // list throws here.
        final DiscountBean.ResultsBean resultsBean = beans.getResults().get(0);
        final String s = GsonTransUtils.transToJsonStr(resultsBean);
        final SpUtils spUtils = SpUtils.getInstance();
        // Stored as JSON so that recharge() can rebuild the same bean later, even though it no
        // longer has this object.
        spUtils.save("resultsBeanStr", s);
        tvDisAmount.setText(MoneyUtil.fenToYuan(resultsBean.getDiscountAmount()));
        tvServiceMoney.setText(MoneyUtil.fenToYuan(resultsBean.getHandlindAmount()));
        // The payment text set here is what recharge() checks before it starts a payment.
        tvPayment.setText(MoneyUtil.fenToYuan(resultsBean.getPayAmount()));
    }

    @Override
    public void getDiscountsFail() {
        // On failure, the previously shown discount, fee and payment values stay on screen.
        stopLoading();
        Toast.makeText(RechargeActivity.this, "活动信息获取失败,请重试", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(String res) {
        setRechargeMoney(res);
        // Redraws the grid after every tap, including when the limit check rejects the amount.
        rechargeRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * The discount lookup is keyed by the city's pos id and the tapped amount string; nothing is
     * requested when the limit check fails.
     */
    private void setRechargeMoney(String res) {
        boolean isOk = isCheckCardRecharge(res);
        if (!isOk) {
            return;
        }
        final SpUtils spUtils = SpUtils.getInstance();
        final String busCardCity = spUtils.getString("busCardCity", "");
        final String busPosId = BusCardHelpUtils.getBusPosId(busCardCity);
        CustomProgress.showHasTitle(RechargeActivity.this, "正在获取优惠信息", "请稍后", false, null);
        mPresenter.getDiscounts(busPosId, res);
    }

    /**
     * Returns true only when the stored balance plus the converted amount stays within 100000. For
     * example, a stored balance of 95000 plus a converted 10000 gives 105000, which is over the
     * limit, so a toast is shown and false is returned.
     */
    private boolean isCheckCardRecharge(String res) {
        final SpUtils getInstance = SpUtils.getInstance();
        final String cardBalance = getInstance.getString("cardBalance", "");
        // A missing balance rejects the amount silently, with no toast.
        if (TextUtils.isEmpty(cardBalance))
            return false;
        final String deposit = "100000";//充值上限
        if (TextUtils.isEmpty(deposit))
            return false;
        // Both stored strings must be plain integers, or Integer.parseInt throws
        // NumberFormatException.
        final int cardBalance1 = Integer.parseInt(cardBalance);//当前卡账户余额
        final int deposit1 = Integer.parseInt(deposit);//充值上限
        //充值金额
        final String rechargeBalance = MoneyUtil.yuanToFen(res);
        //充值后账户余额
        final int nextBalance = cardBalance1 + Integer.parseInt(rechargeBalance);
        if (nextBalance > deposit1) {
            final Toast toast = Toast.makeText(RechargeActivity.this, "充值后,卡片金额将超过规定上限,请您消费一定金额后,再充值!", Toast.LENGTH_LONG);

            toast.show();
            return false;
        }
        return true;
    }
}
