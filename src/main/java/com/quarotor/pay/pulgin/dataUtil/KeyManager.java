/*
 * Holds the two TSM session keys as private static hex strings behind getters. No setter is
 * declared here, so only code in this class assigns them.
 */
package com.quarotor.pay.pulgin.dataUtil;

/**
 * Session keys of the TSM exchange used by TSMUtil: MAK checks message MACs, SK decrypts message
 * fields. Both are 16-byte keys as 32 hex digits. Nothing in the app runs the key exchange that
 * would fill them, so they stay empty (TSMUtil then fails its MAC check and decryption).
 */
public class KeyManager {
    private static String MAK = "";
    private static String SK = "";

    public static String getMAK() {
        return MAK;
    }

    public static String getSK() {
        return SK;
    }
}
