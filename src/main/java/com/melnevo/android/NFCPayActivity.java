/*
 * Reads a contactless bank card for the pending payment and writes the card data back into
 * GZTPayActivity.activity, the shared payment screen. The screen is built in code. Each NFC tap
 * arrives through onNewIntent, which connects to the tag through the base class and posts message
 * 1 to mHandler. The handler reads the card via PBOCMgr for the order amount. On success it stores
 * the card fields on GZTPayActivity.activity, closes this screen and calls selectPay there; on
 * failure it re-enables foreground dispatch and shows a toast. The screen cannot run without
 * GZTPayActivity.activity, since the price is read from it and the results are written to it.
 */
package com.melnevo.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevo.android.NFC.BaseActivity;
import com.melnevo.android.utils.Comms;
import com.quarotor.pay.pulgin.card.SmartCardInterface;
import com.quarotor.pay.pulgin.card.SmartCardTransMgr;
import com.quarotor.pay.pulgin.card.SmartCardUtil;
import com.quarotor.pay.pulgin.cardApplet.PBOCMgr;
import com.quarotor.pay.pulgin.dataUtil.SumaConstants;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgrTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class NFCPayActivity extends BaseActivity implements SumaConstants,
		SmartCardInterface, View.OnClickListener {

	NFCPayActivity thisActivity;
	/**
	 * Text of the toast that message 3 shows; it is set just before message 3 is posted so one
	 * case can report several different failures.
	 */
	String g_message = "请重新刷卡";

	private WebView webView;

	private EditText et_num;

	private ImageView thisImage;
	String DCData = "";
	String ICNumber = "";
	String account = "";
	/**
	 * Set from the card read result and copied into GZTPayActivity.activity.Track2Data.
	 */
	String Ci = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		// The amount comes from GZTPayActivity.activity and the results go back to it, so without
		// it the screen closes at once and nothing is built.
		if (GZTPayActivity.activity == null) {
			Toast.makeText(this, "系统异常，请重新获取支付！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			try {
				// If an image asset fails to open, the layout stays unbuilt, but the activity
				// still opens and can still take taps.
				initView();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!Comms.isNetworkAvailable(this)) {
				Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() throws IOException {

		LinearLayout relativeLayout = new LinearLayout(this);
		relativeLayout.setOrientation(LinearLayout.VERTICAL);
		Drawable relitb = new BitmapDrawable(BitmapFactory.decodeStream(
				NFCPayActivity.this.getAssets().open("image/paika_img.png")));
		relativeLayout.setBackgroundDrawable(relitb);
		
		LinearLayout.LayoutParams title_lay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Comms.px2dip(this, 50));

		RelativeLayout title = new RelativeLayout(this);// 标题栏
		title.setBackgroundColor(Color.parseColor("#10aae6"));

		// 左边箭头
		RelativeLayout.LayoutParams relate1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Comms.px2dip(
						getApplicationContext(), 20));
		relate1.addRule(RelativeLayout.CENTER_VERTICAL);
		relate1.setMargins(Comms.px2dip(getApplicationContext(),2), 0, 0, 0);
		ImageView close = new ImageView(this);
		InputStream path = this.getAssets().open("image/back_img.png");
		Bitmap bm = BitmapFactory.decodeStream(path);
		close.setImageBitmap(bm);
		close.setId(110);
		close.setPadding(Comms.px2dip(getApplicationContext(), 5),
				 0, Comms.px2dip(
						getApplicationContext(), 15), 0);
		close.setOnClickListener(this);
		title.addView(close, relate1);

		// 中间文字
		RelativeLayout.LayoutParams relate2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relate2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title_text = new TextView(this);
		title_text.setText("拍卡支付");
		title_text.setTextSize(20);
		title_text.setTextColor(Color.parseColor("#ffffff"));
		title.addView(title_text, relate2);
		relativeLayout.addView(title, title_lay);

		// 刷卡文字
		TextView info = new TextView(this);
		info.setText("请将银行卡放在手机背后");
		info.setTextSize(19);
		info.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		info.setPadding(0, Comms.px2dip(getApplicationContext(), 15), 0, 0);
		LinearLayout.LayoutParams infoLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeLayout.addView(info, infoLayout);

		this.setContentView(relativeLayout);
	}

	/**
	 * connect is inherited; only a successful connection starts the card read, and a failed one is
	 * silently ignored, so the user simply taps again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		parcelableExtra = intent
				.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		boolean ret = connect(parcelableExtra);

		if (ret) {
			mHandler.sendEmptyMessage(1);
			super.onNewIntent(intent);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper
	 * and the card exchange in message 1 runs on the UI thread. Messages: 1 reads the card, 2 and
	 * 3 re-arm foreground dispatch and show a toast, 4 only closes the progress dialog.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Wraps the isodep connection that connect set up and registers it with
				// SmartCardUtil, which lets PBOCMgr.getAll reach the card.
				SmartCardTransMgr nfc_smartCardTransMgr = new SmartCardTransMgr(
						isodep);
				SmartCardUtil.setICHandler(nfc_smartCardTransMgr);
				TerminalDataMgr.setPbocLibTransRecallCardType(2);
				try {
					// 金额换算为分
					Map<String, Object> resultMap = PBOCMgr.getAll(Comms
							.setPrice((Math.round(Float.parseFloat(GZTPayActivity.activity.Price)*100)), 12));
					if (resultMap == null) {
						g_message = "获取芯片卡信息失败";
						mHandler.sendEmptyMessage(3);
						break;
					}
					ICNumber = (String) resultMap.get("ICNumber");
					DCData = (String) resultMap.get("DCData");
					Comms.printLogDebug("ICNumber==================", ICNumber);
					Ci = (String) resultMap.get("Ci");
					// The three values are needed together; if any is missing, only a console line
					// is printed, and foreground dispatch is not re-armed on this path.
					if (ICNumber != null && DCData != null && Ci != null) {
						GZTPayActivity.activity.CardSerialNumber = ICNumber;
						GZTPayActivity.activity.AdditionalData55 = DCData;
						GZTPayActivity.activity.Track2Data = Ci;
						String account = PBOCMgr.getAccount();
						TerminalDataMgrTools.printLog("ICNumber = " + ICNumber
								+ " === DCData = " + DCData);
						if (!Comms.IsNull(account) && !Comms.IsNull(ICNumber)
								&& !Comms.IsNull(Ci)) {
							GZTPayActivity.activity.bankCode = account;
							// Keeps the last four characters of the account for the label, for
							// example "6222001234567890" gives "7890". An account shorter than
							// four characters throws, and the catch below reports it as message 3.
							String weih = GZTPayActivity.activity.bankCode
									.substring(
											GZTPayActivity.activity.bankCode
													.length() - 4,
											GZTPayActivity.activity.bankCode
													.length());
							GZTPayActivity.activity.bankName = "(拍卡付) 尾号："
									+ weih;
							// finish only schedules closing, so selectPay then runs on the payment
							// screen while this one is still shutting down.
							finish();
							GZTPayActivity.activity.selectPay();
						} else {
							Toast.makeText(getApplicationContext(),
									"拍卡失败！", Toast.LENGTH_SHORT).show();
						}
					}else{
						System.out.println("连接智能卡失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					g_message = "获取芯片卡信息失败";
					mHandler.sendEmptyMessage(3);
				}
				break;

			case 2:
				// Foreground dispatch is re-enabled so the next tap is routed back here through
				// onNewIntent.
				if (mAdapter != null && mAdapter.isEnabled()) {
					mAdapter.enableForegroundDispatch(thisActivity,
							mPendingIntent, mFilters, mTechLists);
				}
				Toast.makeText(thisActivity, "刷卡失败，请重新刷卡", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				CloseProDialog(thisActivity);
				if (mAdapter != null && mAdapter.isEnabled()) {
					mAdapter.enableForegroundDispatch(thisActivity,
							mPendingIntent, mFilters, mTechLists);
				}
				Toast.makeText(thisActivity, g_message, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				CloseProDialog(thisActivity);
				break;
			}
		};
	};

	/**
	 * Asks the user to confirm the card number before it is used. Accepting stores it and its
	 * last-four label exactly as message 1 does.
	 */
	void upload(final String account) {
		
		
		
		Comms.printLogDebug("55域===============",GZTPayActivity.activity.AdditionalData55);
		
		
		// Rejects null, empty and the literal text "null".
		if (account == null || account.equals("null") || account.length() <= 0) {
			Toast.makeText(getApplicationContext(), "拍卡失败！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Any earlier confirmation still showing is dismissed first, so repeated calls never stack
		// dialogs.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(this)
				.setTitle("核对卡号")
				.setMessage(
						"卡号为：" + account)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								GZTPayActivity.activity.bankCode = account;
								String weih = GZTPayActivity.activity.bankCode
										.substring(
												GZTPayActivity.activity.bankCode
														.length() - 4,
												GZTPayActivity.activity.bankCode
														.length());
								GZTPayActivity.activity.bankName = "(拍卡付) 尾号："
										+ weih;
								finish();
								GZTPayActivity.activity.selectPay();
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();

	}

	private Dialog alertDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 110 is the id given to the back arrow in initView.
		case 110:
			this.finish();
			break;
		}
	}
}
