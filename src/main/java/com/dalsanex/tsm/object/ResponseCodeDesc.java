/*
 * Pulls only the ResponseCode and ErrorDesc element texts out of an XML response; MsgHeader runs
 * it over the same message to complete its header.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 响应码和错误描述
 */

public class ResponseCodeDesc {

    private String ResponseCode;//应答码
    private String ErrorDesc;//错误描述

    /**
     * @Summary 把xml解析出来的结果数据，生成本类实例对象
     */
    public ResponseCodeDesc getParsedInstance(String message)
    {

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            // Other elements and non-tag events pass through untouched. Matching ignores nesting,
            // and if either element appears more than once the last one wins.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String nodeName = xmlPullParser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if ("ResponseCode".equals(nodeName))
                        {
                            // nextText gives an empty string for an empty element and throws if
                            // the element holds child elements, which sends control to the catch.
                            this.setResponseCode(xmlPullParser.nextText());
                        }
                        else if ("ErrorDesc".equals(nodeName))
                        {
                            this.setErrorDesc(xmlPullParser.nextText());
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // On any failure the method returns null, but values set before the error remain on
            // this object, and those are what MsgHeader reads.
            return null;
        }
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
}
