/*
 * Parses an XML message of APDU commands and responses into this object. It reads the APDU
 * element's TotalNumber and IsLastFrame attributes, and adds a C_APDU entry (index, ASSERT, text)
 * or an R_APDU entry (index, text) for each matching element, in document order. getParsedInstance
 * fills the instance it is called on and returns it, or null when parsing fails. compareAssert is
 * a separate static check of a response against a C_APDU's ASSERT value.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class APDU {
    /**
     * Both lists start empty and parsing only appends to them, so parsing twice on one instance
     * accumulates the entries of both messages.
     */
    private List<C_APDU> c_APDUs = new ArrayList<C_APDU>();
    private List<R_APDU> r_APDUs = new ArrayList<R_APDU>();
    private String TotalNumber;// 总指令数
    private String IsLastFrame;// 是否结束

    public APDU getParsedInstance(String xmlString) {
        APDU mApdu = this;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            xmlPullParser.setInput(inputStream, "UTF-8");

            int eventType = xmlPullParser.getEventType();
            String nodeName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, and the string comparisons below treat that as
                // no match.
                nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        if ("APDU".equals(nodeName)) {
                            // An absent attribute gives null, so TotalNumber or IsLastFrame stay
                            // null unless the APDU element carries them.
                            this.setTotalNumber(xmlPullParser.getAttributeValue("", "TotalNumber"));
                            this.setIsLastFrame(xmlPullParser.getAttributeValue("", "IsLastFrame"));
                        } else if ("C_APDU".equals(nodeName)) {
                            C_APDU mC_APDU = new C_APDU();
                            mC_APDU.setIndex(xmlPullParser.getAttributeValue("", "index"));
                            // Attributes are read before nextText, because nextText moves the
                            // parser past the start tag onto its end tag, where attributes are no
                            // longer available.
                            mC_APDU.setASSERT(xmlPullParser.getAttributeValue("", "ASSERT"));
                            // For <C_APDU index="1" ASSERT="9000">ABCD</C_APDU> this yields index
                            // "1", ASSERT "9000" and text "ABCD".
                            mC_APDU.setText(xmlPullParser.nextText());
                            this.c_APDUs.add(mC_APDU);
                        } else if ("R_APDU".equals(nodeName)) {
                            R_APDU mR_APDU = new R_APDU();
                            mR_APDU.setIndex(xmlPullParser.getAttributeValue("", "index"));
                            mR_APDU.setText(xmlPullParser.nextText());
                            this.r_APDUs.add(mR_APDU);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            mApdu = null;
        }
        return mApdu;
    }

    /**
     * A null or empty assertString always passes. Otherwise the last four characters of apduOut
     * (the status word) must equal it ignoring case, e.g. "9000" matches "6F0A9000". apduOut must
     * be at least four characters long, or substring throws.
     */
    public static boolean compareAssert(String assertString, String apduOut) {
        boolean result = false;
        if(assertString == null || assertString.equals("")) {
            result = true;
        } else {
            String responseHead = apduOut.substring(apduOut.length() - 4);
            String expected = assertString;
            if(responseHead.equalsIgnoreCase(expected)) {
                result = true;
            }
        }
        return result;
    }


    public String getTotalNumber() {
        return TotalNumber;
    }

    public void setTotalNumber(String totalNumber) {
        TotalNumber = totalNumber;
    }

    public String getIsLastFrame() {
        return IsLastFrame;
    }

    public void setIsLastFrame(String isLastFrame) {
        IsLastFrame = isLastFrame;
    }

    public List<C_APDU> getC_APDUs() {
        return c_APDUs;
    }

    public void setC_APDUs(List<C_APDU> c_APDUs) {
        this.c_APDUs = c_APDUs;
    }

    public List<R_APDU> getR_APDUs() {
        return r_APDUs;
    }

    public void setR_APDUs(List<R_APDU> r_APDUs) {
        this.r_APDUs = r_APDUs;
    }
}
