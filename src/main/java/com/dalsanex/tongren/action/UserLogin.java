/*
 * Logs a user in. It fills a UserLoginRequest with the account, the MD5 of the password, a submit
 * timestamp, the login type, device identifiers, the city and Utils.IN_CODE, turns it into JSON,
 * posts it over HTTPS and reduces the reply to a string. On response code "00" it stores the
 * returned user token under "token" and the PIN token seed, then returns "00". It returns "01" for
 * a bare "01" post result or a null parse, and any other reply yields its description.
 */
package com.dalsanex.tongren.action;

import android.content.Context;

import com.google.gson.Gson;
import com.dalsanex.tongren.baen.UserLoginRequest;
import com.dalsanex.tongren.baen.UserLoginResponse;
import com.dalsanex.tongren.cpf.TerminalDataMgr;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.utils.SpUtils;

public class UserLogin {

	private Context context;

	public UserLogin(Context con) {
		this.context = con;
	}

	/*
	 * 
	 * UserName 账号( 必传)
	 * 
	 * Password 密码（必传）
	 * 
	 * LoginType 登录类型（必传）
	 * 
	 * OfflinePINToken 未使用，请求中始终为空
	 * 
	 * CurrentCity 当前城市（必传） SEID SE编号
	 */
	public String UserLoginStart(String UserName, String Password, String LoginType, String OfflinePINToken,
			String CurrentCity, String SEID, String imei, String uuid, String ip, String appVersion) {

		String tReasult = "";
		// The pattern gives 14 digits: four for the year, then two each for month, day, hour,
		// minute and second.
		String SubmitTime = Utils.getSystemTime("yyyyMMddHHmmss");

		UserLoginRequest tRequest = new UserLoginRequest();
		tRequest.setUserName(UserName); // 登录号
		tRequest.setUserPhone(UserName); // 登录号
		tRequest.setSystemVersion(appVersion); // 系统版本
		// Hashes with Utils.getMD5, whereas the other actions in this package use
		// AlgoManager.getMD5.
		tRequest.setPassword(Utils.getMD5(Password)); // 密码
		tRequest.setSubmitTime(SubmitTime); // 提交时间
		tRequest.setLoginType(LoginType); // 登录类型

		String e_OfflinePINToken = "";
		tRequest.setSEID(SEID);
		tRequest.setImei(imei);
		tRequest.setUuid(uuid);
		tRequest.setIp(ip); // 用户登录IP
		tRequest.setIncode(Utils.IN_CODE);
		
		tRequest.setOfflinePINToken(e_OfflinePINToken); // 免密pin
		tRequest.setCurrentCity(CurrentCity); // 当前城市

		// 构造请求
		String sJson = UserLoginDataMake(tRequest);
		// 发送请求
		HttpsPostHandler tNet = new HttpsPostHandler(context);
		String resJSON = tNet.HttpsPost(sJson, "https://www.cardpay.example:65067/appserver/user/login");
		if (resJSON.equals("01")) {
			tReasult = "01";
		} else {
			// 收到返回报文 解析
			UserLoginResponse tresponse = UserLoginDataParse(resJSON);
			if (tresponse == null) {
				tReasult = "01";
			} else if (tresponse.getResponseCode().equals("00")) {
				SpUtils.getInstance().save(context,"token",tresponse.getUserToken());
				// A failure while storing the seed is only printed. The login still returns "00",
				// and the token has already been saved by then.
				try {
					// 保存PINTokenSeed
					TerminalDataMgr.setPINTokenSeed(context,tresponse.getPINTokenSeed());
				} catch (Exception e) {
			       e.printStackTrace();
				}

				tReasult = "00";
			} else {

				tReasult = tresponse.getResponseDesc();
			}
		}

		return tReasult;
	}

	// 构造请求包
	public String UserLoginDataMake(UserLoginRequest tRequest) {

		Gson g = new Gson();
		String sJson = g.toJson(tRequest);
		return sJson;

	}

	// 解析请求包
	public UserLoginResponse UserLoginDataParse(String s) {

		Gson g = new Gson();
		UserLoginResponse tLoginResponse = g.fromJson(s, UserLoginResponse.class);
		return tLoginResponse;
	}

}
