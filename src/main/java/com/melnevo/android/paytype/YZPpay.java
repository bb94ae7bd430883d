/*
 * Builds a payment order for the BestPay PaymentTask and starts it. getPay creates the PaymentTask
 * for the given Activity, keeps the Handler in static fields and returns a fresh instance. pay
 * must then be called on that instance: it fills a Model with the amount rounded to two places,
 * merchant settings, timestamps and the caller's ids, and gotoPay signs that Model with KEY and
 * hands it to the task. getOderRepNo only forwards to ZLpay.allGetData, which replies through the
 * callback.
 */
package com.melnevo.android.paytype;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bestpay.app.PaymentTask;
import com.melnevo.android.entity.Model;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.ParamsUtil;
import com.melnevo.android.utils.PayCallback;
import com.melnevo.android.utils.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class YZPpay {
	/**
	 * These fields are static, so each getPay call replaces the task and handler that every
	 * instance uses.
	 */
	private static PaymentTask mPaymentTask;
	private static Handler handler;
	private static YZPpay alipay = null;
	/** 天翼支付 */
	private String PARTNER = "YOUR_MERCHANT_ID";
	private String PASS = "YOUR_MERCHANT_PASSWORD";
	private String KEY = "YOUR_MERCHANT_KEY";
	private Model mModel;

	public static synchronized YZPpay getPay(Activity context, Handler hand) {
		mPaymentTask = new PaymentTask(context);
		YZPpay.handler = hand;
		alipay = new YZPpay();
		return alipay;
	}

	/**
	 * Everything is passed on unchanged; the HTTPS request runs on a background thread and its
	 * result or error arrives on call.
	 */
	public void getOderRepNo(String json,String url,int code,Context context,PayCallback call) {
		ZLpay.allGetData(json, url, code,context, call);
	}

	public void pay(String name, String body, String amount,String mId,String orderId,String repNo) {
		
		// new BigDecimal throws NumberFormatException for text that is not a number, such as an
		// empty amount, before any field is set.
		BigDecimal bg = new BigDecimal(amount);
		
		long now= System.currentTimeMillis();
		
		mModel = new Model();
		mModel.setMERCHANTID(PARTNER);
		mModel.setMERCHANTPWD(PASS);
		// Ties round down, so "9.995" gives "9.99" while "9.996" gives "10.00"; the same value is
		// used for both the order and the product amount.
		BigDecimal price = bg.setScale(2, BigDecimal.ROUND_HALF_DOWN);
		mModel.setORDERAMOUNT(price.toPlainString());
		mModel.setACCOUNTID(mId);
		mModel.setBUSITYPE("04");
		mModel.setORDERSEQ(orderId);
		mModel.setORDERTIME(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)));
		// Both times come from the same now, so validity always ends exactly 24 hours after the
		// order time; java.sql.Date is a java.util.Date, so the pattern still prints hours,
		// minutes and seconds.
		mModel.setORDERVALIDITYTIME(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now + 24*3600 * 1000L)));
		mModel.setCUSTOMERID(mId);
		mModel.setPRODUCTAMOUNT(price.toPlainString());
		mModel.setPRODUCTDESC(name);
		mModel.setATTACHAMOUNT("0.00");
		mModel.setCURTYPE("RMB");
		mModel.setBACKMERCHANTURL(Comms.NEW_YZF_PUSH);
		mModel.setPRODUCTID("04");
		mModel.setUSERIP("192.168.11.130");
		mModel.setDIVDETAILS("");
		mModel.setSUBMERCHANTID("");
		mModel.setORDERREQTRANSEQ(repNo);
		mModel.setSERVICE("mobile.security.pay");
		mModel.setSIGNTYPE("MD5");
		mModel.setSUBJECT(name);
		mModel.setSWTICHACC("true");
		mModel.setOTHERFLOW("01");
		mModel.setATTACH(body);
		gotoPay();
	}

	private String yuan2Fen(String yuan){
		BigDecimal bg = new BigDecimal(yuan);
		BigDecimal bs = new BigDecimal("100");
		BigDecimal res = bg.multiply(bs).setScale(0);
		return res.toString();
	}
	
	private void order() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject service_data = new JSONObject();
					try {
						service_data.put("service_identify", "10000000");
						service_data.put("subject", mModel.getPRODUCTDESC());
						service_data.put("product_type", "3");
						service_data.put("boby", mModel.getPRODUCTDESC());
						service_data.put("goods_count", 1);
						service_data.put("service_cardno", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					URL url = new URL("https://webpaywg.bestpay.com.cn/order.action");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					urlConnection.setRequestProperty("Charset", "UTF-8");
					OutputStream outputStream = urlConnection.getOutputStream();
					outputStream.write(ParamsUtil.buildOrderParams(mModel,KEY,service_data.toString()).getBytes());
					InputStream inputStream = urlConnection.getInputStream();
					String body = StreamUtil.stream2String(inputStream);
					String result_code = body.split("&")[0];
					if (TextUtils.equals(result_code, "00")) {
						gotoPay();
						handler.sendEmptyMessage(46);
					} else {
						handler.sendEmptyMessage(47);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(47);
				}

			}
		}).start();
	}

	private void gotoPay() {
		// The signature covers the fields already in mModel, so it needs pay to have filled them
		// first, and any field changed after this line would no longer match SIGN.
		mModel.setSIGN(ParamsUtil.getSign(mModel,KEY));	
		mPaymentTask.pay(ParamsUtil.buildPayParams(mModel));
	}

}
