/*
 * Reads a response holding a PBOCData element. A first pull pass keeps that element's text as a
 * plain string, then a MsgHeader parse of the same message supplies the header.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootDesignatedLoad {

    private MsgHeader msgHeader;
    private String PBOCData;

    /**
     * @Summary   pull解析，得到数据生成一个类实例
     */
    public RootDesignatedLoad getParsedInstance(String message)
    {

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String nodeName = xmlPullParser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        // Only PBOCData is matched, by name at any depth. An empty element yields
                        // an empty string, and a repeated one keeps the last value.
                        if ("PBOCData".equals(nodeName))
                        {
                            this.setPBOCData(xmlPullParser.nextText());
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // Returning here skips the header parse, so a malformed message gives null rather than
            // a half-built object.
            return null;
        }
        msgHeader = new MsgHeader();
        // If the header parse fails, msgHeader becomes null, yet this object is still returned
        // with PBOCData set.
        msgHeader = msgHeader.getParsedInstance(message);
        this.setMsgHeader(msgHeader);

        return this;
    }

    public MsgHeader getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(MsgHeader msgHeader) {
        this.msgHeader = msgHeader;
    }

    public String getPBOCData() {
        return PBOCData;
    }

    public void setPBOCData(String PBOCData) {
        this.PBOCData = PBOCData;
    }
}
