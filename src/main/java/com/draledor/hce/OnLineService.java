/*
 * Exchanges encrypted requests with a remote card service. Each call builds a Header carrying a
 * command code, random handshake and salt, IMEI, time and app version. It serializes a Content to
 * JSON, encrypts it under a key built from salt, handshake and IMEI, posts it, then decrypts and
 * parses the reply with the same key. The two instance methods work on the calling thread and
 * return "" on any failure. The static methods hand encryption and posting to Req and Resp on a
 * worker thread, reporting through RequestCallBack, or joining the thread to return a value.
 * Status "0", "2" or "3" replies are recorded in the ResourceMgr singleton.
 */
package com.draledor.hce;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draledor.config.Config;
import com.draledor.entity.ActiveReturn;
import com.draledor.hce.alg.ProtectKeyEntity;
import com.draledor.hce.alg.SessionKeyEnum;
import com.draledor.hce.alg.WalletAlg;
import com.draledor.proto.Content;
import com.draledor.proto.Header;
import com.draledor.proto.Req;
import com.draledor.proto.Resp;
import com.draledor.util.HttpUtil;
import com.draledor.util.JsonUtil;
import com.draledor.util.PhoneUtil;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.draledor.util.UrlUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsanex.buscard.net.HttpAsyncUtils;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.ProtoUtil;
import com.dalsanex.tsm.util.IsNetWork;
import com.dalsanex.tsm.util.LogUtils;

import org.apache.http.entity.StringEntity;

/**
 * 公共服务接口
 */
public class OnLineService {

	/**
	 * Receives the outcome of the static requests: success gets a Content, a T or an ActiveReturn
	 * depending on the caller, and fail gets a readable message. For doHceRequest both methods run
	 * on the worker thread, not the caller's.
	 */
	public interface RequestCallBack {
		/**
		 * 成功
		 * @param response
		 */
		public void success(Object response);

		/**
		 * 失败
		 * @param error
		 */
		public void fail(String error);
	}

