/*
 * Binds a bank card to the user in two network round trips. The send-code button checks name,
 * card, ID and phone, then sends them as an encrypted JSON payload; submit sends the SMS code and
 * card number to a second endpoint. Each request runs on a worker thread that stores the raw reply
 * in returnLine and posts message 1 or 6 to handler. The handler then checks, decrypts and parses
 * the reply on the main thread, dismisses the progress dialog through noShow and shows the result.
 * A successful first step starts a per-second countdown that blocks re-sending; a successful
 * second step empties the home screen's card list and closes.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prineno.tsm.fw.common.util.Base64;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardActivity extends Activity implements View.OnClickListener{

	private ImageView close;
	private TextView title,butCode;
	private Button submit;
	private EditText input_name,input_phone,input_pass,bank_code,validation_code;
	/**
	 * Raw server reply, written by the worker thread and read by handler only after message 1 or 6
	 * arrives; cleared to "" before each request.
	 */
	String returnLine="";
	/**
	 * Encrypted payload for the request in flight, assigned on the main thread before the worker
	 * thread starts.
	 */
	private String strEncryption;
	private String nobank="";//返回nobank
	
	private String nameBank;
	private String bank_name;
	/**
	 * Created lazily by startTimer and set back to null when the countdown ends, so the next
	 * countdown gets a new Timer.
	 */
	private Timer timer = null;
	/**
	 * Seconds left before the send-code button is enabled again; reset to 60 when the countdown
	 * ends.
	 */
	private int lastTime = 60;
	private final static int TIMER_WHAT = 4;
	
	/**
	 * Text shown after the bind step, either a fixed success message or the server's msg.
	 */
	private String sendBackcode = "";
	private String codeStr = "";
	
	private String type;
	/**
	 * Progress dialog for the current request; stays null until the first request, which is why
	 * noShow checks it.
	 */
	ProgressDialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card);
		
		close = (ImageView) findViewById(R.id.close);
		title = (TextView) findViewById(R.id.title_text);
		input_name = (EditText) findViewById(R.id.userName);
		input_phone = (EditText) findViewById(R.id.phone);
		input_pass = (EditText) findViewById(R.id.idCard);
		bank_code = (EditText) findViewById(R.id.bankNumber);
		validation_code = (EditText) findViewById(R.id.phoneCode);
		butCode = (TextView) findViewById(R.id.sendCode);
		submit = (Button) findViewById(R.id.submit);
		
		title.setText("添加银行卡");
		
		close.setOnClickListener(this);
		butCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		//设置输入为数字
		input_pass.setKeyListener(new NumberKeyListener() {  
            @Override  
            protected char[] getAcceptedChars() {  
                // Accepts digits and an uppercase 'X' only; a lowercase 'x' cannot be typed.
                char[] numberChars = new char[]{'1','2','3','4','5','6','7','8','9','0','X'};  
                return numberChars;  
            }  
            @Override  
            public int getInputType() {  
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;  
            }  
        });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendCode:
			//获取验证码
			String Namestr = input_name.getText().toString();
			String bankCodestr = bank_code.getText().toString();
			String IDcarstr = input_pass.getText().toString();
			String phonestr = input_phone.getText().toString();
			// With no network, only a toast is shown and no field is validated.
			if (Utils.isNetworkAvailable(this)) {
				if (Utils.IsNull(Namestr)) {
					Toast.makeText(getApplicationContext(), "姓名不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Utils.IsNull(bankCodestr)) {
					Toast.makeText(getApplicationContext(), "银行卡不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Accepts length 16 or any length of 19 or more: 18 fails both tests and is
				// rejected, while 16 and 20 pass.
				if (bankCodestr.length() < 19 && bankCodestr.length()!=16) {
					Toast.makeText(getApplicationContext(), "银行卡格式不正确！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Utils.IsNull(IDcarstr)) {
					Toast.makeText(getApplicationContext(), "身份证不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Same pattern as the card check: 15 or any length of 18 or more passes, so 17 is
				// rejected.
				if (IDcarstr.length()<18 && IDcarstr.length()!=15) {
					Toast.makeText(getApplicationContext(), "身份证格式不正确！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Utils.IsNull(phonestr)) {
					Toast.makeText(getApplicationContext(), "手机号不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (phonestr.length() != 11) {
					Toast.makeText(getApplicationContext(), "手机号格式不正确！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				returnLine="";
				strEncryption = "";
				JSONObject object = new JSONObject();
				try{
					// The dialog is shown before the payload is built, so the catch path below
					// must call noShow or it would stay on screen.
					dialog = ProgressDialog.show(this, null, "获取中...", false, false);
					
					object.put("accountName", Namestr);
					object.put("identificationNumber", IDcarstr);
					object.put("identificationType", "0");
					object.put("accountNumber", bankCodestr);
					object.put("phoneNumber", phonestr);
					object.put("validDate", "");
					object.put("cvn2", "");
					object.put("userId", ContextUtil.getUserId_2());
					
					String str = object.toString();
					// The JSON text's bytes are Base64-encoded first, and that text is passed to
					// Utils.encryption; its result is what gets posted.
					strEncryption = Utils.encryption(Base64.encode(str.getBytes()));

					// The HTTPS call runs off the main thread; views are only touched later when
					// handler receives message 1.
					new Thread(new Runnable() {
						@Override
						public void run() {
							//提交参数加密数据
							returnLine=HttpsPostHandler.httpsSend("https://pay.example:13578/sdkservice/WebService/openQuickPayFirst", strEncryption,BindCardActivity.this);
							handler.sendEmptyMessage(1);
						}
					}).start();
				}catch(JSONException e){
					noShow();
					Toast.makeText(getApplicationContext(), "数据加密出错！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}else {
				Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.submit:
			//获取短信验证码后提交
			String yzmstr = validation_code.getText().toString();
			if (Utils.isNetworkAvailable(this)) {
				if (Utils.IsNull(yzmstr)) {
					Toast.makeText(getApplicationContext(), "验证码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only length is enforced here; the field is not checked to be all digits.
				if (yzmstr.length() != 6) {
					Toast.makeText(getApplicationContext(), "验证码为6位数字！", Toast.LENGTH_SHORT).show();
					return;
				}
				returnLine="";
				strEncryption = "";
				// The card number is read again at submit time, so an edit made after the first
				// step is what gets bound.
				codeStr = bank_code.getText().toString();
				//提交参数
				String strJson = "{\"sMSValidationCode\":\"" + yzmstr
						+ "\",\"accountNumber\":\"" + codeStr+ "\"}";
				strJson = Base64.encode(strJson.getBytes());

				try {
					dialog = ProgressDialog.show(this, null, "绑卡中...", false, false);
					//数据加密
					strEncryption = Utils.encryption(strJson);
					new Thread(new Runnable() {
						@Override
						public void run() {
							//绑卡
							returnLine=HttpsPostHandler.httpsSend("https://pay.example:13578/sdkservice/WebService/openQuickPaySecond", strEncryption,BindCardActivity.this);
							handler.sendEmptyMessage(6);
						}
					}).start();
				} catch (JSONException e) {
					noShow();
					Toast.makeText(getApplicationContext(), "数据加密出错！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.close:
			finish();
			break;
		default:
			break;
		}
	}
	//定时器
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(TIMER_WHAT);
			}
		}, 0, 1000);
	}
	
	/**
	 * Built with the no-arg constructor during field initialisation on the main thread, so its
	 * messages run there and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// A reply made up only of digits is treated as a server failure and is never
					// decrypted.
					if (Utils.isNumeric(returnLine)) {
						Toast.makeText(getApplicationContext(), "服务器出错,联系管理员!",Toast.LENGTH_SHORT).show();
						noShow();
					} else {
						String strts = Utils.checkData(returnLine, BindCardActivity.this);	
						Utils.printLogInfo("input_card_activity============获取验证码===Utils.checkData:", strts);
						// Utils.checkData signals rejection with the string "false"; processing
						// stops after the dialog is closed.
						if(strts.equals("false")){
							noShow();
							break;
						}
						String data = Utils.decryption(returnLine);
						if (data != null && data.length() > 0) {
							// A decrypted "mac_error" marker ends processing; return and break
							// have the same effect at this point.
							if(data.equals("mac_error")){
								noShow();
								Toast.makeText(getApplicationContext(), "Mac验证失败！", Toast.LENGTH_SHORT).show();
								return;
							}
							JSONObject object = new JSONObject(data);
							// getString throws JSONException if "success", "data" or "bankName" is
							// missing, and the catch below handles it.
							if (object.getString("success").equals("true")) {
								
								//返回短信验证码
								
								nameBank= object.getJSONObject("data").getString("bankName");
								// Disabling the button before the countdown starts stops a second
								// request while the countdown runs.
								butCode.setEnabled(false);
								startTimer();
								Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							noShow();
						} else {
							noShow();
						}	
					}
				} catch (JSONException e) {
					noShow();
					Toast.makeText(getApplicationContext(), "解密出错！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "获取验证码失败,请联系管理员！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "获取验证码数据出错,请联系管理员！", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(getApplicationContext(), "Mac验证失败！", Toast.LENGTH_SHORT).show();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), nobank, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), sendBackcode, Toast.LENGTH_SHORT).show();
				break;
			case TIMER_WHAT:
				// Trace: the first tick turns 60 into 59 and shows "59秒后重新获取"; the sixtieth tick
				// reaches 0, stops the timer and enables the button again.
				lastTime--;
				if (lastTime == 0) {
					// cancel stops further ticks; clearing the field lets startTimer create a new
					// Timer next time.
					timer.cancel();
					timer.purge();
					timer = null;
					lastTime = 60;
					butCode.setText("获取验证码");
					butCode.setEnabled(true);
				} else {
					butCode.setText(lastTime + "秒后重新获取");
				}
				break;
				
			case 6:	
				if (Utils.isNumeric(returnLine)) {
					Toast.makeText(getApplicationContext(), "服务器出错,联系管理员!",Toast.LENGTH_SHORT).show();
					noShow();
				} else {
					// Unlike case 1, the try block begins after checkData, so only decryption and
					// parsing errors reach the catch below.
					String strts = Utils.checkData(returnLine, BindCardActivity.this);
					Utils.printLogInfo("input_card_activity========验证验证码====Utils.checkData:", strts);
					if(strts.equals("false")){
						noShow();
						break;
					}
					try {
						String data = Utils.decryption(returnLine);
						if (data != null && data.length() > 0) {
							if(data.equals("mac_error")){
								Toast.makeText(getApplicationContext(), "Mac验证失败！", Toast.LENGTH_SHORT).show();
					
								noShow();
								return;
							}
							JSONObject json = new JSONObject(data);
							Utils.printLogInfo("bangCard ===== get json from sdkserver : ", json.toString());
							String success = json.getString("success");
							Utils.printLogInfo("bangCard ===== get success from sdkserver : ", success);
							Utils.printLogInfo("sendBackcode=====", sendBackcode);
							if(success.equals("true")){
								sendBackcode="绑卡成功！";
								// Empties the card list on the static HomeActivity.homeActivity
								// instance before closing this screen.
								HomeActivity.homeActivity.cardArrayList.clear();
								finish();
							}else{
								sendBackcode=json.getString("msg");
								// An empty server msg is replaced with a default failure text so
								// the toast is never blank.
								if(sendBackcode.length()<=0){
									sendBackcode="绑卡失败！";
								}
							}

							noShow();
							// Shown after finish() on success too; it uses the application
							// context, so it still shows after the activity closes.
							Toast.makeText(getApplicationContext(), sendBackcode, Toast.LENGTH_SHORT).show();
						} else {
							noShow();
						}	
					} catch (JSONException e) {
						noShow();
						Toast.makeText(getApplicationContext(), "解密出错！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 取消进度框显示
		private void noShow() {
			// dismiss is called without clearing the field, so a later call dismisses the same
			// dialog again.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
}
