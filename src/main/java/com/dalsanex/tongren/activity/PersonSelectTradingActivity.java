/*
 * Shows the user's transaction records for a chosen date range, fetched from a server twelve at a
 * time. onCreate fills the shared request map for the last week and calls getDate, which posts the
 * map on a worker thread, stores the reply in reString and sends message 1. The handler then
 * parses the reply on the main thread into TransactionRecords, appends them to arrayList and
 * refreshes the adapter. Reaching the list end sends message 0, which asks for the next page while
 * page is below allPage. setDate clears the list, resets page to 1, recomputes timeBeg and
 * reloads.
 */
package com.dalsanex.tongren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.buscard.myview.XListView;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.adapter.PersonTradingAdater;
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
import org.json.JSONObject;

/**
 * 选择过滤时间后的查看交易记录列表
 */
public class PersonSelectTradingActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView list;
	private ImageView close;
	private TextView title;
	private TextView screening;
	/**
	 * Holds every record loaded so far, across pages; the adapter is built over this same list, so
	 * adding or clearing here and then calling notifyDataSetChanged is how the screen updates.
	 */
	private List<TransactionRecords> arrayList;
	private PersonTradingAdater adapter;
	private String timeBeg;
	private String timeEnd;
	private String userId;
	private String url;
	/**
	 * One map reused for every request; each caller rewrites all five keys (userId, startPage,
	 * limit "12", timeBeg, timeEnd) before calling getDate.
	 */
	private Map<String, String> map;
	/**
	 * Written by the worker thread in getDate and read by the handler's case 1.
	 */
	private String reString;
	/**
	 * Current page, starting at 1; every new date range resets it to 1.
	 */
	private int page = 1;
	private JSONArray aJsonArray;
	private SelectDatePopupWindow datePop;
	/**
	 * Set in onCreate to the newest instance, so code outside this class can reach it.
	 */
	public static PersonSelectTradingActivity activity;
	/**
	 * Taken from "rowCount" in each parsed reply; stays 0 until the first reply parses, so a
	 * load-more before that only hides the footer.
	 */
	private int allPage;
	/** 菊花加载框 */
	ProgressDialog dialog = null;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Example: page 2 and allPage 3 requests page 3; at page 3 the footer is hidden
				// instead.
				if (page < allPage) {
					++page;
					map.put("userId", userId);
					map.put("startPage", page + "");
					map.put("limit", "12");
					map.put("timeBeg", timeBeg);
					map.put("timeEnd", timeEnd);
					getDate();
				} else {
					list.setFooterName("", false);
				}

				break;
			case 1:
				// Parsing happens only when Utils.judgeDate accepts the reply; otherwise nothing
				// is added, but the dialog below is still dismissed.
				boolean judgeDate = Utils.judgeDate(reString, getApplicationContext());
				if (judgeDate) {
					try {
						JSONObject bObject = new JSONObject(reString);
						// Any reply whose text contains "success" is treated as having no records:
						// only the toast is shown and the list is left unchanged.
						if (reString.contains("success")) {
							// 暂无满足要求的查询信息
							Toast.makeText(getApplicationContext(), "暂无交易记录", Toast.LENGTH_SHORT).show();
						} else {
							allPage = bObject.getInt("rowCount");
							aJsonArray = bObject.getJSONArray("results");
							if (aJsonArray.length() > 0) {
								for (int i = 0; i < aJsonArray.length(); i++) {
									TransactionRecords tr = new TransactionRecords();
									tr.setBatchNo(aJsonArray.getJSONObject(i).getString("batchNo"));
									tr.setCardAcceptorIdentificationCode(aJsonArray.getJSONObject(i).getString("cardAcceptorIdentificationCode"));
									tr.setCardAcceptorTerminalIdentification(aJsonArray.getJSONObject(i).getString("cardAcceptorTerminalIdentification"));
									tr.setId(aJsonArray.getJSONObject(i).getString("id"));
									tr.setLocalTransactionDate(aJsonArray.getJSONObject(i).getString("localTransactionDate"));
									tr.setLocalTransactionTime(aJsonArray.getJSONObject(i).getString("localTransactionTime"));
									tr.setMospSerialNo(aJsonArray.getJSONObject(i).getString("mospSerialNo"));
									tr.setName(aJsonArray.getJSONObject(i).getString("name"));
									tr.setOrderId(aJsonArray.getJSONObject(i).getString("orderId"));
									// The server's payType code is turned into a display label;
									// any code not matched here falls through to the last label.
									String ps = aJsonArray.getJSONObject(i).getString("payType");
									if (ps.equals("PSOP")) {
										tr.setPayType("银行卡支付");
									} else if (ps.equals("MOSP")) {
										tr.setPayType("中金支付");
									} else if(ps.equals("ALIPAY")){
										tr.setPayType("支付宝");
									}else if(ps.equals("WECHAT")){
										tr.setPayType("微信支付");
									}else if(ps.equals("UNIONPAY")){
										tr.setPayType("银联支付");
									}else{
										tr.setPayType("贵州通支付");
									}
									tr.setPospSerialNo(aJsonArray.getJSONObject(i).getString("pospSerialNo"));
									tr.setPrimaryAccountNumber(aJsonArray.getJSONObject(i).getString("primaryAccountNumber"));
									tr.setSystemsTraceAuditNumber(aJsonArray.getJSONObject(i).getString("systemsTraceAuditNumber"));
									tr.setTradeStatus(aJsonArray.getJSONObject(i).getString("tradeStatus"));
									tr.setTradeType(aJsonArray.getJSONObject(i).getString("tradeType"));
									// Example: "250" becomes 2.5, then is stored as "-2.5"; a
									// non-numeric value throws and ends parsing for this reply.
									double pr = Double.parseDouble(aJsonArray.getJSONObject(i).getString("transactionAmount")) / 100;
									tr.setTransactionAmount("-" + pr);
									tr.setUserId(aJsonArray.getJSONObject(i).getString("userId"));
									arrayList.add(tr);
								}
								// On the last page the footer is hidden; on earlier pages it stays
								// visible for further loading.
								if(page==allPage){
									list.setFooterName("", false);
								}else if(page<=allPage){
									list.setFooterVisibility(true);
								}
								adapter.notifyDataSetChanged();
							}
						}

					} catch (Exception e) {
						// Any JSON or number error stops parsing partway; records already added
						// stay in arrayList, but the adapter is not notified.
						e.printStackTrace();
					}
				}
				// The dialog is shown only once, in onCreate, yet it is dismissed after every
				// reply.
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = "http://pay.example:13520/prinenoForGzt/business/mosp/tradeRecord/queryTradeRecordForApp.do";
		activity = this;
		setContentView(R.layout.activity_select_trading);
		list = (XListView) findViewById(R.id.tradingList);
		close = (ImageView) findViewById(R.id.close);
		screening = (TextView) findViewById(R.id.ritgh_text);
		title = (TextView) findViewById(R.id.title_text);
		map = new HashMap<String, String>();
		title.setText("交易记录");
		screening.setVisibility(View.VISIBLE);
		screening.setText("一周前");
		dialog = ProgressDialog.show(this, null, "加载中...", false, false);
		userId = ContextUtil.getUserId_2();
		close.setOnClickListener(this);
		screening.setOnClickListener(this);
		// timeEnd is set once here, and setDate never changes it; only timeBeg moves.
		timeEnd = GetLastDateTime.lastDay();
		//变量为一周之前的日期
		timeBeg = GetLastDateTime.lastWeek();
		map.put("userId", userId);
		map.put("startPage", page + "");
		map.put("limit", "12");
		map.put("timeBeg", timeBeg);
		map.put("timeEnd", timeEnd);

		list.setPullLoadEnable(true);
		// Only load-more is enabled, which is why onRefresh is left empty.
		list.setPullRefreshEnable(false);
		list.setXListViewListener(this);
		list.setFooterName("", false);
		arrayList = new ArrayList<TransactionRecords>();
		adapter = new PersonTradingAdater(getApplicationContext(), arrayList);
		list.setAdapter(adapter);
		getDate();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(PersonSelectTradingActivity.this, TradingDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The position is reduced by one, treating row 0 as the XListView header, so
				// position 1 opens the first record.
				bundle.putSerializable("tr", (Serializable) arrayList.get(arg2 - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/** 
	 * 网络请求操作
	 */
	private void getDate() {
		// The request runs off the main thread; the result reaches the UI only through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				reString = HttpsPostHandler.networkConnection(map, url);
					handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.ritgh_text:
			datePop = new SelectDatePopupWindow(this, 1);
			// The four-argument showAsDropDown needs a newer API level, hence the NewApi
			// suppression on this method.
			datePop.showAsDropDown(v, 53, 0, Utils.px2dip(this, 70));
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page check and the next request run inside the handler's case 0 rather than here.
		handler.sendEmptyMessage(0);
		// The footer's loading state is stopped at once, before the requested page arrives.
		onLoad();
	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	/**
	 * 选择时间后，传输到该Activity，执行更新操作
	 */
	public void setDate(String str,int postion) {
		// postion selects the range: 0 is a week and 4 is a year; 1 to 3 go through lastMonth,
		// with month taken from "MM" minus one.
		screening.setText(str);
		Date date=new Date();
		int year=Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
		int month=Integer.parseInt(new SimpleDateFormat("MM").format(date))-1;
		int day=Integer.parseInt(new SimpleDateFormat("dd").format(date));
		// The old rows are cleared before the new request so that two ranges never mix.
		arrayList.clear();
		adapter.notifyDataSetChanged();
		switch (postion) {
		case 0:
			timeBeg = GetLastDateTime.lastWeek();
			page = 1;
			map.put("userId", userId);
			map.put("startPage", page + "");
			map.put("limit", "12");
			map.put("timeBeg", timeBeg);
			map.put("timeEnd", timeEnd);
			getDate();
			break;
		case 1:
			timeBeg=GetLastDateTime.lastMonth(year, month, day);
			Log.i("SelectTradingActivity---------------getDate=====timeBeg", timeBeg);
			page = 1;
			map.put("userId", userId);
			map.put("startPage", page + "");
			map.put("limit", "12");
			map.put("timeBeg", timeBeg);
			map.put("timeEnd", timeEnd);
			getDate();
			break;
		case 2:
			month=Integer.parseInt(new SimpleDateFormat("MM").format(date))-1;
			timeBeg = GetLastDateTime.lastMonth(year, month,day);
			// The split yields three parts, so the loop runs twice; lastMonth is applied three
			// times in all, each time to the previous result parsed back into year, month and day.
			String[] array=timeBeg.split("-");
			for (int i = 1; i < array.length;i++) {
				year=Integer.parseInt(array[0]);
				month=Integer.parseInt(array[1])-1;
				day=Integer.parseInt(array[2]);
				timeBeg=GetLastDateTime.lastMonth(year, month, day);
				array=timeBeg.split("-");
				Log.i("SelectTradingActivity---------------getDate=====timeBeg", timeBeg);
			}
			page = 1;
			map.put("userId", userId);
			map.put("startPage", page + "");
			map.put("limit", "12");
			map.put("timeBeg", timeBeg);
			map.put("timeEnd", timeEnd);
			getDate();
			break;
		case 3:
			month=Integer.parseInt(new SimpleDateFormat("MM").format(date))-1;
			timeBeg = GetLastDateTime.lastMonth(year, month,day);
			String[] array__1=timeBeg.split("-");
			// This loop runs five times after the first call, so lastMonth is applied six times.
			for (int i = 1; i < 6;i++) {
				year=Integer.parseInt(array__1[0]);
				month=Integer.parseInt(array__1[1])-1;
				day=Integer.parseInt(array__1[2]);
				timeBeg=GetLastDateTime.lastMonth(year, month, day);
				array__1=timeBeg.split("-");
				Log.i("SelectTradingActivity---------------getDate=====timeBeg", timeBeg);
			}
			page = 1;
			map.put("userId", userId);
			map.put("startPage", page + "");
			map.put("limit", "12");
			map.put("timeBeg", timeBeg);
			map.put("timeEnd", timeEnd);
			getDate();
			break;
		case 4:
			timeBeg=GetLastDateTime.lastYear();
			Log.i("SelectTradingActivity---------------getDate=====timeBeg", timeBeg);
			page = 1;
			map.put("userId", userId);
			map.put("startPage", page + "");
			map.put("limit", "12");
			map.put("timeBeg", timeBeg);
			map.put("timeEnd", timeEnd);
			getDate();
			break;

		}
	}
}