	/**
	 * 获取初始化交易信息接口
	 * @return 初始化信息
	 */
	public  String getInitPurchaseInfo() {

		// Connectivity is checked before any header or key material is built. Toast.makeText needs
		// a thread with a Looper, so this method is expected to run on such a thread.
		if (!IsNetWork.isNetworkConnected(ContextUtil.getContextObject())) {

			Toast.makeText(ContextUtil.getContextObject(), "没有网络连接！", Toast.LENGTH_SHORT).show();
			return "";
		}

		Req req = new Req();
		Header header = new Header();
		Content content = new Content();

		header.setAlgversion("1");
		header.setCmd("00030011");
		// Handshake and salt are fresh random values kept in the header, because the reply is
		// decrypted with a ProtectKeyEntity rebuilt from these same fields, so the header must not
		// change between encryption and decryption.
		header.setHandshake(TransUtil.GetRan(8));
		header.setImei(PhoneUtil.getImei());
		header.setSalt(TransUtil.GetRan(8));
		header.setTime(TimeUtil.getCurrentWholeDateEx());
		header.setVersion(PhoneUtil.getVersionName());

		content.setUserid(ContextUtil.getInstance().getUserId_2());

		req.setHead(header);

		JsonUtil<Content> jsonU = new JsonUtil<Content>();
		String stri = jsonU.toString(content);
		Log.i("stri", header.toString());
		WalletAlg walletAlg = new WalletAlg();
		String str = walletAlg.EnData(
				new ProtectKeyEntity(1, header.getSalt(), header.getHandshake(), header.getImei()), SessionKeyEnum.SESSION_DATA_KEY_E,
				stri);
		Log.i("strrr", "1111" + str);
		// An empty ciphertext means encryption failed, and the method returns "" without
		// contacting the server.
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			req.setData(str);
			JsonUtil<Req> jsonUtil = new JsonUtil<Req>();
			str = jsonUtil.toString(req);
			Log.i("str", str);


			// Synchronous post of the wrapped Req JSON; an empty reply is treated as a network or
			// server failure.
			str = HttpUtil.startRequest(Config.getInstance().getBaseUrl() + UrlUtil.oneUrl, str);

			if (TextUtils.isEmpty(str)) {
				return "";
			} else {
				JsonUtil<Resp> json = new JsonUtil<Resp>();
				try {

					Resp resp = json.toObject(str, Resp.class);

					// The reply's data field is decrypted with the same key inputs used for the
					// request; an empty result or a null parsed Content yields "".
					String st = walletAlg.DeData(
							new ProtectKeyEntity(1, header.getSalt(), header.getHandshake(), header.getImei()),
							SessionKeyEnum.SESSION_DATA_KEY_E, resp.getData());
					if (TextUtils.isEmpty(st)) {
						return "";
					}
					JsonUtil<Content> j = new JsonUtil<Content>();

					content = j.toObject(st, Content.class);
					if (content == null) {
						return "";
					}
					ResourceMgr rmg = ResourceMgr.getInstance();

					// Status "0" clears the ResourceMgr status and returns the init field. "2" or
					// "3" stores that number and reports the card as lost. Any other status
					// returns "" and leaves ResourceMgr untouched. A null status throws and ends
					// in the catch below.
					if (content.getStatus().equals("0")) {
						rmg.setStatus(0);
						return content.getInit();
					} else if (content.getStatus().equals("2") || content.getStatus().equals("3")) {
						rmg.setStatus(Integer.valueOf(content.getStatus()));
						Toast.makeText(ContextUtil.getContextObject(), "此卡片已挂失!", Toast.LENGTH_SHORT).show();
						return "";
					} else {
						return "";
					}
				} catch (Exception e) {
					// Any parse or decrypt exception, including a null status, is swallowed and
					// reported as "".
					e.printStackTrace();
					return "";
				}
			}
		}
	}

	/**
	 * 圈存交易,获取TAC码
	 * @return TAC码与MAC2拼接结果
	 */
	public  String getPurchaseInfo(String money, String seq, String random, String termid, String termseq,
								   String tradetime, String mac1, String tradetype) {

		if (!IsNetWork.isNetworkConnected(ContextUtil.getContextObject())) {

			Toast.makeText(ContextUtil.getContextObject(), "没有网络连接！", Toast.LENGTH_SHORT).show();
			return "";
		}

		Req req = new Req();
		Header header = new Header();
		Content content = new Content();
		header.setAlgversion("1");
		header.setCmd("00030009");
		header.setHandshake(TransUtil.GetRan(8));
		header.setImei(PhoneUtil.getImei());
		header.setSalt(TransUtil.GetRan(8));
		header.setTime(TimeUtil.getCurrentWholeDateEx());
		header.setVersion(PhoneUtil.getVersionName());

		content.setUserid(ContextUtil.getInstance().getUserId_2());
		content.setMoney(money);
		content.setSeq(seq);
		content.setRandom(random);
		content.setTermid(termid);
		content.setTermseq(termseq);
		content.setTradetime(tradetime);
		content.setMac1(mac1);
		content.setImei(PhoneUtil.getImei());
		// The stored info is sent once and then cleared before the request goes out, so it is
		// consumed even if the request later fails.
		content.setInfo(ContextUtil.getInstance().getInfo());
		content.setTradetype(tradetype);
		ContextUtil.getInstance().setInfo("");
		req.setHead(header);

		JsonUtil<Content> jsonU = new JsonUtil<Content>();
		String stri = jsonU.toString(content);
		Log.i("stri", header.toString());
		WalletAlg walletAlg = new WalletAlg();
		String str = walletAlg.EnData(
				new ProtectKeyEntity(1, header.getSalt(), header.getHandshake(), header.getImei()), SessionKeyEnum.SESSION_DATA_KEY_E,
				stri);
		Log.i("strrr", "1111" + str);
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		req.setData(str);
		JsonUtil<Req> jsonUtil = new JsonUtil<Req>();
		str = jsonUtil.toString(req);
		Log.i("str", str);


		str = HttpUtil.startRequest(Config.getInstance().getBaseUrl() + UrlUtil.oneUrl, str);

		if (TextUtils.isEmpty(str)) {
			return "";
		}
		JsonUtil<Resp> json = new JsonUtil<Resp>();
		try {
			Resp resp = json.toObject(str, Resp.class);
			String st = walletAlg.DeData(
					new ProtectKeyEntity(1, header.getSalt(), header.getHandshake(), header.getImei()),
					SessionKeyEnum.SESSION_DATA_KEY_E, resp.getData());
			if (TextUtils.isEmpty(st)) {
				return "";
			}
			JsonUtil<Content> j = new JsonUtil<Content>();

			content = j.toObject(st, Content.class);
			if (content == null) {
				return "";
			}

			ResourceMgr rmg = ResourceMgr.getInstance();
			
			if (content.getStatus().equals("0")) {
				rmg.setStatus(0);
				// The TAC and MAC2 are concatenated with no separator. For example, tac "AABBCCDD"
				// and mac2 "11223344" give "AABBCCDD11223344", so the caller splits them by
				// length.
				return content.getTac() + content.getMac2();
			} else if (content.getStatus().equals("2") || content.getStatus().equals("3")) {
				rmg.setStatus(Integer.valueOf(content.getStatus()));
				Toast.makeText(ContextUtil.getContextObject(), "此卡片已挂失!", Toast.LENGTH_SHORT).show();
				return "";
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * hce 网络交易通用请求
	 * @param requestParams 转为json后数据
	 * @param cmd
	 * @param requestCallBack
	 */
	public static void doHceRequest(final String requestParams, final String cmd, final RequestCallBack requestCallBack) {
		LogUtils.logi("OnLineService::doHceRequest", "cmd: " + cmd);
		LogUtils.logi("OnLineService::doHceRequest", "requestParams: " + requestParams);

		if (!IsNetWork.isNetworkConnected(ContextUtil.getContext())) {
			requestCallBack.fail("没有网络连接！");
			return;
		}
		// The work runs on a new thread and this method returns at once. Callers must not touch UI
		// directly inside the callbacks.
		new Thread(new Runnable() {
			public void run() {
				Header header = new Header(cmd);
				Req req = new Req();
				req.setHead(header);
				// enData returns false when the parameters cannot be encrypted. That failure is
				// reported before any network traffic.
				boolean encryReust = req.enData(requestParams);
				if (!encryReust) {
					requestCallBack.fail("加密数据出错！");
					return;
				}
				LogUtils.logi("OnLineService::doHceRequest", "req: " + req);
				Resp resp = req.sendPost();
				if (resp == null) {
					requestCallBack.fail("请求数据失败！");
					return;
				}

				// deData decrypts and parses the reply into Content. null covers both decryption
				// and JSON failures, which share one message.
				Content result = resp.deData();
				if (result == null) {
					requestCallBack.fail("请求数据解密解析失败！");
					return;
				}
				LogUtils.logi("OnLineService::doHceRequest", " result  Content status: " + result.getStatus());
				//请求成功

				requestCallBack.success(result);
			}
		}).start();
		return;
	}

	/**
	 * Generic variant that decodes the reply into clazz. It always returns null, so the result
	 * only arrives through requestCallBack.success. Unlike the first overload, it also shows a
	 * Toast when offline.
	 */
	public static <T> T doHceRequest(final String requestParams, final String cmd, final Class<T> clazz, final RequestCallBack requestCallBack) {
		LogUtils.logi("OnLineService::doHceRequest", "requestParams: " + requestParams);

		if (!IsNetWork.isNetworkConnected(ContextUtil.getContext())) {
			Toast.makeText(ContextUtil.getContext(), "没有网络连接,请检查您的网络！", Toast.LENGTH_SHORT).show();
			requestCallBack.fail("没有网络连接！");
			return null;
		}
		new Thread(new Runnable() {
			public void run() {
				Header header = new Header(cmd);
				Req req = new Req();
				req.setHead(header);
				boolean encryReust = req.enData(requestParams);
				if (!encryReust) {
					requestCallBack.fail("加密数据出错！");
					return;
				}
				LogUtils.logi("OnLineService::doHceRequest", "req: " + req);
				Resp resp = req.sendPost();

				if (resp == null) {
					requestCallBack.fail("请求数据失败！");
					return;
				}

				// Decrypts and maps the reply into the caller's type. A null result means
				// decryption or mapping failed.
				T result = resp.deData(clazz);
				if (result == null) {
					requestCallBack.fail("请求数据解密解析失败！");
					return;
				}
				LogUtils.logi("OnLineService::doHceRequest", " result  Content received");
				//请求成功
				requestCallBack.success(result);
			}
		}).start();
		return null;
	}

	/**
	 * 获取活动相关的信息
	 * @param requestStr 转化为json格式后的数据
	 * @param requestCallBack 请求回调
	 */
	public static void getActive(String requestStr, final RequestCallBack requestCallBack) {
		LogUtils.logi("OnLineService::getActive", "requestStr: " + requestStr);
		StringEntity entity = null;
		try {
			// The request body is enciphered before the connectivity check, so a cipher error is
			// reported even when offline.
			String resultForBack = ProtoUtil.setCipher(requestStr);
			entity = new StringEntity(resultForBack);
		} catch (Exception e1) {
			requestCallBack.fail("初始化请求数据出错！");
			return;
		}
		if (!IsNetWork.isNetworkConnected(ContextUtil.getContext())) {
			Toast.makeText(ContextUtil.getContext(), "没有网络连接！", Toast.LENGTH_SHORT).show();
			requestCallBack.fail("没有网络连接！");
			return;
		}
		
		String url = "http://www.pay.example:65090/prinenoForGzt/business/BC/account/getdiscountForPay.do?";
		// postJson is asynchronous, and the handler methods below deliver the outcome to
		// requestCallBack.
		HttpAsyncUtils.postJson(ContextUtil.getContext(), url, entity, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String str) {
				try {
					// The response text is deciphered and then mapped to ActiveReturn. Any
					// exception in either step becomes a fail call rather than propagating.
					String result = ProtoUtil.getDecipher(str);
					LogUtils.logi("OnLineService::getActive", result);
					ActiveReturn activeContent = TransUtil.transToBean(result, ActiveReturn.class);
					LogUtils.logi("HceBusCardHttp::onSuccess", "activeContent: " + activeContent);
					requestCallBack.success(activeContent);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.loge("HceBusCardHttp::onSuccess", "activeContent解析失败 " + e.getMessage());
					requestCallBack.fail("activeContent解析失败");
				}
			}
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String str, Throwable throwable) {
				LogUtils.loge("HceBusCardHttp::onFailure", "活动请求失败");
				// The raw response body is appended to the failure message. A null body appears as
				// the text "null".
				requestCallBack.fail("活动请求失败" + str);
			}
		});
	}

	/**
	 * 同步获取线上金额
	 * @return 8位十六进制金额，失败时为00000000
	 */
	public static  String getOnLineAmount() {
		// The one-element array lets the anonymous Runnable hand its result back. It starts as
		// "00000000", which stands when any step fails.
		final String[] money = {"00000000"};
		Content content = new Content();
		content.setUserid(ContextUtil.getInstance().getUserId_2());
		final String requestStr = TransUtil.transToJsonStr(content);
		LogUtils.logi("ApplicationActivity::getOnLineAmount", "requestStr: " + requestStr);
		// Although the request runs on another thread, the join below blocks the caller until it
		// finishes, so the method behaves synchronously.
		Thread a = new Thread(new Runnable() {
			@Override
			public void run() {
				Header header = new Header("00030008");
				Req req = new Req();
				req.setHead(header);
				boolean encryReust = req.enData(requestStr);
				if (!encryReust) {
					return;
				}
				LogUtils.logi("OnLineService::doHceRequest", "req: " + req);
				Resp resp = req.sendPost();
				if (resp == null) {
					return;
				}
				Content result = resp.deData();
				if (result == null) {
					return;
				}
				LogUtils.logi("ApplicationActivity::getOnLineAmount", "getOnLineAmount status: " + result.getStatus());
				ResourceMgr.getInstance();

				// money[0] is replaced only when the status is "0" and the money field is
				// non-empty. Every other outcome keeps the default.
				if (result.getStatus().equals("0")) {
					if (!TextUtils.isEmpty(result.getMoney())) {
						money[0] = result.getMoney();
					}
				}
			}
		});
		a.start();
		try {
			// If the wait is interrupted, the method continues with whatever money[0] holds at
			// that moment, which is the default unless the worker has already written it.
			a.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// money is parsed as a decimal int and reformatted as eight upper-case hex digits. For
		// example, "1000" gives 1000 and then "000003E8", and the default gives "00000000". A
		// non-numeric value throws NumberFormatException to the caller.
		Integer transMoney = Integer.parseInt(money[0]);
		return String.format("%08X", transMoney);
	}

	/**
	 * Formats 11 without using the result, then prints "format result: 0" from parsing "00000000".
	 */
	public static void main(String[] args) {
		int money = 11;
		String.format("%08X", money);
		int s = Integer.parseInt("00000000");
		System.out.println("format result: " + s);
	}


}
