package com.dalsanex.ecash.bean;

import java.io.Serializable;

/**
 * Card data for a recharge. With no declared serialVersionUID, adding, removing or retyping fields
 * changes the serialized form, so streams written by the old class layout no longer deserialize.
 */
public class RechargeCardMsg implements Serializable {
	/** 55 domain */
    private String domain55;
	/** expiry date */
    private String expiryDate;
    /** icSerial */
    private String icSerial;
	/** card no. */
    private String paycardno;
	/** telephone number */
    private String phoneno;
	/** PIN */
    private String pin;
	/** three trace info. */
    private String threeTrack;
	/** two trace info. */
    private String twoTrack;
	/** amount */
    private String txnamt;
	/** user id */
    private String userid;
	/** eCash card no. */
    private String ecashcardno = "0987654321";

	public String getEcashcardno() {
		return ecashcardno;
	}

	public void setEcashcardno(String ecashcardno) {
		this.ecashcardno = ecashcardno;
	}

	/**
	 * Return use id
	 * 
	 * @return String userid
	 */
	public String getUseId() {
		return this.userid;
	}

	/**
	 * Set use id
	 * 
	 * @param useId
	 *            String
	 */
	public void setUseId(String useId) {
		this.userid = useId;
	}

	/**
	 * Return telephone
	 * 
	 * @return String phoneno
	 */
	public String getTelephone() {
		return this.phoneno;
	}

	/**
	 * set telephone
	 * 
	 * @param telephone
	 *            String
	 */
	public void setTelephone(String telephone) {
		this.phoneno = telephone;
	}

	/**
	 * Return card no.
	 * 
	 * @return String cardno
	 */
	public String getCardNum() {
		return this.paycardno;
	}

	/**
	 * set card no.
	 * 
	 * @param cardNum
	 *            String
	 */
	public void setCardNum(String cardNum) {
		this.paycardno = cardNum;
	}

	/**
	 * Return ic serial.
	 * 
	 * @return String icSerial
	 */
	public String getIcSerial() {
		return this.icSerial;
	}

	/**
	 * set ic serial.
	 * 
	 * @param icSerial
	 *            String
	 */
	public void setIcSerial(String icSerial) {
		this.icSerial = icSerial;
	}

	/**
	 * Return two trace info.
	 * 
	 * @return String two track
	 */
	public String getTwoTrack() {
		return this.twoTrack;
	}

	/**
	 * Set two trace info.
	 * 
	 * @param twoTrack
	 *            String
	 */
	public void setTwoTrack(String twoTrack) {
		this.twoTrack = twoTrack;
	}

	/**
	 * Return three trace info.
	 * 
	 * @return String three track
	 */
	public String getThreeTrack() {
		return this.threeTrack;
	}

	/**
	 * Set three trace info.
	 * 
	 * @param threeTrack
	 *            String
	 */
	public void setThreeTrack(String threeTrack) {
		this.threeTrack = threeTrack;
	}

	/**
	 * Return 55 domain
	 * 
	 * @return String 55domain
	 */
	public String getDomain55() {
		return this.domain55;
	}

	/**
	 * Set 55 domain
	 * 
	 * @param domain55
	 *            String
	 */
	public void setDomain55(String domain55) {
		this.domain55 = domain55;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * Return pin.
	 * 
	 * @return String pin.
	 */
	public String getPin() {
		return this.pin;
	}

	/**
	 * Set pin info.
	 * 
	 * @param pin
	 *            String
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * Amount is kept as a string exactly as set; no parsing or range check happens here.
	 */
	public String getAmount() {
		return this.txnamt;
	}

	public void setAmount(String amount) {
		this.txnamt = amount;
	}

	@Override
	public String toString() {
		return "RechargeCardMsg{" + "paycardno='" + mask(paycardno) + '\'' + ", icSerial='" + hidden(icSerial) + '\'' + ", twoTrack='"
				+ hidden(twoTrack) + '\'' + ", threeTrack='" + hidden(threeTrack) + '\'' + ", domain55='" + hidden(domain55) + '\''
				+ ", expiryDate='" + expiryDate + '\'' + ", pin='" + hidden(pin) + '\'' + ", txnamt='" + txnamt + '\''
				+ ", userid='" + userid + '\'' + ", phoneno='" + phoneno + '\'' + ", ecashcardno='" + mask(ecashcardno) + '\''
				+ '}';
	}

	private static String hidden(String value) {
		return value == null ? null : "***";
	}

	private static String mask(String value) {
		if (value == null) {
			return null;
		}
		int n = value.length();
		return n <= 4 ? "****" : "****" + value.substring(n - 4);
	}
}
