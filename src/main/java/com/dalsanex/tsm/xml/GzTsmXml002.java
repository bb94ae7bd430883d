/*
 * Builds the XML request strings for the gztsm.002 message family. Each method creates a header
 * with its own message code and the caller's TransNum, or 00000000 where none is passed. It opens
 * GZTSM, writes the header, then adds a MsgBody with text fields and, when an APDU object is
 * given, an APDU element whose R_APDU children carry an index attribute and text. Tags open and
 * close in strict nesting, and close comes before getXmlData, which returns the finished string.
 * No method catches exceptions, so errors from XmlMaker or the APDU getters reach the caller.
 */
package com.dalsanex.tsm.xml;

import com.dalsanex.tsm.object.APDU;
import com.dalsanex.tsm.xmlUtil.TsmXmlHeaderBuild;
import com.dalsanex.tsm.xmlUtil.XmlConstants;
import com.dalsanex.tsm.xmlUtil.XmlMaker;

public class GzTsmXml002 implements XmlConstants {
	
	/**
	 * Message code gztsm.002.001.01. FrameNum is written even when mApdu is null, and then it is
	 * the only content of MsgBody.
	 */
	public String initSE(String FrameNum, APDU mApdu,String TransNum) {		
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderBuild = new TsmXmlHeaderBuild(
        		"gztsm.002.001.01", TransNum, "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderBuild.initHeader(mXmlMaker);
        // xml的数据报文体
        mXmlMaker.addTag("MsgBody");
        // xml的数据节点
        mXmlMaker.addText("FrameNum", FrameNum);
        
        // TotalNumber and IsLastFrame are added right after the APDU tag opens, before any R_APDU
        // child.
        if(mApdu!=null){
        	mXmlMaker.addTag("APDU");
	          // xml的轻量级标签数据
	        mXmlMaker.addAttribute("TotalNumber", mApdu.getTotalNumber());
	        mXmlMaker.addAttribute("IsLastFrame", mApdu.getIsLastFrame());
	        // Children follow the list order, but the index attribute comes from each item's
	        // getIndex, not from i, so the two can differ. An empty list gives an APDU element
	        // with no children.
	        for (int i = 0; i < mApdu.getR_APDUs().size(); ++i) {
	          mXmlMaker.addTag("R_APDU");
	          mXmlMaker.addAttribute("index", mApdu.getR_APDUs().get(i).getIndex());
	          mXmlMaker.addText(mApdu.getR_APDUs().get(i).getText());
	          mXmlMaker.endTag("R_APDU");
	        }

	        mXmlMaker.endTag("APDU");
        }
        
        // MsgBody closes after APDU, so the APDU block is always the last child of MsgBody.
        mXmlMaker.endTag("MsgBody");
		
		mXmlMaker.endTag("GZTSM");
		
		// close comes after the last endTag and before getXmlData in every method here.
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}
	
	/**
	 * Message code gztsm.002.002.01; MsgID is written as NoticeID.
	 */
	public String resultNotice(String MsgID, APDU mApdu,String TransNum)
	{
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
        		"gztsm.002.002.01", TransNum, "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderObj.initHeader(mXmlMaker);
        // xml的数据报文体
        mXmlMaker.addTag("MsgBody");
        // xml的数据节点
        mXmlMaker.addText("NoticeID", MsgID);
        
        // Unlike the frame-based requests, this APDU element has no TotalNumber or IsLastFrame
        // attributes.
        if(mApdu!=null){
        	mXmlMaker.addTag("APDU");
	        for (int i = 0; i < mApdu.getR_APDUs().size(); ++i) {
	          mXmlMaker.addTag("R_APDU");
	          mXmlMaker.addAttribute("index", mApdu.getR_APDUs().get(i).getIndex());
	          mXmlMaker.addText(mApdu.getR_APDUs().get(i).getText());
	          mXmlMaker.endTag("R_APDU");
	        }

	        mXmlMaker.endTag("APDU");
        }
        
        mXmlMaker.endTag("MsgBody");
		
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}
	
	/**
	 * Message code gztsm.002.004.01, with the same body shape as initSE: FrameNum plus the
	 * optional APDU block.
	 */
	public String infoSearchSE(String FrameNum, APDU mApdu,String TransNum){
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderBuild = new TsmXmlHeaderBuild(
        		"gztsm.002.004.01", TransNum, "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderBuild.initHeader(mXmlMaker);
        // xml的数据报文体
        mXmlMaker.addTag("MsgBody");
        // xml的数据节点
        mXmlMaker.addText("FrameNum", FrameNum);
        
        if(mApdu!=null){
        	mXmlMaker.addTag("APDU");
	          // xml的轻量级标签数据
	        mXmlMaker.addAttribute("TotalNumber", mApdu.getTotalNumber());
	        mXmlMaker.addAttribute("IsLastFrame", mApdu.getIsLastFrame());
	        for (int i = 0; i < mApdu.getR_APDUs().size(); ++i) {
	          mXmlMaker.addTag("R_APDU");
	          mXmlMaker.addAttribute("index", mApdu.getR_APDUs().get(i).getIndex());
	          mXmlMaker.addText(mApdu.getR_APDUs().get(i).getText());
	          mXmlMaker.endTag("R_APDU");
	        }

	        mXmlMaker.endTag("APDU");
        }
        
        mXmlMaker.endTag("MsgBody");
		
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}
	
	/**
	 * Message code gztsm.002.005.01 with fixed transaction number 00000000. The body holds the
	 * four caller values as text in parameter order and never an APDU block.
	 */
	public String getApplist(String PageNum, String PageAmount, String APPType,String CellPhone){
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
        		"gztsm.002.005.01", "00000000", "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderObj.initHeader(mXmlMaker);
        // xml的数据报文体
        mXmlMaker.addTag("MsgBody");
        // xml的数据节点
        mXmlMaker.addText("PageNum", PageNum);
        mXmlMaker.addText("PageAmount", PageAmount);
        mXmlMaker.addText("APPType", APPType);
        mXmlMaker.addText("CellPhone", CellPhone);

        mXmlMaker.endTag("MsgBody");
		
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}
	
	/**
	 * Message code gztsm.002.006.01; CardAppIndex follows FrameNum and comes before the optional
	 * APDU block.
	 */
	public String downloadAppSE(String FrameNum, String CardAppIndex, APDU mApdu,String TransNum){
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderBuild = new TsmXmlHeaderBuild(
        		"gztsm.002.006.01", TransNum, "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderBuild.initHeader(mXmlMaker);
        // xml的数据报文体
        mXmlMaker.addTag("MsgBody");
        // xml的数据节点
        mXmlMaker.addText("FrameNum", FrameNum);
        mXmlMaker.addText("CardAppIndex", CardAppIndex);
        
        if(mApdu!=null){
        	mXmlMaker.addTag("APDU");
	          // xml的轻量级标签数据
	        mXmlMaker.addAttribute("TotalNumber", mApdu.getTotalNumber());
	        mXmlMaker.addAttribute("IsLastFrame", mApdu.getIsLastFrame());
	        for (int i = 0; i < mApdu.getR_APDUs().size(); ++i) {
	          mXmlMaker.addTag("R_APDU");
	          mXmlMaker.addAttribute("index", mApdu.getR_APDUs().get(i).getIndex());
	          mXmlMaker.addText(mApdu.getR_APDUs().get(i).getText());
	          mXmlMaker.endTag("R_APDU");
	        }

	        mXmlMaker.endTag("APDU");
        }
        
        mXmlMaker.endTag("MsgBody");
		
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}
	
	/**
	 * Message code gztsm.002.007.01, with the same layout as downloadAppSE.
	 */
	public String deleteAppSE(String FrameNum,String CardAppIndex, APDU mApdu,String TransNum){
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
        		"gztsm.002.007.01", TransNum, "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderObj.initHeader(mXmlMaker);
        // xml的数据报文体
        mXmlMaker.addTag("MsgBody");
        // xml的数据节点
        mXmlMaker.addText("FrameNum", FrameNum);
        mXmlMaker.addText("CardAppIndex", CardAppIndex);
        if(mApdu!=null){
        	mXmlMaker.addTag("APDU");
	          // xml的轻量级标签数据
	        mXmlMaker.addAttribute("TotalNumber", mApdu.getTotalNumber());
	        mXmlMaker.addAttribute("IsLastFrame", mApdu.getIsLastFrame());
	        for (int i = 0; i < mApdu.getR_APDUs().size(); ++i) {
	          mXmlMaker.addTag("R_APDU");
	          mXmlMaker.addAttribute("index", mApdu.getR_APDUs().get(i).getIndex());
	          mXmlMaker.addText(mApdu.getR_APDUs().get(i).getText());
	          mXmlMaker.endTag("R_APDU");
	        }

	        mXmlMaker.endTag("APDU");
        }
        
        mXmlMaker.endTag("MsgBody");
		
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}
	
	/**
	 * Message code gztsm.002.008.01; MsgBody holds FrameNum and the optional APDU block.
	 */
	public String appInfoSynSE(String FrameNum, String CardAppIndex, APDU mApdu,String TransNum){
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
        		"gztsm.002.008.01", TransNum, "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderObj.initHeader(mXmlMaker);
        // xml的数据报文体
        mXmlMaker.addTag("MsgBody");
        // xml的数据节点
        mXmlMaker.addText("FrameNum", FrameNum);
        
        if(mApdu!=null){
        	mXmlMaker.addTag("APDU");
	          // xml的轻量级标签数据
	        mXmlMaker.addAttribute("TotalNumber", mApdu.getTotalNumber());
	        mXmlMaker.addAttribute("IsLastFrame", mApdu.getIsLastFrame());
	        for (int i = 0; i < mApdu.getR_APDUs().size(); ++i) {
	          mXmlMaker.addTag("R_APDU");
	          mXmlMaker.addAttribute("index", mApdu.getR_APDUs().get(i).getIndex());
	          mXmlMaker.addText(mApdu.getR_APDUs().get(i).getText());
	          mXmlMaker.endTag("R_APDU");
	        }

	        mXmlMaker.endTag("APDU");
        }
        
        mXmlMaker.endTag("MsgBody");
		
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}


	/**
	 * Message code gztsm.002.009.01 with transaction number 00000000. The document holds only the
	 * header, the same shape that keySetUpdate in GzTsmXml001 builds.
	 */
	public String appInfoGet() {
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
        		"gztsm.002.009.01", "00000000", "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderObj.initHeader(mXmlMaker);
		
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}

	/**
	 * Message code gztsm.002.010.01, and the only method here whose MsgBody depends on mApdu.
	 */
	public String getSEID(APDU mApdu,String TransNum) {
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
        		"gztsm.002.010.01", TransNum, "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderObj.initHeader(mXmlMaker);
        // 有APDU时才添加数据报文体
        if(mApdu!=null){
        	// The other APDU-taking methods still write MsgBody when mApdu is null, but here a
        	// null mApdu leaves a header-only document.
        	mXmlMaker.addTag("MsgBody");
        	mXmlMaker.addTag("APDU");
	          // xml的轻量级标签数据
	        mXmlMaker.addAttribute("TotalNumber", mApdu.getTotalNumber());
	        mXmlMaker.addAttribute("IsLastFrame", mApdu.getIsLastFrame());
	        for (int i = 0; i < mApdu.getR_APDUs().size(); ++i) {
	          mXmlMaker.addTag("R_APDU");
	          mXmlMaker.addAttribute("index", mApdu.getR_APDUs().get(i).getIndex());
	          mXmlMaker.addText(mApdu.getR_APDUs().get(i).getText());
	          mXmlMaker.endTag("R_APDU");
	        }

	        mXmlMaker.endTag("APDU");
	        
	        mXmlMaker.endTag("MsgBody");
        }
        
			
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}

	/**
	 * Message code gztsm.002.011.01 with transaction number 00000000; the body carries AppInfoID
	 * and then ActionType as text.
	 */
	public String noCardAppDownloadNotice(String AppInfoID, String ActionType) {
		// xml的头部
        TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
        		"gztsm.002.011.01", "00000000", "", "", "", "");

        // xml开始组装
        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
        mXmlMaker.addTag("GZTSM");
        // xml的消息头
        mTsmXmlHeaderObj.initHeader(mXmlMaker);
        // xml的数据报文体
        mXmlMaker.addTag("MsgBody");
        // xml的数据节点
        mXmlMaker.addText("AppInfoID", AppInfoID);
        mXmlMaker.addText("ActionType", ActionType);
        
        
        mXmlMaker.endTag("MsgBody");
		
		mXmlMaker.endTag("GZTSM");
		
		mXmlMaker.close();
        return  mXmlMaker.getXmlData();
	}


	
		
}
