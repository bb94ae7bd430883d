/*
 * Fills rows of bound bank cards with the card name, the getPass() value in parentheses, a debit
 * or credit label, a bank logo and a delete button. The logo is picked by searching the name for
 * bank keywords in a fixed order, with a default image as the fallback. A delete tap passes the
 * row position to the static BindCardListActivity.bindCardListActivity, which must be set while
 * this list is on screen.
 */
package com.dalsanex.tongren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.BindCardListActivity;
import com.dalsanex.tongren.baen.Card;

import java.util.ArrayList;

public class BankAdpter extends BaseAdapter {
    private Context context;
    private ArrayList<Card> cardArrayList;

    public BankAdpter(Context context, ArrayList<Card> cardArrayList) {
        this.context = context;
        this.cardArrayList = cardArrayList;
    }

    @Override
    public int getCount() {
        return cardArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;

        // A new row inflates bind_item and caches its five views; a recycled row reuses the holder
        // from its tag.
        if (null == convertView) {
            viewHodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.bind_item, null);
            viewHodler.bankNumber = (TextView) convertView.findViewById(R.id.bankNumber);
            viewHodler.name = (TextView) convertView.findViewById(R.id.bankName);
            viewHodler.bankType = (TextView) convertView.findViewById(R.id.bankType);
            viewHodler.log = (ImageView) convertView.findViewById(R.id.bank_icon);
            viewHodler.delete = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        String bName = cardArrayList.get(position).getName();
        viewHodler.name.setText(bName);
        // For example, a getPass() of "1234" is shown as "(1234)".
        viewHodler.bankNumber.setText("(" + cardArrayList.get(position).getPass() + ")");
        // Only type "0" is labelled a debit card (储蓄卡); every other value, unexpected ones
        // included, is labelled a credit card (信用卡). getType() must not be null.
        if (cardArrayList.get(position).getType().equals("0")) {
            viewHodler.bankType.setText("储蓄卡");
        } else {
            viewHodler.bankType.setText("信用卡");
        }
        // The first keyword that matches wins, so a name that contains two keywords gets the logo
        // of the earlier check.
        if (bName.contains("工商")) {
            viewHodler.log.setImageResource(R.drawable.gsbank_x);
        } else if (bName.contains("农业")) {
            viewHodler.log.setImageResource(R.drawable.nybank_x);
        } else if (bName.contains("建设")) {
            viewHodler.log.setImageResource(R.drawable.jsbank_x);
        } else if (bName.contains("中国银行")) {
            viewHodler.log.setImageResource(R.drawable.zgbank_x);
        } else if (bName.contains("交通")) {
            viewHodler.log.setImageResource(R.drawable.jtbank_x);
        } else if (bName.contains("贵阳")) {
            viewHodler.log.setImageResource(R.drawable.gybank_x);
        } else if (bName.contains("邮政")) {
            viewHodler.log.setImageResource(R.drawable.yzbank_x);
        } else if (bName.contains("招商")) {
            viewHodler.log.setImageResource(R.drawable.zsband_x);
        } else {
            // Names with no keyword match get the same image as the 中国银行 branch.
            viewHodler.log.setImageResource(R.drawable.zgbank_x);
        }
        // A fresh listener is set on every bind, so a recycled row deletes its current position
        // and not the one it was first built for.
        viewHodler.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardListActivity.bindCardListActivity.delete(position);
            }
        });

        return convertView;
    }

    class ViewHodler {
        ImageView log;
        TextView bankNumber;
        TextView name;
        TextView bankType;
        ImageView delete;
    }
}
