/*
 * Describes one application entry, serializable as a whole, and parses XML into a list of such
 * entries. The parser keeps one entry in progress: an App start tag opens a fresh App, each
 * recognised child element sets one field from its text, and the App end tag appends the entry and
 * closes it. The icons and the APK each become their own object holding a version attribute and a
 * text. The instance the parser is called on is not changed; the result is a new list, or null if
 * any step throws.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class App implements Serializable {
    /**
     * Fixed so that serialized App data stays readable after compatible changes to this class; a
     * different value makes data serialized under the old one fail to deserialize.
     */
    private static final long serialVersionUID = -1387552941297375570L;
    private String AppInfoID;
    private String AppVersion;
    private String AppType;
    private String AppName;
    private String Description;
    /**
     * The four icon fields and apk are set only by the parser when the matching element appears,
     * and they stay null otherwise.
     */
    private AppICON appICON;
    private AppIconFull appIconFull;
    private AppIconHalf appIconHalf;
    private AppIconSmall appIconSmall;
    /**
     * UseCardApp, CardAppIndex and UseSPClient hold the element text as given; the parser never
     * converts them to numbers or booleans.
     */
    private String UseCardApp;
    private String CardAppIndex;
    private String UseSPClient;
    private APK apk;
    private String AppPackageName;
    private String LanchActivity;

    /**
     * Returns a new list on each call. For <Apps><App><AppName>X</AppName></App></Apps> it holds
     * one App whose AppName is "X" and whose other fields are null.
     */
    public List<App> getParsedInstance(String xmlString) {
        List<App> apps = new ArrayList<>();
        // Null whenever the parser is outside an App element; the branches below rely on this to
        // tell whether child tags belong to an entry.
        App mApp = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            xmlPullParser.setInput(inputStream, "UTF-8");

            int eventType = xmlPullParser.getEventType();
            String nodeName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, so those never match any tag name below.
                nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A second App start tag before the first one closes replaces the entry in
                        // progress, dropping what was read into it.
                        if ("App".equals(nodeName)) {
                            mApp = new App();
                        } else if (mApp == null) {

                        } else if ("AppInfoID".equals(nodeName)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the loop's next() moves past the element.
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
                            AppICON mAppICON = new AppICON();
                            // The version attribute must be read before nextText, because once the
                            // parser has moved to the end tag the start tag's attributes are gone;
                            // the same order holds for the other icons and the APK.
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
                            // The element name LanchActivity must match the incoming XML exactly.
                            mApp.setLanchActivity(xmlPullParser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Only an App end tag commits the entry; clearing mApp stops tags between
                        // entries from changing the App just added.
                        if ("App".equals(nodeName)) {
                            apps.add(mApp);
                            mApp = null;
                        }
                        break;
                }
                eventType = xmlPullParser.next();

            }

        } catch (Exception e) {
            // Any failure returns null rather than the entries parsed so far.
            e.printStackTrace();
            apps = null;
        }
        return apps;
    }

    public String getAppInfoID() {
        return AppInfoID;
    }

    public void setAppInfoID(String appInfoID) {
        AppInfoID = appInfoID;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public AppICON getAppICON() {
        return appICON;
    }

    public void setAppICON(AppICON appICON) {
        this.appICON = appICON;
    }

    public String getUseCardApp() {
        return UseCardApp;
    }

    public void setUseCardApp(String useCardApp) {
        UseCardApp = useCardApp;
    }

    public String getCardAppIndex() {
        return CardAppIndex;
    }

    public void setCardAppIndex(String cardAppIndex) {
        CardAppIndex = cardAppIndex;
    }

    public String getUseSPClient() {
        return UseSPClient;
    }

    public void setUseSPClient(String useSPClient) {
        UseSPClient = useSPClient;
    }

    public APK getApk() {
        return apk;
    }

    public void setApk(APK apk) {
        this.apk = apk;
    }

    public String getAppPackageName() {
        return AppPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        AppPackageName = appPackageName;
    }

    public String getLanchActivity() {
        return LanchActivity;
    }

    public void setLanchActivity(String lanchActivity) {
        LanchActivity = lanchActivity;
    }

    public AppIconFull getAppIconFull() {
        return appIconFull;
    }

    public void setAppIconFull(AppIconFull appIconFull) {
        this.appIconFull = appIconFull;
    }

    public AppIconHalf getAppIconHalf() {
        return appIconHalf;
    }

    public void setAppIconHalf(AppIconHalf appIconHalf) {
        this.appIconHalf = appIconHalf;
    }

    public AppIconSmall getAppIconSmall() {
        return appIconSmall;
    }

    public void setAppIconSmall(AppIconSmall appIconSmall) {
        this.appIconSmall = appIconSmall;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
