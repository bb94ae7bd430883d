/*
 * Builds the XML request strings for card user authentication, personalization, the
 * personalization result notice and a designated-amount load. Every method follows the same
 * sequence. It creates a TsmXmlHeaderBuild with its message ID and creates a fresh XmlMaker. It
 * opens the GZTSM root and writes MsgHeader through initHeader. It then writes the fields into
 * MsgBody, closes both elements, calls close and returns getXmlData. Nothing is kept between
 * calls, so each returned string is a complete, independent document.
 */
package com.dalsanex.tsm.xml;

import com.dalsanex.tsm.object.APDU;
import com.dalsanex.tsm.object.R_APDU;
import com.dalsanex.tsm.xmlUtil.TsmXmlHeaderBuild;
import com.dalsanex.tsm.xmlUtil.XmlConstants;
import com.dalsanex.tsm.xmlUtil.XmlMaker;

/**
 * <p>Description: TSM应用管理XML组装
 * <p>Module: TSM
 * 
 */
public class GzTsmXml003 implements XmlConstants
{
	/**
	 * 卡用户身份认证XML
	 * @param CardAppIndex 发卡机构标识
	 * @param UserPAN 
	 * @param UserPIN 
	 * @return
	 */
	public String userAuth(String CardAppIndex, String UserPAN, String UserPIN)
	{
		// The transaction number is fixed at eight zeros, and the other header fields are left
		// empty. TsmXmlHeaderBuild then fills them with its defaults: the clock time, channel
		// "00", the saved or fallback PAMID, and vendor "01".
		TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
				"gztsm.003.001.01", "00000000", "", "", "",
				"");
		
		XmlMaker mXmlMaker = new XmlMaker(0,"UTF-8");
		mXmlMaker.addTag("GZTSM");
		// The header must be written after the root is opened and before MsgBody, so that
		// MsgHeader is the first child of GZTSM.
		mTsmXmlHeaderObj.initHeader(mXmlMaker);
		mXmlMaker.addTag("MsgBody");
		// CardAppIndex sits directly under MsgBody, while UserInfo groups the PAN and PIN one
		// level deeper.
		mXmlMaker.addText("CardAppIndex", CardAppIndex);
		{
			mXmlMaker.addTag("UserInfo");
			mXmlMaker.addText("UserPAN", UserPAN);
			mXmlMaker.addText("UserPIN", UserPIN);
			mXmlMaker.endTag("UserInfo");
		}
		mXmlMaker.endTag("MsgBody");
		mXmlMaker.endTag("GZTSM");
		// close ends the document and flushes the serializer into the writer. Calling getXmlData
		// before this can return text that is incomplete.
		mXmlMaker.close();
		return mXmlMaker.getXmlData();
	}
	
	/**
	 * 个人化
	 * @param FrameNum
	 * @param CardAPPIndex
	 * @param PAN
	 * @param mApdu
	 * @param TransNum
	 * @return
	 */
	public String tsmPersonal(String FrameNum, String CardAPPIndex, String PAN,
			APDU mApdu, String TransNum)
	{
		TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
				"gztsm.003.002.01", TransNum, "", "", "", "");
		
		XmlMaker mXmlMaker = new XmlMaker(0,"UTF-8");
		mXmlMaker.addTag("GZTSM");
		mTsmXmlHeaderObj.initHeader(mXmlMaker);
		mXmlMaker.addTag("MsgBody");
		{
			mXmlMaker.addText("CardAPPIndex", CardAPPIndex);
			mXmlMaker.addText("FrameNum", FrameNum);
			mXmlMaker.addText("PAN", PAN);
			
			// A null mApdu leaves out the whole APDU element. A non-null one with an empty list
			// still produces an empty APDU element.
			if (mApdu != null)
			{
				mXmlMaker.addTag("APDU");
				for (int i = 0; i < mApdu.getR_APDUs().size(); i++)
				{
					mXmlMaker.addTag("R_APDU");
					// The index attribute has to come straight after addTag and before the text.
					// XmlSerializer accepts attributes only before any content of the element.
					mXmlMaker.addAttribute("index", mApdu.getR_APDUs().get(i).getIndex());
					mXmlMaker.addText(mApdu.getR_APDUs().get(i).getText());
					mXmlMaker.endTag("R_APDU");
				}
				mXmlMaker.endTag("APDU");
			}
		}
		mXmlMaker.endTag("MsgBody");
		mXmlMaker.endTag("GZTSM");
		mXmlMaker.close();
		return mXmlMaker.getXmlData();
	}
	
	/**
	 * 
	 * @param CardAppIndex 发卡机构标识
	 * @param ActionType 
	 * @param PAN 
	 * @param PIN 用户密码，为空时不上送
	 * @param PBOCData 为空时不上送
	 * @param TransNum 交易流水号
	 * @param mApdu 
	 * @return
	 */
	public String tsmPersonalRetNotice(String CardAppIndex,
			String ActionType, String PAN, String PIN, String PBOCData,
			String TransNum, APDU mApdu)
	{
		TsmXmlHeaderBuild xml_head = new TsmXmlHeaderBuild(
				"gztsm.003.003.01", TransNum, "", "", "", "");
		XmlMaker xml_maker = new XmlMaker(0,"UTF-8");
		xml_maker.addTag("GZTSM");
		xml_head.initHeader(xml_maker);
		xml_maker.addTag("MsgBody");
		{
			xml_maker.addText("CardAppIndex", CardAppIndex);
			xml_maker.addText("ActionType", ActionType);
			xml_maker.addText("PAN", PAN);
			// PIN and PBOCData must not be null. An empty string leaves the element out. For
			// example, PIN "" with PBOCData "A1" writes only the PBOCData element.
			if (!PIN.equals(""))
				xml_maker.addText("PIN", PIN);
			if (!PBOCData.equals(""))
				xml_maker.addText("PBOCData", PBOCData);
			if (mApdu != null)
			{
				xml_maker.addTag("APDU");
				for (int i = 0; i < mApdu.getR_APDUs().size(); i++)
				{
					xml_maker.addTag("R_APDU");
					xml_maker.addAttribute("index", mApdu.getR_APDUs()
							.get(i).getIndex());
					xml_maker.addText(mApdu.getR_APDUs().get(i).getText());
					xml_maker.endTag("R_APDU");
				}
				xml_maker.endTag("APDU");
			}
		}
		xml_maker.endTag("MsgBody");
		xml_maker.endTag("GZTSM");
		xml_maker.close();
		return xml_maker.getXmlData();
	}
	
	/** 
	 * 指定金额圈存
	 * @param PAN 
	 * @param PIN 
	 * @param TransAmount 
	 * @param PBOCData 
	 * @return
	 */
	public String designatedLoad(String PAN, String PIN, String TransAmount, String PBOCData)
	{
		// An empty transaction number becomes "00000000" in the header, and all four body fields
		// are always written, even when empty.
		TsmXmlHeaderBuild xml_head = new TsmXmlHeaderBuild(
				"gztsm.003.004.01", "", "", "", "", "");
		XmlMaker xml_maker = new XmlMaker(0,"UTF-8");
		xml_maker.addTag("GZTSM");
		xml_head.initHeader(xml_maker);
		xml_maker.addTag("MsgBody");
		{
			xml_maker.addText("PAN", PAN);
			xml_maker.addText("PIN", PIN);
			xml_maker.addText("TransAmount", TransAmount);
			xml_maker.addText("PBOCData", PBOCData);
		}
		xml_maker.endTag("MsgBody");
		xml_maker.endTag("GZTSM");
		xml_maker.close();
		return xml_maker.getXmlData();
	}
}
