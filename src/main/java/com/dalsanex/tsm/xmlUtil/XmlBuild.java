/*
 * Builds two fixed sample TSM messages and parses a key-set response. get returns a document with
 * only a header. get1 adds a body with ResponseCode and a KeySetInfo of four KeyInfo entries.
 * parse1 walks such a document with a pull parser and fills a RootKeyIndexUpdate. It collects
 * KeyInfo values into a list and attaches that list to the KeySetInfo when its end tag is reached.
 * Any parsing failure yields null instead of a partial result.
 */
package com.dalsanex.tsm.xmlUtil;

import com.dalsanex.tsm.object.KeyInfo;
import com.dalsanex.tsm.object.KeySetInfo;
import com.dalsanex.tsm.object.RootKeyIndexUpdate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlBuild implements XmlConstants
{
	public static String  get()
	{
		// get writes only the GZTSM root and MsgHeader, with no MsgBody.
		TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild("gztsm.001.001.02", "00000000", "", "", "", "");
		XmlMaker mXmlMaker = new XmlMaker(0,"UTF-8");
		mXmlMaker.addTag("GZTSM");
		mTsmXmlHeaderObj.initHeader(mXmlMaker);
		mXmlMaker.endTag("GZTSM");
		mXmlMaker.close();
		return mXmlMaker.getXmlData();
	}
	
	public static String get1()
	{
		TsmXmlHeaderBuild mTsmXmlHeaderObj = new TsmXmlHeaderBuild("gztsm.001.001.02", "00000000", "", "", "", "");
		XmlMaker mXmlMaker = new XmlMaker(0,"UTF-8");
		mXmlMaker.addTag("GZTSM");
		mTsmXmlHeaderObj.initHeader(mXmlMaker);
		mXmlMaker.addTag("MsgBody");
		// ResponseCode "00" comes first in the body, ahead of the key set.
		mXmlMaker.addText("ResponseCode","00");
		{
			mXmlMaker.addTag("KeySetInfo");
			// KeyVersion must stay the first attribute and KeyAmount the second, because parse1
			// reads them by position 0 and 1, not by name.
			mXmlMaker.addAttribute("KeyVersion","03");
			// KeyAmount "04" matches the four KeyInfo children written below. parse1 stores this
			// value but never compares it with the number of entries.
			mXmlMaker.addAttribute("KeyAmount","04");
			{
				mXmlMaker.addTag("KeyInfo");
				mXmlMaker.addAttribute("KeyIndex","01");
				mXmlMaker.addText("11111111111111111111111111111111");
				mXmlMaker.endTag("KeyInfo");
				
				mXmlMaker.addTag("KeyInfo");
				mXmlMaker.addAttribute("KeyIndex","02");
				mXmlMaker.addText("11111111111111111111111111111111");
				mXmlMaker.endTag("KeyInfo");
				
				mXmlMaker.addTag("KeyInfo");
				mXmlMaker.addAttribute("KeyIndex","03");
				mXmlMaker.addText("11111111111111111111111111111111");
				mXmlMaker.endTag("KeyInfo");
				
				mXmlMaker.addTag("KeyInfo");
				mXmlMaker.addAttribute("KeyIndex","04");
				mXmlMaker.addText("11111111111111111111111111111111");
				mXmlMaker.endTag("KeyInfo");
			}
			mXmlMaker.endTag("KeySetInfo");
		}
		mXmlMaker.endTag("MsgBody");
		mXmlMaker.endTag("GZTSM");
		mXmlMaker.close();
		return mXmlMaker.getXmlData();
	}
	
	public static RootKeyIndexUpdate parse1(String xml_ret)
	{
		RootKeyIndexUpdate mRootKeyIndexUpdate = new RootKeyIndexUpdate();
		KeySetInfo mKeySetInfo = null;
		KeyInfo mKeyInfo = null;
		// KeyInfo entries are gathered in this single list throughout the document. The list
		// reaches the result only when a KeySetInfo end tag is processed.
		List<KeyInfo> KeyInfos = new ArrayList<KeyInfo>();

		
		try
		{
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();			
			XmlPullParser pullParser = pullFactory.newPullParser();
			InputStream is = new ByteArrayInputStream(
					xml_ret.getBytes("UTF-8"));
			pullParser.setInput(is, "UTF-8");
			
			int eventType = pullParser.getEventType();
			String name = "";
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// getName returns null for events other than tags. Putting the string literal
				// first in each equals call keeps those comparisons from throwing.
				name = pullParser.getName();
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.START_TAG:
						if ("ResponseCode".equals(name))
						{
							mRootKeyIndexUpdate.setResponseCode(pullParser.nextText());
						}
						else if ("ErrorDesc".equals(name))
						{
							mRootKeyIndexUpdate.setErrorDesc(pullParser.nextText());
						}
						else if ("KeySetInfo".equals(name))
						{
							mKeySetInfo = new KeySetInfo();
							// Attributes are read by position, so a response that lists KeyAmount
							// before KeyVersion would swap the two values.
							mKeySetInfo.setKeyVersion(pullParser.getAttributeValue(0));
							mKeySetInfo.setKeyAmount(pullParser.getAttributeValue(1));
						}
						else if("KeyInfo".equals(name))
						{
							mKeyInfo = new KeyInfo();
							mKeyInfo.setKeyIndex(pullParser.getAttributeValue(0));
							mKeyInfo.setValue(pullParser.nextText());
							// nextText consumed the KeyInfo end tag, so the entry is stored here.
							KeyInfos.add(mKeyInfo);
							mKeyInfo = null;
						}
						break;
						
					case XmlPullParser.END_TAG:
						if ("KeyInfo".equals(name))
						{
							KeyInfos.add(mKeyInfo);
							mKeyInfo = null;
						}
						else if ("KeySetInfo".equals(name))
						{
							// If the response has no KeySetInfo element, this branch never runs.
							// The result then carries no key set, and any collected KeyInfo
							// entries are dropped.
							mKeySetInfo.setKeyInfos(KeyInfos);
							mRootKeyIndexUpdate.setKeySetInfo(mKeySetInfo);
						}
						break;
				}
				eventType = pullParser.next();
			}
		}
		catch (Exception e)
		{
			// Any exception, including an unsupported encoding or malformed XML, is printed and
			// turns the whole result into null, so callers must check for null.
			e.printStackTrace();
			mRootKeyIndexUpdate = null;
		}
		return mRootKeyIndexUpdate;
	}
}
