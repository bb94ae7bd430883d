/*
 * Builds a GZTSM XML request that contains only the message header for code gztsm.001.001.02, with
 * transaction number 00000000.
 */
package com.dalsanex.tsm.xml;

import com.dalsanex.tsm.xmlUtil.TsmXmlHeaderBuild;
import com.dalsanex.tsm.xmlUtil.XmlConstants;
import com.dalsanex.tsm.xmlUtil.XmlMaker;

public class GzTsmXml001 implements XmlConstants {
	
	public static String keySetUpdate()
	{
		try{
			// xml头
			TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild(
					"gztsm.001.001.02", "00000000", "", "",
				"", "");
	
	        XmlMaker mXmlMaker = new XmlMaker(0, "UTF-8");
	        mXmlMaker.addTag("GZTSM");
	          // xml的消息头
	        mTsmXmlHeaderObj.initHeader(mXmlMaker);
	        mXmlMaker.endTag("GZTSM");
	        mXmlMaker.close();
	        return mXmlMaker.getXmlData();
		}
		catch(Exception e){
			// Any exception while building is printed, and the method returns null instead of
			// throwing.
			e.printStackTrace();
		}
		return null;
	}

}
