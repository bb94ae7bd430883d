/*
 * Shows the user's bound bank cards in a list built entirely in code, and lets them pick one for
 * payment, add a card, or unbind one with a long press. Each request builds a JSON body,
 * Base64-encodes it, encrypts it with Comms.encryption and posts it through HttpRequest.httpsSend
 * on a worker thread. The raw reply is stored in netData and a message code (1 for the list, 6 for
 * an unbind) is sent to handler, which parses it on the main thread. cardArrayList is shared
 * between handler, which fills and trims it, and listviewAdapter, which renders it.
 * GZTPayActivity.activity must be set before this screen opens, since its userId drives every
 * request.
 */
package com.melnevo.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GYBCardListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Backing data for listviewAdapter; handler case 1 appends parsed cards and case 6 removes the
	 * row at positionTemp after a confirmed unbind.
	 */
	private ArrayList<Card> cardArrayList;
	private listviewAdapter adapter;
	private ListView listView;
	/**
	 * Static handle to the running instance, assigned in onCreate.
	 */
	public static GYBCardListActivity activity;
	String returnLine="";
	/**
	 * Raw server reply, written by a worker thread and read by handler once the message arrives;
	 * each new request overwrites it.
	 */
	private String netData = null;
	/**
	 * Progress dialog shown while a request is pending; noShow and handler dismiss it.
	 */
	ProgressDialog dialog = null;
	/**
	 * Encrypted request body, assigned before the worker thread starts so the thread reads the
	 * finished value.
	 */
	private String strEncryption="";


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this precedes
		// super.onCreate and initView's setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity=this;

		try {
			cardArrayList = new ArrayList<Card>();
			adapter = new listviewAdapter(this);
			initView();

			// Without the payment activity there is no userId to query with and nowhere to deliver
			// a chosen card, so the screen closes.
			if (GZTPayActivity.activity == null) {
				Toast.makeText(GYBCardListActivity.this,
						"系统异常，请重新获取支付！", Toast.LENGTH_SHORT).show();
				finish();
			}else if (Comms.isNetworkAvailable(GYBCardListActivity.this)) {
				dialog=ProgressDialog.show(this, null, "加载中...", false, false);
				// Body built by string concatenation, e.g. userId 42 gives {"userId":"42"}, which
				// is then Base64-encoded and encrypted.
				String json = "{" + "\"userId\":\"" + GZTPayActivity.activity.userId + "\"}";
				String s = Base64.encode(json.getBytes());
				try {
					strEncryption = Comms.encryption(s);
					// Network I/O stays off the main thread; views are only touched later, when
					// handler receives message 1.
					new Thread(new Runnable() {
						public void run() {
							netData = HttpRequest.httpsSend(
									Comms.GYB_SELECT_LIST,
									strEncryption, 
									"ssl.cer",
									GYBCardListActivity.this);

							handler.sendEmptyMessage(1);
						}
					}).start();

				} catch (JSONException e) {
					noShow();
					Toast.makeText(getApplicationContext(), "数据加密出错！",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			} else {
				Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络",
						Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Builds the view tree in code: a title bar with a back icon (id 110), a centered title and an
	 * add icon (id 122), then the card list below it.
	 */
	private void initView() throws IOException {
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Title bar height comes from Comms.px2dip, so it scales with the device the same way as
		// the other sizes here.
		LinearLayout.LayoutParams title_lay=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Comms.px2dip(GYBCardListActivity.this, 50));
		RelativeLayout title=new RelativeLayout(this);
		title.setBackgroundColor(Color.parseColor("#10aae6"));
		
		RelativeLayout.LayoutParams relate1=new RelativeLayout.LayoutParams(
				     RelativeLayout.LayoutParams.WRAP_CONTENT, Comms.px2dip(getApplicationContext(), 20));
		relate1.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView close=new ImageView(this);
		Bitmap bm = BitmapFactory.decodeStream(getAssets().open("image/back_img.png"));   
		close.setImageBitmap(bm); 
		// onClick matches id 110 to close this screen.
		close.setId(110);
		close.setPadding(Comms.px2dip(getApplicationContext(), 5), 0, Comms.px2dip(getApplicationContext(), 15), 0);
		close.setOnClickListener(GYBCardListActivity.this);
		title.addView(close, relate1);
		
		RelativeLayout.LayoutParams relate2=new RelativeLayout.LayoutParams(
			     RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relate2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title_text=new TextView(this);
		title_text.setText("贵阳银行");
		title_text.setTextSize(20);
		title_text.setTextColor(Color.parseColor("#ffffff"));
		title.addView(title_text, relate2);
		
		RelativeLayout.LayoutParams relate3=new RelativeLayout.LayoutParams(
				     Comms.px2dip(getApplicationContext(), 25), -1);
		relate3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relate3.setMargins(0, 0, 30, 0);
		ImageView add=new ImageView(this);
		Bitmap bm1 = BitmapFactory.decodeStream(getAssets().open("image/common_title_add.png"));   
		add.setImageBitmap(bm1); 
		title.addView(add, relate3);
		// onClick matches id 122 to open AddGYBackActivity.
		add.setId(122);
		add.setOnClickListener(GYBCardListActivity.this);
		linearLayout.addView(title, title_lay);
		
		LinearLayout.LayoutParams listviewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listView = new ListView(this);
		listView.setAdapter(adapter);
		linearLayout.addView(listView, listviewLayout);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Copies the chosen card's code and a label (prefix, bank name, then the pass text
				// with its markup) into the payment activity, closes this list, then calls
				// selectPay there.
				GZTPayActivity.activity.bankCode = cardArrayList.get(index)
						.getCode();
				GZTPayActivity.activity.bankName = "(绑卡付)"+cardArrayList.get(index).getName()
						+ cardArrayList.get(index).getPass();
				finish();
				GZTPayActivity.activity.selectPay();
			}
		});

		// 长按删除
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored in a field because handler case 6 runs later and needs this index to drop
				// the row once the server confirms the unbind.
				positionTemp = position;
				showDialog1(positionTemp);
				// Returning true consumes the long press, so the item-click handler that selects a
				// card does not also fire.
				return true;
			}
		});
		setContentView(linearLayout);
	}
	
	public void onClick(View v) {
		// Ids are those assigned in initView.
		switch (v.getId()) {
		case 110:
			finish();
			break;
		case 122:
			startActivity(new Intent(this,AddGYBackActivity.class));
			break;
		}
	}

	Dialog deleteDialog ;
	/**
	 * Builds a confirmation dialog with cancel and confirm buttons; confirm dismisses it and
	 * unbinds the card at position.
	 */
	private void showDialog1(final int position) {
		LinearLayout dialogLayout=new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams title_lay=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Comms.px2dip(GYBCardListActivity.this, 80));
		
		deleteDialog = new Dialog(this);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.show();
		

		
		TextView dialogTitle=new TextView(this);
		dialogTitle.setText("您确定删除该银行卡吗 ?");
		dialogTitle.setTextSize(18);
		dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		dialogLayout.addView(dialogTitle, title_lay);
		
		View view_merchants=new View(this);
		view_merchants.setBackgroundColor(Color.parseColor(Comms.lineColor));
		// A thin horizontal divider separating the question from the button row.
		LinearLayout.LayoutParams lineb=new LinearLayout.LayoutParams(-1, Comms.px2dip(GYBCardListActivity.this, 0.6f));
		dialogLayout.addView(view_merchants, lineb);
		
		LinearLayout layout=new LinearLayout(this);
		
		TextView cancle=new TextView(this);
		cancle.setText("取消");
		cancle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		cancle.setTextSize(15);
		// Zero width with weight 1 on both buttons splits the row evenly, with the vertical
		// divider between them.
		LinearLayout.LayoutParams cancleLay=new LinearLayout.LayoutParams(0, Comms.px2dip(GYBCardListActivity.this, 50));
		cancleLay.weight=1;
		layout.addView(cancle, cancleLay);
		
		View viewLine=new View(this);
		viewLine.setBackgroundColor(Color.parseColor(Comms.lineColor));
		LinearLayout.LayoutParams linec=new LinearLayout.LayoutParams(Comms.px2dip(GYBCardListActivity.this, 0.6f), -1);
		layout.addView(viewLine, linec);
		
		TextView srue=new TextView(this);
		srue.setText("确定");
		srue.setTextSize(15);
		srue.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		srue.setTextColor(Color.parseColor("#10aae6"));
		LinearLayout.LayoutParams sureLay=new LinearLayout.LayoutParams(0, Comms.px2dip(GYBCardListActivity.this, 50));
		sureLay.weight=1;
		layout.addView(srue, sureLay);
		
		LinearLayout.LayoutParams layss=new LinearLayout.LayoutParams(-1, Comms.px2dip(GYBCardListActivity.this, 50));
		dialogLayout.addView(layout, layss);
		
		cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		srue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The card's code is what deleteCard sends as accountNumber.
				deleteCard(cardArrayList.get(position).getCode());
				
			}
		});
		deleteDialog.setContentView(dialogLayout);
	}
	
	// 删除银行卡
	private void deleteCard(String cardNum) {
		// Follows the same pattern as the list load: JSON with userId and accountNumber, Base64,
		// encrypt, send on a worker thread, result handled by message 6.
		if (Comms.isNetworkAvailable(GYBCardListActivity.this)) {
			dialog=ProgressDialog.show(this, null, "解绑中...", false, false);
			JSONObject jbo = new JSONObject();
			try {
				jbo.put("userId", GZTPayActivity.activity.userId);
				jbo.put("accountNumber", cardNum);
				String json = Base64.encode(jbo.toString().getBytes());
				strEncryption=Comms.encryption(json);
				new Thread(new Runnable() {
					public void run() {
						netData = HttpRequest.httpsSend(Comms.GYB_CLEAN_CARD,
								strEncryption, "ssl.cer",
								GYBCardListActivity.this);
						handler.sendEmptyMessage(6);
					}
				}).start();
			} catch (JSONException e) {
				noShow();
				Toast.makeText(getApplicationContext(), "数据加密出错！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Index of the last long-pressed row, read by handler case 6.
	 */
	private int positionTemp;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Codes: 1 is the list reply, 2, 3 and 4 only dismiss the progress dialog and show an
		// error toast, and 6 is the unbind reply. Replies for 1 and 6 are checked in order: an
		// all-numeric reply counts as a server error, Comms.checkData returning "false" stops, and
		// only then is the reply decrypted.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 查询绑卡信息
			case 1:
				JSONObject js;
				try {
					// 服务器解析异常
					if (Comms.isNumeric(netData)) {
						Toast.makeText(getApplicationContext(),
								"服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
						noShow();
					} else if (Comms.checkData(netData, GYBCardListActivity.this).equals("false")) {
						noShow();
						return;
					} else {
						String data = Comms.decryption(netData);
						// Any decrypted reply containing the text "false" anywhere is treated as a
						// failure and its msg field is shown.
						if (data != null && data.contains("false")) {
							noShow();
							js = new JSONObject(data);
							Toast.makeText(getApplicationContext(),
									js.getString("msg") + "", Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (data != null && data.length() > 0) {
							js = new JSONObject(data);
							if (data.contains("results")) {
								JSONArray jsonArray = js.getJSONArray("results");
								if (jsonArray.length() > 0) {
									// Each results entry becomes a Card: cardId as code, bankName
									// as name, and a pass string built from acctType and the
									// code's last four characters.
									for (int i = 0; i < jsonArray.length(); i++) {
										Card car = new Card();
										String code = jsonArray.getJSONObject(i).getString("cardId");
										car.setCode(code);
										String name = jsonArray.getJSONObject(i).getString("bankName");
										car.setName(name);
										
										String type = jsonArray.getJSONObject(i).getString("acctType");
										// pass is HTML rendered later by Html.fromHtml, e.g.
										// acctType "1" and cardId ending 5678 give a grey
										// debit-card label followed by " (尾号 5678)".
										String stys = "<font color='#999999' size='1'>";
										
										if (type!=null) {
											if (type.equals("0")) {
												stys += "对公账户"+"</font>";
											}else if (type.equals("1")) {
												stys += "借记卡"+"</font>";
											}else if (type.equals("2")) {
												stys += "存折"+"</font>";
											}
											car.setPass(stys+" (尾号 "
													+ code.substring(code.length() - 4, code.length()) + ")");
										}else {
											car.setPass(" (尾号 "
													+ code.substring(code.length() - 4, code.length()) + ")");
										}
										cardArrayList.add(car);
									}
									// Redraws the list from the appended cards.
									adapter.notifyDataSetChanged();
								} else {
									// An empty results array means the user has no bound cards
									// yet.
									Toast.makeText(getApplicationContext(),
											"您还没有添加银行卡！", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(GYBCardListActivity.this,
										js.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "获取绑卡列表失败！",
									Toast.LENGTH_SHORT).show();
							Comms.printLogInfo("tied_card_activity===============Comms.decryption:", data);
						}
					}
				} catch (JSONException e) {
					Comms.printLogInfo("tied_card_activity--JSONException===============Comms.decryption:", e.getMessage());
					// JSON parse failures are reported through message 3, which dismisses the
					// dialog and shows an error toast.
					handler.sendEmptyMessage(3);
				}
				noShow();
				break;
			// 查询绑卡信息失败
			case 2:
				noShow();
				Toast.makeText(getApplicationContext(), "获取绑卡列表失败",
						Toast.LENGTH_SHORT).show();
				break;
			// 查询绑卡信息出错
			case 3:
				noShow();
				Toast.makeText(getApplicationContext(), "获取绑卡数据出错",
						Toast.LENGTH_SHORT).show();
				break;
				
			// 网络连接超时
			case 4:
				noShow();
				Toast.makeText(getApplicationContext(), "连接超时！",
						Toast.LENGTH_SHORT).show();
				break;
				
			// 解绑结果
			case 6:
				JSONObject jobject;
				try {
					// 服务器解析异常
					if (Comms.isNumeric(netData)) {
						Toast.makeText(getApplicationContext(),
								"服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
						noShow();
					} else if (Comms.checkData(netData, GYBCardListActivity.this).equals("false")) {
						noShow();
					} else if (netData.contains("enData")) {
						String data = Comms.decryption(netData);
						if (data != null && data.length() > 0) {
							JSONObject object = new JSONObject(data);
							if (object.getString("success").equals("true")) {
								Toast.makeText(getApplicationContext(), "解绑成功！",
										Toast.LENGTH_SHORT).show();
								// The row is removed only when the server reports success, keeping
								// the list in step with the server.
								cardArrayList.remove(positionTemp);
								adapter.notifyDataSetChanged();
							}else {
								Toast.makeText(getApplicationContext(),
										object.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(getApplicationContext(), "获取绑卡列表失败！",
									Toast.LENGTH_SHORT).show();
							Comms.printLogInfo("tied_card_activity===============Comms.decryption:", data);
						}
						dialog.dismiss();
					}else{
						noShow();
						jobject = new JSONObject(netData);
						Toast.makeText(getApplicationContext(),
								jobject.getString("msg") + "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Comms.printLogInfo("tied_card_activity--JSONException===============Comms.decryption:", e.getMessage());
					handler.sendEmptyMessage(3);
				}
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Dismisses only a dialog that exists and is showing, so handler can call it several times for
	 * one reply.
	 */
	private void noShow() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Adapts cardArrayList to the list, building each row in code.
	 */
	class listviewAdapter extends BaseAdapter {
		private Context context;

		public listviewAdapter(Context con) {
			context = con;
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
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHodler viewHodler = null;
			// A new row is built only when no recycled view is passed in; recycled rows reuse
			// their holder from the tag.
			if (view == null) {
				viewHodler = new ViewHodler();
				LinearLayout itemLayout=new LinearLayout(this.context);
				itemLayout.setPadding(Comms.px2dip(getApplicationContext(), 10), Comms.px2dip(getApplicationContext(), 10), Comms.px2dip(getApplicationContext(), 10), Comms.px2dip(getApplicationContext(), 10));
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams imgLayout=new LinearLayout.LayoutParams(Comms.px2dip(getApplicationContext(), 30), Comms.px2dip(getApplicationContext(), 30));
				imgLayout.setMargins(Comms.px2dip(getApplicationContext(), 10), 0, 0, 0);
				viewHodler.select = new ImageView(context);
				itemLayout.addView(viewHodler.select, imgLayout);
				
				LinearLayout.LayoutParams textLayout=new LinearLayout.LayoutParams(-2, -2);
				textLayout.weight=1;
				textLayout.setMargins(Comms.px2dip(getApplicationContext(), 20), 10, 10, 10);
				viewHodler.name = new TextView(this.context);
				viewHodler.name.setTextSize(18);
				viewHodler.name.getPaint().setFakeBoldText(true);
				itemLayout.addView(viewHodler.name, textLayout);
				
				LinearLayout.LayoutParams textLayout1=new LinearLayout.LayoutParams(-2, -2);
				textLayout1.setMargins(20, 10, 10, 10);
				viewHodler.code = new TextView(this.context);
				viewHodler.code.setTextSize(13);
				itemLayout.addView(viewHodler.code, textLayout1);
				
				
				view=itemLayout;
				view.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) view.getTag();
			}
			Card ca = cardArrayList.get(index);
			viewHodler.name.setText(ca.getName());
			// pass carries font markup, so it goes through Html.fromHtml rather than being set as
			// plain text.
			viewHodler.code.setText(Html.fromHtml(ca.getPass()));
			try {
				// The bank icon is decoded from assets each time a row is bound.
				Bitmap bm = BitmapFactory.decodeStream(getAssets().open("image/gybank_x.png"));   
				viewHodler.select.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Holds one row's views so recycled rows skip rebuilding the layout.
		 */
		class ViewHodler {
			TextView name;
			TextView code;
			ImageView select;
		}
	}
}
