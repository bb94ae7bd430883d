/*
 * Bundles a key set with software update details: the software version, a version-update value, a
 * download URL, a force-update value and a description, all stored as the given strings. Values
 * arrive through the constructor and can be replaced through the setters, and toString lists every
 * field.
 */
package com.dalsanex.tsm.object;

public class KeyUpdate {
    private KeySetInfo keySetInfo;
    private String SoftwareVersion;
    private String versionUpdate;
    private String DownloadURL;
    private String ForceUpdate;
    private String Desc;

    /**
     * versionUpdate is the last parameter although the field is declared third, so callers must
     * pass the arguments in this signature's order or two strings silently swap.
     */
    public KeyUpdate(KeySetInfo keySetInfo, String softwareVersion, String downloadURL, String forceUpdate, String desc, String versionUpdate) {
        this.keySetInfo = keySetInfo;
        SoftwareVersion = softwareVersion;
        DownloadURL = downloadURL;
        ForceUpdate = forceUpdate;
        Desc = desc;
        this.versionUpdate = versionUpdate;
    }

    public String getVersionUpdate() {
        return versionUpdate;
    }

    public void setVersionUpdate(String versionUpdate) {
        this.versionUpdate = versionUpdate;
    }

    public KeySetInfo getKeySetInfo() {
        return keySetInfo;
    }

    public void setKeySetInfo(KeySetInfo keySetInfo) {
        this.keySetInfo = keySetInfo;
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

    @Override
    public String toString() {
        // keySetInfo is printed through its own toString, which KeySetInfo does not override, so
        // it shows as the class name and hash code rather than its contents.
        return "KeyUpdate{" +
                "keySetInfo=" + keySetInfo +
                ", SoftwareVersion='" + SoftwareVersion + '\'' +
                ", DownloadURL='" + DownloadURL + '\'' +
                ", ForceUpdate='" + ForceUpdate + '\'' +
                ", Desc='" + Desc + '\'' +
                ", versionUpdate='" + versionUpdate + '\'' +
                '}';
    }
}
