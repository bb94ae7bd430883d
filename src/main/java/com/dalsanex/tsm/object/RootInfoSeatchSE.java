/*
 * Reads a response with a frame number, an APDU and an ID status on top of the header. MsgHeader
 * parses the message first. One pull pass then copies the FrameNum and IDStatus text and, at each
 * APDU element, lets APDU parse the whole message itself. The object is filled in place and
 * returned, or null if the pull pass throws.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootInfoSeatchSE {

	/**
     * @fields msgHeader
     * @Description 消息头
     */   
    private MsgHeader msgHeader;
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
     * @fields IDStatus
     * @Description ID状态
     */
    private String IDStatus;

    public RootInfoSeatchSE getParsedInstance(String message)
    {
        msgHeader = new MsgHeader();
        // Assigned before the pull pass, so a later failure still leaves the header set on this
        // object, although the caller receives null.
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
                        // Names are matched exactly at any depth. A repeated FrameNum or IDStatus
                        // keeps the last value, and an empty one becomes an empty string.
                        if ("FrameNum".equals(nodeName))
                        {
                            this.setFrameNum(xmlPullParser.nextText());
                        }
                        else if ("APDU".equals(nodeName))
                        {
                            mApdu = new APDU();
                            // APDU gets the whole message rather than the current position, so
                            // with several APDU elements each one reparses it and the last result
                            // is kept.
                            mApdu = mApdu.getParsedInstance(message);
                        }
                        else if ("IDStatus".equals(nodeName))
                        {
                            this.setIDStatus(xmlPullParser.nextText());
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

    public String getIDStatus() {
        return IDStatus;
    }

    public void setIDStatus(String IDStatus) {
        this.IDStatus = IDStatus;
    }
}
