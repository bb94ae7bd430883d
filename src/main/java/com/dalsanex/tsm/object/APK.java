/*
 * Adds nothing to AppResource except its own serialVersionUID.
 */
package com.dalsanex.tsm.object;

/**
 * The APK element of an App (download URL of the client APK): version attribute and text.
 */
public class APK extends AppResource {
    private static final long serialVersionUID = 1L;
}
