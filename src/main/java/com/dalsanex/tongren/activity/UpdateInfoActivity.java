/*
 * Lets the user change one profile field and submits it to the server. The intent extra temp, a
 * numeric string, selects through setStr the JSON key to send and, for most codes, the input's
 * hint and maximum length. Saving builds a JSON body with username, token, device IMEI and the new
 * value, then posts it on a worker thread. The handler reports the outcome on the main thread, and
 * on success it passes the new value to PersonActivity and closes.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoActivity extends Activity implements View.OnClickListener{
	private ImageView close;
	private TextView title;
	private TextView save;
	private EditText input;
	private int temp;
	private String updateStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_info_activity);
		 close = (ImageView) findViewById(R.id.close);
		 title = (TextView) findViewById(R.id.title_text);
		 save = (TextView) findViewById(R.id.ritgh_text);
		 input = (EditText) findViewById(R.id.input);
		 // Integer.parseInt throws if the temp extra is missing or not a number, so callers must
		 // pass digits as a string.
		 temp = Integer.parseInt(getIntent().getStringExtra("temp"));
		 title.setText("信息更新");
		 save.setText("保存");
		 save.setVisibility(View.VISIBLE);
		 close.setOnClickListener(this);
		 save.setOnClickListener(this);
		 setStr();
	}
	/**
	 * Codes 6 and 7 also send nick but keep the default hint and set no length limit, and codes
	 * not listed leave updateStr unset.
	 */
	private void setStr(){
		switch (temp) {
		case 1:
			updateStr = "nick";
			input.setHint("请输入昵称");
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			break;
		case 2:
			updateStr = "realname";
			input.setHint("请输入真实姓名");
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
			break;
		case 3:
			updateStr = "sex";
			input.setHint("请输入性别");
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
			break;
		case 5:
			updateStr = "email";
			input.setHint("请输入邮箱");
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
			break;
		case 6:
			updateStr = "nick";
			break;
		case 7:
			updateStr = "nick";
			break;
		case 8:
			updateStr = "idno";
			input.setHint("请输入证件号");
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
			break;
		case 9:
			updateStr = "nation";
			input.setHint("请输入民族");
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			break;
		case 11:
			updateStr = "city";
			input.setHint("请输入所在城市");
			input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			this.finish();
			break;
		case R.id.ritgh_text:
			// Input made only of whitespace counts as empty. The trimmed value is what gets sent,
			// while the email check for code 5 tests the untrimmed text.
			if(input.getText().toString().trim().length()>0){
				if(temp==5){
					if(!Utils.isEmail(input.getText().toString())){
						Toast.makeText(getApplicationContext(), "输入的邮箱格式不对！", 10).show();
						return;
					}
				}
				JSONObject ob = new JSONObject();
				try {
					ob.put("username", Utils.USERNAME);//用户名
					 ob.put("token", SpUtils.getInstance().getString(this,"token", ""));//Token
					 ob.put("imei", Utils.getImei(this));//手机设备串号
					 ob.put(updateStr, input.getText().toString().trim());//要修改的字段及其新值
					 updateInfo(ob.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getApplicationContext(), "请输入修改内容！", 10).show();
			}
			break;
		}
	}
	
	/**
	 * Runs the HTTPS post off the main thread and reports back only through handler messages: 1
	 * for success and 2 for failure.
	 */
	private void updateInfo(final String json){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpsPostHandler mPostHandler = new HttpsPostHandler(getApplicationContext());// 创建mPostHandler
			String resString = mPostHandler.HttpsPost(json, "https://api.example:65067/appserver/user/update");
			System.out.println("resString----"+resString);
			// A reply of exactly "01" means failure, and a reply "00" or with ResponseCode "00"
			// means success. Any other reply is a failure too.
			if(resString.equals("01")){
				handler.sendEmptyMessage(2);
			}else if(PersonActivity.isUpdateOk(resString)){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(2);
			}
			}
		}).start();
	}
	/**
	 * Created with the activity on the main thread, so handleMessage can touch views and show
	 * toasts. On success it reads the input field again, which still holds the submitted text
	 * unless it was edited since.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				PersonActivity.activity.changeUi(input.getText().toString().trim());
				Toast.makeText(getApplicationContext(), "修改成功！", 10).show();
				UpdateInfoActivity.this.finish();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "修改失败！", 10).show();
				break;
			}
		};
	};
}
