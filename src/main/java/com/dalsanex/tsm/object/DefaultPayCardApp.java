/*
 * Two-field holder; bActive defaults to false and aid to null, so an entry built without setters
 * reads as an inactive application with no AID.
 */
package com.dalsanex.tsm.object;

/**
 * One entry of the CRS application list on the SE: the application AID and whether it is the
 * active (default pay) application.
 */
public class DefaultPayCardApp {
    private boolean bActive;
    private String aid;

    public boolean isbActive() {
        return bActive;
    }

    public void setbActive(boolean bActive) {
        this.bActive = bActive;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
}
