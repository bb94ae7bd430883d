/*
 * Handles the server's reply about merchant signing. dealYmf fetches it on a new thread, while
 * dealYmfQueryResult takes a reply already fetched, and both parse it into VerifyYmfResult.
 * Outcomes are sent as numeric Handler messages, shown as toasts, or open YmfMerchatActivity with
 * an "isMerchantSign" extra.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.activity.YmfMerchatActivity;
import com.dalsanex.tongren.bean.VerifyYmfResult;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.interactjs.GztInteractJs;
import com.dalsanex.tsm.util.StringUtils;

public class YmfUtil {
	
	/**
	 * A null seller number shows only a toast. Otherwise the seller number is saved, the paycode
	 * is saved only when the status equals "1", and the activity receives the seller nature as
	 * "isMerchantSign".
	 */
	public static void signState(Context context,VerifyYmfResult.VerifyYmfDetailResult detailResult){
		String sellerNumber = detailResult.getSellernumber();
		if(sellerNumber == null){
			ToastUtils.showShort(context, "网络异常，请稍后再试！");
		}else{
			SpUtils.getInstance().save(context, "sellNumber", sellerNumber);
			String approvaState = detailResult.getSellerNature();
			if(StringUtils.equeal(detailResult.getStatus(), "1")) {
					SpUtils.getInstance().save(context, "paycode", detailResult.getPaycode());
			}
			Intent intent = new Intent();
				intent.putExtra("isMerchantSign", approvaState);
				intent.setClass(context, YmfMerchatActivity.class);
				context.startActivity(intent);
		}
	
	}
	
	public static void dealYmf(final String url,final Handler mHandler ,final Context context){
		// The network call runs off the caller's thread; results return through mHandler, whose
		// Looper decides where they are handled.
		new Thread(new Runnable() {
			public void run() {
				String userName = ContextUtil.getInstance().getUserId_2();
				LogUtils.logi("YmfUtil:dealYmf ", "userName: " + userName);
				// The user id is appended with "&userid=", so url must already carry a query
				// string.
				String result = HttpsPostHandler.sendGet(url + "&userid="
						+ userName);
				// A reply of "01" sends 100006 and stops before parsing; an empty reply sends
				// nothing.
				if(StringUtils.equeal(result, "01")){
					mHandler.obtainMessage(100006).sendToTarget();
					return;
				}
				
				LogUtils.logi("CaptureActivity", "result: " + result);
				if (!StringUtils.isEmpty(result)) {
					VerifyYmfResult verifyYmfResult = TransUtils.transToBean(
							result, VerifyYmfResult.class);
					if (verifyYmfResult == null) {
						/* 返回数据解析失败 */
						mHandler.obtainMessage(100007).sendToTarget();
					} else {
						VerifyYmfResult.VerifyYmfDetailResult detailResult = verifyYmfResult.getResult_des();
						// SUCCESS saves the seller number and opens the activity with
						// "isMerchantSign" fixed to "4"; any other code sends 100002 with the
						// detail message as obj.
						if (StringUtils.equeal(verifyYmfResult.getResult_code(), "SUCCESS")) {
							String sellerNum = detailResult.getSellernumber();
							SpUtils.getInstance().save(context,
									"sellNumber", sellerNum);
							Intent intent = new Intent(context,YmfMerchatActivity.class);
							intent.putExtra("isMerchantSign", "4");
							context.startActivity(intent);
						} else {
							mHandler.obtainMessage(100002,detailResult.getMsg()).sendToTarget();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the caller's thread. A reply of "01" shows a toast, and an empty or unparsable reply
	 * does nothing. "FAIL" sets the scan type to "YMF" in ConfigMsg and sends 1009, and any other
	 * code goes to signState.
	 */
	public static void dealYmfQueryResult(Handler handler, Context context,String result,GztInteractJs gztInteractJs){
		if(StringUtils.equeal(result, "01")){
			ToastUtils.showShort(context, "网络故障，请检查您的网络情况！");
			return;
		}
		if (!StringUtils.isEmpty(result)) {
			VerifyYmfResult verifyYmfResult = TransUtils.transToBean(result, VerifyYmfResult.class);
			if(verifyYmfResult !=null){
				String result_code = verifyYmfResult.getResult_code();
				VerifyYmfResult.VerifyYmfDetailResult detailResult = verifyYmfResult.getResult_des();
				LogUtils.logi("SlectpayActivity::handler", "result_code:"+result_code);
				LogUtils.logi("SlectpayActivity::handler", "detailResult:"+detailResult);
				
				if(StringUtils.equeal(result_code, "FAIL")){
					ConfigMsg.getInstance().setScanType("YMF");
					handler.obtainMessage(1009).sendToTarget();
				}else{
					signState(context, detailResult);
				}
			}
		}
	
	}
}
