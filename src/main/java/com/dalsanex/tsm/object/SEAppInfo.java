/*
 * Joins app records and card app records parsed from the same XML into pairs. getParsedInstance
 * builds both lists through App and CardAppInfo. It then compares every app's CardAppIndex with
 * every card app's, ignoring case, and keeps one pair per match.
 */
package com.dalsanex.tsm.object;

import java.util.ArrayList;
import java.util.List;

public class SEAppInfo {

    private List<AppAndSeApp> appAndSeApps;

    public SEAppInfo getParsedInstance(String xml) {

        try {
            // The list is replaced on each call, so results never carry over; if a later step
            // throws, the field keeps the pairs built so far while the method returns null.
            appAndSeApps = new ArrayList<>();

//第一步获取所有的App信息
            App app = new App();
            List<App> apps = new ArrayList<>();
            apps = app.getParsedInstance(xml);

//第二步获取所有的AppCard的信息
            CardAppInfo cardAppInfo = new CardAppInfo();
            cardAppInfo = cardAppInfo.getParsedInstance(xml);
            List<AppCard> appCards = new ArrayList<>();
            appCards = cardAppInfo.getApps();

//第三步依次遍历，找寻相同的CardAppIndex
            for (int i = 0; i < apps.size(); i++) {
                String cardindex_app = apps.get(i).getCardAppIndex();
                for (int j = 0; j < appCards.size(); j++) {
                    String cardindex_se = appCards.get(j).getCardAppIndex();
                    // A null app index throws here and is caught below. Example: apps A1, B2 and
                    // card apps a1, C3 give one pair, A1 with a1.
                    if (cardindex_app.equalsIgnoreCase(cardindex_se)) {
                        AppAndSeApp appAndSeApp = new AppAndSeApp();
                        appAndSeApp.setApp(apps.get(i));
                        appAndSeApp.setAppCard(cardAppInfo.getApps().get(j));
                        appAndSeApps.add(appAndSeApp);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return this;
    }

    public List<AppAndSeApp> getAppAndSeApps() {
        return appAndSeApps;
    }

    public void setAppAndSeApps(List<AppAndSeApp> appAndSeApps) {
        this.appAndSeApps = appAndSeApps;
    }

}
