/*
 * Fills a list view with the names of InfoType options, reusing the row views the list hands back.
 */
package com.dalsanex.tongren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.baen.InfoType;

import java.util.List;

/**
 * 资料选择对话框的列表（性别、学历、证件类型、民族、婚姻），每行显示选项名称
 */
public class InfoSelectAdapter extends BaseAdapter {
	private Context context;
	private List<InfoType> list;

	public InfoSelectAdapter(Context context, List<InfoType> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay with an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a fresh row is inflated. A reused row keeps its layout and just gets new text.
			convertView = LayoutInflater.from(context).inflate(R.layout.info_select_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.info_name)).setText(list.get(position).getName());
		return convertView;
	}
}
