/*
 * Wraps the given list without copying it, so changes to the list show once the grid is told to
 * refresh; each cell is a plain TextView built in code.
 */
package com.melnevo.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnevo.android.entity.Card;
import com.melnevo.android.utils.Comms;

import java.util.ArrayList;

/**
 * Cells of the checkout's channel grid: one cell per pay channel, showing its name.
 */
public class listviewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Card> list;

	public listviewAdapter(Context context, ArrayList<Card> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every cell this adapter makes is a TextView, so a recycled convertView can be cast and
		// only its text replaced.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					Comms.px2dip(context, Comms.viewHith)));
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(15);
			cell.setTextColor(Color.parseColor(Comms.titleTextcolor));
		}
		cell.setText(list.get(position).getName());
		return cell;
	}
}
