package com.melnevo.android.entity;

/**
 * A Bestpay (翼支付) order: the fields of the order and pay parameters, all text.
 */
public class Model {
	private String MERCHANTID;
	private String MERCHANTPWD;
	private String ORDERAMOUNT;
	private String ACCOUNTID;
	private String BUSITYPE;
	private String ORDERSEQ;
	private String ORDERTIME;
	private String ORDERVALIDITYTIME;
	private String CUSTOMERID;
	private String PRODUCTAMOUNT;
	private String PRODUCTDESC;
	private String ATTACHAMOUNT;
	private String CURTYPE;
	private String BACKMERCHANTURL;
	private String PRODUCTID;
	private String USERIP;
	private String DIVDETAILS;
	private String SUBMERCHANTID;
	private String ORDERREQTRANSEQ;
	private String SERVICE;
	private String SIGNTYPE;
	private String SUBJECT;
	private String SWTICHACC;
	private String OTHERFLOW;
	private String ATTACH;
	private String SIGN;

	public String getMERCHANTID() { return MERCHANTID; }
	public void setMERCHANTID(String MERCHANTID) { this.MERCHANTID = MERCHANTID; }
	public String getMERCHANTPWD() { return MERCHANTPWD; }
	public void setMERCHANTPWD(String MERCHANTPWD) { this.MERCHANTPWD = MERCHANTPWD; }
	public String getORDERAMOUNT() { return ORDERAMOUNT; }
	public void setORDERAMOUNT(String ORDERAMOUNT) { this.ORDERAMOUNT = ORDERAMOUNT; }
	public String getACCOUNTID() { return ACCOUNTID; }
	public void setACCOUNTID(String ACCOUNTID) { this.ACCOUNTID = ACCOUNTID; }
	public String getBUSITYPE() { return BUSITYPE; }
	public void setBUSITYPE(String BUSITYPE) { this.BUSITYPE = BUSITYPE; }
	public String getORDERSEQ() { return ORDERSEQ; }
	public void setORDERSEQ(String ORDERSEQ) { this.ORDERSEQ = ORDERSEQ; }
	public String getORDERTIME() { return ORDERTIME; }
	public void setORDERTIME(String ORDERTIME) { this.ORDERTIME = ORDERTIME; }
	public String getORDERVALIDITYTIME() { return ORDERVALIDITYTIME; }
	public void setORDERVALIDITYTIME(String ORDERVALIDITYTIME) { this.ORDERVALIDITYTIME = ORDERVALIDITYTIME; }
	public String getCUSTOMERID() { return CUSTOMERID; }
	public void setCUSTOMERID(String CUSTOMERID) { this.CUSTOMERID = CUSTOMERID; }
	public String getPRODUCTAMOUNT() { return PRODUCTAMOUNT; }
	public void setPRODUCTAMOUNT(String PRODUCTAMOUNT) { this.PRODUCTAMOUNT = PRODUCTAMOUNT; }
	public String getPRODUCTDESC() { return PRODUCTDESC; }
	public void setPRODUCTDESC(String PRODUCTDESC) { this.PRODUCTDESC = PRODUCTDESC; }
	public String getATTACHAMOUNT() { return ATTACHAMOUNT; }
	public void setATTACHAMOUNT(String ATTACHAMOUNT) { this.ATTACHAMOUNT = ATTACHAMOUNT; }
	public String getCURTYPE() { return CURTYPE; }
	public void setCURTYPE(String CURTYPE) { this.CURTYPE = CURTYPE; }
	public String getBACKMERCHANTURL() { return BACKMERCHANTURL; }
	public void setBACKMERCHANTURL(String BACKMERCHANTURL) { this.BACKMERCHANTURL = BACKMERCHANTURL; }
	public String getPRODUCTID() { return PRODUCTID; }
	public void setPRODUCTID(String PRODUCTID) { this.PRODUCTID = PRODUCTID; }
	public String getUSERIP() { return USERIP; }
	public void setUSERIP(String USERIP) { this.USERIP = USERIP; }
	public String getDIVDETAILS() { return DIVDETAILS; }
	public void setDIVDETAILS(String DIVDETAILS) { this.DIVDETAILS = DIVDETAILS; }
	public String getSUBMERCHANTID() { return SUBMERCHANTID; }
	public void setSUBMERCHANTID(String SUBMERCHANTID) { this.SUBMERCHANTID = SUBMERCHANTID; }
	public String getORDERREQTRANSEQ() { return ORDERREQTRANSEQ; }
	public void setORDERREQTRANSEQ(String ORDERREQTRANSEQ) { this.ORDERREQTRANSEQ = ORDERREQTRANSEQ; }
	public String getSERVICE() { return SERVICE; }
	public void setSERVICE(String SERVICE) { this.SERVICE = SERVICE; }
	public String getSIGNTYPE() { return SIGNTYPE; }
	public void setSIGNTYPE(String SIGNTYPE) { this.SIGNTYPE = SIGNTYPE; }
	public String getSUBJECT() { return SUBJECT; }
	public void setSUBJECT(String SUBJECT) { this.SUBJECT = SUBJECT; }
	public String getSWTICHACC() { return SWTICHACC; }
	public void setSWTICHACC(String SWTICHACC) { this.SWTICHACC = SWTICHACC; }
	public String getOTHERFLOW() { return OTHERFLOW; }
	public void setOTHERFLOW(String OTHERFLOW) { this.OTHERFLOW = OTHERFLOW; }
	public String getATTACH() { return ATTACH; }
	public void setATTACH(String ATTACH) { this.ATTACH = ATTACH; }
	public String getSIGN() { return SIGN; }
	public void setSIGN(String SIGN) { this.SIGN = SIGN; }
}
