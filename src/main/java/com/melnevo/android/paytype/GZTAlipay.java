package com.melnevo.android.paytype;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.melnevo.android.utils.Comms;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Alipay payment over the Alipay SDK: builds the signed order string of the merchant (PARTNER,
 * SELLER, set by Gpay.setAlipay) and hands it to PayTask on a worker thread; the SDK's result
 * string is posted to the handler as message 1.
 */
public class GZTAlipay {
	public static String PARTNER = "";
	public static String SELLER = "";
	/** Merchant RSA private key (PKCS#8, Base64) that signs the order; set for the deployment. */
	public static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	private final Activity activity;
	private final Handler handler;

	private GZTAlipay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public static GZTAlipay getAlipay(Activity activity, Handler handler) {
		return new GZTAlipay(activity, handler);
	}

	/**
	 * @param subject goods name
	 * @param body    attach data (JSON) sent back to the notify url
	 * @param price   amount in yuan
	 * @param orderNo order number
	 */
	public void pay(String subject, String body, String price, String orderNo) {
		String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + orderNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + Comms.NEW_ZFP_PUSH + "\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			sign = "";
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo, true);
				handler.obtainMessage(1, result).sendToTarget();
			}
		}).start();
	}

	/** SHA1withRSA sign of the order, Base64; "" when the key is not usable. */
	private static String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
