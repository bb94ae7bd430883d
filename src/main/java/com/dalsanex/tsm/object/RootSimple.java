/*
 * Parses a plain response that carries only a result code and description, plus the message
 * header. getParsedInstance scans the XML with a pull parser and stores the ResponseCode and
 * ErrorDesc texts from their elements. It then lets MsgHeader parse the same string and returns
 * this instance; any exception during the scan returns null instead.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootSimple {

    /**
     * MsgHeader : {"Version":"1.0.0","MessageId":"2c87a2803a0446e6912a644ad20a85bf","RequestMessageId":"2c87a2803a0446e6912a644ad20a85be","ResponseCode":"0000","ErrorDesc":"操作成功"}
     */

    private MsgHeader msgHeader;
    /**
     * Both fields start null and stay null when their element is missing; a repeated element
     * overwrites the earlier value.
     */
    private String ResponseCode;
    private String ErrorDesc;

    public RootSimple getParsedInstance(String xml){

        try{
            XmlPullParserFactory mXmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser mXmlPullParser = mXmlPullParserFactory.newPullParser();

            InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            mXmlPullParser.setInput(inputStream, "UTF-8");

            int type = mXmlPullParser.getEventType();
            while(type != XmlPullParser.END_DOCUMENT){
                String nodeName = mXmlPullParser.getName();

                switch (type) {

                    case XmlPullParser.START_TAG:
                        if("ResponseCode".equals(nodeName)){
                            // nextText consumes the element's text and stops on its end tag, so
                            // the end-tag branch below never sees an event for these elements.
                            setResponseCode(mXmlPullParser.nextText());
                        }
                        else if("ErrorDesc".equals(nodeName)){
                            setErrorDesc(mXmlPullParser.nextText());
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        break;
                }

                type = mXmlPullParser.next();
            }

        }
        catch(Exception e){
            e.printStackTrace();
            return null;

        }

        // The header is built only after a successful scan, and MsgHeader parses the same xml
        // string a second time.
        msgHeader = new MsgHeader();
        msgHeader = msgHeader.getParsedInstance(xml);
        setMsgHeader(msgHeader);
        return this;

    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String responseCode) {
        ResponseCode = responseCode;
    }

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }

    public MsgHeader getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(MsgHeader msgHeader) {
        this.msgHeader = msgHeader;
    }


}
