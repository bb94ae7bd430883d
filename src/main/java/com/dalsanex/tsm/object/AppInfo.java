/*
 * Parses one page of an application listing. It reads the AppInfo element's TotalAPPInList,
 * PageNum and PageAmount attributes, and builds an App object for each App element, filled field
 * by field from its children as App's own parser does. The method fills this instance, replacing
 * apps on every call, and returns it, or null when anything throws. Unlike App's parser, no check
 * keeps field tags outside an App element from reaching mApp.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppInfo {
    /**
     * The three paging values stay as the attribute strings, for example "25", "1" and "3" for 25
     * apps over 3 pages; nothing converts or checks them.
     */
    private String TotalAPPInList;// 总APP数
    private String PageNum;// 当前页号
    private String PageAmount;// 总页数
    private List<App> apps;

    public AppInfo getParsedInstance(String xmlString) {
        AppInfo mAppInfo = this;
        try {
            // Replaced on each call, so a second parse discards the apps of the first. The paging
            // values keep their old contents unless a new AppInfo element is seen.
            apps = new ArrayList<>();
            App mApp = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            xmlPullParser.setInput(inputStream, "UTF-8");

            int eventType = xmlPullParser.getEventType();
            String nodeName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Attributes are read at the start tag because they are not available once
                        // the parser moves on; a missing attribute sets the field to null.
                        if ("AppInfo".equals(nodeName)) {
                            this.setTotalAPPInList(xmlPullParser.getAttributeValue("", "TotalAPPInList"));
                            this.setPageNum(xmlPullParser.getAttributeValue("", "PageNum"));
                            this.setPageAmount(xmlPullParser.getAttributeValue("", "PageAmount"));
                        } else if ("App".equals(nodeName)) {
                            mApp = new App();
                        } else if ("AppInfoID".equals(nodeName)) {
                            mApp.setAppInfoID(xmlPullParser.nextText());
                        } else if ("AppVersion".equals(nodeName)) {
                            mApp.setAppVersion(xmlPullParser.nextText());
                        } else if ("AppType".equals(nodeName)) {
                            mApp.setAppType(xmlPullParser.nextText());
                        } else if ("AppName".equals(nodeName)) {
                            mApp.setAppName(xmlPullParser.nextText());
                        } else if ("Description".equals(nodeName)) {
                            mApp.setDescription(xmlPullParser.nextText());
                        } else if ("AppICON".equals(nodeName)) {
                            // The version attribute is read before nextText, since nextText leaves
                            // the parser on the end tag, where attributes are gone.
                            AppICON mAppICON = new AppICON();
                            mAppICON.setVersion(xmlPullParser.getAttributeValue("", "version"));
                            mAppICON.setText(xmlPullParser.nextText());
                            mApp.setAppICON(mAppICON);
                        } else if ("AppIconFull".equals(nodeName)) {
                            AppIconFull mAppIconfull = new AppIconFull();
                            mAppIconfull.setVersion(xmlPullParser.getAttributeValue("", "version"));
                            mAppIconfull.setText(xmlPullParser.nextText());
                            mApp.setAppIconFull(mAppIconfull);
                        } else if ("AppIconHalf".equals(nodeName)) {
                            AppIconHalf mAppIconHalf = new AppIconHalf();
                            mAppIconHalf.setVersion(xmlPullParser.getAttributeValue("", "version"));
                            mAppIconHalf.setText(xmlPullParser.nextText());
                            mApp.setAppIconHalf(mAppIconHalf);
                        } else if ("AppIconSmall".equals(nodeName)) {
                            AppIconSmall mAppIconSmall = new AppIconSmall();
                            mAppIconSmall.setVersion(xmlPullParser.getAttributeValue("", "version"));
                            mAppIconSmall.setText(xmlPullParser.nextText());
                            mApp.setAppIconSmall(mAppIconSmall);
                        } else if ("UseCardApp".equals(nodeName)) {
                            mApp.setUseCardApp(xmlPullParser.nextText());
                        } else if ("CardAppIndex".equals(nodeName)) {
                            mApp.setCardAppIndex(xmlPullParser.nextText());
                        } else if ("UseSPClient".equals(nodeName)) {
                            mApp.setUseSPClient(xmlPullParser.nextText());
                        } else if ("APK".equals(nodeName)) {
                            APK mAPK = new APK();
                            mAPK.setVersion(xmlPullParser.getAttributeValue("", "version"));
                            mAPK.setText(xmlPullParser.nextText());
                            mApp.setApk(mAPK);
                        } else if ("AppPackageName".equals(nodeName)) {
                            mApp.setAppPackageName(xmlPullParser.nextText());
                        } else if ("LanchActivity".equals(nodeName)) {
                            mApp.setLanchActivity(xmlPullParser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Nothing happens at the AppInfo end tag because its attributes were
                        // already stored at the start tag.
                        if ("AppInfo".equals(nodeName)) {
                        } else if ("App".equals(nodeName)) {
                            // mApp is not cleared after being added, so it still refers to the App
                            // just stored until the next App start tag replaces it.
                            apps.add(mApp);
                        }
                        break;
                }
                eventType = xmlPullParser.next();

            }

        } catch (Exception e) {
            // On failure the caller gets null, but this instance keeps whatever apps and paging
            // values were set before the exception.
            e.printStackTrace();
            mAppInfo = null;
        }
        return mAppInfo;
    }

    public String getTotalAPPInList() {
        return TotalAPPInList;
    }

    public void setTotalAPPInList(String totalAPPInList) {
        TotalAPPInList = totalAPPInList;
    }

    public String getPageNum() {
        return PageNum;
    }

    public void setPageNum(String pageNum) {
        PageNum = pageNum;
    }

    public String getPageAmount() {
        return PageAmount;
    }

    public void setPageAmount(String pageAmount) {
        PageAmount = pageAmount;
    }

    public List<App> getApps() {
        return apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }
}
