/*
 * Simple BaseAdapter over a swappable City list: notifyDate replaces the list and refreshes, and
 * getView shows each city's name in a reused row.
 */
package com.draledor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draledor.entity.City;
import com.dalsanex.buscard.R;

import java.util.List;

/**
 * 支持城市列表：每行一个城市名。
 */
public class SupportCityAdapter extends BaseAdapter {
    private List<City> citys;

    public SupportCityAdapter(List<City> citys) {
        this.citys = citys;
    }

    public void notifyDate(List<City> citys) {
        this.citys = citys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return citys == null ? 0 : citys.size();
    }

    @Override
    public Object getItem(int position) {
        return citys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of spinner_item must itself be a TextView, because the row is cast directly and
        // its text is set on it.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
        }
        ((TextView) convertView).setText(citys.get(position).getCity());
        return convertView;
    }
}
