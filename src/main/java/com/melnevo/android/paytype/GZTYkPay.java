package com.melnevo.android.paytype;

import android.app.Activity;

import com.melnevo.android.entity.OderInfo;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.PayCallback;
import com.melnevo.android.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment from the user's cloud bus card wallet (the card of the app file userId.hce): sends the
 * order to Comms.yunkaPay; the answer {status, error} comes back as code 1032.
 */
public class GZTYkPay {
	private static GZTYkPay ykPay;

	public static synchronized GZTYkPay getYkPay() {
		if (ykPay == null) {
			ykPay = new GZTYkPay();
		}
		return ykPay;
	}

	/**
	 * @param businessCode business code of the wallet payment
	 */
	public void sendPay(Activity activity, OderInfo oderInfo, String businessCode, PayCallback call) {
		try {
			JSONObject order = new JSONObject();
			order.put("orderId", oderInfo.getOderId());
			order.put("amount", oderInfo.getPayAmount());
			order.put("userId", oderInfo.getUserId());
			order.put("sellerNo", oderInfo.getSellerNo());
			order.put("terminalNo", oderInfo.getTerminalNo());
			order.put("cardInfo", Util.readFiles(activity, oderInfo.getUserId() + ".hce"));
			order.put("businessCode", businessCode);
			ZLpay.allGetData(order.toString(), Comms.yunkaPay, 1032, activity, call);
		} catch (JSONException e) {
			e.printStackTrace();
			call.httpError();
		}
	}
}
