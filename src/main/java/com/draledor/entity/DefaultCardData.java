/*
 * Holds a display entry for a card: a description text, an int icon value, a default flag and a
 * card id, each behind plain accessors.
 */
package com.draledor.entity;

public class DefaultCardData {
    private String describle;
    private int icon;
    private boolean isDefault;

    public String getCloudcardId() {
        return cloudcardId;
    }

    public void setCloudcardId(String cloudcardId) {
        this.cloudcardId = cloudcardId;
    }

    private String cloudcardId;

    /**
     * Sets the three display values only; cloudcardId stays null until setCloudcardId is called,
     * and the no-argument constructor leaves every field at null, 0 or false.
     */
    public DefaultCardData(String describle, int icon, boolean isDefault) {
        this.describle = describle;
        this.icon = icon;
        this.isDefault = isDefault;
    }
    public DefaultCardData(){

    }

    public String getDescrible() {
        return describle;
    }

    public void setDescrible(String describle) {
        this.describle = describle;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * The boolean accessor pair is isDefault/setDefault, so bean-style introspection sees the
     * property as default, not isDefault.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    @Override
    public String toString() {
        return "DefaultCardData{" +
                "describle='" + describle + '\'' +
                ", icon=" + icon +
                ", isDefault=" + isDefault +
                ", cloudcardId='" + cloudcardId + '\'' +
                '}';
    }
}
