/*
 * Shows the seller's transaction history in a paged XListView, loading 12 rows at a time for a
 * date window that starts at the last week, and opens a row's details on tap. A worker thread
 * posts the shared map to the server and stores the raw reply in reString, then sends message 1 so
 * the handler parses it on the main thread into TransactionRecords appended to arrayList.
 * Load-more sends message 0, which advances page and fetches again until page reaches allPage.
 * setDate and refreshDate clear the list and restart from page 1, and every path refills map
 * before getDate because the thread reads it directly.
 */
package com.dalsanex.tongren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.buscard.myview.XListView;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.adapter.TradingAdater;
import com.dalsanex.tongren.baen.TransactionRecords;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.utils.GetLastDateTime;
import com.dalsanex.tongren.view.SelectDatePopupWindow;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class SelectTradingActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener{

	private String url;
	private List<TransactionRecords> arrayList;
	private TradingAdater adapter;
	private XListView listView;
	private TextView title, screening;
	private ImageView close, loadingImg;
	/**
	 * Set in onCreate, so it holds the most recently created instance of this screen.
	 */
	public static SelectTradingActivity activity;
	/**
	 * Raw reply written by the worker thread in getDate and read by handler case 1.
	 */
	private String reString;
	/**
	 * One-based page last requested; every range change resets it to 1.
	 */
	private int page = 1;
	/**
	 * Taken from the reply's rowCount field and compared against page to decide whether more can
	 * be loaded.
	 */
	private int allPage;
	/**
	 * Reused for every request; each path rewrites all five keys before calling getDate.
	 */
	private Map<String, String> map;
	ProgressDialog dialog = null;
	private String userId;

	private SelectDatePopupWindow datePop;
	/**
	 * timeEnd keeps the value set in onCreate, while timeBeg changes with the chosen range.
	 */
	private String timeBeg;
	private String timeEnd;
	private LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		url = "http://pay.example:13520/prinenoForGzt/business/mosp/tradeRecord/queryTradeRecordBySellerForApp.do";
		activity = this;
		setContentView(R.layout.activity_select_trading);

		listView = (XListView)findViewById(R.id.tradingList);
		close = (ImageView)findViewById(R.id.close);
		screening = (TextView)findViewById(R.id.ritgh_text);
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		loadingImg = (ImageView)findViewById(R.id.loadingImg);
		title = (TextView)findViewById(R.id.title_text);
		screening.setVisibility(View.VISIBLE);
		title.setText("交易记录");
		screening.setText("一周前");
		loadingImg.setOnClickListener(this);

		map = new HashMap<>();
		// Non-cancelable, so the user waits for the first reply; handler case 1 dismisses it after
		// parsing, whether or not rows were found.
		dialog = ProgressDialog.show(this, null, "加载中...", false, false);

		SharedPreferences sharedPreferences = getSharedPreferences("gycbbApp",MODE_PRIVATE);
		// With no stored cellphone this is an empty string, and that empty value is still sent as
		// userId.
		userId = sharedPreferences.getString("SharePreferenceCellphone","");

		close.setOnClickListener(this);
		screening.setOnClickListener(this);

		timeEnd = GetLastDateTime.lastDay();
		timeBeg = GetLastDateTime.lastWeek();

		map.put("userId", userId);
		map.put("startPage", page+"");
		map.put("limit", "12");
		map.put("timeBeg", timeBeg);
		map.put("timeEnd", timeEnd);

		// Only load-more is enabled; pull-to-refresh is off, which is why onRefresh is empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		// Footer starts hidden and is shown only once a page reports that more remain.
		listView.setFooterName("",false);

		arrayList = new ArrayList<TransactionRecords>();
		adapter = new TradingAdater(getApplicationContext(), arrayList);
		listView.setAdapter(adapter);

		getDate();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int postion, long arg3) {

				Intent intent = new Intent(SelectTradingActivity.this, TradingDetailsActivity.class);

				Bundle bundle = new Bundle();
				// The list position is one past the arrayList index, so tapping the first record
				// arrives as position 1 and maps to index 0.
				bundle.putSerializable("tr", (Serializable)arrayList.get(postion-1));
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on the main thread: message 0 decides paging, message 1 parses reString and updates the
	 * list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// With page 2 and allPage 3, page becomes 3 and is fetched; at 3 of 3 the footer
				// is hidden and nothing is requested.
				if (page < allPage) {
					page++;

					map.put("userId", userId);
					map.put("startPage", page+"");
					map.put("limit", "12");
					map.put("timeBeg", timeBeg);
					map.put("timeEnd", timeEnd);
					getDate();
				}else{
					listView.setFooterName("",false);
				}
				break;
			case 1:
				// When judgeDate rejects the reply, the retry layout is shown instead; tapping
				// loadingImg resends the same request.
				boolean flag = Utils.judgeDate(reString,
						getApplicationContext());

				if (flag) {
					try {
						JSONObject bObject = new JSONObject(reString);
						// A reply containing the text success is treated as having no records:
						// only a toast appears and the list is left as it was.
						if (reString.contains("success")) {
							Toast.makeText(getApplicationContext(),
									"暂无交易记录", Toast.LENGTH_SHORT).show();
						} else {
							allPage = bObject.getInt("rowCount");
							JSONArray aJsonArray = bObject
									.getJSONArray("results");
							// An empty results array leaves the list, footer and loading layout
							// untouched.
							if (aJsonArray.length() > 0) {
								for (int i = 0; i < aJsonArray.length(); i++) {
									TransactionRecords tr = new TransactionRecords();
									tr.setBatchNo(aJsonArray.getJSONObject(i)
											.getString("batchNo"));
									tr.setCardAcceptorIdentificationCode(aJsonArray
											.getJSONObject(i)
											.getString(
													"cardAcceptorIdentificationCode"));
									tr.setCardAcceptorTerminalIdentification(aJsonArray
											.getJSONObject(i)
											.getString(
													"cardAcceptorTerminalIdentification"));
									tr.setId(aJsonArray.getJSONObject(i)
											.getString("id"));
									tr.setLocalTransactionDate(aJsonArray
											.getJSONObject(i)
											.getString("localTransactionDate"));
									tr.setLocalTransactionTime(aJsonArray
											.getJSONObject(i)
											.getString("localTransactionTime"));
									tr.setMospSerialNo(aJsonArray
											.getJSONObject(i).getString(
													"mospSerialNo"));
									tr.setName(aJsonArray.getJSONObject(i)
											.getString("name"));
									tr.setOrderId(aJsonArray.getJSONObject(i)
											.getString("orderId"));
									// Maps the server's payType code to a display label; any
									// unrecognised code falls into the final branch.
									String ps = aJsonArray.getJSONObject(i).getString("payType");
									if (ps.equals("PSOP")) {
										tr.setPayType("银行卡支付");
									} else if (ps.equals("MOSP")) {
										tr.setPayType("中金支付");
									} else if (ps.equals("ALIPAY")) {
										tr.setPayType("支付宝");
									}else if (ps.equals("WECHAT")) {
										tr.setPayType("微信支付");
									}else if (ps.equals("UNIONPAY")) {
										tr.setPayType("银联支付");
									}else{
										tr.setPayType("贵州通支付");
									}
									tr.setPospSerialNo(aJsonArray
											.getJSONObject(i).getString(
													"pospSerialNo"));
									tr.setPrimaryAccountNumber(aJsonArray
											.getJSONObject(i)
											.getString(
													"primaryAccountNumber"));
									tr.setSystemsTraceAuditNumber(aJsonArray
											.getJSONObject(i)
											.getString(
													"systemsTraceAuditNumber"));
									tr.setTradeStatus(aJsonArray
											.getJSONObject(i).getString(
													"tradeStatus"));
									tr.setTradeType(aJsonArray.getJSONObject(i)
											.getString("tradeType"));
									// The amount string is divided by 100 for display, so 1250
									// becomes 12.5 and shows as +12.5, while 1200 shows as +12.0.
									double pr = Double.parseDouble(aJsonArray
											.getJSONObject(i).getString(
													"transactionAmount")) / 100;
									tr.setTransactionAmount("+" + pr);
									tr.setUserId(aJsonArray.getJSONObject(i)
											.getString("userId"));

									arrayList.add(tr);
								}

								// Hides the footer on the last page and shows it while more
								// remain; a page above allPage changes neither.
								if (page == allPage) {
									listView.setFooterName("",false);
								}else if(page <= allPage){
									listView.setFooterVisibility(true);
								}
								loadingLayout.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Keeps the blocking post off the main thread; the result travels back only through reString
	 * and message 1.
	 */
	private void getDate() {
		new Thread(new Runnable() {
			public void run() {
				reString = HttpsPostHandler.networkConnection(map, url);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Clears the shown rows first so the new first page is not appended after stale ones.
	 */
	public void refreshDate(){
		arrayList.clear();
		adapter.notifyDataSetChanged();
		page = 1;

		map.put("userId", userId);
		map.put("startPage", page+"");
		map.put("limit", "12");
		map.put("timeBeg", timeBeg);
		map.put("timeEnd", timeEnd);

		getDate();
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.loadingImg:
				// Resends the map as last filled, so it repeats the same page and range.
				dialog.show();
				getDate();
				break;
			case R.id.close:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
				break;
			case R.id.ritgh_text:
				// A new popup is built on every tap and dropped below the filter text.
				datePop = new SelectDatePopupWindow(SelectTradingActivity.this,2);
				datePop.showAsDropDown(v, 53, 0, Utils.px2dip(SelectTradingActivity.this, 70));
				break;

			default:
				break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Paging is decided in handler case 0; onLoad then stops the footer's loading state at
		// once, before the next page arrives.
		handler.sendEmptyMessage(0);

		onLoad();

	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * Applies a range choice: str becomes the filter label and postion sets how far back timeBeg
	 * goes, from 0 for a week to 4 for a year; any other value clears the list and fetches
	 * nothing.
	 */
	public void setDate(String str,int postion){
		screening.setText(str);

		Date date = new Date();
		SimpleDateFormat sdfY = new SimpleDateFormat("yyyy");
		int currentYear = Integer.parseInt(sdfY.format(date));

		SimpleDateFormat sdfM = new SimpleDateFormat("MM");

		// Zero-based month, matching how the stepping loops below rebuild the month from timeBeg's
		// second field minus 1; March is passed as 2.
		int currentMonth = Integer.parseInt(sdfM.format(date)) - 1;

		SimpleDateFormat sdfD = new SimpleDateFormat("dd");

		int day = Integer.parseInt(sdfD.format(date));

		// Cleared before the switch, so even an unknown postion empties the screen.
		arrayList.clear();
		adapter.notifyDataSetChanged();

		switch (postion) {
			case 0:
				timeBeg = GetLastDateTime.lastWeek();
				page = 1;
				map.put("userId", userId);
				map.put("startPage", page+"");
				map.put("limit", "12");
				map.put("timeBeg", timeBeg);
				map.put("timeEnd", timeEnd);
				getDate();
				break;
			case 1:
				timeBeg = GetLastDateTime.lastMonth(currentYear, currentMonth, day);
				Log.i("SelectTradingActivity---------------getDate=====timeBeg",timeBeg);
				page = 1;
				map.put("userId", userId);
				map.put("startPage", page+"");
				map.put("limit", "12");
				map.put("timeBeg", timeBeg);
				map.put("timeEnd", timeEnd);
				getDate();
				break;
			case 2:
				// Steps back one month, then feeds each result's year, month and day back into
				// lastMonth; with a three-field date the loop runs for i 1 and 2, giving three
				// months back in total.
				currentMonth = Integer.parseInt(sdfM.format(date)) - 1;

				timeBeg = GetLastDateTime.lastMonth(currentYear, currentMonth, day);
				String[] s =  timeBeg.split("-");
				for (int i = 1; i < s.length; i++) {
					currentYear = Integer.parseInt(s[0]);
					currentMonth = Integer.parseInt(s[1])-1;
					day =Integer.parseInt(s[2]);
					timeBeg = GetLastDateTime.lastMonth(currentYear, currentMonth, day);
					s = timeBeg.split("-");
					Log.i("SelectTradingActivity---------------getDate=====timeBeg",timeBeg);
				}
				page = 1;
				map.put("userId", userId);
				map.put("startPage", page+"");
				map.put("limit", "12");
				map.put("timeBeg", timeBeg);
				map.put("timeEnd", timeEnd);
				getDate();
				break;
			case 3:
				currentMonth = Integer.parseInt(sdfM.format(date)) - 1;

				timeBeg = GetLastDateTime.lastMonth(currentYear, currentMonth, day);
				String[] t =  timeBeg.split("-");
				// Same stepping with a fixed bound: one call plus five loop passes goes back six
				// months.
				for (int i = 1; i < 6; i++) {
					currentYear = Integer.parseInt(t[0]);
					currentMonth = Integer.parseInt(t[1])-1;
					day =Integer.parseInt(t[2]);
					timeBeg = GetLastDateTime.lastMonth(currentYear, currentMonth, day);
					t = timeBeg.split("-");
					Log.i("SelectTradingActivity---------------getDate=====timeBeg",timeBeg);
				}
				page = 1;
				map.put("userId", userId);
				map.put("startPage", page+"");
				map.put("limit", "12");
				map.put("timeBeg", timeBeg);
				map.put("timeEnd", timeEnd);
				getDate();
				break;
			case 4:



				// The year range comes straight from lastYear instead of stepping month by month.
				timeBeg = GetLastDateTime.lastYear();
				Log.i("SelectTradingActivity---------------getDate=====timeBeg",timeBeg);
				page = 1;
				map.put("userId", userId);
				map.put("startPage", page+"");
				map.put("limit", "12");
				map.put("timeBeg", timeBeg);
				map.put("timeEnd", timeEnd);
				getDate();
				break;

			default:
				break;
		}

	}


}
