/*
 * Base holder for version and text, shared by the icon and APK subclasses, which add no fields of
 * their own. Both values are plain strings and stay null until set.
 */
package com.dalsanex.tsm.object;

import java.io.Serializable;

/**
 * A resource of an App (icon or APK): the version attribute and the element text (its URL).
 * Serializable because App is.
 */
public class AppResource implements Serializable {
    private static final long serialVersionUID = 1L;
    private String version;
    private String text;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
