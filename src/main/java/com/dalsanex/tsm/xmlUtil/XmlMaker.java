/*
 * Wraps an XmlPullParser XmlSerializer that writes into an in-memory StringWriter. This lets
 * request builders emit XML with simple open, attribute, text and close calls. The constructor
 * sets up the writer and serializer and, given an encoding, starts the document. Callers then nest
 * addTag and endTag in matching pairs, end with close, and read the result with getXmlData. Every
 * write method catches its own exception and only prints it, so a failed step does not stop later
 * calls.
 */
package com.dalsanex.tsm.xmlUtil;

import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlMaker
{
	private StringWriter xmlWriter;

	private XmlPullParserFactory pullFactory;

	private XmlSerializer xmlSerializer;

	public XmlMaker(int space, String encoding)
	{
		try
		{
			// space为0时使用默认缓冲区大小，否则按space指定初始缓冲区大小
			if (space == 0)
			{
				xmlWriter = new StringWriter(); // 建立缓冲区
			}
			else
			{
				// 按指定大小建立缓冲区
				xmlWriter = new StringWriter(space);
			}

			xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length()); // 清空缓冲区
			pullFactory = XmlPullParserFactory.newInstance();
			xmlSerializer = pullFactory.newSerializer(); // 取得XmlSerializer
			xmlSerializer.setOutput(xmlWriter);

			// With a null encoding, startDoc is not called, and starting the document is left to
			// the caller.
			if (encoding == null)
			{
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		startDoc(encoding);
	}

	public void startDoc(String encoding)
	{
		try
		{
			xmlSerializer.startDocument(encoding, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The element stays open after this call. Any addAttribute calls for it must come before its
	 * text or children.
	 */
	public void addTag(String XMLNode)
	{
		try
		{
			xmlSerializer.startTag("", XMLNode);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void endTag(String XMLNode)
	{
		try
		{
			xmlSerializer.endTag("", XMLNode);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void addAttribute(String attributeName, String attributeValue)
	{
		try
		{
			xmlSerializer.attribute("", attributeName, attributeValue);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This writes a complete element with its text, so nothing needs to be closed afterward.
	 */
	public void addText(String XMLNode, String value)
	{
		try
		{
			xmlSerializer.startTag("", XMLNode);
			xmlSerializer.text(value);
			xmlSerializer.endTag("", XMLNode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Bare text goes into whichever element is currently open, as in the R_APDU and KeyInfo
	 * bodies.
	 */
	public void addText(String value)
	{
		try
		{
			xmlSerializer.text(value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void surroundWithTag(String tag)
	{
	}

	public void close()
	{
		try
		{
			xmlSerializer.endDocument(); // 结束XML文档
			xmlSerializer.flush(); // 把XML的结果刷新到StringWriter中
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This returns only what the serializer has flushed, so it belongs after close.
	 */
	public String getXmlData()
	{
		// 报文中含有PIN等敏感数据，只记录长度
		Log.i("XmlMaker:getXmlData", "xmlResult length:" + xmlWriter.toString().length());
		return xmlWriter.toString();
	}
}
