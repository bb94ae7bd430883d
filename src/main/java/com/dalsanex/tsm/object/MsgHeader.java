/*
 * Parses a server response given as an XML string into nine header strings, walking it with an
 * XmlPullParser and copying the text of each recognised element into the matching field.
 * getParsedInstance fills this same object in place and returns it, so it is meant to be called on
 * a fresh instance; an element missing from a later message would otherwise keep its old value.
 * The response code and error text come from a second, separate pass through ResponseCodeDesc over
 * the same message. Other response classes here store whatever this returns, so a failed parse
 * leaves them holding null.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MsgHeader
{

    private String MsgID;    //消息编号
    private String TransNum;//交易序列号
    private String SubmitTime;//传输时间
    private String Channel;//接入渠道
    private String PAMID;//渠道编号
    private String VendorID;//卡厂商编号
    private String SEID;//SE的唯一标识
    private String ResponseCode;//应答码
    private String ErrorDesc;//错误描述

    /**
     * @Summary pull解析服务器返回的响应体，得到元素内容数据，生成MsgHeader类对象
     * @param message  服务器返回的数据
     * @return  MsgHeader 类对象，解析失败时为null
     */
    public MsgHeader getParsedInstance(String message)
    {
        // Any failure ends in the catch below and the method returns null: a null message
        // (NullPointerException from getBytes), malformed XML or an unsupported encoding. Fields
        // copied before the error stay set on this object.
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            // Elements are matched by exact name at any depth, so a repeated element overwrites
            // the earlier value and the last one wins. An element that never appears leaves its
            // field as it was, which is null on a new instance.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String nodeName = xmlPullParser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if ("MsgID".equals(nodeName))
                        {
                            // nextText returns the element's text and leaves the parser on the end
                            // tag; an empty element such as <MsgID></MsgID> gives an empty string.
                            // An element that holds child elements makes it throw, which aborts
                            // the whole parse.
                            this.setMsgID(xmlPullParser.nextText());
                        }
                        else if ("TransNum".equals(nodeName))
                        {
                            this.setTransNum(xmlPullParser.nextText());
                        }
                        else if ("SubmitTime".equals(nodeName))
                        {
                            this.setSubmitTime(xmlPullParser.nextText());
                        }
                        else if ("Channel".equals(nodeName))
                        {
                            this.setChannel(xmlPullParser.nextText());
                        }
                        else if ("PAMID".equals(nodeName))
                        {
                            this.setPAMID(xmlPullParser.nextText());
                        }
                        else if ("VendorID".equals(nodeName))
                        {
                            this.setVendorID(xmlPullParser.nextText());
                        }
                        else if ("SEID".equals(nodeName))
                        {
                            this.setSEID(xmlPullParser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                // Advancing after nextText steps past the end tag it stopped on, so the same start
                // tag is never handled twice.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        try
        {
            //另外使用解析代码应答和错误描述
            ResponseCodeDesc mResponseCodeDesc = new ResponseCodeDesc();
            // The return value is ignored and the codes are read from the object itself, so if
            // that pass stopped early they are whatever it had set, null for anything it never
            // reached.
            mResponseCodeDesc.getParsedInstance(message);
            this.setResponseCode(mResponseCodeDesc.getResponseCode());
            this.setErrorDesc(mResponseCodeDesc.getErrorDesc());
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    public String getMsgID()
    {
        return MsgID;
    }

    public void setMsgID(String msgID)
    {
        MsgID = msgID;
    }

    public String getTransNum()
    {
        return TransNum;
    }

    public void setTransNum(String transNum)
    {
        TransNum = transNum;
    }

    public String getSubmitTime()
    {
        return SubmitTime;
    }

    public void setSubmitTime(String submitTime)
    {
        SubmitTime = submitTime;
    }

    public String getChannel()
    {
        return Channel;
    }

    public void setChannel(String channel)
    {
        Channel = channel;
    }

    public String getPAMID()
    {
        return PAMID;
    }

    public void setPAMID(String PAMID)
    {
        this.PAMID = PAMID;
    }

    public String getVendorID()
    {
        return VendorID;
    }

    public void setVendorID(String vendorID)
    {
        VendorID = vendorID;
    }

    public String getResponseCode()
    {
        return ResponseCode;
    }

    public void setResponseCode(String responseCode)
    {
        ResponseCode = responseCode;
    }

    public String getErrorDesc()
    {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc)
    {
        ErrorDesc = errorDesc;
    }

    public String getSEID() {
        return SEID;
    }

    public void setSEID(String SEID) {
        this.SEID = SEID;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes, for example MsgID='null'.
        return "MsgHeader{" +
                "MsgID='" + MsgID + '\'' +
                ", TransNum='" + TransNum + '\'' +
                ", SubmitTime='" + SubmitTime + '\'' +
                ", Channel='" + Channel + '\'' +
                ", PAMID='" + PAMID + '\'' +
                ", VendorID='" + VendorID + '\'' +
                ", SEID='" + SEID + '\'' +
                ", ResponseCode='" + ResponseCode + '\'' +
                ", ErrorDesc='" + ErrorDesc + '\'' +
                '}';
    }
}
