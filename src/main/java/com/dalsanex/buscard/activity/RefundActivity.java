/*
 * Checks with the server whether a stored payment can still be refunded, then moves to the refund
 * details screen. onCreate reads the stored payId, user id and refund counter from SpUtils. The
 * submit button checks the network, compares today's date with the stored dateEx, and increments
 * the counter. If an order number is still stored, it shows a progress dialog and calls httpPost.
 * httpPost posts message 1001 or 1004 to handler from the deciphered reply, which either opens
 * RefundDetailsActivity or shows the server message. Each path back to BussActivity first resets
 * the getisRes, getisRecharge and initTag flags.
 */
package com.dalsanex.buscard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.net.HttpAsyncUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.MakeOrderNum;
import com.dalsanex.buscard.utlis.ProtoUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.StepConfig;
import com.dalsanex.buscard.utlis.TimeUtil;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.IsNetWork;
import com.dalsanex.tsm.util.IsNull;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款界面：校验交易状态后跳转退款详情
 */

public class RefundActivity extends BsBaseActivity {

	private Button btn_submit;
	private String userId = "";  //用户ID
	private CustomProgress dia;// 进度对话框
	private String date="";      //当前时间
	private String dateEx="";    //存储时间
	
	private TextView tv_charge;
	
	/**
	 * Re-read from SpUtils on each click; an empty value means the payment was already used, so
	 * the flow returns to BussActivity.
	 */
	private String orderNo="";  //存储的订单号
	private boolean flag = true;
	private View layout_2;
	private String payId = "";
	private String mesg;
	private String payType;
	
