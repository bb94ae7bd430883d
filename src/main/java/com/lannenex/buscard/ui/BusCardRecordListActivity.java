/*
 * Shows the details of one bus-card transaction record. startConsumeListRecordActivity puts the
 * record in the "consumeData" intent extra, and initData reads it back. initData fills the text
 * views bound in initView and picks the labels and visible action rows from the record's trade
 * status. It has setMoney work out the amount shown, then copies the record's amounts and ids into
 * SpUtils. When the read-card and refund rows are shown, they lead on to WriteCardActivity or
 * RefundActivity and close this screen.
 */
package com.lannenex.buscard.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.util.MoneyUtil;
import com.draledor.util.PhoneUtil;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.bean.ConsumeListBean;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.SpUtils;

public class BusCardRecordListActivity extends BusCardBaseActivity implements View.OnClickListener {

    private TextView tvCardId, tvTransId, tvTransTime;
    private TextView tvTransMoney, tvRecordInfo, tvMoney;
    private TextView tvTransInfo;
    private RelativeLayout rlRefund;
    private RelativeLayout rlReadCard;
    private View view5, view6;
    /**
     * Set in initData and read again by onClick, so the row clicks assume initData has already
     * filled it.
     */
    private ConsumeListBean.ResultsBean consumeData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bus_card_record_list;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean isToolbar() {
        return true;
    }

    @Override
    public void initView() {
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvRecordInfo = (TextView) findViewById(R.id.tv_record_info);
        tvTransInfo = (TextView) findViewById(R.id.tv_trans_info);
        tvCardId = (TextView) findViewById(R.id.tv_card_id);
        tvTransTime = (TextView) findViewById(R.id.tv_trans_time);
        tvTransMoney = (TextView) findViewById(R.id.tv_trans_money);
        tvTransId = (TextView) findViewById(R.id.tv_trans_id);

        rlReadCard = (RelativeLayout) findViewById(R.id.rl_read_card);
        rlRefund = (RelativeLayout) findViewById(R.id.rl_refund);

        view5 = findViewById(R.id.view5);
        view6 = findViewById(R.id.view6);
    }

    @Override
    public void initData() {
        mTopText.setText("交易记录详情");

        mTopRightImage.setImageResource(R.drawable.top_icon_phone);
        mTopRightImage.setVisibility(View.VISIBLE);

        // The cast needs the extra to be a ResultsBean; without the extra this is null and the
        // getter calls below throw NullPointerException.
        consumeData = (ConsumeListBean.ResultsBean) getIntent().getSerializableExtra("consumeData");

        tvTransTime.setText(consumeData.getApplyTime());
        tvTransId.setText(consumeData.getPayId());
        tvCardId.setText(consumeData.getCardId());
        String tag = consumeData.getTradeStatus();
        setMoney(consumeData);
        // A switch on a null String throws NullPointerException. A status that matches no case
        // leaves the labels and row visibility as the layout sets them and attaches no row
        // listeners.
        switch (tag) {
            //交易成功
            case "TRADE_SUCCESS":
                tvRecordInfo.setText("充值成功");
                tvTransInfo.setText("充值金额");
                view5.setVisibility(View.INVISIBLE);
                view6.setVisibility(View.INVISIBLE);
                break;
            //已退款
            case "REFUND":
                tvRecordInfo.setText("退款成功");
                tvTransInfo.setText("退款金额");
                view5.setVisibility(View.INVISIBLE);
                view6.setVisibility(View.INVISIBLE);
                break;
            //交易失败
            case "TRADE_FAIL":
                tvRecordInfo.setText("充值失败");
                tvTransInfo.setText("充值金额");
                // Only TRADE_FAIL, PAY_SUCCESS and REFUND_FAIL show the read-card and refund rows
                // and register this activity as their listener, so only these states reach the row
                // branches of onClick.
                rlReadCard.setVisibility(View.VISIBLE);
                rlRefund.setVisibility(View.VISIBLE);
                rlReadCard.setOnClickListener(this);
                rlRefund.setOnClickListener(this);
                break;
            //支付成功
            case "PAY_SUCCESS":
                tvRecordInfo.setText("支付成功");
                tvTransInfo.setText("充值金额");
                rlReadCard.setVisibility(View.VISIBLE);
                rlRefund.setVisibility(View.VISIBLE);
                rlReadCard.setOnClickListener(this);
                rlRefund.setOnClickListener(this);
                break;
            //交易中
            case "TRADING":
                tvRecordInfo.setText("交易中");
                tvTransInfo.setText("交易金额");
                view5.setVisibility(View.INVISIBLE);
                view6.setVisibility(View.INVISIBLE);
                break;

            case "REFUNDING":
                tvRecordInfo.setText("退款中");
                tvTransInfo.setText("退款金额");
                view5.setVisibility(View.INVISIBLE);
                view6.setVisibility(View.INVISIBLE);
                break;

            case "REFUND_FAIL":
                tvRecordInfo.setText("退款失败");
                tvTransInfo.setText("退款金额");
                rlReadCard.setVisibility(View.VISIBLE);
                rlRefund.setVisibility(View.VISIBLE);
                rlReadCard.setOnClickListener(this);
                rlRefund.setOnClickListener(this);
                break;
        }
        SpUtils spUtils = SpUtils.getInstance();
        // Integer.parseInt throws NumberFormatException unless both strings are plain integers, so
        // the yuanToFen result and the handling amount must carry no decimal point.
        String reloadBal = MoneyUtil.yuanToFen(consumeData.getReloadBal());
        String handlindAmount = consumeData.getHandlindAmount();
        int paMount = Integer.parseInt(reloadBal) + Integer.parseInt(handlindAmount);
        spUtils.save("payAmount", paMount + "");
        spUtils.save("cardId", consumeData.getCardId());
        spUtils.save("discountAmount", consumeData.getDiscountAmount());
        spUtils.save("handlindAmount", consumeData.getHandlindAmount());
        spUtils.save("rechargeCardTime", consumeData.getApplyTime());
        spUtils.save("payId", consumeData.getPayId());
        spUtils.save("cardBalance", consumeData.getSrcBal());
        // Subtracting the handling amount again gives back the converted reload amount. For
        // example, reloadBal converting to "1000" with handling "50" gives payAmount 1150 and
        // transAmount 1000.
        spUtils.save("transAmount", (paMount - Integer.parseInt(consumeData.getHandlindAmount())) + "");

    }

