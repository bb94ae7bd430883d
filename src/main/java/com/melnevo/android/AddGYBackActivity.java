/*
 * Builds its form in code with titleBar and field, which AddZlCardActivity reuses, then checks the
 * input when the confirm button (id 1) is pressed and sends it as JSON through ZLpay.allGetData.
 * The reply comes back through httpSucces, which posts it to the handler with the request type as
 * msg.what. On success the handler stores the card number and a display name in
 * GZTPayActivity.activity, closes the card list and this screen, and calls selectPay.
 * GZTPayActivity.activity must exist before this screen opens, or the screen closes at once.
 */
package com.melnevo.android;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevo.android.NFC.BaseActivity;
import com.melnevo.android.paytype.ZLpay;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.PayCallback;
import com.melnevo.android.utils.ProgressDialogView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贵阳银行 new card: name, card number, ID number and phone, bound through Comms.GYB_BOUND_CARD.
 * A bound card is paid with at once (GZTPayActivity.selectPay).
 */
public class AddGYBackActivity extends BaseActivity implements View.OnClickListener, PayCallback {
	/**
	 * The request type passed to allGetData; httpSucces echoes it back as msg.what.
	 */
	private static final int BOUND = 1010;
	EditText input_name, bank_code, input_pass, input_phone;
	/**
	 * Kept as a field because the handler needs the card number after the request, both to store
	 * it and to take its last four digits.
	 */
	private String codeStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before any content is set, because Android accepts window features only
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Results are written into GZTPayActivity.activity later, so without it the screen shows a
		// toast and closes before building any view.
		if (GZTPayActivity.activity == null) {
			Toast.makeText(this, "系统异常，请重新获取支付！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		layout.addView(titleBar(this, "贵阳银行绑卡", this), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Comms.px2dip(this, 50)));
		// The length caps match the longest valid values in onClick (19-digit card, 18-character
		// ID, 11-digit phone), so validation only has to reject inputs that are too short.
		input_name = field(layout, "姓名：", "请输入姓名", InputType.TYPE_CLASS_TEXT, 20);
		bank_code = field(layout, "卡号：", "请输入银行卡号", InputType.TYPE_CLASS_NUMBER, 19);
		input_pass = field(layout, "身份证：", "请输入身份证号", InputType.TYPE_CLASS_TEXT, 18);
		input_phone = field(layout, "手机号：", "银行预留手机号", InputType.TYPE_CLASS_PHONE, 11);
		Button sure = new Button(this);
		sure.setText("确认");
		// The id that onClick tests for; 110 is taken by the back arrow.
		sure.setId(1);
		sure.setOnClickListener(this);
		layout.addView(sure, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Comms.px2dip(this, Comms.viewHith)));
		setContentView(layout);
	}

	/** The blue title bar with the back arrow (id 110) of the card screens. */
	static RelativeLayout titleBar(BaseActivity activity, String text, View.OnClickListener listener) {
		RelativeLayout title = new RelativeLayout(activity);
		title.setBackgroundColor(Color.parseColor("#10aae6"));
		ImageView back = new ImageView(activity);
		try {
			back.setImageBitmap(BitmapFactory.decodeStream(activity.getAssets().open("image/back_img.png")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		back.setId(110);
		back.setOnClickListener(listener);
		RelativeLayout.LayoutParams backLay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Comms.px2dip(activity, 20));
		backLay.addRule(RelativeLayout.CENTER_VERTICAL);
		title.addView(back, backLay);
		TextView name = new TextView(activity);
		name.setText(text);
		name.setTextSize(18);
		name.setTextColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams nameLay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameLay.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.addView(name, nameLay);
		return title;
	}

	/** One labelled input row added to the layout. */
	static EditText field(LinearLayout layout, String label, String hint, int inputType, int maxLength) {
		LinearLayout row = new LinearLayout(layout.getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackgroundColor(Color.parseColor(Comms.white));
		TextView text = new TextView(layout.getContext());
		text.setText(label);
		text.setTextSize(16);
		row.addView(text);
		EditText edit = new EditText(layout.getContext());
		edit.setHint(hint);
		edit.setTextSize(16);
		edit.setInputType(inputType);
		// Stops input beyond maxLength, so a card number can never be longer than 19 characters.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		row.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Comms.px2dip(layout.getContext(), Comms.viewHith));
		// Puts a 15 px gap above each row; rows stack in the order field is called.
		lay.setMargins(0, 15, 0, 0);
		layout.addView(row, lay);
		return edit;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == 110) {
			finish();
		} else if (v.getId() == 1) {
			String name = input_name.getText().toString();
			codeStr = bank_code.getText().toString();
			String pass = input_pass.getText().toString();
			String phone = input_phone.getText().toString();
			String error = null;
			// The checks run in order and only the first failure is shown, so an empty name hides
			// a wrong card length.
			if (Comms.IsNull(name)) {
				error = "姓名不能为空！";
			} else if (Comms.IsNull(codeStr)) {
				error = "银行卡不能为空！";
			} else if (codeStr.length() != 16 && codeStr.length() != 19) {
				error = "银行卡格式不正确！";
			} else if (Comms.IsNull(pass)) {
				error = "身份证不能为空！";
			} else if (pass.length() != 15 && pass.length() != 18) {
				error = "身份证格式不正确！";
			} else if (Comms.IsNull(phone)) {
				error = "手机号不能为空！";
			} else if (phone.length() != 11) {
				error = "手机号格式不正确！";
			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject();
				json.put("userId", GZTPayActivity.activity.userId);
				json.put("accountName", name);
				json.put("accountNumber", codeStr);
				json.put("identificationNumber", pass);
				json.put("phoneNumber", phone);
				// Shown before the request and hidden again in the handler or in httpError.
				ProgressDialogView.showProgressDialog(this, "绑卡中...");
				ZLpay.allGetData(json.toString(), Comms.GYB_BOUND_CARD, BOUND, this, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread whatever thread
	 * httpSucces was called on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogView.hideProgress();
			String data = Comms.dataVerification((String) msg.obj, AddGYBackActivity.this);
			if (Comms.IsNull(data)) {
				return;
			}
			try {
				JSONObject json = new JSONObject(data);
				if (json.optBoolean("success")) {
					GZTPayActivity.activity.bankCode = codeStr;
					// Card 1234567812345678 with no bankName in the reply gives "(绑卡付)贵阳银行 (尾号
					// 5678)".
					GZTPayActivity.activity.bankName = "(绑卡付)" + json.optString("bankName", "贵阳银行") + " (尾号 "
							+ codeStr.substring(codeStr.length() - 4) + ")";
					// Closes the card list screen as well, if it is open.
					if (GYBCardListActivity.activity != null) {
						GYBCardListActivity.activity.finish();
					}
					finish();
					GZTPayActivity.activity.selectPay();
				} else {
					Toast.makeText(getApplicationContext(), json.optString("msg", "绑卡失败！"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), "绑卡失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void httpSucces(String result, int type) {
		handler.obtainMessage(type, result).sendToTarget();
	}

	@Override
	public void DataException() {
	}

	@Override
	public void httpError() {
		ProgressDialogView.hideProgress();
	}
}
