/*
 * Turns an XML response string into an object holding its message header, a frame number and an
 * APDU. getParsedInstance hands the whole string to MsgHeader first, then walks the same string
 * with a pull parser. It copies the FrameNum text and, on an APDU element, lets APDU parse the
 * full string itself. It fills and returns this same instance, or null when anything inside the
 * parsing block throws.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootInitSE {


    /**
     * MsgHeader : {"Version":"1.0.0","MessageId":"0deb3731-c2c0-4c0a-a1a6-d3b1d581e401","RequestMessageId":"0deb3731-c2c0-4c0a-a1a6-d3b1d581e400","ResponseCode":"0000","ErrorDesc":"成功"}
     * FrameNum : 2
     * APDU : {"Data":"0070810110","SW":"9000"}
     */

    private MsgHeader msgHeader;
    private String FrameNum;
    private APDU mApdu;

    public RootInitSE getParsedInstance(String xml) {
        msgHeader = new MsgHeader();
        // The header is parsed before the try block, so an exception from it is not caught by this
        // method's handler and reaches the caller.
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
                        if ("FrameNum".equals(nodeName)) {
                            setFrameNum(mXmlPullParser.nextText());
                        } else if ("APDU".equals(nodeName)) {

                            mApdu = new APDU();
                            // APDU receives the whole document, not the current element; if
                            // several APDU elements appear, each one rebuilds the object and the
                            // last one is kept.
                            mApdu = mApdu.getParsedInstance(xml);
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

    public MsgHeader getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(MsgHeader msgHeader) {
        this.msgHeader = msgHeader;
    }




}
