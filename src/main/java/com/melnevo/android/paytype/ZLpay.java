/*
 * Sends order JSON to the payment server: the text is Base64-encoded, passed through
 * Comms.encryption and posted with HttpRequest.httpsSend using the ssl.cer certificate, and the
 * reply goes to PayCallback.httpSucces together with a request code. getPay stores the Activity in
 * a static field that sendSMS, payOder and toast all read, so getPay must run first. allGetData
 * does the same work with a URL, code and Context given by the caller.
 */
package com.melnevo.android.paytype;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.prineno.tsm.fw.common.util.Base64;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.HttpRequest;
import com.melnevo.android.utils.PayCallback;

import org.json.JSONException;

public class ZLpay {
	private static ZLpay alipay = null;
	private static Activity context;

	public static synchronized ZLpay getPay(Activity con) {
		context = con;

		alipay = new ZLpay();
		return alipay;
	}

	public void sendSMS(final String order, final PayCallback call) {
		System.out.println("json--" + order);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The network check and the encoding run on the outer thread, and a second
					// thread makes the HTTPS call. As a result, httpSucces is called off the main
					// thread, while failures before the send call httpError from the outer thread.
					if (Comms.isNetworkAvailable(context)) {
						String js = Base64.encode(order.getBytes());
						final String par = Comms.encryption(js);
						new Thread(new Runnable() {

							@Override
							public void run() {
								final String result = HttpRequest.httpsSend(Comms.ZL_PAY_SEND, par, "ssl.cer", context);
								call.httpSucces(result, 1004);
							}
						}).start();

					} else {
						call.httpError();
						toast("网络异常,请检查您的网络");
					}
				} catch (Exception e) {
					call.httpError();
					toast("支付数据异常");
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void payOder(final String order, final PayCallback call) {
		System.out.println("json--" + order);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Comms.isNetworkAvailable(context)) {
						String js = Base64.encode(order.getBytes());
						final String par = Comms.encryption(js);
						new Thread(new Runnable() {

							@Override
							public void run() {
								final String result = HttpRequest.httpsSend(Comms.ZL_PAY, par, "ssl.cer", context);
								call.httpSucces(result, 11);
							}
						}).start();

					} else {
						call.httpError();
						toast("网络异常,请检查您的网络");
					}
				} catch (Exception e) {
					call.httpError();
					toast("支付数据异常");
					e.printStackTrace();
				}
			}
		}).start();
	}

	// sendSMS and payOder work on their own threads; a Toast must be shown on the main thread
	private static void toast(final String text) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Unlike sendSMS and payOder, the checks and Toasts here run on the calling thread. A Toast
	 * needs a thread with a Looper, such as the main thread, whenever those paths are reached. A
	 * null context reports httpError before anything else.
	 */
	public static void allGetData(final String order, final String url, final int code, final Context context,final PayCallback call) {
		if (context == null) {
			call.httpError();
			return;
		}
		if (Comms.isNetworkAvailable(context)) {
			try {
				// getBytes() uses the platform default charset, which is UTF-8 on Android.
				String js = Base64.encode(order.getBytes());
				final String par = Comms.encryption(js);

				new Thread(new Runnable() {
					@Override
					public void run() {
						final String result = HttpRequest.httpsSend(url, par, "ssl.cer", context);
						call.httpSucces(result, code);
					}
				}).start();

			} catch (JSONException e) {
				call.httpError();
				Toast.makeText(context, "数据出现异常", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else {
			call.httpError();
			Toast.makeText(context, "网络异常,请检查您的网络", Toast.LENGTH_SHORT).show();
		}
	}

}
