/*
 * Shows a card's recharge records one page at a time from a remote endpoint, lets the user tick
 * records, prints the ticked ones as ESC/POS receipts through a bound printer service, and then
 * reports the printed order ids back to the server. Network calls run on background threads that
 * store the raw response in a field (date or notifyStr) and post a message code to handler, which
 * parses it on the main thread. Code 0 drives paging, 1 appends a fetched page, and 2 handles the
 * print-state update. Printing works only once onServiceConnected has set mGpService.
 */
package com.dalsanex.buscard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.print.PrinterConnectDialog;
import com.gprinter.service.GpPrintService;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.adapter.ReceiptAdpter;
import com.dalsanex.buscard.entity.Receipt;
import com.dalsanex.buscard.myview.XListView;
import com.dalsanex.buscard.net.HttpRequest;
import com.dalsanex.buscard.utlis.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecordActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	private static final String DEBUG_TAG = "RechargeRecordActivity";
	private XListView listView;
	private RadioGroup group;
	/**
	 * Sent to the server as the record filter; the "未打印" (unprinted) value also decides in isLi
	 * whether printing is allowed.
	 */
	private String printStatus = "未打印";
	private String tradeState = "TRADE_SUCCESS";
	private RadioButton radio1, radio2;
	/**
	 * Raw response body written by the worker thread in getDate and read in handler case 1;
	 * "error_connection" and "out_time" are the failure values checked there.
	 */
	private String date = "";
	/**
	 * Page index starting at 1 sent in jsonStr; every path that clears list resets it to 1 so
	 * pages are not skipped.
	 */
	private int startPage = 1;
	private int limit = 10;
	ProgressDialog dialog = null;
	private ImageView close;
	private TextView print;
	private String cardId;
	private List<Receipt> list;
	private ReceiptAdpter adpter;
    /**
     * Mirrors the selected tab: true for unprinted records, false for printed ones.
     */
    public static boolean falg = true;
	private String orderIdList = "";
	private GpService mGpService = null;
	private PrinterServiceConnection conn = null;
	public static final String CONNECT_STATUS = "connect.status";
	/**
	 * Every printer service call in this class addresses printer slot 0.
	 */
	private  int mPrinterIndex = 0;
	private  int mTotalCopies = 0;
	/**
	 * 0 means ready; otherwise it holds the code of the last status bit found, since the checks
	 * run in order, so a status of 3 (bits 1 and 2) leaves it at 2.
	 */
	private  int printState=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cardId = getIntent().getStringExtra("cardId");
		
		setContentView(R.layout.rechargerecord_activity);
		close = (ImageView) findViewById(R.id.iv_back);
		print = (TextView) findViewById(R.id.print);
		listView = (XListView) findViewById(R.id.listView);
		group = (RadioGroup) findViewById(R.id.group);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		close.setOnClickListener(this);
		print.setOnClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setFooterName("", false);
		list = new ArrayList<Receipt>();
		adpter = new ReceiptAdpter(getApplicationContext(), list);
		listView.setAdapter(adpter);
		// Binding is asynchronous, so it starts here to give the service time to connect before
		// the user presses print.
		connection(this); 
		
		// Dismissed by handler case 1 once getDate's response arrives.
		dialog = ProgressDialog.show(this,
				null, "加载中...", false, false);
		getDate();
		// The first tab is checked before the listener is attached, so this does not start a
		// second fetch.
		group.check(R.id.radio1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.radio1) {
					falg = true;
					print.setVisibility(View.VISIBLE);
					dialog = ProgressDialog.show(
							RechargeRecordActivity.this, null, "加载中...",
							false, false);
					printStatus = "未打印";
					startPage = 1;
					// Clearing before the refetch keeps records from the other tab out of the
					// list, because case 1 appends rather than replaces.
					list.clear();
					adpter.notifyDataSetChanged();
					getDate();
				} else if (checkedId == R.id.radio2) {
					falg = false;
					print.setVisibility(View.GONE);
					dialog = ProgressDialog.show(
							RechargeRecordActivity.this, null, "加载中...",
							false, false);
					printStatus = "已打印";
					startPage = 1;
					list.clear();
					adpter.notifyDataSetChanged();
					getDate();
				}

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CheckBox box = (CheckBox) view.findViewById(R.id.isSelect);
				box.toggle();
				if (box.isChecked()) {
					// The code maps an item position to position - 1 in list; the choice is stored
					// on the Receipt so PrintNotify can find it later.
					list.get(position - 1).setSelect(true);
				} else {
					list.get(position - 1).setSelect(false);
				}
			}
		});

	}

	/**
	 * Builds the query body with empty date bounds and numbers as strings, e.g. startPage "2" and
	 * limit "10" for the second page.
	 */
	private String jsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cardId", cardId);
			obj.put("printStatus", printStatus);
			obj.put("tradeState", tradeState);
			obj.put("dateBeg", "");
			obj.put("dateEnd", "");
			obj.put("startPage", startPage + "");
			obj.put("limit", limit + "");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return obj.toString();
	}
	
	private void connection(Context context) {

		conn = new PrinterServiceConnection();
		Intent intent = new Intent(context, GpPrintService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE); // bindService

	}
	
	public void getPrinterStatusClicked() {
		try {
			if (mGpService == null) {
				return;
			}
			mTotalCopies = 0;
			int status = mGpService.queryPrinterStatus(mPrinterIndex, 500);
			String str = new String();
			// status bits: 1 offline, 2 no paper, 4 cover open, 8 error, 0x10 timeout
			if (status == 0) {
				str = "开始打印";
				printState=0;
			} else {
				str = "打印机 ";
				// All masks are below 0x80, so casting to byte keeps the tested bit and the > 0
				// test works.
				if ((byte) (status & 1) > 0) {
					printState=1;
					str += "脱机";
				}
				if ((byte) (status & 2) > 0) {
					printState=2;
					str += "缺纸";
					
				}
				if ((byte) (status & 4) > 0) {
					printState=3;
					str += "打印机开盖";
					
				}
				if ((byte) (status & 8) > 0) {
					printState=4;
					str += "打印机出错";
					
				}
				if ((byte) (status & 0x10) > 0) {
					printState=5;
					str += "查询超时";
					
				}
			}
			// Any fault shows the status text and opens the connect dialog with the connection
			// state of the three slots; a ready printer goes on to isLi.
			if(printState!=0){
				Toast.makeText(getApplicationContext(),
						str, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(this,
						PrinterConnectDialog.class);
				intent.putExtra(CONNECT_STATUS, getConnectState());
				startActivity(intent);
			}else{
				isLi();
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	class PrinterServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("ServiceConnection", "onServiceDisconnected() called");
			mGpService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Until this runs, and again after onServiceDisconnected, mGpService is null and
			// getPrinterStatusClicked returns without doing anything.
			mGpService = GpService.Stub.asInterface(service);
		}
	}
	private void getDate() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs off the main thread; jsonStr reads startPage and printStatus at this
				// moment, so callers must set them before calling getDate.
				date = HttpRequest
						.httpSends(
								"http://buscard.example:65137/prinenoBusCard/business/BC/busCardInfo/queryTransInfoForApp.do",
								jsonStr(), getApplicationContext());
				
				
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.iv_back){
			finish();
		}else  if(v.getId()==R.id.print){
			
			getPrinterStatusClicked();
		}
		
		
	}
	
	private void isLi(){
		// Printing is allowed only on the unprinted tab; on the printed tab a toast refuses to
		// print again.
		if(printStatus.equals("未打印")){
			if(printState!=0){
				Intent intent = new Intent(this,
						PrinterConnectDialog.class);
				intent.putExtra(CONNECT_STATUS, getConnectState());
				startActivity(intent);
			}else{
				PrintNotify();
			}
			
		}else{
			Toast.makeText(getApplicationContext(), "不能重复打印", Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:  
				// allPage comes from the response's rowCount; with allPage 25 and startPage 3 it
				// moves to page 4 and fetches again, otherwise it hides the footer.
				if (startPage < allPage) {
					startPage++;
					getDate();
				} else {
					listView.setFooterName("", false);
				}
				break;
			case 1:
				System.out.println(date);
				dialog.dismiss();
				if(date.equals("error_connection")){
					Toast.makeText(getApplicationContext(), "连接错误",
							Toast.LENGTH_SHORT).show();
				}else if(date.equals("out_time")){
					Toast.makeText(getApplicationContext(), "连接超时",
							Toast.LENGTH_SHORT).show();
				}else{
					JSONObject object;
					try {
						object = new JSONObject(date);
						// The whole response text is searched for "results"; a response without it
						// but containing "success" shows the no-data toast.
						if (object.toString().contains("results")) {
							allPage = object.getInt("rowCount");
							Gson gson = new Gson();
							// The TypeToken keeps the generic List<Receipt> type, which erasure
							// would otherwise lose, so Gson builds Receipt objects.
							Type type = new TypeToken<List<Receipt>>() {
							}.getType();
							List<Receipt> reList = (List<Receipt>) gson.fromJson(
									object.getString("results").toString(), type);
							if (reList != null && reList.size() > 0) {
								listView.setFooterVisibility(true);
								list.addAll(reList);
								adpter.notifyDataSetChanged(); 
							} else {
								listView.setFooterName("", false);
							}
	
						} else if (object.toString().contains("success")) {
							Toast.makeText(getApplicationContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				dialog.dismiss();
				if(notifyStr.equals("error_connection")){
					Toast.makeText(getApplicationContext(), "连接错误",
							Toast.LENGTH_SHORT).show();
				}else if(notifyStr.equals("out_time")){
					Toast.makeText(getApplicationContext(), "连接超时",
							Toast.LENGTH_SHORT).show();
				}else{
					JSONObject object;
					try {
						object = new JSONObject(notifyStr);
						// On success the list reloads from page 1, so the records just marked as
						// printed leave the unprinted tab; the server's msg is shown either way.
						if (object.getBoolean("success")) {
							startPage = 1;
							list.clear();
							adpter.notifyDataSetChanged();
							getDate();
						} 
						Toast.makeText(getApplicationContext(),
								object.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				break;
			default:
				break;
			}
		};
	};

	

	/**
	 * Turns one record into ESC/POS bytes, with each value on its own line after ten spaces, then
	 * Base64-encodes them because sendEscCommand takes a string. It sets printOk to report success
	 * to PrintNotify.
	 */
	private void printText(Receipt receipt) {
		EscCommand esc = new EscCommand();
		esc.addPrintAndFeedLines((byte) 2);
		esc.addInitializePrinter();
		esc.addSetLineSpacing((byte) 37);// 设置行距
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
				EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
		esc.addText("          " + receipt.getApplyTime() + "\n");
		esc.addText("          " + receipt.getCenterSeq() + "\n");
		esc.addText("          " + receipt.getCardType() + "\n");
		esc.addText("          " + receipt.getCardId() + "\n");
		esc.addText("          " + receipt.getAddressNum() + "\n");
		esc.addText("          " + receipt.getOperator() + "\n");
		esc.addText("          " + receipt.getTransTypeForPrint() + "\n");
		esc.addText("          " + receipt.getReloadBal() + "\n");
		esc.addText("          " + receipt.getOrigAmt() + "\n");
		esc.addText(" \n");
		esc.addPrintAndFeedLines((byte) 10);
		esc.addPrintAndFeedPaper((byte) 12);
		esc.addPrintAndLineFeed();
		Vector<Byte> datas = esc.getCommand();
		Byte[] Bytes = datas
				.toArray(new Byte[datas.size()]);
		String sss = Base64.encodeToString(
				ArrayUtils.toPrimitive(Bytes), Base64.DEFAULT);
		int rs;
		// Reset first so that a RemoteException or an error code leaves printOk false.
		printOk = false;
		try {
			rs = mGpService.sendEscCommand(mPrinterIndex, sss);
			// The returned int is used as an index into ERROR_CODE.values().
			GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
			if (r != GpCom.ERROR_CODE.SUCCESS) {
				Toast.makeText(getApplicationContext(), GpCom.getErrorText(r),
						Toast.LENGTH_SHORT).show();
			} else {
				printOk = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}
	
	public boolean[] getConnectState() {
		boolean[] state = new boolean[3];
		for (int i = 0; i < 3; i++) {
			state[i] = false;
		}
		for (int i = 0; i < 3; i++) {
			try {
				// 3 = connected
				if (mGpService.getPrinterConnectStatus(i) == 3) {
					state[i] = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	private void PrintNotify() {
		try {
			// The status is queried again only when the command type is 0; any non-zero status
			// stops the whole print run.
			if (mGpService.getPrinterCommandType(mPrinterIndex) == 0
					&& mGpService.queryPrinterStatus(mPrinterIndex, 500) != 0) {
				Toast.makeText(getApplicationContext(), "打印机错误！",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		orderIdList = "";
		// Selected records print one at a time, and only those whose print succeeded get their
		// order id joined, e.g. "A1,A3" if A2 fails.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect()) {
				printText(list.get(i));
				if (!printOk) {
					continue;
				}
				if (orderIdList.length() > 0) {
					orderIdList = orderIdList + "," + list.get(i).getOrderId();
				} else {
					orderIdList = list.get(i).getOrderId();
				}
			}
		}

		System.out.println(orderIdList);
		
		// An empty id list means nothing was selected or nothing printed, so no update request is
		// sent.
		if (orderIdList.length() > 0) {
			// The JSON body is built by string concatenation, wrapping the comma-separated ids in
			// one string value.
			final String str = "{\"orderIdList\":\"" + orderIdList
					+ "\"}";
			
			 dialog = ProgressDialog.show(this,
					null, "打印中...", false, false);
			new Thread(new Runnable() {

				@Override
				public void run() {

					notifyStr = HttpRequest
							.httpSends(
									"http://buscard.example:65137/prinenoBusCard/business/BC/busCardInfo/updatePrintState.do",
									str, getApplicationContext());
					handler.sendEmptyMessage(2);
				}
			}).start();

			
		} else {
			Toast.makeText(getApplicationContext(), "请选择打印的数据",
					Toast.LENGTH_SHORT).show();
		}

	}
	private String notifyStr;
	private boolean printOk = false;
	@Override
	public void onRefresh() {  
		
	}

	@Override
	public void onLoadMore() {
		// Posts message 0 to fetch the next page, then stops the load indicators at once instead
		// of waiting for the response.
		handler.sendEmptyMessage(0);
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	private int allPage, rowCount;
	
	@Override
	protected void onStop() {
		super.onStop();
		// Bluetooth is turned off whenever the activity stops, if it is on.
		if (Utils.isBluetoothEnabled()) {
			Utils.turnOffBluetooth();
		}
	}
	@Override
	public void onDestroy() {
		Log.e(DEBUG_TAG, "onDestroy");
		super.onDestroy();
		// conn is set in connection, which onCreate calls; unbinding here releases the printer
		// service binding.
		if (conn != null) {
			unbindService(conn); // unBindService
		}
	}
}