	/**
	 * Regenerated by MakeOrderNum with the "ref" prefix on every click and written to the log.
	 */
	private String check_num = "";     //效检码重新给值

	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_refund);
		
		//获取订单号
		payId  =  SpUtils.getInstance().getString("payId", "");
		ContextUtil.getInstance();
		userId = ContextUtil.getUserId_2();
		SpUtils.getInstance(userId);
		//交易次数，判断退款次数====
		refundCount = SpUtils.getInstance().getInt("getisReturn", 1);
		
		init();
		
	}
	
	private void init(){
		
		SpUtils.getInstance(userId);
		tv_charge = (TextView)findViewById(R.id.tv_charge);
		SpUtils.getInstance().save("getisDiaTwo", false);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		//获取订单金额
		String rechargeAmount = SpUtils.getInstance().getString("payAmount", "");
		tv_charge.setText(rechargeAmount+"元");
		
		//获取支付类型
		payType = SpUtils.getInstance().getString("payType", "");
		//标记充值状态
		SpUtils.getInstance().save("getisRecharge", 2);
		
		new IsNetWork();
		IsNetWork.isNetworkConnected(getApplicationContext());
		
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("payId:"+payId);
				//生成新的效检码
				check_num = MakeOrderNum.makeOrderNum("ref");
				
				System.out.println("check_num:"+check_num.length());
				Log.i("check_num", check_num);
				
				
				//判断网络是否可用
				new IsNetWork();
				boolean flg = IsNetWork.isNetworkConnected(getApplicationContext());
	
				
				// A blank payId makes the click do nothing, with no message shown.
				if(!IsNull.isNull(payId)){
					try{
					SpUtils.getInstance(userId);
					if(!flg){
						ToastUtils.showToast(getApplicationContext(), 1,"网络连接没有开启");
					}else{
						try{
							date= TimeUtil.getCurrentDate();
				               dateEx = SpUtils.getInstance().getString("dateEx", "");
				               Log.i("重新进来的时间",date);
				               Log.i("提取存储的时间",dateEx);
						}catch(IOException e){
							e.printStackTrace();
						}
							// An empty dateEx counts as the same day. Only a stored date that
							// differs from today's ends the flow, clearing initTag and dateEx
							// before returning to BussActivity.
							if(!(dateEx.isEmpty())&&!(date.equals(dateEx))){
									SpUtils.getInstance().save("getisRes", false);
									SpUtils.getInstance().save("getisRecharge", 0);
									SpUtils.getInstance().remove("initTag");
									SpUtils.getInstance().remove("dateEx");	
									
									ToastUtils.showToast(getApplicationContext(), 1,"您的操作超过一天，如需退款请联系客服");
									//跳回BussActivity重新走流程
									startActivity(new Intent(getApplicationContext(),BussActivity.class));
									finish();
					               }else{
							    //退款次数进行判断==========
							    System.out.println("进行多少次退款"+refundCount);
					            // Trace from the default: 1 becomes 2, 3 and 4 on the first three
					            // clicks; the fourth click makes 5, removes payId and gives up.
					            refundCount++;
							    if(refundCount == 5){
								    SpUtils.getInstance().remove("payId");
								    ToastUtils.showToast(getApplicationContext(),1,"退款失败，请联系客服进行申请退款！");
								    SpUtils.getInstance().save("getisRecharge", 1);
								    SpUtils.getInstance().save("getisRes", false);
								    SpUtils.getInstance().save("initTag", false);
								    startActivity(new Intent(getApplicationContext(),BussActivity.class));
								    SpUtils.getInstance().remove("dateEx");
								    finish();	
							    }
								else{

								orderNo = SpUtils.getInstance().getString("payId", "");
								Log.i("订单号",orderNo);
								if(!(orderNo.isEmpty())){
								    // Touching outside does not close the dialog; it is closed by
								    // noShow or by onFailure.
								    dia = CustomProgress.showHasTitle(RefundActivity.this,"公交卡充值","请稍后",false,null);
									dia.setCanceledOnTouchOutside(false);
									httpPost(payId);
								}else{
									ToastUtils.showToast(getApplicationContext(), 1, "您已经进行过充值或退款,请勿重复操作！");
									
									SpUtils.getInstance().save("getisRecharge", 1);
									SpUtils.getInstance().save("getisRes", false);
									SpUtils.getInstance().save("initTag", false);
									startActivity(new Intent(getApplicationContext(),BussActivity.class));
									SpUtils.getInstance().remove("dateEx");
									finish();	
								}
							}
							  
                          }
					}//判断网络是否可用--语句
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	//校验交易状态
		private void httpPost(final String payId)throws Exception{
			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("payId", payId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The payload is enciphered with ProtoUtil.setCipher before sending, and onSuccess
			// deciphers the reply with getDecipher.
			String resultForBack = ProtoUtil.setCipher(jsonObject.toString());
			//success为false可以进行退款，为true不可以进行退款
			final StringEntity entity = new StringEntity(resultForBack);
			System.out.println("实体："+entity);
			String url = "http://pay.example:65090/prinenoBusCard/business/BC/busCardInfo/validateTransState.do";
			System.out.println("url："+url);
			HttpAsyncUtils.postJson(getApplicationContext(), url, entity, "application/json",
					new TextHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,String responseBody) {
					    try {
							String result=ProtoUtil.getDecipher(responseBody);
							Log.i("rs1", result);
							JSONObject jet = new JSONObject(result);
							System.out.println(jet);
							// A missing "success" key throws and lands in the catch. A value other
							// than "true" or "false" closes the dialog with no message.
							if (jet.getString("success").equals("false")) {
								StepConfig.getInstance().setRefundSearch(true);
								Log.i("可以进行退款", "未进行充值或退款");
								// Screen changes go through the handler instead of being done
								// inside the HTTP callback.
								handler.sendEmptyMessage(1001);
							}else if(jet.getString("success").equals("true")){
								mesg =  jet.getString("msg");
								handler.sendEmptyMessage(1004);
								Log.i("不可以进行退款", "已经进行充值或退款");
							}else{
								noShow();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							noShow();
						}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable error) {
							System.out.println("访问失败了");				
							// dia was created just before httpPost was called, so it is non-null
							// here.
							dia.dismiss();
							ToastUtils.showToast(getApplicationContext(), 1,"请确认网络是否连接");
						}
						
					});
		}


	

private int refundCount;

Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);		
		switch (msg.what) {
		// Closes the dialog, clears getisRes and initTag, and replaces this screen with
		// RefundDetailsActivity.
		case 1001:
			noShow();
			//跳转至退款详情界面
			SpUtils.getInstance(userId);
			SpUtils.getInstance().save("getisRes", false);
			SpUtils.getInstance().save("initTag", false);
			startActivity(new Intent(getApplicationContext(),RefundDetailsActivity.class));
			finish();
			break;
		case 1002:
			// 提示访问超时
			ToastUtils.showToast(getApplicationContext(), 1,"访问超时！请重试!");
			dia.dismiss();
			break;
		// Resets the same flags as the other exits, with getisRecharge set to 1, before returning
		// to BussActivity.
		case 1003:
			// 提示请联系客服
			SpUtils.getInstance(userId);
			ToastUtils.showToast(getApplicationContext(), 1,"暂未开通，请联系客服！");
			SpUtils.getInstance().save("getisRes", false);
			SpUtils.getInstance().save("getisRecharge", 1);
			SpUtils.getInstance().save("initTag", false);
			startActivity(new Intent(getApplicationContext(),BussActivity.class));
			//销毁当前界面
			finish();
			break;
		// Keeps the user on this screen with the server's msg, so pressing the button again counts
		// toward refundCount.
		case 1004:
			noShow();
			ToastUtils.showToast(getApplicationContext(), 1, mesg);
			break;
		}

	}

};
    /**
     * Static, so the armed state is shared by all instances and is cleared by the timer thread
     * after 2000 ms.
     */
    private static Boolean isExit = false;

	//屏蔽按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * The first call arms isExit and shows a toast. A second call within two seconds finishes the
	 * activity and ends the process.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态
		} else {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			ContextUtil.getInstance().exit();
			System.exit(0);
		}
	}	

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog when the screen is left while a request is still running.
		noShow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		noShow();
	}
	
	//关闭  进度显示框
	private void noShow() {
		// The null check covers onStop or onDestroy before any click, when dia was never created.
		if (dia != null && dia.isShowing()) {
			Log.e("AAAAAAAAAAAAAA", "关闭---");
			dia.dismiss();
		} else {
			Log.e("BBBBBBBBBBBBB", "关闭---");
		}
		
}
}