    /**
     * Fills both amount views. Recharge-side statuses show reloadBal as received, while
     * refund-side statuses work in the integer unit returned by yuanToFen and format the result
     * back with fenToYuan.
     */
    private void setMoney(ConsumeListBean.ResultsBean consumeData) {

        String tag = consumeData.getTradeStatus();
        switch (tag) {
            //交易成功
            case "TRADE_SUCCESS":
            case "TRADE_FAIL":
            case "PAY_SUCCESS":
            case "TRADING":
                tvTransMoney.setText(consumeData.getReloadBal() + "元");
                tvMoney.setText(consumeData.getReloadBal());
                break;
            //已退款
            case "REFUND":
            case "REFUNDING":
            case "REFUND_FAIL":
                String reloadBal = MoneyUtil.yuanToFen(consumeData.getReloadBal());
                String discountAmount = consumeData.getDiscountAmount();
                String handlindAmount = consumeData.getHandlindAmount();
                // The refund figure is reload minus discount plus handling fee. For example,
                // "1000", "200" and "50" give 1000 - 200 + 50 = 850, which fenToYuan formats for
                // both views.
                int money = Integer.parseInt(reloadBal) - Integer.parseInt(discountAmount) + Integer.parseInt(handlindAmount);
                tvTransMoney.setText(MoneyUtil.fenToYuan(money + "") + "元");
                tvMoney.setText(MoneyUtil.fenToYuan(money + ""));
                break;
        }
    }

    @Override
    public void setClick() {
        mTopLeftImage.setOnClickListener(this);
        mTopRightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //back
        if (id == R.id.base_toolbar_left_icon) {
            this.finish();
        } else if (id == R.id.base_toolbar_right_icon) {
            // The right toolbar icon dials the fixed service number through PhoneUtil.
            PhoneUtil.diallPhone(this, "4000000000");
        } else if (id == R.id.rl_refund) {
            Intent i = new Intent(this, RefundActivity.class);
            // The refund screen receives the card issuer with a suffix appended as its "bus_card"
            // extra. finish() then drops this screen, so back from the refund screen does not
            // return here.
            i.putExtra("bus_card", consumeData.getCardIssuer() + "卡");
            startActivity(i);
            finish();
        } else if (id == R.id.rl_read_card) {
            SpUtils spUtils = SpUtils.getInstance();
            // Saves the card id to SpUtils before WriteCardActivity starts. cardSeq is added as an
            // extra only when the record's status is TRADING.
            spUtils.save("cardId", consumeData.getCardId());

            Intent intent = new Intent(this, WriteCardActivity.class);
            if ("TRADING".equals(consumeData.getTradeStatus())) {
                intent.putExtra("cardSeq", consumeData.getCardSeq());
            }
            startActivity(intent);

            finish();
        }
    }

    /**
     * Entry point for opening this screen: the bean goes in under "consumeData", the key that
     * initData reads with getSerializableExtra.
     */
    public static void startConsumeListRecordActivity(Context context,
                                                      ConsumeListBean.ResultsBean resultsBean) {
        Intent intent = new Intent(context, BusCardRecordListActivity.class);
        intent.putExtra("consumeData", resultsBean);
        context.startActivity(intent);
    }
}
