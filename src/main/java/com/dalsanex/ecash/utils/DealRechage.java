/*
 * Turns the JSON result of an NFC recharge into stored records and Handler messages.
 * initDealRechage must run first, because it sets the static handler and a fresh BackupVo while
 * reusing one shared instance. getCardNumber then reads the card number and balance into that
 * instance. parseNfcHandlerData later dispatches on resultStatus, storing results in PbocDatas and
 * sending a message code to the handler.
 */
package com.dalsanex.ecash.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelledex.util.nfccardmanager.NFCCardManager;
import com.pelledex.util.nfccardmanager.NFCCardManagerUtil;
import com.dalsanex.ecash.bean.BackupVo;
import com.dalsanex.ecash.bean.RechangeFailMsg;
import com.dalsanex.ecash.bean.ReturnRechargeInfo;
import com.dalsanex.ecash.pboc.CardMessage;
import com.dalsanex.tsm.util.StringUtils;
import com.dalsanex.tongren.utils.MakeOrderNum;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DealRechage {
	/**
	 * Static, so each initDealRechage call also replaces it for the shared instance.
	 */
	private static BackupVo backupVo;
	private static DealRechage dealRechage;
	private static Handler mHandler;
	private String memo;
	private RechangeFailMsg rechangeFailMsg;
	private int resultCode, deteialedCode;
	private String balance = "";
	String bankcardNumber = "";
	
	/**
	 * The handler and the record are replaced on every call, but the instance's card number,
	 * balance and parse fields carry over from earlier calls.
	 */
	public static DealRechage initDealRechage(Handler handler, String userId) {
		mHandler = handler;
		backupVo = new BackupVo();
		backupVo.setUserid(userId);
		if (dealRechage == null)
			dealRechage = new DealRechage();
		return dealRechage;
	}

	public void parseNfcHandlerData(String result) {
		if (!StringUtils.isEmpty(result)) {
			LogUtils.logi("DealRechage::parseNfcHandlerData", "result:" + result);
			try {
				JSONObject jsonData = new JSONObject(result);
				// getInt throws JSONException if resultStatus or detailedCode is missing; the
				// result is then dropped after the stack trace prints.
				resultCode = jsonData.getInt("resultStatus");
				deteialedCode = jsonData.getInt("detailedCode");
				memo = "";
				rechangeFailMsg = null;
				// The check is on the raw text, so any occurrence of "memo" counts; if the key
				// itself is absent, getString throws and no branch runs.
				if (result.contains("memo"))
					memo = jsonData.getString("memo");
				dealRechageResult();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void dealRechageResult() {
		switch (resultCode) {
		// Success branch: it sets status "0" and a new order id, and it stores the return info
		// before message 1012 goes out.
		case 0x9000:
			ProgressDigHelper.hideProgress();
			backupVo.setTxnstatus("0");
			backupVo.setOrderid(MakeOrderNum.makeOrderNum("ecash"));
			backupVo.setTxnresult("交易成功！");
			getReturnRechangeResult();
			sendMSG(1012);
			LogUtils.logi("DealRechage::parseNfcHandlerData", "backupVo" + backupVo);
			PbocDatas.getInstance().setBackupVo(backupVo);
			break;
		case 0x9001:
			// Only detailedCode 4 hides the progress dialog, and it sends 1017 only while the card
			// manager is still connected; other codes pass memo on as the in-progress message.
			if (deteialedCode == 4) {
				ProgressDigHelper.hideProgress();
				if (NFCCardManager.isConnected()) {
					sendMSG(1017);
					ProgressDigHelper.hideProgress();
				}
			} else {
				sendMSG(1018);
				PbocDatas.getInstance().setRechagingMsg(memo);
			}
			break;
		case 0x9002:
			ProgressDigHelper.hideProgress();
			LogUtils.logi("DealRechage::parseNfcHandlerData", "memo:: " + memo);
			// A memo that is not JSON for RechangeFailMsg gives null and takes the 1016 path,
			// which builds no return info.
			rechangeFailMsg = TransUtils.transToBean(memo, RechangeFailMsg.class);
			LogUtils.logi("DealRechage::parseNfcHandlerData", "rechangeFailMsg: " + rechangeFailMsg);
			
			if (rechangeFailMsg == null) {
				sendMSG(1016);
				PbocDatas.getInstance().setFailMsg(memo);
				ProgressDigHelper.hideProgress();
				backupVo.setTxnresult(memo);
			} else {
				backupVo.setTxnresult(rechangeFailMsg.getWhy());
				// Status "1" makes getReturnRechangeResult report the balance read before recharge
				// instead of adding the amount.
				backupVo.setTxnstatus("1");
				backupVo.setOrderid(MakeOrderNum.makeOrderNum("ecash"));
				getReturnRechangeResult();
				sendMSG(1013);
				LogUtils.logi("DealRechage::parseNfcHandlerData", "backupVo" + backupVo);
				PbocDatas.getInstance().setBackupVo(backupVo);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @see 组建返回充值结果的信息
	 */
	private void getReturnRechangeResult() {
		ReturnRechargeInfo returnRechargeInfo = new ReturnRechargeInfo();
		// 返回的充值结果信息中，添加银行卡号
		returnRechargeInfo.setCardNum(TransUtils.cardPanFormat(bankcardNumber));
		// The bank name is looked up only for a non-empty number other than the unread-card text;
		// the masked placeholder from getCardNumber still goes through the lookup.
		if (!StringUtils.equeal(bankcardNumber, "未能读取到卡号") && !TextUtils.isEmpty(bankcardNumber))
			returnRechargeInfo.setBankType(CardUtils.getCardType(bankcardNumber));
		returnRechargeInfo.setRechageMoney(PbocDatas.getInstance().getMoney());
		if (null != rechangeFailMsg) {
			returnRechargeInfo.setFailReason(rechangeFailMsg.getWhy());
		}
		if (StringUtils.equeal(backupVo.getTxnstatus(), "1"))
			returnRechargeInfo.setResidualMoney(balance);
		else
			returnRechargeInfo.setResidualMoney(getResidualMoney());

		LogUtils.logi("DealRechage::getReturnRechangeResult", "getReturnRechangeResult:" + returnRechargeInfo);
		PbocDatas.getInstance().setReturnRechargeInfo(returnRechargeInfo);
	}

	/**
	 * mHandler is static and set only by initDealRechage, so sending before that call throws
	 * NullPointerException.
	 */
	private void sendMSG(int msg) {
		Message msgNFC = new Message();
		msgNFC.what = msg;
		mHandler.sendMessage(msgNFC);
	}

	/**
	 * 
	 * @return 计算余额
	 */
	private String getResidualMoney() {
		String s ="";
		Double b = 0.0, money = 0.0, m;
		try {
			
			// balance comes from getCardNumber, and a non-numeric balance (such as the
			// read-failure text) or a non-numeric amount returns the apology text. For example,
			// balance "10.5" and amount "20" give "30.5".
			b = Double.parseDouble(balance);
			money = Double.parseDouble(PbocDatas.getInstance().getMoney());
		} catch (Exception e) {
			s = "抱歉，没有获取到您的可用余额！";
			return s;
		}
		m = TransUtils.caculateAdd(b + "", money + "");
		s=m+"";
		return s;
	}

	public void getCardNumber(Parcelable p, NFCCardManager nfcCardManager) {
		String pan = "";
		try {
			// If the read throws, pan stays empty and the result-code check below decides the
			// outcome.
			pan = nfcCardManager.getCardOffLineInfo(2);
		} catch (Exception e) {
			LogUtils.logi("DealRechage::getCardNumber", "pan: " +pan);
		}
		if (NFCCardManagerUtil.getNFCCardResultCode(pan) != 0x9000) {
			// A non-success code stores a masked placeholder in place of a real number.
			bankcardNumber = "8888********8888";
			LogUtils.logi("DealRechage::getCardNumber", "cardNum: " + bankcardNumber);
		} else {
			bankcardNumber = NFCCardManagerUtil.getNFCCardResultData(pan);
			LogUtils.logi("DealRechage::getCardNumber", "cardNum read");
		}
			try {
				// On an encoding error balance holds error text, which getResidualMoney later
				// fails to parse.
				balance = CardMessage.getBalanceWithoutSD(p);
				LogUtils.logi("DealRechage::getCardNumber", "卡片余额： " +  balance);
			} catch (UnsupportedEncodingException e) {
				balance = "金额读取失败";
				e.printStackTrace();
			}
		
		// The record keeps this card number and whatever amount PbocDatas holds at this moment.
		backupVo.setPaycardno(bankcardNumber);
		backupVo.setTxnamt(PbocDatas.getInstance().getMoney());
	}
}
