/*
 * Holds a response with a message header, a frame number and an APDU, all parsed from one XML
 * string. getParsedInstance asks MsgHeader to parse the string first, then pull-parses it for
 * FrameNum text. On an APDU element it delegates the whole string to APDU. It returns this
 * instance with the fields set, or null when anything inside the parsing block throws.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootTempAPDU {


    /**
     *
     * MsgHeader : {"Version":"1.0.0","MessageId":"684b1937765a4e4ca475edf6c4df8994","RequestMessageId":"06b5691a-1a78-4962-9584-8830b42d169e","ResponseCode":"0000","ErrorDesc":"成功"}
     * FrameNum : 2
     * APDU : {"Data":"007081014911212122343200048504210002000100850041","SW":"9000"}
     */

    private MsgHeader msgHeader;


    private String FrameNum;
    private APDU mApdu;

    public RootTempAPDU getParsedInstance(String xml) {
        // Header parsing sits outside the try block, so an exception from it reaches the caller
        // instead of producing a null result.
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
                        if ("FrameNum".equals(nodeName)) {
                            setFrameNum(mXmlPullParser.nextText());
                        } else if ("APDU".equals(nodeName)) {
                            mApdu = new APDU();
                            // APDU parses the full document again rather than the current element;
                            // each APDU start tag replaces the previous object.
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


}
