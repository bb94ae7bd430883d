/*
 * Renders trade records as rows showing amount, time, card name and a result line. getView
 * inflates the iteam layout once per new row and caches its four text views in a ViewHolder kept
 * in the view's tag. Recycled rows reuse that holder. notifyDate replaces the backing list and
 * triggers a redraw.
 */
package com.draledor.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draledor.entity.TradeRecode;
import com.dalsanex.buscard.R;

import java.util.LinkedList;

public class TradeRecodeAdapter extends BaseAdapter {
    /**
     * Must be non-null before the widget asks for rows, since getCount and getItem call it
     * directly.
     */
    private LinkedList<TradeRecode> tradeRecodeList;

    public TradeRecodeAdapter(LinkedList<TradeRecode> tradeRecodeList) {
        this.tradeRecodeList = tradeRecodeList;
    }

    @Override
    public int getCount() {
        return tradeRecodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return tradeRecodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tradeRecodeList == null ? 0 : tradeRecodeList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(viewGroup.getContext(), R.layout.iteam, null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // The 元 suffix is added by string concatenation, so a money value of 12.5 shows as
        // "12.5元".
        viewHolder.tv_amount.setText(tradeRecodeList.get(position).getMoney() + "元");
        viewHolder.tv_date.setText(tradeRecodeList.get(position).getTime());
        viewHolder.tv_cardName.setText(tradeRecodeList.get(position).getWebAppName());
        // Only a status of exactly "0" counts as success. Null, empty or any other status falls to
        // the failure text, so a record with type T and status "1" shows "T失败", and with status
        // "0" shows "T成功".
        String type = tradeRecodeList.get(position).getStatus();
        if (!TextUtils.isEmpty(type) && type.equals("0")) {
            viewHolder.tv_success.setText(tradeRecodeList.get(position).getType() + "成功");
        } else {
            viewHolder.tv_success.setText(tradeRecodeList.get(position).getType() + "失败");} return convertView;
    }

    public void notifyDate(LinkedList<TradeRecode> tradeRecodeList) {
        this.tradeRecodeList=tradeRecodeList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView tv_amount,tv_date,tv_cardName,tv_success;

        public ViewHolder(View convertView) {
            tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            tv_cardName = (TextView) convertView.findViewById(R.id.tv_cardName);
            tv_success = (TextView) convertView.findViewById(R.id.tv_success);
        }
    }
}
