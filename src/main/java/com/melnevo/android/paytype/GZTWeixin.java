package com.melnevo.android.paytype;

import android.app.Activity;
import android.os.Handler;

import com.melnevo.android.GZTPayActivity;
import com.melnevo.android.entity.OderInfo;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.Constants;
import com.melnevo.android.utils.HttpRequest;
import com.melnevo.android.utils.ProgressDialogView;
import com.melnevo.android.utils.Util;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * WeChat payment: asks the front server (Weixinpay/appPay, beside its Weixinpay/appRefund) for the
 * signed prepay order, fills the PayReq with it and hands both to GZTPayActivity.startWXpay, then
 * posts message 0 (send the request to WeChat), or 11 when no order could be had.
 */
public class GZTWeixin {
	private final Activity activity;
	private final Handler handler;
	private final PayReq req;
	private final OderInfo oderInfo;
	private final String attach;
	private final String price;

	private GZTWeixin(Activity activity, Handler handler, PayReq req, OderInfo oderInfo, String attach, String price) {
		this.activity = activity;
		this.handler = handler;
		this.req = req;
		this.oderInfo = oderInfo;
		this.attach = attach;
		this.price = price;
	}

	public static GZTWeixin getWXpay(Activity activity, Handler handler, PayReq req, OderInfo oderInfo,
			String attach, String price) {
		return new GZTWeixin(activity, handler, req, oderInfo, attach, price);
	}

	public void wxPay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject order = new JSONObject();
					order.put("orderId", oderInfo.getOderId());
					order.put("totalFee", Util.yuan2Fen(price));
					order.put("body", "贵州通平台");
					order.put("attach", attach);
					order.put("userId", oderInfo.getUserId());
					order.put("sellerNo", oderInfo.getSellerNo());
					order.put("appId", Constants.APP_ID);
					order.put("notifyUrl", Comms.NEW_WX_PUSH);
					String res = HttpRequest.httpSends(Comms.REFUND_URL + "Weixinpay/appPay", order.toString(), activity);
					JSONObject json = new JSONObject(res);
					if (!json.optBoolean("success")) {
						throw new Exception(json.optString("msg"));
					}
					JSONObject data = json.getJSONObject("data");
					req.appId = data.getString("appid");
					req.partnerId = data.getString("partnerid");
					req.prepayId = data.getString("prepayid");
					req.packageValue = data.getString("package");
					req.nonceStr = data.getString("noncestr");
					req.timeStamp = data.getString("timestamp");
					req.sign = data.getString("sign");
					Map<String, String> map = new HashMap<String, String>();
					for (Iterator<String> keys = data.keys(); keys.hasNext();) {
						String key = keys.next();
						map.put(key, data.getString(key));
					}
					GZTPayActivity.activity.startWXpay(map, req);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialogView.hideProgress();
					handler.sendEmptyMessage(11);
				}
			}
		}).start();
	}
}
