/*
 * Drives a registration screen that collects a phone number, password and SMS code, asks the
 * server to text a code, then submits the registration. Network calls run on plain background
 * threads and report back through the Handler made in onCreate, using message codes 0 (toast
 * mMessage), 1 (countdown tick), 2 (reset countdown) and 3 (success, close screen). A per-day
 * count of code requests is kept in the "login_config" preferences under send_date and send_msg.
 * The device fingerprint and IMEI read at creation are read again and compared before registering.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.action.SMSSend;
import com.dalsanex.tongren.action.UserRegister;
import com.dalsanex.tongren.baen.UserRegisterResponse;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.view.ClearEditText;
import com.dalsanex.tsm.util.CustomProgress;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 
 * @ClassName: NRegisterActivity
 * @Description: 注册
 * 
 */
public class NRegisterActivity extends Activity implements
		View.OnClickListener, Handler.Callback {
	private ClearEditText cellphone_et, username_psw, valideCode_et;
	private CheckBox lookPass, yesLook;
	private ImageView image1, image2, image3, close;
	private TextView title, passStrong, agreement;
	
	private Button comfirm_btn, valideCode_btn;
	private Handler handler = null;
	private String date, newDate, path, sendStr;
	/**
	 * recLen seeds the resend countdown; each tick decrements it before display, so the button
	 * first shows 60 seconds. sendNumber is today's count of code requests.
	 */
	private int recLen = 61, sendNumber = 0;
	/**
	 * mMessage is written by the worker threads and read by handleMessage case 0 as the toast
	 * text.
	 */
	String imei, uuid, SmsPurpose = "0",
			mMessage = "";
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		close = (ImageView) findViewById(R.id.close);
		title = (TextView) findViewById(R.id.title_text);
		
		cellphone_et = (ClearEditText) findViewById(R.id.cellphone_et);
		username_psw = (ClearEditText) findViewById(R.id.username_psw);
		comfirm_btn = (Button) findViewById(R.id.comfirm_btn);
		lookPass = (CheckBox) findViewById(R.id.lookPass);
		yesLook = (CheckBox) findViewById(R.id.yesLook);

		valideCode_et = (ClearEditText) findViewById(R.id.valideCode_et);
		valideCode_btn = (Button) findViewById(R.id.get_valideCode_btn);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		passStrong = (TextView) findViewById(R.id.passStrong);
		agreement = (TextView) findViewById(R.id.agreement);

		title.setText("注册");
		
		// The Handler is created on the main thread, so messages sent from worker threads are
		// handled on the UI thread, where views may be touched.
		handler = new Handler(this);

		close.setOnClickListener(this);
		comfirm_btn.setOnClickListener(this);
		valideCode_btn.setOnClickListener(this);
		agreement.setOnClickListener(this);
		
		// 读取上次发送日期和当天已发送短信的次数
		sp = getSharedPreferences("login_config", MODE_PRIVATE);

		date = sp.getString("send_date", "");
		sendStr = sp.getString("send_msg", "");
		uuid = Utils
				.createFingerprint(getApplicationContext());
		imei = Utils.getImei(this);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		newDate = sdf.format(new Date());
		// On the same day the stored count is restored. On a new day only the date is saved,
		// sendNumber stays 0, and the old send_msg value is overwritten by the next request.
		if (newDate.equals(date)) {
			if (sendStr != null && !sendStr.equals("null") && sendStr.length() > 0) {
				sendNumber = Integer.parseInt(sendStr);
			}
		} else {
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("send_date", "" + newDate);
			edit.commit();
		}
		
		username_psw.addTextChangedListener(textWatcher);
		
        // While checked, the password field shows plain text; unchecked, it is masked again.
        lookPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					username_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					username_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
        
        // The agreement checkbox switches the confirm button's background and whether it is
        // clickable.
        yesLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					comfirm_btn.setBackgroundResource(R.drawable.sure_select_icon);
					comfirm_btn.setClickable(true);
				} else {
					comfirm_btn.setBackgroundResource(R.mipmap.zbnt_x);
					comfirm_btn.setClickable(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.agreement:
			Intent intent = new Intent(this, RegistrationProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.get_valideCode_btn:
			if (!Utils.isNetworkAvailable(this)) {
				Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Counts 0 through 4 pass, so five requests are allowed per day and the sixth is
			// refused.
			if (sendNumber > 4) {
				Toast.makeText(getApplicationContext(), "今日获取验证码数量已达到5次！",
						Toast.LENGTH_SHORT).show();
			} else {
				getValideCode();
			}
			break;
		case R.id.comfirm_btn:
			if (!Utils.isNetworkAvailable(this)) {
				Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			register();
			break;
		default:
			break;
		}

	}

	/** 获取短信验证码 */
	void getValideCode() {
		final String CellPhone = cellphone_et.getText().toString();
		if (CellPhone == null || CellPhone.equals("")) {
			Toast.makeText(this, "请您输入手机号码!", Toast.LENGTH_SHORT).show();
			return;
		}

		// The length check runs before the format check, so "1380013800" (10 digits) gets the
		// 11-digit message rather than the format one.
		if (CellPhone != null && CellPhone.length() != 11) {
			Toast.makeText(this, "请您输入11位手机号码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!Utils.isMobileNO(CellPhone)) {
			Toast.makeText(this, "请您输入正确的手机号码!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The counter is raised and saved before the request is made, so failed sends also count
		// toward the daily limit.
		sendNumber++;
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("send_msg", "" + sendNumber);
		edit.commit();

		CustomProgress.showNoTitle(this, "请稍等...", false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {

				SMSSend sms = new SMSSend(getApplicationContext());
				long timestamp = System.currentTimeMillis();
				
				// The request is signed with the MD5 of a fixed prefix, the phone number and the
				// same timestamp sent to the server, joined by "&".
				String sign = "YOUR_SMS_SIGN_KEY" + "&" + CellPhone + "&" + timestamp;
				sign = Utils.getMD5(sign);
				String res = sms.smsStasrt(CellPhone, SmsPurpose, timestamp
						+ "", sign);
				// "00" starts the countdown through message 1, "01" shows a generic failure, and
				// any other reply string is shown to the user as is.
				if (res.equals("01")) {
					mMessage = "发送短信失败！";
					handler.sendEmptyMessage(0);
				} else if (res.equals("00")) {
					handler.sendEmptyMessage(1);
				} else {
					mMessage = res;
					handler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			CustomProgress.hideProgress();
			comfirm_btn.setClickable(true);
			Toast.makeText(this, mMessage, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			CustomProgress.hideProgress();
			// Each tick decrements, shows the value and, while above zero, locks the phone field
			// and resend button and posts the next tick one second later. At recLen 1 the tick
			// reaches 0, the text becomes "重新获取", inputs unlock and recLen returns to 61 for the
			// next send.
			recLen--;
			valideCode_btn.setText("已发送(" + recLen + "秒)");
			if (recLen > 0) {
				cellphone_et.setEnabled(false);
				cellphone_et.setClearIconVisible(false);
				valideCode_btn.setClickable(false);
				Message message = handler.obtainMessage(1);
				handler.sendMessageDelayed(message, 1000);
			} else {
				valideCode_btn.setText("重新获取");
				cellphone_et.setEnabled(true);
				valideCode_btn.setClickable(true);
				recLen = 61;
			}

			break;
		case 2:
			valideCode_btn.setText("重新获取");
			cellphone_et.setEnabled(true);
			valideCode_btn.setClickable(true);
			recLen = 61;
			break;
		case 3:
			CustomProgress.hideProgress();
			Toast.makeText(this, "注册成功!", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;

		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("TAG", "onTextChanged--------------->");
			// passCheck returns only 1, 2 or 3, so one branch always runs; an empty field counts
			// as weak.
			int st = passCheck(s.toString());
			if (st == 1) {
				image1.setImageResource(R.mipmap.zpassword_2x);
				image2.setImageResource(R.mipmap.zpassword_x);
				image3.setImageResource(R.mipmap.zpassword_x);
				passStrong.setText("弱");
			} else if (st == 2) {
				image1.setImageResource(R.mipmap.zpassword_2x);
				image2.setImageResource(R.mipmap.zpassword_2x);
				image3.setImageResource(R.mipmap.zpassword_x);
				passStrong.setText("中");
			} else if (st == 3) {
				image1.setImageResource(R.mipmap.zpassword_2x);
				image2.setImageResource(R.mipmap.zpassword_2x);
				image3.setImageResource(R.mipmap.zpassword_2x);
				passStrong.setText("强");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
		}
	};
	
	/**
	 *	判断密码强度
	 * @param pass
	 * @return 1 弱 2 中 3 强
	 */
	private int passCheck(String pass) {
		// Under 7 characters or all digits is weak; otherwise strong needs a letter, a digit and a
		// listed symbol. Example: "1234567890" gives 1, "abc12345" gives 2 (no symbol), "abc123!x"
		// gives 3. The symbol class also matches a comma.
		int st = 2;
		String str = "^[0-9]*[0-9][0-9]*$";
		if (pass.length() < 7 || (pass.matches(str))) {
			st = 1;
		} else if (!(pass.length() > 6
				&& Pattern.compile("[a-zA-Z]").matcher(pass).find()
				&& Pattern.compile("[0-9]").matcher(pass).find() && Pattern
				.compile("[!,@,#,$,%,^,&,*,?,_,~,.]").matcher(pass).find())) {
			st = 2;
		} else
			st = 3;
		return st;
	}
	
	/** 注册 */
	private void register() {
		String phone = cellphone_et.getText().toString();
		String pass = username_psw.getText().toString();
		String code = valideCode_et.getText().toString();
		
		if (phone == null || phone.length() <= 0) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pass == null || pass.length() <= 0) {
			Toast.makeText(this, "请您输入密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pass.length() < 6) {
			Toast.makeText(this, "请您输入6-20位密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (code == null || code.length() <= 0) {
			Toast.makeText(this, "请您输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Fingerprint and IMEI are read again and compared with the values read in onCreate; any
		// difference stops registration.
		String uuidStr = Utils.createFingerprint(getApplicationContext());
		if (!uuid.equals(uuidStr)) {
			Toast.makeText(this, "手机出现异常,暂时不能注册", Toast.LENGTH_SHORT).show();
			return;
		}
		String imeiStr = Utils.getImei(getApplicationContext());
		if (!imei.equals(imeiStr)) {
			Toast.makeText(this, "手机出现异常,暂时不能注册", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays unclickable until message 0 re-enables it or message 3 closes the
		// screen, which blocks a double submit.
		comfirm_btn.setClickable(false);
		CustomProgress.showNoTitle(this, "注册中...", false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {

				TerminalDataMgr.getCellphone(getApplicationContext());
				String seid = "";
				if (seid == null) {
					seid = "";
				}
				TerminalDataMgr.setSEID(seid);
				UserRegister register = new UserRegister(getApplicationContext());
				// phone, code and pass are effectively final locals captured by the thread; the
				// stored imei and uuid fields are sent, not the values just re-read.
				UserRegisterResponse res = register.UserRegisterStart(phone, "", code,
						pass, "", "保密", "", "", seid, imei, uuid, Utils.IN_CODE);
				// A null response is reported as a generic failure; "00" means success, and any
				// other code shows the server's description.
				if (res == null) {
					mMessage = "注册失败！";
					handler.sendEmptyMessage(0);
				} else if (res.getResponseCode().equals("00")) {
					handler.sendEmptyMessage(3);
				} else {
					mMessage = res.getResponseDesc();
					handler.sendEmptyMessage(0);
				}

			}
		}).start();

	}

}
