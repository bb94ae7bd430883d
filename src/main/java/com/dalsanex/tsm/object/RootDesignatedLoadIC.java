/*
 * Combines a MsgHeader parse of a response with an APDU object. The header is parsed first, then a
 * pull pass looks for an APDU element and hands the whole message to APDU for the rest.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootDesignatedLoadIC {
    private MsgHeader msgHeader;
    private APDU mApdu;

    public RootDesignatedLoadIC getParsedInstance(String message)
    {
        msgHeader = new MsgHeader();
        // The header is stored before the pull pass, so it stays on this object even when the
        // method returns null below.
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
                            // APDU receives the full message, not the parser's position, and the
                            // loop keeps walking into the element's children afterwards. With
                            // several APDU elements, each one triggers a new parse and the last
                            // result is kept.
                            this.mApdu = mApdu.getParsedInstance(message);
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

    public APDU getmApdu() {
        return mApdu;
    }

    public void setmApdu(APDU mApdu) {
        this.mApdu = mApdu;
    }
}
