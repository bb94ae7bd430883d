/*
 * Builds the XML request strings for a fund inquiry, a designated-amount load, a financial
 * transaction result notification and a pay request. Each method creates a header with its own
 * message ID and writes it inside the GZTSM root through initHeader. It then writes flat text
 * elements into MsgBody in a fixed order, closes the XmlMaker and returns its text. The methods
 * share no state, and none of them checks or skips an empty argument.
 */
package com.dalsanex.tsm.xml;

import com.dalsanex.tsm.xmlUtil.TsmXmlHeaderBuild;
import com.dalsanex.tsm.xmlUtil.XmlConstants;
import com.dalsanex.tsm.xmlUtil.XmlMaker;

/**
 * <p>Description: 指定金额圈存和金融交易通知
 * <p>Module: TSM
 * 
 */
public class GzTsmXml004 implements XmlConstants
{
	public String fundInquiry(String PIN, String IdNo)
	{
		// The fund inquiry sends only PIN and IdNo, with a fixed eight-zero transaction number and
		// every other header field defaulted.
		TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild("gztsm.004.001.01", "00000000", "", "", "", "");
		XmlMaker mXmlMaker = new XmlMaker(0,"UTF-8");
		mXmlMaker.addTag("GZTSM");
		mTsmXmlHeaderObj.initHeader(mXmlMaker);
		mXmlMaker.addTag("MsgBody");
		{
			mXmlMaker.addText("PIN", PIN);
			mXmlMaker.addText("IdNo", IdNo);
		}
		mXmlMaker.endTag("MsgBody");
		mXmlMaker.endTag("GZTSM");
		mXmlMaker.close();
		return mXmlMaker.getXmlData();
	}
	
	/**
	 * The caller supplies the transaction number for the header. The body fields are written in
	 * exactly the order of the parameters after TransNum.
	 */
	public String designatedLoad_ic(String TransNum, String SEType, String TransType, String Merchant_ID, String ICNumber,
			String PAN, String transAmount, String PIN, String PBOCData)
	{
		TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
				"gztsm.004.002.01", TransNum, "", "", "", "");
		XmlMaker mXmlMaker = new XmlMaker(0,"UTF-8");
		mXmlMaker.addTag("GZTSM");
		mTsmXmlHeaderObj.initHeader(mXmlMaker);
		mXmlMaker.addTag("MsgBody");
		{
			mXmlMaker.addText("SEType", SEType);
			mXmlMaker.addText("TransType", TransType);
			mXmlMaker.addText("Merchant_ID", Merchant_ID);
			mXmlMaker.addText("ICNumber", ICNumber);
			mXmlMaker.addText("PAN", PAN);
			// The element name uses a lowercase t, unlike the TransAmount element in GzTsmXml003.
			// XML element names are case-sensitive.
			mXmlMaker.addText("transAmount", transAmount);
			mXmlMaker.addText("PIN", PIN);
			mXmlMaker.addText("PBOCData", PBOCData);
		}
		mXmlMaker.endTag("MsgBody");
		mXmlMaker.endTag("GZTSM");
		mXmlMaker.close();
		return mXmlMaker.getXmlData();
	}
	
	public String financialTransRetNotification(String NoticeID, String SEType, String TransType, String Merchant_ID,
			String ICNumber, String PAN, String transAmount, String PBOCData)
	{
		// The transaction number is left empty, so the header carries "00000000". Unlike
		// designatedLoad_ic, this body has no PIN element but starts with NoticeID.
		TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
				"gztsm.004.003.01", "", "", "", "", "");
		XmlMaker mXmlMaker = new XmlMaker(0,"UTF-8");
		mXmlMaker.addTag("GZTSM");
		mTsmXmlHeaderObj.initHeader(mXmlMaker);
		mXmlMaker.addTag("MsgBody");
		{
			mXmlMaker.addText("NoticeID", NoticeID);
			mXmlMaker.addText("SEType", SEType);
			mXmlMaker.addText("TransType", TransType);
			mXmlMaker.addText("Merchant_ID", Merchant_ID);
			mXmlMaker.addText("ICNumber", ICNumber);
			mXmlMaker.addText("PAN", PAN);
			mXmlMaker.addText("transAmount", transAmount);
			mXmlMaker.addText("PBOCData", PBOCData);
		}
		mXmlMaker.endTag("MsgBody");
		mXmlMaker.endTag("GZTSM");
		mXmlMaker.close();
		return mXmlMaker.getXmlData();
	}
	
	public String payRequest(String CellPhone, String pan,
			String transAmount, String ICNumber, String DCData,
			String PbocPin, String Shanghu_ID, String Shanghu_Name, String Zhongduan_ID)
	{
		// The message ID is passed through unchanged. Every other header field falls back to the
		// defaults of the six-argument constructor.
		TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
				"~~~~~~~~~~~~~~", "", "", "", "", "");
		XmlMaker mXmlMaker = new XmlMaker(0,"UTF-8");
		mXmlMaker.addTag("GZTSM");
		mTsmXmlHeaderObj.initHeader(mXmlMaker);
		mXmlMaker.addTag("MsgBody");
		{
			mXmlMaker.addText("CellPhone", CellPhone);
			mXmlMaker.addText("pan", pan);
			mXmlMaker.addText("transAmount", transAmount);
			mXmlMaker.addText("ICNumber", ICNumber);
			mXmlMaker.addText("DCData", DCData);
			mXmlMaker.addText("PbocPin", PbocPin);
			mXmlMaker.addText("Shanghu_ID", Shanghu_ID);
			mXmlMaker.addText("Shanghu_Name", Shanghu_Name);
			mXmlMaker.addText("Zhongduan_ID", Zhongduan_ID);
		}
		mXmlMaker.endTag("MsgBody");
		mXmlMaker.endTag("GZTSM");
		mXmlMaker.close();
		return mXmlMaker.getXmlData();
	}
}
