/*
 * Connects TSMApis operations to the app server. PassThroughStart stores the caller's request
 * fields, registers this object as the TSMApis listener and picks an operation by action code.
 * onReceiveData, the listener method, wraps the XML it receives together with those stored fields
 * and a saved token into a PassThroughRequest. It posts that request as JSON and returns the
 * PassThrough payload of the server reply. The fields are set before any TSMApis call is made, so
 * onReceiveData always sees the values of the current request.
 */
package com.dalsanex.tongren.cpf;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tsm.func.TSMApis;
import com.dalsanex.tsm.object.RootFundInquiry;
import com.dalsanex.tsm.util.LogUtils;

public class PassThrough implements TSMApis.onDelegateSend,HttpsPostHandler.TestReturnResult{

	private Context context;
	private String Pan1;
	private String transmount;// 交易金额，单位为分
	private String userName;
	private String PAN;// 银行卡卡号
	private String AppInfoID;
	private String nActionType;
	private String TransType;// 01：消费，02：预授权的撤销
	private String SEType;
	PassThroughData data;
	/**
	 * Raw body of the last server reply, kept in a field and overwritten on each onReceiveData
	 * call.
	 */
	String res;
	/**
	 * Every constructor sets this, and PassThroughStart passes it to TSMApis.setListener.
	 */
	private PassThrough thisObj;
	private String ErrString;
	private String merchantID;
	private String ICNumber;
	private IsoDep isodep;
	private String aid;
	private String Pin;
	private String merchant;
	
	private String actionType;
	private String Index;
	

	private String PBOCData;

	public String getErrString() {
		return ErrString;
	}

	public void setErrString(String errString) {
		ErrString = errString;
	}

	public PassThrough(Context con) {
		this.context = con;
		thisObj = this;
	}

	/**
	 * AppInfoID and nActionType are read only by action "11".
	 */
	public PassThrough(Context con, String AppInfoID, String ActionType) {
		this.context = con;
		this.AppInfoID = AppInfoID;
		this.nActionType = ActionType;
		thisObj = this;
	}

	/**
	 * Index is read only by the install ("02") and delete ("03") actions.
	 */
	public PassThrough(Context con, String Index) {
		this.context = con;
		thisObj = this;
		this.Index = Index;
	}

	public PassThrough(Context con, String Pan, String Amount, String Pin, String SEType, String TransType,
					   IsoDep isodep, String AID, String ICNumber, String PAN, String PBOCData) {
		this.context = con;
		this.Pan1 = Pan;
		this.transmount = Amount;
		this.Pin = Pin;
		this.SEType = SEType;
		this.TransType = TransType;
		this.isodep = isodep;
		this.aid = AID;
		this.ICNumber = ICNumber;
		this.PBOCData = PBOCData;
		// Pan1 and transmount set here are overwritten whenever PassThroughStart runs.
		this.PAN = Pan;
		thisObj = this;
	}
	
	
	
	/**
	 * 
	 * 上行透传接口
	 */

