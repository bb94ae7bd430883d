/*
 * Runs a two-step bind: the SMS button (id 2) validates the identity fields and asks for a code,
 * and the confirm button (id 1) sends that code together with the binding serial returned by the
 * first reply. Both requests share one onClick path, which collects JSON and either shows the
 * first validation error or adds userId and accountNumber and calls ZLpay.allGetData. Replies come
 * back through httpSucces to the handler, keyed by the SMS or BOUND type. The form rows and the
 * title bar come from the static builders of AddGYBackActivity.
 */
package com.melnevo.android;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnevo.android.NFC.BaseActivity;
import com.melnevo.android.paytype.ZLpay;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.PayCallback;
import com.melnevo.android.utils.ProgressDialogView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中联 new card, or the completion of a card not yet opened for 中联 pay (extra cardNo): name,
 * card number, ID number and phone get an SMS code (Comms.ZL_BOUND_SMS, button id 2); the code
 * opens the account (Comms.ZL_BOUND_CARD, button id 1), and the card is paid with at once.
 */
public class AddZlCardActivity extends BaseActivity implements View.OnClickListener, PayCallback {
	private static final int SMS = 1011;
	private static final int BOUND = 1012;
	EditText input_name, bank_code, input_pass, input_phone, validation_code;
	private String codeStr = "";
	/**
	 * Empty until an SMS request succeeds; the confirm button refuses to send while it is empty,
	 * and a new SMS reply replaces it.
	 */
	private String txSNBinding = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (GZTPayActivity.activity == null) {
			Toast.makeText(this, "系统异常，请重新获取支付！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		layout.addView(AddGYBackActivity.titleBar(this, "新增绑卡", this), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Comms.px2dip(this, 50)));
		input_name = AddGYBackActivity.field(layout, "姓名：", "请输入姓名", InputType.TYPE_CLASS_TEXT, 20);
		bank_code = AddGYBackActivity.field(layout, "卡号：", "请输入银行卡号", InputType.TYPE_CLASS_NUMBER, 19);
		// When the screen is started with a card number, the card field is prefilled but stays
		// editable.
		String cardNo = getIntent().getStringExtra("cardNo");
		if (cardNo != null) {
			bank_code.setText(cardNo);
		}
		input_pass = AddGYBackActivity.field(layout, "身份证：", "请输入身份证号", InputType.TYPE_CLASS_TEXT, 18);
		input_phone = AddGYBackActivity.field(layout, "手机号：", "银行预留手机号", InputType.TYPE_CLASS_PHONE, 11);
		validation_code = AddGYBackActivity.field(layout, "验证码：", "请输入验证码", InputType.TYPE_CLASS_NUMBER, 6);
		layout.addView(button("获取验证码", 2));
		layout.addView(button("确认", 1));
		setContentView(layout);
	}

	/**
	 * The button is added with the default vertical LinearLayout params: full width and wrapping
	 * height.
	 */
	private Button button(String text, int id) {
		Button button = new Button(this);
		button.setText(text);
		button.setId(id);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		// Read on every click, so each request sends whatever card number is in the field at that
		// moment.
		codeStr = bank_code.getText().toString();
		String error = null;
		// Filled inside the branches before the error check; when there is an error it is simply
		// dropped.
		JSONObject json = new JSONObject();
		try {
			if (v.getId() == 110) {
				finish();
				return;
			} else if (v.getId() == 2) {
				String name = input_name.getText().toString();
				String pass = input_pass.getText().toString();
				String phone = input_phone.getText().toString();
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
				json.put("accountName", name);
				json.put("identificationNumber", pass);
				json.put("phoneNumber", phone);
			} else if (v.getId() == 1) {
				String code = validation_code.getText().toString();
				// The serial is checked first, so before any SMS request a typed code is never
				// checked.
				if (Comms.IsNull(txSNBinding)) {
					error = "请先获取验证码！";
				} else if (code.length() != 6) {
					// The field caps input at 6 characters, so only shorter codes reach this
					// error.
					error = "验证码为6位数字！";
				}
				json.put("txSNBinding", txSNBinding);
				json.put("sMSValidationCode", code);
			} else {
				return;
			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				return;
			}
			json.put("userId", GZTPayActivity.activity.userId);
			json.put("accountNumber", codeStr);
			ProgressDialogView.showProgressDialog(this, "请稍等...");
			// Button id 2 selects the SMS URL and type, and id 1 selects the bind URL and type;
			// the handler reads the type back as msg.what.
			ZLpay.allGetData(json.toString(), v.getId() == 2 ? Comms.ZL_BOUND_SMS : Comms.ZL_BOUND_CARD,
					v.getId() == 2 ? SMS : BOUND, this, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogView.hideProgress();
			String data = Comms.dataVerification((String) msg.obj, AddZlCardActivity.this);
			if (Comms.IsNull(data)) {
				return;
			}
			try {
				JSONObject json = new JSONObject(data);
				// A failed reply shows the server's msg for either step, falling back to the
				// bind-failure text.
				if (!json.optBoolean("success")) {
					Toast.makeText(getApplicationContext(), json.optString("msg", "绑卡失败！"), Toast.LENGTH_SHORT).show();
				} else if (msg.what == SMS) {
					// The serial is taken from the reply's msg field.
					txSNBinding = json.optString("msg");
					Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
				} else {
					GZTPayActivity.activity.bankCode = codeStr;
					// Here bankName defaults to empty, so a card ending 4321 with no bankName
					// gives "(绑卡付) (尾号 4321)".
					GZTPayActivity.activity.bankName = "(绑卡付)" + json.optString("bankName", "") + " (尾号 "
							+ codeStr.substring(codeStr.length() - 4) + ")";
					if (ZLCardListActivity.activity != null) {
						ZLCardListActivity.activity.finish();
					}
					finish();
					GZTPayActivity.activity.selectPay();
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
		// Only hides the dialog; no message is shown and txSNBinding keeps its value.
		ProgressDialogView.hideProgress();
	}
}
