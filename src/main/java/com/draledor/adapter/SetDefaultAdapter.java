/*
 * Adapter over a replaceable list of DefaultCardData. notifyData swaps the list and redraws, and
 * getView inflates application_list_item once per recycled row, then binds the icon, the text and
 * the default marker.
 */
package com.draledor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.entity.DefaultCardData;
import com.dalsanex.buscard.R;

import java.util.List;

/**
 * 默认卡列表：每行卡图标、"某地公交云卡"，默认卡标"默认"。
 */
public class SetDefaultAdapter extends BaseAdapter {
    private List<DefaultCardData> cards;

    public SetDefaultAdapter(List<DefaultCardData> cards) {
        this.cards = cards;
    }

    public void notifyData(List<DefaultCardData> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reads as empty. getItem and getView are only asked for positions below this
        // count, so they need no null check.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.application_list_item, parent, false);
        }
        DefaultCardData card = cards.get(position);
        ((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(card.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_describle)).setText(card.getDescrible());
        // Visibility is set both ways because a recycled row may still show the marker from the
        // card it held before.
        convertView.findViewById(R.id.tv_default).setVisibility(card.isDefault() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
