/*
 * Shows a modal coupon picker built entirely in code: a title, a list of coupons with one
 * highlighted choice, and cancel and confirm buttons. The singleton from getInstance() holds the
 * list, price and selected index. The inner adapter reads them on each row bind, and the item
 * click handler updates the index and then calls notifyDataSetChanged(). The built Dialog lives in
 * the static couponDialog field, and later showDialog() calls reuse it until setDialog() clears
 * it. Confirm passes the selected index to the ListViewCallback, while cancel only dismisses.
 */
package com.melnevo.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevo.android.entity.Coupon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CouponDialog {
	
	/**
	 * Null means the next showDialog() builds a new dialog; otherwise it holds the last one built,
	 * shown or not.
	 */
	public static Dialog couponDialog;
	private static CouponDialog instance;
	private Context context;
	private ArrayList<Coupon> list;
	private CouponAdapter adapter;
	/**
	 * Index of the chosen coupon in list. It is set from postion when the dialog is built, moved
	 * by row clicks, and handed to the callback unchanged on confirm.
	 */
	private int selectPosion = -1;
	/**
	 * Order total as text. It must be empty or parse as a double, because both the click handler
	 * and getView() call Double.parseDouble on it.
	 */
	private String price;

	/**
	 * Created on the first call and returned on every later one, so the fields above carry over
	 * between dialogs.
	 */
	public static CouponDialog getInstance(){
		if(instance == null){
			instance = new CouponDialog();
		}
		return instance;
	}
	@SuppressLint("NewApi") public void showDialog(final Context context,
			String title, String sureStr, String cansleStr, ArrayList<Coupon> list1, String price,int postion,
			final ListViewCallback caleback) {
		// Arguments are only read when the dialog is built. While couponDialog is non-null, a
		// later call ignores the new list, price, position and callback and only shows the
		// existing dialog with its earlier selection.
		if (couponDialog == null) {
			list = list1;
			this.context = context;
			this.price = price;
			selectPosion = postion;
			LinearLayout dialogLayout = new LinearLayout(context);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			dialogLayout.setBackgroundColor(Color.parseColor(Comms.white));
			LinearLayout.LayoutParams title_lay = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Comms.px2dip(context, 70));
			couponDialog = new Dialog(context);
			couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			couponDialog.setCanceledOnTouchOutside(false);
			couponDialog.setCancelable(false);
			TextView dialogTitle = new TextView(context);// 显示
			dialogTitle.setText(title);
			dialogTitle.setTextSize(18);
			dialogTitle.setGravity(Gravity.CENTER);
			dialogLayout.addView(dialogTitle, title_lay);
			dialogTitle.setTextColor(Color.parseColor(Comms.titleTextcolor));
			
			LinearLayout.LayoutParams listviewLayout = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Comms.px2dip(context, 150));
			ListView listView = new ListView(context);
			 adapter = new CouponAdapter();
			listView.setAdapter(adapter);
			
			// only coupons worth less than the price, or zero-value ones, can be selected
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// With an empty price no row can be picked. At price "30", a 20 coupon is
					// selected, a 30 coupon is ignored, and a 0 coupon is selected.
					if(!TextUtils.isEmpty(CouponDialog.this.price)){
						double mPrice = Double.parseDouble(CouponDialog.this.price);
						if(mPrice > list.get(position).getCouponmoney() || list.get(position).getCouponmoney() == 0){
							selectPosion = position;
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			dialogLayout.addView(listView, listviewLayout);
			
			
			View view_merchants = new View(context);
			view_merchants.setBackgroundColor(Color.parseColor(Comms.lineColor));
			dialogTitle.setBackgroundColor(Color.parseColor(Comms.white));
			LinearLayout.LayoutParams lineb = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Comms.px2dip(context, 0.6F));
			dialogLayout.addView(view_merchants, lineb);
			LinearLayout layout = new LinearLayout(context);
			TextView cancle = new TextView(context);
			cancle.setText(cansleStr);// 设置按钮文本
			cancle.setGravity(Gravity.CENTER);
			cancle.setTextSize(15);
			cancle.setTextColor(Color.parseColor(Comms.white));
			cancle.setBackgroundColor(Color.parseColor("#a0a0a0"));
			LinearLayout.LayoutParams cancleLay = new LinearLayout.LayoutParams(
					0, Comms.px2dip(context, 50));
			cancleLay.weight = 1;
			// Without cancel text the cancel button is left out, and the divider and confirm
			// button share the row.
			if (!TextUtils.isEmpty(cansleStr)) {
				layout.addView(cancle, cancleLay);
			}
			View viewLine = new View(context);
			viewLine.setBackgroundColor(Color.parseColor(Comms.lineColor));
			LinearLayout.LayoutParams linec = new LinearLayout.LayoutParams(
					Comms.px2dip(context, 0.6F), LayoutParams.MATCH_PARENT);
			layout.addView(viewLine, linec);
			TextView srue = new TextView(context);
			srue.setText(sureStr);// 设置按钮文本
			srue.setTextSize(15);
			srue.setGravity(Gravity.CENTER);
			srue.setTextColor(Color.parseColor(Comms.white));
			srue.setBackgroundColor(Color.parseColor("#fb5055"));
			LinearLayout.LayoutParams sureLay = new LinearLayout.LayoutParams(
					0, Comms.px2dip(context, 50));
			sureLay.weight = 1;// 权重
			layout.addView(srue, sureLay);

			LinearLayout.LayoutParams layss = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Comms.px2dip(context, 50));
			dialogLayout.addView(layout, layss);
			
			cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismisses without calling back. The dialog stays in couponDialog, so the
					// next showDialog() reshows it with the same selection.
					couponDialog.dismiss();
				}
			});
			
			srue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					couponDialog.dismiss();
					// The index is whatever was set from postion if no row was tapped.
					caleback.selectItim(selectPosion);
				}
			});
			couponDialog.setContentView(dialogLayout);
		}
		// context must be an Activity, since it is cast without a check; a finishing or destroyed
		// one leaves the built dialog unshown.
		if (context != null) {
			if (((Activity) context).isDestroyed()
					|| ((Activity) context).isFinishing()) {
				return;
			}
			couponDialog.setOwnerActivity((Activity) context);
			couponDialog.show();
		}
	}

	class CouponAdapter extends BaseAdapter{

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			// A new row builds its check image and label once and keeps them in a ViewHodler tag.
			// Recycled rows reuse them and only rebind text, colour and image below.
			if(convertView == null){
				viewHodler = new ViewHodler();
				LinearLayout itemLayout = new LinearLayout(context);
				itemLayout.setPadding(Comms.px2dip(context, 5), Comms.px2dip(context,  5), Comms.px2dip(context,  5), Comms.px2dip(context,  5));
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setGravity(Gravity.CENTER);
				
				LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(Comms.px2dip(context,  20), Comms.px2dip(context,  20));
				imgLayout.setMargins(Comms.px2dip(context, 20), 0, 0, 0);
				viewHodler.select = new ImageView(context);
				itemLayout.addView(viewHodler.select, imgLayout);
				
				LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textLayout.weight = 1;
				textLayout.setMargins(Comms.px2dip(context, 20), 10, 10, 10);
				viewHodler.name = new TextView(context);
				viewHodler.name.setTextSize(14);
				viewHodler.name.setTextColor(Color.parseColor(Comms.itemTextcolor));
				itemLayout.addView(viewHodler.name, textLayout);
				
				LinearLayout.LayoutParams imgageLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				imgageLayout.setMargins(20, 10, 10, 10);
				convertView = itemLayout;
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler) convertView.getTag();
			}
			
			Coupon coupon = list.get(position);
			// Non-zero coupons show the amount before getReserve3(); zero-value coupons show only
			// getReserve3().
			if(coupon.getCouponmoney() != 0)
				viewHodler.name.setText(coupon.getCouponmoney()+"元   "+coupon.getReserve3());
			else 
				viewHodler.name.setText(coupon.getReserve3());
			
			// Every row bind parses a non-empty price, so it must then hold a number. An empty
			// price draws every row in the line colour. Rows the click handler rejects, such as a
			// 50 coupon at price "50", are drawn in the line colour.
			if(!TextUtils.isEmpty(price) && Double.parseDouble(price) > coupon.getCouponmoney()){
				viewHodler.name.setTextColor(Color.parseColor(Comms.itemTextcolor));
			}else{
				viewHodler.name.setTextColor(Color.parseColor(Comms.lineColor));
			}
			
			
			InputStream path;
			try {
				// The checked image marks selectPosion, and the asset is opened and decoded on
				// every bind. On IOException the trace is printed and the row keeps the bitmap it
				// had, which for a recycled row is the previous row's image.
				if(selectPosion == position){
					path = context.getAssets().open("image/choice_on.png");
				}else{
					path = context.getAssets().open("image/choice_off.png");
				}
				Bitmap bm = BitmapFactory.decodeStream(path);
				viewHodler.select.setImageBitmap(bm);
			} catch (IOException e) {
				 e.printStackTrace(); 
			}
			
			
			
			return convertView;
		}
		
	}
	
	class ViewHodler{
		ImageView select;
		TextView name;
	}

	
	
	public static void hideDialog() {
		if (couponDialog != null) {
			if (couponDialog.isShowing()) {
				couponDialog.dismiss();
			}
		}
	}

	/**
	 * Unlike hideDialog(), this drops the dialog so the next showDialog() rebuilds it from fresh
	 * arguments.
	 */
	public static void setDialog() {
		if (couponDialog != null) {
			if (couponDialog.isShowing()) {
				couponDialog.dismiss();
			}
			couponDialog = null;
		}
	}
	
	 
}
