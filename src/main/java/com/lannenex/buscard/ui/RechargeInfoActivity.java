/*
 * Fills the top-up summary screen from values kept in SpUtils rather than from the Intent.
 * payAmount, payId, discountAmount and handlindAmount are the keys RechargeActivity.recharge()
 * writes, and cardId and cardBalance are the same keys RechargeActivity displays. The recharge
 * time is read from rechargeCardTime and shown as stored, with no formatting. The toolbar back
 * icon is hidden, and the OK button just finishes the activity.
 */
package com.lannenex.buscard.ui;

import android.view.View;
import android.widget.TextView;

import com.draledor.util.MoneyUtil;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.SpUtils;

/**
 * 公交卡充值结束详情页面
 */

public class RechargeInfoActivity extends BusCardBaseActivity {

    private TextView tvRechargeMoney;
    private TextView tvCardId;
    private TextView tvrRechargeTime;
    private TextView tvCardBalance;
    private TextView tvTransId;
    private TextView tvServiceMoney;
    private TextView tvDiscountMoney;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge_info;
    }

    @Override
    public void initView() {
        tvRechargeMoney = (TextView) findViewById(R.id.tv_recharge_money);
        tvCardId = (TextView) findViewById(R.id.tv_card_id);
        tvrRechargeTime = (TextView) findViewById(R.id.tv_recharge_time);
        tvCardBalance = (TextView) findViewById(R.id.tv_card_balance);
        tvTransId = (TextView) findViewById(R.id.tv_trans_id);
        tvServiceMoney = (TextView) findViewById(R.id.tv_service_money);
        tvDiscountMoney = (TextView) findViewById(R.id.tv_reward_money);
        // Hides the toolbar back icon, leaving the OK button as the on-screen way to close this
        // summary.
        mTopLeftImage.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        mTopText.setText("充值成功");

        // The paid amount, not the recharge amount (transAmount), is what appears in the recharge
        // money field.
        final String payAmount = SpUtils.getInstance().getString("payAmount", "");//实际支付金额
        tvRechargeMoney.setText(MoneyUtil.fenToYuan(payAmount));
        //充值卡号
        final String cardId = SpUtils.getInstance().getString("cardId", "");
        tvCardId.setText(cardId);
        //账户余额
        final String string = SpUtils.getInstance().getString("cardBalance", "");
        // The balance is whatever value is currently stored under cardBalance; this screen does
        // not recompute it.
        tvCardBalance.setText(MoneyUtil.fenToYuan(string));
        //获取交易流水号
        final String payId = SpUtils.getInstance().getString("payId", "");
        tvTransId.setText(payId);
        //获取优惠金额
        final String discountAmount = SpUtils.getInstance().getString("discountAmount", "");
        final String handlindAmount = SpUtils.getInstance().getString("handlindAmount", "");
        tvServiceMoney.setText(MoneyUtil.fenToYuan(handlindAmount));
        tvDiscountMoney.setText(MoneyUtil.fenToYuan(discountAmount));
        //充值时间
        final String rechargeCardTime = SpUtils.getInstance().getString("rechargeCardTime", "");
        // Shown as stored, and empty if nothing was saved under rechargeCardTime.
        tvrRechargeTime.setText(rechargeCardTime);
    }

    @Override
    public void setClick() {
        final View btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean isToolbar() {
        return true;
    }

    @Override
    public void initPresenter() {

    }
}
