/*
 * Transaction backup record of six string fields that converts to and from JSON with Gson;
 * toString passes the card number through TransUtils.cardPanFormat instead of printing it raw.
 */
package com.dalsanex.ecash.bean;

import com.google.gson.Gson;
import com.dalsanex.ecash.utils.TransUtils;

public class BackupVo {
	private String orderid;
	private String paycardno;
	private String txnamt;
	private String txnresult;
	private String txnstatus;
	private String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTxnresult() {
		return txnresult;
	}

	public void setTxnresult(String txnresult) {
		this.txnresult = txnresult;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPaycardno() {
		return paycardno;
	}

	public void setPaycardno(String paycardno) {
		this.paycardno = paycardno;
	}

	public String getTxnamt() {
		return txnamt;
	}

	public void setTxnamt(String txnamt) {
		this.txnamt = txnamt;
	}

	public String getTxnstatus() {
		return txnstatus;
	}

	public void setTxnstatus(String txnstatus) {
		this.txnstatus = txnstatus;
	}

	/**
	 * @return String JSON form of this object
	 */
	public String toJsonStr() {
		// Gson names JSON keys after the fields, so renaming a field changes the output and leaves
		// that field null when older strings are parsed.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * 
	 * @param jsonStr JSON string
	 * @return BackupVo parsed from the JSON string
	 */
	public static BackupVo getInstance(String jsonStr) {
		Gson gson = new Gson();
		// Unknown keys are ignored and missing ones stay null; malformed JSON makes Gson throw
		// JsonSyntaxException.
		return gson.fromJson(jsonStr, BackupVo.class);
	}

	@Override
	public String toString() {
		return "BackupVo{" + "orderid='" + orderid + '\'' + ", paycardno='" + TransUtils.cardPanFormat(paycardno) + '\'' + ", txnamt='" + txnamt
				+ '\'' + ", txnstatus='" + txnstatus + '\'' + ", txnresult='" + txnresult + '\'' + ", userid='" + userid
				+ '\'' + '}';
	}
}
