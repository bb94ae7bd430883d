/*
 * Reads a user-authentication response holding the message header and a PAN value.
 * getParsedInstance has MsgHeader parse the string first, then pull-parses it for the PAN
 * element's text. It returns this instance, or null if the parsing block throws.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootUserAuth {

    /**
     * MsgHeader : {"Version":"1.0.0","MessageId":"f797f1c7a628490c82940ca370fd8d04","RequestMessageId":"f797f1c7a628490c82940ca370fd8d03","ResponseCode":"0000","ErrorDesc":"成功"}
     * PAN : card number
     */

    private MsgHeader msgHeader;
    /**
     * Stays null if the response has no PAN element; when there are several, the last one's text
     * is kept.
     */
    private String PAN;

    public RootUserAuth getParsedInstance(String xml) {
        msgHeader = new MsgHeader();
        msgHeader = msgHeader.getParsedInstance(xml);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser mXmlPullParser = factory.newPullParser();

            InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            mXmlPullParser.setInput(inputStream, "UTF-8");

            int type = mXmlPullParser.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                String nodeName = mXmlPullParser.getName();

                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("PAN".equals(nodeName)) {
                            // nextText requires PAN to hold only text; a child element inside it
                            // makes the parser throw, so the method returns null.
                            setPAN(mXmlPullParser.nextText());
                        }
                        break;
                }
                type = mXmlPullParser.next();
            }
        } catch (Exception e) {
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

    public String getPAN() {
        return PAN;
    }

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

}
