/*
 * Reads a key-update or version-update response into one object: response code and text, a key set
 * with its indexed key values, and software update fields. getParsedInstance runs a single
 * pull-parser pass over the string, setting fields as matching start tags appear. It collects
 * KeyInfo entries in a local list that is attached to the KeySetInfo when that element closes.
 * Only after the pass succeeds does it let MsgHeader parse the same string, then it returns this
 * instance, or null if any step in the pass throws.
 */
package com.dalsanex.tsm.object;

import com.orhanobut.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RootKeyIndexUpdate {


    /**
     * MsgHeader : {"Version":"1.0","MessageId":"be6a5c7c7689435cb39afcd81347af9f","RequestMessageId":"be6a5c7c7689435cb39afcd81347af9e","ResponseCode":"0000","ErrorDesc":"成功"}
     * KeySetInfo : {"KeyInfo":[{"KeyIndex":"01","Value":"<key>"},{"KeyIndex":"02","Value":"<key>"},{"KeyIndex":"03","Value":"<key>"},{"KeyIndex":"04","Value":"<key>"}],"__KeyVersion":"01","_KeyAmount":"4"}
     */

    private MsgHeader msgHeader;


    /**
     * Stays null unless a KeySetInfo element is both opened and closed during parsing.
     */
    private KeySetInfo keySetInfo;

    /**
     * 响应码
     */
    private String ResponseCode = "";
    /**
     * 响应描述
     */
    private String ErrorDesc = "";

    /**
     * The update fields below are filled straight from same-named elements; an element absent from
     * the response leaves its field null.
     */
    private String VersionUpdate;

    private String SoftwareVersion;
    private String DownloadURL;
    private String ForceUpdate;
    private String Desc;

    public String getVersionUpdate() {
        return VersionUpdate;
    }

    public void setVersionUpdate(String versionUpdate) {
        VersionUpdate = versionUpdate;
    }

    public String getSoftwareVersion() {
        return SoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        SoftwareVersion = softwareVersion;
    }

    public String getDownloadURL() {
        return DownloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        DownloadURL = downloadURL;
    }

    public String getForceUpdate() {
        return ForceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        ForceUpdate = forceUpdate;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public RootKeyIndexUpdate getParsedInstance(String xml) {

        Logger.t("RootKeyIndexUpdate").i("解析报文 getParsedInstance");

        KeyInfo info = null;
        // Entries accumulate here across the whole document and are handed to whichever KeySetInfo
        // closes; the list is not reset between key sets.
        List<KeyInfo> KeyInfos = new ArrayList<KeyInfo>();
        KeySetInfo mKeySetInfo = null;


        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser mXmlPullParser = factory.newPullParser();

            InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            mXmlPullParser.setInput(inputStream, "UTF-8");

            int type = mXmlPullParser.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, so every equals check below simply
                // fails for them.
                String nodeName = mXmlPullParser.getName();

                switch (type) {
                    case XmlPullParser.START_TAG:

                        if ("ResponseCode".equals(nodeName)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the following next() moves past that end tag.
                            setResponseCode(mXmlPullParser.nextText());
                        } else if ("ErrorDesc".equals(nodeName)) {
                            setErrorDesc(mXmlPullParser.nextText());
                        } else if ("KeySetInfo".equals(nodeName)) {

                            mKeySetInfo = new KeySetInfo();
                            // Key version and amount are taken by attribute position, first and
                            // second, so the element must carry them in that order; with fewer
                            // than two attributes the lookup throws and the method returns null.
                            mKeySetInfo.setKeyVersion(mXmlPullParser.getAttributeValue(0));
                            mKeySetInfo.setKeyAmount(mXmlPullParser.getAttributeValue(1));

                        } else if ("KeyInfo".equals(nodeName)) {

                            info = new KeyInfo();
                            // Unlike the set's attributes, the key index is looked up by name in
                            // the empty namespace, so its position among the attributes does not
                            // matter.
                            info.setKeyIndex(mXmlPullParser.getAttributeValue("", "KeyIndex"));
                            // The key value is the element's text, and the entry is added to the
                            // list as soon as it is read.
                            info.setValue(mXmlPullParser.nextText());
                            KeyInfos.add(info);

                            info = null;

                        }else  if ("SoftwareVersion".equals(nodeName)) {
                            SoftwareVersion=mXmlPullParser.nextText();
                        }else  if ("DownloadURL".equals(nodeName)) {
                            DownloadURL=mXmlPullParser.nextText();
                        }else  if ("ForceUpdate".equals(nodeName)) {
                            ForceUpdate=mXmlPullParser.nextText();
                            Logger.t("RootKeyIndexUpdate").i("ForceUpdate-----",ForceUpdate+"");
                        }else if ("Desc".equals(nodeName)) {
                            Desc=mXmlPullParser.nextText();
                            Logger.t("RootKeyIndexUpdate").i("Desc-----",Desc+"");
                        }else  if ("VersionUpdate".equals(nodeName)) {
                            VersionUpdate=mXmlPullParser.nextText();
                            Logger.t("RootKeyIndexUpdate").i("VersionUpdate"+VersionUpdate);
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        if ("KeyInfo".equals(nodeName)) {
                            KeyInfos.add(info);
                            info = null;
                        } else if ("KeySetInfo".equals(nodeName)) {
                            // Closing the set attaches the shared key list and publishes the set
                            // through setKeySetInfo.
                            mKeySetInfo.setKeyInfos(KeyInfos);
                            setKeySetInfo(mKeySetInfo);
                        }


                        break;
                }

                type = mXmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The header is parsed only after the loop completes, so a failed pass returns null
        // without building one.
        msgHeader = new MsgHeader();
        msgHeader = msgHeader.getParsedInstance(xml);
        setMsgHeader(msgHeader);
        return this;
    }

    public MsgHeader getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(MsgHeader msgHeader) {
        this.msgHeader = msgHeader;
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

    public KeySetInfo getKeySetInfo() {
        return keySetInfo;
    }

    public void setKeySetInfo(KeySetInfo keySetInfo) {
        this.keySetInfo = keySetInfo;
    }


}
