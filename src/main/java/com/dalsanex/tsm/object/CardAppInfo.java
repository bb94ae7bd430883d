/*
 * Parses an XML list of card applications into this instance. Each AppSE element becomes an
 * AppCard filled from its CardAppIndex, AppName, AppType, PAN, AID and IsActive children, and the
 * card is appended to apps when its end tag is reached. The method returns this, or null if
 * parsing throws.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CardAppInfo {
    private List<AppCard> apps;

    public List<AppCard> getApps() {
        return apps;
    }

    public void setApps(List<AppCard> apps) {
        this.apps = apps;
    }

    public CardAppInfo getParsedInstance(String xmlString) {
        CardAppInfo mCardAppInfo = this;
        try {
            // Reset on each call, so a parse never mixes in cards from an earlier one.
            apps = new ArrayList<>();
            AppCard mAppCard = null;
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
                        // The parser reads nothing from the CardAppInfo wrapper, so its start tag
                        // needs no handling.
                        if ("CardAppInfo".equals(nodeName)) {
                        } else if ("AppSE".equals(nodeName)) {
                            mAppCard = new AppCard();
                        } else {
                            // Field elements outside any AppSE element are dropped here.
                            if(mAppCard != null) {
                                if ("CardAppIndex".equals(nodeName)) {
                                    if(mAppCard != null) mAppCard.setCardAppIndex(xmlPullParser.nextText());
                                } else if ("AppName".equals(nodeName)) {
                                    if(mAppCard != null) mAppCard.setAppName(xmlPullParser.nextText());
                                } else if ("AppType".equals(nodeName)) {
                                    if(mAppCard != null) mAppCard.setAppType(xmlPullParser.nextText());
                                } else if ("PAN".equals(nodeName)) {
                                    // Each child uses nextText, which leaves the parser on the
                                    // child's end tag; the loop's next() then continues with the
                                    // following sibling.
                                    mAppCard.setPAN(xmlPullParser.nextText());
                                } else if ("AID".equals(nodeName)) {
                                    mAppCard.setAID(xmlPullParser.nextText());
                                } else if ("IsActive".equals(nodeName)) {
                                    mAppCard.setIsActive(xmlPullParser.nextText());
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Only the AppSE end tag matters: the finished card is added and the
                        // reference cleared, so tags between cards are ignored.
                        if ("AppInfo".equals(nodeName)) {
                        } else if ("AppSE".equals(nodeName)) {
                            apps.add(mAppCard);
                            mAppCard = null;
                        }
                        break;
                }
                eventType = xmlPullParser.next();

            }

        } catch (Exception e) {
            // A failure yields null, though apps may already hold the cards parsed before it.
            e.printStackTrace();
            mCardAppInfo = null;
        }
        return mCardAppInfo;
    }
}
