/*
 * Shows the amounts of the last bus card recharge and offers two ways forward: reading the card
 * again in WriteCardActivity, or asking the server for a refund. Every amount comes from SpUtils
 * keys saved by RechargeActivity.recharge() and is converted with MoneyUtil.fenToYuan; the
 * converted pay amount is also kept for the refund check. refundMoney() shows a progress dialog
 * and calls BusCardHttpRequest.refund with only a callback. The server reply then decides whether
 * the screen just closes or hands off to RefundInfoActivity.
 */
package com.lannenex.buscard.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.util.MoneyUtil;
import com.draledor.util.PhoneUtil;
import com.lannenex.buscard.BusCardHttpRequest;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.bean.CardResult;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.GsonTransUtils;

/**
 * 公交卡退款
 */
public class RefundActivity extends BusCardBaseActivity implements View.OnClickListener {

    private TextView tvCardId;
    private TextView tvCardBalance;
    private TextView tvServiceMoney;
    private TextView tvRechargeMoney;
    private TextView tvRewardMoney;
    private TextView tvRefundMoney;
    private Button btnReadCard;
    private Button btnRefundMoney;
    /**
     * Holds the converted pay amount set in initData. The refund button uses it to refuse a refund
     * when it is an empty string.
     */
    private String myPayAmount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_refund_info;
    }

    @Override
    public void initView() {
        btnReadCard = (Button) findViewById(R.id.btn_read_card);
        btnRefundMoney = (Button) findViewById(R.id.btn_refund_money);
        tvCardId = (TextView) findViewById(R.id.tv_card_id);
        tvCardBalance = (TextView) findViewById(R.id.tv_card_balance);
        tvServiceMoney = (TextView) findViewById(R.id.tv_service_money);
        tvRechargeMoney = (TextView) findViewById(R.id.tv_recharge_money);
        tvRewardMoney = (TextView) findViewById(R.id.tv_reward_money);
        tvRefundMoney = (TextView) findViewById(R.id.tv_refund_money);
        final TextView tvCity = (TextView) findViewById(R.id.tv_city_card);
        // A non-empty "bus_card" extra takes priority as the city label; otherwise the stored city
        // code picks one of five fixed names.
        final String bus_card = getIntent().getStringExtra("bus_card");
        if (!TextUtils.isEmpty(bus_card)){
            tvCity.setText(bus_card);
        }
        else{
            //city
            final String busCardCity = SpUtils.getInstance().getString("busCardCity", "");
            // A city code matching none of the cases leaves the label with the layout's default
            // text.
            switch (busCardCity) {
                case "isGuiYang":
                    tvCity.setText("贵阳公交卡");
                    break;
                case "isZunYi":
                    tvCity.setText("遵义公交卡");
                    break;
                case "isTongRen":
                    tvCity.setText("铜仁公交卡");
                    break;
                case "isXingYi":
                    tvCity.setText("兴义公交卡");
                    break;
                case "isDuYun":
                    tvCity.setText("都匀公交卡");
                    break;
            }
        }

    }

    @Override
    public void initData() {
        mTopText.setText("公交卡");
        final String cardId = SpUtils.getInstance().getString("cardId", "");
        tvCardId.setText(cardId);
        //实际支付金额,退款金额
        final String payAmount = SpUtils.getInstance().getString("payAmount", "");//实际支付金额
        // The refund shown and checked is the paid amount, which can differ from the recharge
        // amount after discount and fee.
        myPayAmount = MoneyUtil.fenToYuan(payAmount);
        tvRefundMoney.setText(myPayAmount);
        //优惠金额
        final String discountAmount = SpUtils.getInstance().getString("discountAmount", "");
        //服务费用
        final String handlindAmount = SpUtils.getInstance().getString("handlindAmount", "");
        tvServiceMoney.setText(MoneyUtil.fenToYuan(handlindAmount));
        tvRewardMoney.setText(MoneyUtil.fenToYuan(discountAmount));
        //充值金额
        final String transAmount = SpUtils.getInstance().getString("transAmount", "");
        tvRechargeMoney.setText(MoneyUtil.fenToYuan(transAmount));
        //卡余额
        final String string = SpUtils.getInstance().getString("cardBalance", "");
        tvCardBalance.setText(MoneyUtil.fenToYuan(string));
        mTopRightImage.setImageResource(R.drawable.top_icon_phone);
        mTopRightImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setClick() {
        mTopLeftImage.setOnClickListener(this);
        btnReadCard.setOnClickListener(this);
        btnRefundMoney.setOnClickListener(this);
        mTopRightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reading the card again replaces this screen with WriteCardActivity, so going back does
        // not return here.
        if (id == R.id.btn_read_card) {
            Intent intent = new Intent(RefundActivity.this, WriteCardActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.btn_refund_money) {
            // An empty converted pay amount blocks the request and points the user to customer
            // service instead.
            if (TextUtils.equals(myPayAmount, "")) {
                ToastUtils.showToast("暂不能申请退款，请联系客服");
                return;
            }
            refundMoney();
        } else if (id == R.id.base_toolbar_left_icon) {//返回
            finish();
        } else if (id == R.id.base_toolbar_right_icon) {//拨打金连卡服务热线
            PhoneUtil.diallPhone(RefundActivity.this, "4001234567");
        }
    }

    /**
     * 公交卡退款
     */
    private void refundMoney() {
        // The dialog is not cancelable, and both callbacks close it before doing anything else.
        CustomProgress.showNoTitle(RefundActivity.this
                , "请稍等...", false, null);

        // Only a callback is passed; this screen sends no card or amount values with the refund
        // request.
        BusCardHttpRequest.refund(new BusCardBaseRequestCallback<String>() {
            @Override
            public void error(String errorMsg) {
                System.out.println("请求失败");
                CustomProgress.hideProgress();
                // On a network error the screen stays open, so the user can tap the refund button
                // again.
                Toast.makeText(RefundActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String msg) {
                CustomProgress.hideProgress();
                System.out.println("退款---" + msg);
                final CardResult cardResult = GsonTransUtils.transToBean(msg, CardResult.class);
                // When the server reports success, its message is shown and the screen closes. Any
                // other parsed result opens RefundInfoActivity instead.
                if (cardResult.isSuccess()){
                    Toast.makeText(RefundActivity.this, cardResult.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Intent intent = new Intent(RefundActivity.this, RefundInfoActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }


    @Override
    public boolean isToolbar() {
        return true;
    }

    /**
     * Left empty because this screen uses the raw base type and calls BusCardHttpRequest directly
     * instead of a presenter.
     */
    @Override
    public void initPresenter() {

    }
}
