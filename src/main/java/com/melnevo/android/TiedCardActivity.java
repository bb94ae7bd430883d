/*
 * Shows the bank cards already bound to the current user and lets the user pick one for the
 * pending payment on GZTPayActivity.activity. onCreate builds the screen in code. It then sends
 * the user id, Base64-encoded and then encrypted, over HTTPS on a background thread and posts
 * message 1 to handler. On the main thread the handler checks and decrypts the reply. It parses
 * the "results" array into Card objects in cardArrayList, and listviewAdapter renders that list.
 * Tapping a row copies that card's data to GZTPayActivity.activity, closes this screen and calls
 * selectPay there.
 */
package com.melnevo.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prineno.tsm.fw.common.util.Base64;
import com.melnevo.android.NFC.BaseActivity;
import com.melnevo.android.entity.Card;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TiedCardActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set to the newest instance in onCreate, giving static access to it.
	 */
	public static TiedCardActivity activity;

	private ListView listView;
	/**
	 * Holds the cards; listviewAdapter reads it directly, so it must be filled before
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<Card> cardArrayList;
	private listviewAdapter adapter;

	String returnLine = "";
	/**
	 * Raw server reply, written by the request thread and read by handler after message 1 is
	 * posted.
	 */
	private String netData = null;
	/**
	 * Stays null when there is no network or when GZTPayActivity.activity is missing, because it
	 * is created only on the request path.
	 */
	ProgressDialog dialog = null;
	private String strEncryption = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content view is set, so it comes
		// before super.onCreate and initView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity = this;
		try {
			cardArrayList = new ArrayList<Card>();
			// The list and adapter are created before initView, because initView attaches the
			// adapter to the ListView.
			adapter = new listviewAdapter(this);
			initView();
			if (GZTPayActivity.activity == null) {
				Toast.makeText(this, "系统异常，请重新获取支付！", Toast.LENGTH_SHORT).show();
				finish();
			} else if (Comms.isNetworkAvailable(this)) {
				dialog = ProgressDialog.show(TiedCardActivity.this, null,
						"加载中...", false, false);
				// The request body is a single JSON object, for example {"userId":"42"},
				// Base64-encoded and then passed through Comms.encryption.
				String json = "{" + "\"userId\":" + "\""
						+ GZTPayActivity.activity.userId + "\"" + "}";
				String s = Base64.encode(json.getBytes());
				try {
					strEncryption = Comms.encryption(s);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The network call runs off the main thread; message 1 is posted
							// however the call ends, and the handler treats a reply that
							// Comms.isNumeric accepts as a server error code.
							netData = HttpRequest.httpsSend(Comms.bankList,
									strEncryption, "ssl.cer", TiedCardActivity.this);
							handler.sendEmptyMessage(1);
						}
					}).start();
				} catch (JSONException e1) {
					// If encryption fails, the thread is never started, so the progress dialog has
					// to be closed here.
					dialog.dismiss();
					Toast.makeText(this, "数据加密出错！", Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
				}
			} else {
				Toast.makeText(this, "网络异常,请检查你的网络", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() throws IOException {
		LinearLayout linearLayout = new LinearLayout(this);// 主布局
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams title_lay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, Comms.px2dip(this, 50));

		RelativeLayout title = new RelativeLayout(this);// 标题栏
		title.setBackgroundColor(Color.parseColor("#10aae6"));

		// 左边箭头
		RelativeLayout.LayoutParams relate1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Comms.px2dip(this, 20));
		relate1.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView close = new ImageView(this);
		InputStream path = this.getAssets().open("image/back_img.png");
		Bitmap bm = BitmapFactory.decodeStream(path);
		close.setImageBitmap(bm);
		close.setId(110);
		close.setPadding(Comms.px2dip(this, 5), 0, Comms.px2dip(this, 15), 0);
		close.setOnClickListener(this);
		title.addView(close, relate1);

		// 中间文字
		RelativeLayout.LayoutParams relate2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relate2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title_text = new TextView(this);
		title_text.setText("绑卡列表");
		title_text.setTextSize(20);
		title_text.setTextColor(Color.parseColor("#ffffff"));
		title.addView(title_text, relate2);

		// The add icon is pinned to the right edge of the title bar and given a width from
		// Comms.px2dip.
		RelativeLayout.LayoutParams relate3 = new RelativeLayout.LayoutParams(
				Comms.px2dip(this, 25), LinearLayout.LayoutParams.FILL_PARENT);
		relate3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relate3.setMargins(0, 0, 30, 0);
		ImageView add = new ImageView(this);
		InputStream path1 = this.getAssets().open(
				"image/common_title_add.png");
		Bitmap bm1 = BitmapFactory.decodeStream(path1);
		add.setImageBitmap(bm1);
		title.addView(add, relate3);
		add.setId(122);
		add.setOnClickListener(this);
		// 将标题添加到布局文件
		linearLayout.addView(title, title_lay);

		// 列表数据
		LinearLayout.LayoutParams listviewLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		listView = new ListView(this);
		listView.setAdapter(adapter);
		linearLayout.addView(listView, listviewLayout);
		// A row's position indexes cardArrayList, because getItem and getView use the same list in
		// the same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GZTPayActivity.activity.bankCode = cardArrayList.get(position)
						.getCode();
				// The label is the bank name followed by the tail text built in the handler, for
				// example "(绑卡付)" + name + " (尾号 7890)".
				GZTPayActivity.activity.bankName = "(绑卡付)"
						+ cardArrayList.get(position).getName()
						+ cardArrayList.get(position).getPass();
				finish();
				GZTPayActivity.activity.selectPay();
			}
		});

		this.setContentView(linearLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 110:
			this.finish();
			break;
		case 122:
			// Opens InputCardActivity; this list is loaded only in onCreate, so cards added there
			// do not appear until the screen is created again.
			this.startActivity(new Intent(this, InputCardActivity.class));
			break;
		}
	}

	class listviewAdapter extends BaseAdapter {
		private Context context;

		public listviewAdapter(Context con) {
			this.context = con;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;

			if (convertView == null) {
				viewHodler = new ViewHodler();
				LinearLayout itemLayout = new LinearLayout(context);
				itemLayout.setPadding(20, 20, 20, 20);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);// 布局排列方式
				itemLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);

				LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				imgLayout.setMargins(10, 0, 0, 0);
				viewHodler.select = new ImageView(context);
				itemLayout.addView(viewHodler.select, imgLayout);

				LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Weight 1 lets the bank name take the spare width and pushes the tail text to the
				// right.
				textLayout.weight = 1.0f;
				textLayout.setMargins(20, 10, 10, 10);
				viewHodler.name = new TextView(context);
				viewHodler.name.setTextSize(17);
				itemLayout.addView(viewHodler.name, textLayout);

				LinearLayout.LayoutParams textLayout1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				textLayout1.setMargins(20, 10, 10, 10);
				viewHodler.code = new TextView(context);
				viewHodler.code.setTextSize(14);
				itemLayout.addView(viewHodler.code, textLayout1);

				convertView = itemLayout;
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			Card ca = cardArrayList.get(position);
			viewHodler.name.setText(ca.getName());
			viewHodler.code.setText(ca.getPass());
			try {
				// The row icon is decoded from assets again on every bind, and a failed load
				// leaves the row with no icon.
				Bitmap bm = BitmapFactory.decodeStream(getAssets().open(
						"image/round_but.png"));
				viewHodler.select.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHodler {
			ImageView select;
			TextView name;
			TextView code;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// Replies are checked in order: a numeric reply is shown as an error code,
					// then Comms.checkData may reject it, then a decrypted body containing "false"
					// is parsed for its "msg", then an empty body fails, and only after that is
					// "results" read.
					if (Comms.isNumeric(netData)) {
						Toast.makeText(TiedCardActivity.this, netData
								+ "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						break;
					} else {
						if (Comms.checkData(netData, TiedCardActivity.this)
								.equals("false")) {
							dialog.dismiss();
							break;
						}
						String data1 = Comms.decryption(netData);
						System.out.println(netData);
						// Any decrypted body that contains the text "false" anywhere goes this
						// way; if that body is not JSON, the JSONException path below shows
						// message 3 instead.
						if (data1 != null && data1.contains("false")) {
							dialog.dismiss();
							JSONObject js = new JSONObject(data1);
							Toast.makeText(TiedCardActivity.this,
									js.getString("msg") + "", Toast.LENGTH_SHORT).show();
							break;
						} else if ((data1 == null) || data1.length() <= 0) {
							Toast.makeText(TiedCardActivity.this, "获取绑卡列表失败！",
									Toast.LENGTH_SHORT).show();
							Comms.printLogInfo(
									"tied_card_activity===============Comms.decryption:",
									data1);
							dialog.dismiss();
							break;
						} else {
							JSONObject json = null;
							json = new JSONObject(data1);
							JSONArray jsonArray = json.getJSONArray("results");
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									Card car = new Card();
									String code = jsonArray.getJSONObject(i)
											.getString("cardId");
									car.setCode(code);
									String name = jsonArray.getJSONObject(i)
											.getString("bankName");
									car.setName(name);
									// The tail text assumes cardId has at least four characters;
									// for example "6222021234567890" gives " (尾号 7890)".
									car.setPass(" (尾号 "
											+ code.substring(code.length() - 4,
													code.length()) + ")");
									car.setType(jsonArray.getJSONObject(i)
											.getString("cardType"));
									cardArrayList.add(car);

								}
								// Only called once all items have been added, so the ListView
								// refreshes once per reply.
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(TiedCardActivity.this,
										"您还没有添加银行卡！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {

					Comms.printLogInfo(
							"tied_card_activity--JSONException===============Comms.decryption:",
							e.getMessage());
					// A malformed reply is reported through message 3, which shows its own toast;
					// the dialog is also dismissed below, so both paths close it.
					handler.sendEmptyMessage(3);
				}
				dialog.dismiss();
				break;
			case 2:
				Toast.makeText(TiedCardActivity.this, "获取绑卡列表失败,稍后请重试！",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case 3:
				Toast.makeText(TiedCardActivity.this, "获取绑卡数据出错,稍后请重试！",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case 4:
				dialog.dismiss();
				Toast.makeText(TiedCardActivity.this, "连接超时！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
