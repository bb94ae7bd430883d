/*
 * Request body that PassThrough fills and PassThroughData serialises with Gson, so these field
 * names, with their capitals, become the JSON keys. imei is filled from PhoneUtil.getImei() when
 * the object is created, before any setter runs, and setImei can replace it.
 */
package com.dalsanex.tongren.cpf;

import com.draledor.util.PhoneUtil;

public class PassThroughRequest {
	
	  private  String UserName;
	  private  String ActionType;
	  private  String PAN1 ;
	  private  String MerchantID;
	  private  String Merchant;
	  private  String TransAmount;
	  private  String PassThrough;
	  private String token;
	  private String imei = PhoneUtil.getImei();
	  
	  

	@Override
	public String toString() {
		// Only the token is masked, showing "***" when set. PAN1, imei and the XML payload are
		// printed as they are, and PassThrough logs this string.
		return "PassThroughRequest{" +
				"UserName='" + UserName + '\'' +
				", ActionType='" + ActionType + '\'' +
				", PAN1='" + PAN1 + '\'' +
				", MerchantID='" + MerchantID + '\'' +
				", Merchant='" + Merchant + '\'' +
				", TransAmount='" + TransAmount + '\'' +
				", PassThrough='" + PassThrough + '\'' +
				", token='" + (token == null ? "null" : "***") + '\'' +
				", imei='" + imei + '\'' +
				'}';
	}

	/**
	 * PassThrough sets this from the token saved in SpUtils on every request.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getActionType() {
		return ActionType;
	}

	public void setActionType(String actionType) {
		ActionType = actionType;
	}

	public String getPassThrough() {
		return PassThrough;
	}

	public void setPassThrough(String passThrough) {
		PassThrough = passThrough;
	}

	public String getPAN1() {
		return PAN1;
	}

	public void setPAN1(String pAN1) {
		PAN1 = pAN1;
	}

	public String getMerchantID() {
		return MerchantID;
	}

	public void setMerchantID(String merchantID) {
		MerchantID = merchantID;
	}

	public String getMerchant() {
		return Merchant;
	}

	public void setMerchant(String merchant) {
		Merchant = merchant;
	}

	public String getTransAmount() {
		return TransAmount;
	}

	public void setTransAmount(String transAmount) {
		TransAmount = transAmount;
	}
	
}
