/*
 * Holds two references that are set separately; nothing ties them together here, so either one can
 * be null until its setter runs.
 */
package com.dalsanex.tsm.object;

/**
 * An App from the TSM catalogue joined with the card application on the SE that has the same
 * CardAppIndex.
 */
public class AppAndSeApp {
    private App app;
    private AppCard appCard;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public AppCard getAppCard() {
        return appCard;
    }

    public void setAppCard(AppCard appCard) {
        this.appCard = appCard;
    }
}
