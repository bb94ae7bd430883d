/*
 * Shows a popup listing three fixed date-range labels. Tapping one hands its label and list
 * position, 0 to 2, to the trading activity chosen by temp and closes the popup. The window wraps
 * its content height, takes focus and has a white background, and a touch released above the
 * pop_layout view also closes it.
 */
package com.dalsanex.tongren.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.PersonSelectTradingActivity;
import com.dalsanex.tongren.activity.SelectTradingActivity;
import com.dalsanex.tongren.cpf.httputils.Utils;

public class SelectDatePopupWindow extends PopupWindow implements
		View.OnClickListener {

	private ListView lisViewtPop;
	private String[] str;

	private View mMenuView;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public SelectDatePopupWindow(final Activity context, final int temp) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_trading_pop, null);
		lisViewtPop = (ListView) mMenuView.findViewById(R.id.dateListview);

		str = new String[] { "一周前", "一月前", "三月前" };
		lisViewtPop.setAdapter(new ArrayAdapter(context,
				android.R.layout.simple_list_item_1, str));

		lisViewtPop
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int postion, long arg3) {
						if (temp == 1) {
							PersonSelectTradingActivity.activity.setDate(
									str[postion], postion);
						} else {
							SelectTradingActivity.activity.setDate(
									str[postion], postion);
						}
						dismiss();
					}
				});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
			int width = (int) (80.0F * context.getResources().getDisplayMetrics().density + 0.5F); 
		// The width is 80 dp converted to pixels with rounding: at density 2.0, 80 × 2.0 + 0.5 =
		// 160.5, which is cast to 160.
		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个白色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Compares the release point with the top of pop_layout inside mMenuView; an
				// ACTION_UP above it dismisses, and returning true consumes every touch on
				// mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
