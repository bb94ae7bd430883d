package com.melnevo.android.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An order handed to the payment screen: 8 fields, or 13 with the fees and the promotion.
 */
public class OderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String price;
	private String oderId;
	private String sellerNo;
	private String processingCode;
	private String userId;
	private String msgType;
	private String terminalNo;
	private String sellerPhone;
	private String handlindAmount;
	private String discountAmount;
	private String transAmount;
	private String discountName;
	private String id;
	private int parameterNum;

	public OderInfo(String price, String oderId, String sellerNo, String processingCode, String userId,
			String msgType, String terminalNo, String sellerPhone) {
		this.price = price;
		this.oderId = oderId;
		this.sellerNo = sellerNo;
		this.processingCode = processingCode;
		this.userId = userId;
		this.msgType = msgType;
		this.terminalNo = terminalNo;
		this.sellerPhone = sellerPhone;
		this.parameterNum = 8;
	}

	public OderInfo(String price, String oderId, String sellerNo, String processingCode, String userId,
			String msgType, String terminalNo, String sellerPhone, String handlindAmount, String discountAmount,
			String transAmount, String discountName, String id) {
		this(price, oderId, sellerNo, processingCode, userId, msgType, terminalNo, sellerPhone);
		this.handlindAmount = handlindAmount;
		this.discountAmount = discountAmount;
		this.transAmount = transAmount;
		this.discountName = discountName;
		this.id = id;
		this.parameterNum = 13;
	}

	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getOderId() { return oderId; }
	public void setOderId(String oderId) { this.oderId = oderId; }
	public String getSellerNo() { return sellerNo; }
	public String getProcessingCode() { return processingCode; }
	public String getUserId() { return userId; }
	public String getMsgType() { return msgType; }
	public String getTerminalNo() { return terminalNo; }
	public String getSellerPhone() { return sellerPhone; }
	public String getHandlindAmount() { return handlindAmount; }
	public String getDiscountAmount() { return discountAmount; }
	public String getTransAmount() { return transAmount; }
	public String getDiscountName() { return discountName; }
	public String getId() { return id; }

	/** 8 or 13: the number of fields the order was given with. */
	public int getParameterNum() { return parameterNum; }

	/** The amount to pay in fen: the price, as no separate pay amount is given. */
	public String getPayAmount() {
		return new BigDecimal(price).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
