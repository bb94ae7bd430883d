/*
 * Collects a new password typed twice and, when the "target" extra is "1" or "2", sends it to
 * RestorePin on a background thread together with the phone number and verification code carried
 * in the launching intent. onCreate binds the views, reads the target and attaches a strength
 * meter to the first password field. The confirm listener validates the input, shows a progress
 * dialog and starts the worker. The worker stores its outcome text in mMessage and then messages
 * the handler. The handler runs on the main thread, hides the dialog and shows that text, and it
 * finishes with RESULT_OK only on success.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.action.RestorePin;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.HttpUtils;
import com.dalsanex.tongren.view.ClearEditText;
import com.dalsanex.tsm.util.CustomProgress;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;

import java.util.regex.Pattern;

public class RegisterStepTwoActivity extends Activity{
	ClearEditText ula_psw_et;
	ClearEditText vcode_et;
	ClearEditText et_nick,et_invite,et_city;
	RegisterStepTwoActivity thisActivity;
	RadioGroup rg_sex;
	RadioButton rb_man,rb_wemon,rb_other;
	/**
	 * Set from the required "target" extra in onCreate and read again by the confirm worker thread
	 * to pick the request path.
	 */
	String tartget = "";
	Button comfirm_btn;
	/**
	 * Written by the worker thread just before it messages the handler, which then shows it as the
	 * toast text.
	 */
	String mMessage="";
	LinearLayout ll_register;
	private TextView passWeak,passInthe,passStrong;
	private ImageView setp_two_bg;
	private String imei;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_register_step_two);
		thisActivity = this;
		
		ll_register = (LinearLayout) findViewById(R.id.ll_register);
		vcode_et = (ClearEditText) findViewById(R.id.vcode_et);
		
		et_nick = (ClearEditText) findViewById(R.id.vla_nick);
		et_invite = (ClearEditText) findViewById(R.id.vla_inviteCode);
		et_city = (ClearEditText) findViewById(R.id.vla_city);
		comfirm_btn = (Button) findViewById(R.id.comfirm_btn);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		passWeak = (TextView) findViewById(R.id.passWeak);
		passInthe = (TextView) findViewById(R.id.passIsthe);
		passStrong = (TextView) findViewById(R.id.passStrong);
		close=(ImageView) findViewById(R.id.close);
		title=(TextView) findViewById(R.id.title_text);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RegisterStepTwoActivity.this.finish();
			}
		});
		
		//手机ip
		if (TextUtils.isEmpty(Utils.ip)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.ip = HttpUtils.getNetIp();
				}
			}).start();
		}
		//手机串号
		imei=Utils.getImei(this);
		title.setText("设置密码");
		// Maps the chosen radio button to a code kept in sex: man "0", wemon "1", other "2". sex
		// stays empty until a choice is made.
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_man:
					sex = "0";
					break;
				case R.id.rb_wemon:
					sex = "1";
					break;
				case R.id.rb_other:
					sex = "2";
					break;
				default:
					break;
				}
			}
		});
		
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_wemon = (RadioButton) findViewById(R.id.rb_wemon);
		rb_other = (RadioButton) findViewById(R.id.rb_other);
		ula_psw_et = (ClearEditText)findViewById(R.id.vla_psw_et);
		setp_two_bg = (ImageView) findViewById(R.id.setp_two_bg);
		
		comfirm_btn.setOnClickListener(new OnClickConfirmBtnCls());
		// getExtras() and the "target" value must both be present, otherwise this line throws. A
		// value of "1" or "2" hides the ll_register fields, and anything else shows them.
		tartget =this.getIntent().getExtras().getString("target");
		if(tartget.equals("1") || tartget.equals("2") ){//忘记密码  /修改密码
			title.setText("忘记登录密码");
			ll_register.setVisibility(View.GONE);
			
		}else{//推荐码注册
			//注册需要输入推荐人
			ll_register.setVisibility(View.VISIBLE);
		}
		// vcode_et holds the first password entry, which the confirm listener checks against
		// ula_psw_et, so the strength meter follows it as the user types.
		vcode_et.addTextChangedListener(textWatcher);
	}
	/**
	 * 密码判断  判断强度
	 * 
	 * 长度小于7<弱>
	 * 1，含有数字
	 * 2，同时含有字母
	 * 3，含有特殊字符
	 * <强>
	 * @param str
	 * @return
	 */
	private int passCheck(String str){
		int data = 0;
		String regex = "[a-zA-Z]";
		// Returns 1 (weak) for anything shorter than 7 characters, or for all digits with at least
		// one nonzero digit, e.g. "1234567". Returns 3 only with a letter, a digit and one of the
		// listed symbols, e.g. "abc123!x". Other input, such as "abc12345", gets 2.
		if (str.length() < 7 || str.matches("^[0-9]*[1-9][0-9]*$")){
			data = 1;
		}else {
			if(str.length() > 6){
				if (Pattern.compile(regex).matcher(str).find()
						&& Pattern.compile("[0-9]").matcher(str).find() &&
						Pattern.compile("[!,@,#,$,%,^,&,*,?,_,~,.]").matcher(str).find()) {
					data = 3;
				}else{
					data = 2;
				}
			}else{
				data = 2;
			}
		}
		
		return data;
	}
	
	private TextWatcher textWatcher = new TextWatcher() {  
        @Override  
        public void afterTextChanged(Editable s) {  
        	Log.d("TAG", "afterTextChanged--------------->" );
            
        }  
  
        @Override  
        public void beforeTextChanged(CharSequence s,int start, int count, int after) {  
        	Log.d("TAG", "beforeTextChanged--------------->" );
        }  
  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
        	Log.d("TAG", "onTextChanged--------------->" );
        	// Recomputed from the whole text on every edit, and exactly one of the three labels is
        	// left visible; an empty field counts as weak because its length is below 7.
        	int st = passCheck(s.toString());
            if (st == 1) {
            	passWeak.setVisibility(View.VISIBLE);
            	passInthe.setVisibility(View.INVISIBLE);
            	passStrong.setVisibility(View.INVISIBLE);				
			}else if(st == 2){
				passWeak.setVisibility(View.INVISIBLE);
				passInthe.setVisibility(View.VISIBLE);
				passStrong.setVisibility(View.INVISIBLE);
			}else if(st == 3){
				passWeak.setVisibility(View.INVISIBLE);
				passInthe.setVisibility(View.INVISIBLE);
				passStrong.setVisibility(View.VISIBLE);
			}
        }  
    };
    /**
     * Runs on the main thread. what 0 is success: hide the dialog, toast mMessage, return
     * RESULT_OK and close. what 1 is failure: hide the dialog and toast only, so the user stays on
     * the screen and can retry.
     */
    Handler handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case 0:
        			CustomProgress.hideProgress();
        			Toast.makeText(RegisterStepTwoActivity.this, mMessage, Toast.LENGTH_SHORT).show();
        			setResult(RESULT_OK);
        			RegisterStepTwoActivity.this.finish();
        			break;
        		case 1:
        			CustomProgress.hideProgress();
        			Toast.makeText(RegisterStepTwoActivity.this, mMessage, Toast.LENGTH_SHORT).show();
        			break;
        		default:
        			break;
        		}
        	}
        };

	String sex = "";
	private ImageView close;
	private TextView title;
	/**
	 * Checks run in this order: network, first entry present, at least 6 characters, second entry
	 * present, both entries equal. The first failure shows a toast and returns before any progress
	 * dialog appears.
	 */
	class OnClickConfirmBtnCls implements View.OnClickListener {

    	@Override
    	public void onClick(View arg0) {
    		//判断网络是否可用，如果不可用提示用户
			if(!Utils.isNetworkAvailable(getApplicationContext())){
				
				Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络！", Toast.LENGTH_SHORT).show();
				return;
			}
    		
    		final String vcode = vcode_et.getText().toString();
    		String vcode2 = ula_psw_et.getText().toString();
    		
    		if(vcode==null||vcode.equals("")){
    			Toast.makeText(thisActivity, "请您输入密码!", Toast.LENGTH_SHORT).show();
    			return;
    		}else if(vcode.length()<6){ 
    			Toast.makeText(thisActivity, "请您输入6-20位密码!", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		if(vcode2==null||vcode2.equals("")){
    			Toast.makeText(thisActivity, "请您再次输入密码!", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		if(!vcode.equals(vcode2)){
    			
    			Toast.makeText(thisActivity, "输入的密码不一致!", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		// The dialog shown here is hidden by one of the handler cases or by the runnable
    		// posted below, and each branch of the worker ends in one of these.
    		CustomProgress.showNoTitle(RegisterStepTwoActivity.this, "设置中...",false,null);
    	    new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					TerminalDataMgr.getCellphone(getApplicationContext());
					// The phone number and verification code come from the launching intent; the
					// phone number is passed as both of the first two arguments.
					String cellPhone = thisActivity.getIntent().getExtras().getString("CellPhone");//手机号
	    			
					String valideCode = thisActivity.getIntent().getExtras().getString("ValideCode");
					if(tartget.equals("1") || tartget.equals("2")){
						//获取本地版本号  
						String apk_version = AppUtils.getVersionName(getApplicationContext());
						RestorePin rp = new RestorePin(getApplicationContext());
						
						// A result of "01" is reported as a network error and "00" as success; any
						// other string is shown to the user as the error text.
						String res = rp.RestorePinStart(cellPhone, cellPhone, valideCode, vcode,
								Utils.ip, imei, apk_version);
						//说明网络有异常
						if(res.equals("01")){
							mMessage="网络错误";
							handler.obtainMessage(1).sendToTarget();
						}else if(res.equals("00")){//成功
							mMessage="操作成功!";
							handler.sendEmptyMessage(0);
						}else{
							mMessage=res;
							handler.obtainMessage(1).sendToTarget();
						}	    							

					}else{
						// Outside targets "1" and "2" no request is made, and only the progress
						// dialog is dismissed. This is posted to the main thread because the view
						// cannot be touched from this worker.
						handler.post(new Runnable() {
							@Override
							public void run() {
								CustomProgress.hideProgress();
							}
						});
					}
				}
			}).start();
    	}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 0 with RESULT_OK passes success up to this screen's caller and closes this
    	// screen as well.
    	if(requestCode==0&&resultCode==RESULT_OK){
    		setResult(RESULT_OK);
			finish();
    	}
    }
}
