/*
 * Reads a response carrying an SEID and an APDU. The header is parsed first through MsgHeader; a
 * pull pass then takes the SEID element's text and hands the whole message to APDU when an APDU
 * element appears. MsgHeader also picks up the same SEID element, so getSEID here and on the
 * header report the same text.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootGetSEID {

	/**
     * @fields msgHeader
     * @Description 消息头
     */   
    private MsgHeader msgHeader;
    /**
     * @fields SEID
     * @Description SEID
     */   
    private String SEID;
    /**
     * @fields FrameNum
     * @Description  数据帧序列号
     */   
    private String FrameNum;
    /**
     * @fields mApdu
     * @Description APDU
     */   
    private APDU mApdu;

    /**
     * @Summary pull解析命令响应
     */
    public RootGetSEID getParsedInstance(String message)
    {
        msgHeader = new MsgHeader();
        // Stored before the pull pass, so the header survives on this object even when the method
        // later returns null.
        msgHeader = msgHeader.getParsedInstance(message);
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
                        if ("APDU".equals(nodeName))
                        {
                            mApdu = new APDU();
                            // APDU parses the full message from the start, not from this position.
                            // Each APDU element repeats that parse, and the last result is kept.
                            this.mApdu = mApdu.getParsedInstance(message);
                        }
                        else if ("SEID".equals(nodeName))
                        {
                            // An empty SEID element gives an empty string; one containing child
                            // elements throws, and the method returns null.
                            this.setSEID(xmlPullParser.nextText());
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    public MsgHeader getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(MsgHeader msgHeader) {
        this.msgHeader = msgHeader;
    }

    public String getFrameNum() {
        return FrameNum;
    }

    public void setFrameNum(String frameNum) {
        FrameNum = frameNum;
    }

    public APDU getmApdu() {
        return mApdu;
    }

    public void setmApdu(APDU mApdu) {
        this.mApdu = mApdu;
    }

	public String getSEID() {
		return SEID;
	}

	public void setSEID(String sEID) {
		SEID = sEID;
	}
}
