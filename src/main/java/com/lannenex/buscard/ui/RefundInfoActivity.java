/*
 * Shows the refund-pending screen for the card whose id is saved under the "cardId" preference.
 * initData fills the views that initView binds, so initView has to run first. The values come from
 * preferences ("cardId", "busCardCity", "payAmount") and from the BusCardInfo row keyed by that
 * card id. The toolbar's left icon closes the screen and its right icon dials customer service.
 */
package com.lannenex.buscard.ui;

import android.view.View;
import android.widget.TextView;

import com.draledor.util.MoneyUtil;
import com.draledor.util.PhoneUtil;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.bean.BusCardInfo;
import com.lannenex.buscard.utils.BusCardDB;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.TimeUtil;

import org.xutils.DbManager;

/**
 * 申请退款
 */
public class RefundInfoActivity extends BusCardBaseActivity implements View.OnClickListener {

    private TextView mCardId;
    private TextView cardCity;
    private TextView refundMomey;
    private TextView refundTime;
    private TextView mOrderId, mTvHandAmount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_refund2;
    }

    @Override
    public void initView() {
        mCardId = (TextView) findViewById(R.id.tv_card_id);
        cardCity = (TextView) findViewById(R.id.tv_card_city);
        refundMomey = (TextView) findViewById(R.id.tv_refund_momey);
        refundTime = (TextView) findViewById(R.id.tv_refund_time);
        mOrderId = (TextView) findViewById(R.id.tv_order_id);
        mTvHandAmount = (TextView) findViewById(R.id.tv_refund_hand_amount);
    }

    @Override
    public void initData() {
        mTopText.setText("退款申请中");
        mTopRightImage.setImageResource(R.drawable.top_icon_phone);
        mTopRightImage.setVisibility(View.VISIBLE);
        String cardId = SpUtils.getInstance().getString("cardId", "");
        mCardId.setText(cardId);
        String busCardCityReturn = SpUtils.getInstance().getString("busCardCity","");
            String cityName = BusCardHelpUtils.getcityName(busCardCityReturn);
            cardCity.setText(cityName);
        // Everything that needs the database row sits in this try. If findById yields no row,
        // getOrderId throws and the exception is only printed, so the order id, handling amount,
        // time and refund amount stay blank.
        DbManager builder = BusCardDB.getBusCardDB().creatBusCardDb();
        try {
            BusCardInfo busCardInfo = builder.findById(BusCardInfo.class, cardId);
            String orderId = busCardInfo.getOrderId();
            mTvHandAmount.setText(MoneyUtil.fenToYuan(busCardInfo.getHandlindAmount())+"元");
            mOrderId.setText(orderId);
            // The refund time shown is the moment this screen is filled, not a time stored with
            // the order.
            String currentWholeDate = TimeUtil.getCurrentWholeDate();
            refundTime.setText(currentWholeDate);
            // The refund amount comes from the "payAmount" preference rather than the database
            // row, and it goes through MoneyUtil.fenToYuan like the handling amount.
            String payAmount = SpUtils.getInstance().getString("payAmount", "");
            String refund = MoneyUtil.fenToYuan(payAmount);
            refundMomey.setText("￥"+refund+"元");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setClick() {
        mTopLeftImage.setOnClickListener(this);
        mTopRightImage.setOnClickListener(this);
    }

    @Override
    public boolean isToolbar() {
        return true;
    }

    @Override
    public void initPresenter() {

   }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_toolbar_left_icon) {
            finish();
        } else if (id == R.id.base_toolbar_right_icon) {
            //联系客服
            PhoneUtil.diallPhone(this,"4000000000");
        }

    }
}
