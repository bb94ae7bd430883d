/*
 * Holds the field values of the MsgHeader block shared by every TSM request and writes them into
 * an XmlMaker. The six-argument constructor replaces each null or empty argument with a default.
 * For PAMID and SEID it uses the static saved_pmaid when set, so the value is shared by all
 * headers built afterward. initHeader must be called after the GZTSM root tag is opened and before
 * MsgBody.
 */
package com.dalsanex.tsm.xmlUtil;

import com.dalsanex.tsm.util.GztMsgUtils;

/**
 * <p>Description: 创建XML头属性类
 * <p>Module: TSM
 * 
 */
public class TsmXmlHeaderBuild
{	
	/**
	 * These defaults are used only by the six-argument constructor, and only when the matching
	 * argument is null or empty.
	 */
	final String MsgID_default = "0000";
	final String TransNum_default = "00000000";
	final String SubmitTime_default = "0000";
	final String Channel_default = "00";
	final String PAMID_default = "";
	final String VendorID_default = "01";
	
	public String MsgID;
	
	public String TransNum;
	
	public String SubmitTime;
	
	public String Channel;
	
	public String PAMID;
	
	public String SEID;
	
	public String VendorID;
	
	public String ostype;
	public String organCode;
	
	/**
	 * This static field is shared by every instance and read only during construction. Changing it
	 * affects headers built afterward, not ones that already exist.
	 */
	public static String saved_pmaid = null;
	
	/**
	 * This constructor stamps the current time but applies none of the defaults. It also leaves
	 * ostype and organCode unset, unlike the six-argument constructor.
	 */
	public TsmXmlHeaderBuild(String MsgID, String TransNum)
	{
		this.MsgID = MsgID;
		this.TransNum = TransNum;
		this.SubmitTime = GztMsgUtils.getSystemTime("yyyyMMddHHmmss");
		this.Channel = Channel;
		this.PAMID = PAMID;
		this.SEID = PAMID;
		this.VendorID = VendorID;
	}
	
	/**
	 * 创建XML头属性
	 * @param MsgID 交易命令
	 * @param TransNum 交易流水号
	 * @param SubmitTime 提交时间
	 * @param Channel 渠道
	 * @param PAMID PAMID
	 * @param VendorID
	 */
	public TsmXmlHeaderBuild(String MsgID, String TransNum, String SubmitTime, String Channel, String PAMID, String VendorID)
	{
		this.MsgID = MsgID;
		this.TransNum = TransNum;
		this.SubmitTime = SubmitTime;
		this.Channel = Channel;
		this.PAMID = PAMID;
		this.SEID = PAMID;
		this.VendorID = VendorID;
		ostype = "0";
		organCode = "2014000000554300";
		// For example, the arguments ("gztsm.003.001.01", "00000000", "", "", "", "") keep the
		// message ID and transaction number. They take the clock time, channel "00" and vendor
		// "01".
		if (MsgID == null || MsgID.equals(""))
			this.MsgID = MsgID_default;
		if (TransNum == null || TransNum.equals(""))
			this.TransNum = TransNum_default;
		if (SubmitTime == null || SubmitTime.equals(""))
			this.SubmitTime = GztMsgUtils.getSystemTime("yyyyMMddHHmmss");
		if (Channel == null || Channel.equals(""))
			this.Channel = Channel_default;
		// An empty PAMID takes saved_pmaid if set, otherwise sixteen F characters. SEID is set to
		// the same value, so in this constructor SEID always equals PAMID.
		if (PAMID == null || PAMID.equals(""))
			if(saved_pmaid == null)
			{
				this.PAMID = "FFFFFFFFFFFFFFFF";
				this.SEID = "FFFFFFFFFFFFFFFF";
			}
			else
			{
				this.PAMID = saved_pmaid;
				this.SEID = saved_pmaid;
			}
		
		if (VendorID == null || VendorID.equals(""))
			this.VendorID = VendorID_default;
	}
	
	/*
	 * 1. 	MsgID	命令ID
		2. 	TransNum	交易流水号
		3. 	SubmitTime	提交时间	YYYYMMDDHHMMSS
		4.	Channel	交易渠道
		5. 	PAMID 	手机SIM卡标识
		6. 	VendorID	厂商代码
		7. 	SEID  安全域标识
		8. 	ostype  操作系统类型
		9. organCode 机构号
	 */

	public XmlMaker initHeader(XmlMaker xmlMaker)
	{
		// The header elements are written in a fixed order, one text element per field, and closed
		// before the method returns the same XmlMaker.
		xmlMaker.addTag("MsgHeader");
		xmlMaker.addText("MsgID", MsgID);
		xmlMaker.addText("TransNum", TransNum);
		xmlMaker.addText("SubmitTime", SubmitTime);
		xmlMaker.addText("Channel", Channel);
		xmlMaker.addText("PAMID", PAMID);
		xmlMaker.addText("VendorID", VendorID);
		xmlMaker.addText("SEID", SEID);
		xmlMaker.addText("ostype", ostype);
		xmlMaker.addText("organCode", organCode);
		xmlMaker.endTag("MsgHeader");
		return xmlMaker;
	}
}
