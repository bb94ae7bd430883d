/*
 * Shows the refund result: paid amount, card number, card balance converted from fen to yuan, and
 * the current date and time as the refund time. init reads these from SpUtils, sets getisRecharge
 * to 3 and removes dateEx. The confirm button returns to BussActivity, and onResume clears
 * getisRes each time the screen comes back.
 */
package com.dalsanex.buscard.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.DataConvert;
import com.dalsanex.buscard.utlis.Fen2Yuan;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.TimeUtil;

import java.io.IOException;

public class RefundDetailsActivity extends BsBaseActivity {
	
//	nfc相关
	private IntentFilter[] mFilters;
	private PendingIntent mPendingIntent;
	private NfcAdapter mAdapter;
	private String[][] mTechLists;
//	界面控件
	private TextView tv_tAmount;
	private TextView tv_tTime;
//		卡号
	private TextView tv_id;
//		卡余额
    private TextView tv_amount;
//		退款时间
	private TextView tv_time;
//		确定按钮
	private Button btn_enter;

	private String userId =  "";  //用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_refund_details);
		
		
		
		ContextUtil.getInstance();
		userId  =  ContextUtil.getUserId_2();

		init();
	}

	@Override
	protected void onResume() {
		Log.i("onResume", "走到这了哈哈哈");
		SpUtils.getInstance(userId);
		SpUtils.getInstance().save("getisRes", false);
		super.onResume();
	}

	private void init() {
//		收集信息
		SpUtils.getInstance().remove("dateEx");
		
		SpUtils.getInstance(userId);

		btn_enter = (Button)findViewById(R.id.btn_enter);
		tv_id =  (TextView)findViewById(R.id.tv_id);
		tv_amount = (TextView)findViewById(R.id.tv_amount);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_tAmount = (TextView)findViewById(R.id.tv_tAmount);
		tv_tTime = (TextView)findViewById(R.id.tv_tTime);
		//标志位置
		SpUtils.getInstance().save("getisRecharge", 3);
		SpUtils.getInstance().remove("dateEx");
		String rechargeAmount = SpUtils.getInstance().getString("payAmount", "");
		tv_tAmount.setText(rechargeAmount+"元");
		
		
//		获取卡号
		String cardid = SpUtils.getInstance().getString("cardId", "");
		tv_id.setText(cardid);
		// If srcBal is not an integer string, such as the empty default, the exception is printed
		// and the raw string is shown unchanged.
		String srcBal = SpUtils.getInstance().getString("srcBal", "");
		//账户余额提取
		new Fen2Yuan();
		try {
			int amountInt = Integer.valueOf(srcBal);
           srcBal = Fen2Yuan.ToMoney(amountInt);
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		tv_amount.setText(srcBal);
		//退款时间处理
		
		try {
			// The same formatted date and time fill both time fields; if TimeUtil throws, both
			// keep their layout text.
			String txndate = TimeUtil.getCurrentDate();
			DataConvert dataConvert=new DataConvert();
			String ttxndate = dataConvert.dataCont(txndate);
			String txntime = TimeUtil.getCurrentTime();
			String ttxntime = dataConvert.timeCont(txntime);
			
			tv_time.setText(ttxndate+" "+ttxntime);
			tv_tTime.setText(ttxndate+" "+ttxntime);
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() removes this screen, so going back from BussActivity does not return
				// here.
				startActivity(new Intent(getApplicationContext(),BussActivity.class));
				finish();
			}
		});
	}
}
