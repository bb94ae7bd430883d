package com.melnevo.android.paytype;

import android.content.Context;
import android.os.Handler;

import com.melnevo.android.entity.OderInfo;
import com.melnevo.android.utils.HttpRequest;
import com.melnevo.android.utils.ProgressDialogView;

import org.json.JSONObject;

/**
 * UnionPay payment: asks the notice server (noteUrl, which also takes UnionPay's result notices)
 * for the transaction number (tn) of the order and posts it as message 4, which opens the
 * UnionPay plugin; message 11 when no tn could be had.
 */
public class GZTYlian {
	private final Handler handler;
	private final String noteUrl;
	private final OderInfo oderInfo;
	private final Context context;

	private GZTYlian(Handler handler, String noteUrl, OderInfo oderInfo, Context context) {
		this.handler = handler;
		this.noteUrl = noteUrl;
		this.oderInfo = oderInfo;
		this.context = context;
	}

	public static GZTYlian getYlPay(Handler handler, String noteUrl, OderInfo oderInfo, Context context) {
		return new GZTYlian(handler, noteUrl, oderInfo, context);
	}

	public void ylPay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject order = new JSONObject();
					order.put("orderId", oderInfo.getOderId());
					order.put("txnAmt", oderInfo.getPayAmount());
					order.put("sellerNo", oderInfo.getSellerNo());
					order.put("userId", oderInfo.getUserId());
					order.put("backUrl", noteUrl);
					JSONObject json = new JSONObject(HttpRequest.httpSends(noteUrl + "unionpay/tn", order.toString(), context));
					String tn = json.optString("tn");
					if (!json.optBoolean("success") || tn.length() == 0) {
						throw new Exception(json.optString("msg"));
					}
					ProgressDialogView.hideProgress();
					handler.obtainMessage(4, tn).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialogView.hideProgress();
					handler.sendEmptyMessage(11);
				}
			}
		}).start();
	}
}