	public Object PassThroughStart(String UserName, String ActionType, String PAN1, String MerchantID, String Merchant, String TransAmount, String CategoryId) {
		this.userName = UserName;
		// Clears the error from a previous call. In this method only action "06" sets it again.
		this.ErrString = null;
		this.actionType = ActionType;
		this.Pan1 = PAN1;
		this.merchantID = MerchantID;
		this.transmount = TransAmount;
		// A new TSMApis is built on every call, so no state from a previous call carries over on
		// that side.
		TSMApis ai = new TSMApis(context);
		ai.setListener(thisObj);
		Object result = null;
		// This branch calls equals on the argument, so a null ActionType throws
		// NullPointerException here. The later branches put the literal first.
		if (ActionType.equals("00")) {// 获取应用信息
			result = ai.appInfoGet();
		} else if ("01".equals(ActionType)) {
			// The fixed arguments "1" and "10" are passed with the cellphone stored by
			// TerminalDataMgr.
			result = ai.getApplist("1", "10", CategoryId, TerminalDataMgr.getCellphone(context));
		} else if ("02".equals(ActionType)) {// 安装
			int res = ai.downloadAppSE(Index);
			System.out.println("PassThroughStart-----res" + res);
			// Success comes back as the String "0" and failure as the TSMApis error text, so
			// callers get a String in both cases.
			if (res == 0) {
				result = "" + res;
			} else {
				System.out.println("ai.getErrorDesc()====" + ai.getErrorDesc());
				result = ai.getErrorDesc();
			}
		} else if ("03".equals(ActionType)) {// 删除
			int r = ai.deleteAppSE(Index);
			if (r == 0) {
				result = "" + r;
			} else {
				result = ai.getErrorDesc();
			}
		} else if ("04".equals(ActionType)) {
			// Actions "04", "05" and "08" return null without calling TSMApis.
			result = null;
		} else if ("05".equals(ActionType)) {
			result = null;
		} else if ("06".equals(ActionType)) {
			RootFundInquiry rt = ai.fundInquiry(CategoryId, PAN1);
			// On a failed inquiry the caller gets null and must read getErrString for the reason.
			if (rt == null) {
				setErrString(ai.getErrorDesc());
				result = null;
			} else {
				result = rt;
			}
		} else if ("08".equals(ActionType)) {
			result = null;
		} else if ("09".equals(ActionType)) {
			Object b = ai.keyUpdate(context);
			if (b == null) {
				result = ai.getErrorDesc();
			} else {
				result = b;
			}
		} else if ("10".equals(ActionType)) {// 获取SEID
			// Without open mobile support, a fixed sixteen-character string is returned and
			// TSMApis is not asked.
			if (!CardService.bSupportOpenMobile) {
				result = "FFFFFFFFFFFFFFFF";
			} else {
				String search;
				search = ai.getSEID();
				result = search;
			}
		} else if ("11".equals(actionType)) {
			ai.noCardAppDownloadNotice(AppInfoID, nActionType);
			result = 0;
		} else {
			// An unknown code returns whatever error text the new TSMApis reports.
			result = ai.getErrorDesc();
		}
		return result;
	}

	@Override
	public String onReceiveData(String xml) {
		
		// Null XML gives an empty string. Otherwise the result stays null unless the server reply
		// parses with ResponseCode "00".
		String Result = null;
		if (xml != null) {
			
			LogUtils.logi("passThrough::onReciv", "xmlResult:"+xml);
			PassThroughRequest request = new PassThroughRequest();
			
			request.setUserName(userName);
			request.setActionType(actionType);
			request.setPAN1(Pan1);
			request.setMerchantID(merchantID);
			request.setMerchant(merchant);
			request.setTransAmount(transmount);
			request.setPassThrough(xml);
			
			// The token is read from SpUtils with an empty default, and the log shows only whether
			// it is empty.
			String token = SpUtils.getInstance().getString(ContextUtil.getContext(), "token", "");
			LogUtils.logi("GztInteractJs::getToken", "token: " + (token == null || token.isEmpty() ? "empty" : "***"));
			request.setToken(token);
			
			LogUtils.logi("passThrough::onReciv", "request:"+request);
			
			data = new PassThroughData();
			String jsonResult = data.PassThroughDataMake(request);
			
			LogUtils.logi("passThrough::onReciv", "jsonResult:"+jsonResult);
			
			// The call is executed synchronously, so this method blocks its thread until the reply
			// arrives or an exception is thrown.
			Call<String> call = OkGo.<String>post(SumaConstants.PASS_THROUGH_URL).tag(context).upJson(jsonResult).converter(new StringConvert()).adapt();
			try {
				Response<String> response = call.execute();
				String body = response.body();
				
				res = body.toString();
				LogUtils.logi("PassThrough::onReceiveData", "body1: "+body.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.t("GAO").i("error : " + e.toString());
				// Any failure during the post or while reading the body returns "01" instead of a
				// payload.
				return "01";
			}
			LogUtils.logi("PassThrough::onReceiveData", "res: "+res);
			Logger.i("onReceiveData：" + res);
			// A body of exactly "01" returns null without parsing.
			if (res.equals("01")) {
				return Result;
			}
			PassThroughResponse ptresponse = data.PassThroughParse(res);
			// A null parse or any code other than "00" leaves Result null. For example, a reply
			// with ResponseCode "05" gives null.
			if (ptresponse != null && ptresponse.getResponseCode().equals("00")) {
				Result = ptresponse.getPassThrough();
			}
		} else {
			Result = "";
		}
		return Result;

	}

	/**
	 * Progress reports are ignored.
	 */
	@Override
	public void onReceiveDataProgress(int currentNum, int TotalNum) {

	}

	/**
	 * Always returns null.
	 */
	@Override
	public String getresult(String rt) {
		return null;
	}


}
