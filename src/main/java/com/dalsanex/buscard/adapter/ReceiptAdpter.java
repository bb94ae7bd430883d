/*
 * Adapts a list of Receipt objects to receipt_item rows, filling every field straight from the
 * Receipt getters with a label in front. Rows are recycled through a ViewHodler stored in the view
 * tag. The checkbox is visible only when the static RechargeActivity.falg is set at bind time, and
 * its checked state mirrors Receipt.isSelect.
 */
package com.dalsanex.buscard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.activity.RechargeActivity;
import com.dalsanex.buscard.entity.Receipt;

import java.util.List;

public class ReceiptAdpter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy, so changes to it show once the adapter is
     * notified.
     */
    private List<Receipt> list;
    private Context context;

    public ReceiptAdpter(Context context, List<Receipt> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow list order rather than the receipt itself.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHodler vHodler;
        // A new row is inflated and its views are looked up once; later calls reuse the holder
        // from the tag and only reset the text.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.receipt_item, null);
            vHodler = new ViewHodler();
            vHodler.time = (TextView) view.findViewById(R.id.time);
            vHodler.voucher = (TextView) view.findViewById(R.id.voucher);
            vHodler.cardType = (TextView) view.findViewById(R.id.cardType);
            vHodler.cardNumber = (TextView) view.findViewById(R.id.cardNumber);
            vHodler.wdNumber = (TextView) view.findViewById(R.id.wdNumber);
            vHodler.czyNumber = (TextView) view.findViewById(R.id.czyNumber);
            vHodler.jyType = (TextView) view.findViewById(R.id.jyType);
            vHodler.jyMoney = (TextView) view.findViewById(R.id.jyMoney);
            vHodler.shNoney = (TextView) view.findViewById(R.id.shNoney);
            vHodler.isSelect = (CheckBox) view.findViewById(R.id.isSelect);
            view.setTag(vHodler);
        } else {
            vHodler = (ViewHodler) view.getTag();
        }

        vHodler.time.setText("交易时间：" + list.get(i).getApplyTime());
        vHodler.voucher.setText("凭证号：" + list.get(i).getCenterSeq());
        vHodler.cardType.setText("卡类型：" + list.get(i).getCardType());
        vHodler.cardNumber.setText("卡号：" + list.get(i).getCardId());
        vHodler.wdNumber.setText("网点号：" + list.get(i).getAddressNum());
        vHodler.czyNumber.setText("操作员号：" + list.get(i).getOperator());
        vHodler.jyType.setText("交易类型：" + list.get(i).getTransTypeForPrint());
        // Amounts are shown exactly as the Receipt returns them, with no conversion, unlike the
        // cloud adapter.
        vHodler.jyMoney.setText("交易金额：" + list.get(i).getReloadBal());
        vHodler.shNoney.setText("实收金额：" + list.get(i).getOrigAmt());

        // Visibility is decided per bind, so rows already on screen change only after the list is
        // redrawn following a change to RechargeActivity.falg.
        if (RechargeActivity.falg) {
            vHodler.isSelect.setVisibility(View.VISIBLE);
        } else {
            vHodler.isSelect.setVisibility(View.GONE);
        }
        vHodler.isSelect.setChecked(list.get(i).isSelect());

        return view;
    }

    class ViewHodler {
        TextView time;// 时间
        TextView voucher;// 凭证号
        TextView cardType;// 卡类型
        TextView cardNumber;// 卡号
        TextView wdNumber;// 网点号
        TextView czyNumber;// 操作员号
        TextView jyType;// 交易类型
        TextView jyMoney;// 交易金额
        TextView shNoney;// 实收金额
        CheckBox isSelect;
    }

}
