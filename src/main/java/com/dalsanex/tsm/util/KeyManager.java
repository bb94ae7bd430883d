/*
 * Stores a key version and up to five keys as strings in preferences through TerminalDataUtil, one
 * preference name per slot. Reading the version on a fresh install seeds both the version and key
 * slot 1 from string resources. Callers that read the version first can then expect key 1 to be
 * there. Slot numbers outside 1 to 5 are ignored on write and read as null, and errors are printed
 * and swallowed.
 */
package com.dalsanex.tsm.util;

import android.content.Context;

import com.dalsanex.tsm.R;

public class KeyManager {
    public static final String SP_KEY_VERSION = "SharePreferenceKeyVersion";
    public static final String SP_KEY_INDEX1 = "SharePreferenceKey1";
    public static final String SP_KEY_INDEX2 = "SharePreferenceKey2";
    public static final String SP_KEY_INDEX3 = "SharePreferenceKey3";
    public static final String SP_KEY_INDEX4 = "SharePreferenceKey4";
    public static final String SP_KEY_INDEX5 = "SharePreferenceKey5";


    public static void setKeyVersion(Context context, String keyVersion) {
        try {
            String preferencekey = SP_KEY_VERSION;
            TerminalDataUtil.setPrefenceString(context, preferencekey, keyVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getKeyVersion(Context context) {
        String preferenceString;
        try {
            String preferencekey = SP_KEY_VERSION;
            preferenceString = TerminalDataUtil.getPreferenceString(context, preferencekey);
            // An empty stored value counts as never set; if the lookup returned null, equals would
            // throw and the catch would return null.
            if (preferenceString.equals("")) {
                // none yet: the initial key set the app ships with
                preferenceString = context.getString(R.string.tsm_key_version);
                // Both values are saved, so this seeding runs once and later calls return the
                // stored version; only slot 1 is seeded, and slots 2 to 5 stay empty until setKey
                // fills them.
                setKeyVersion(context, preferenceString);
                setKey(context, 1, context.getString(R.string.tsm_key1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            preferenceString = null;
        }
        return preferenceString;
    }

    /**
     * Slots outside 1 to 5 return without writing anything.
     */
    public static void setKey(Context context, int index, String key) {
        try {
            String preferencekey;
            switch (index) {
                case 1:
                    preferencekey = SP_KEY_INDEX1;
                    break;
                case 2:
                    preferencekey = SP_KEY_INDEX2;
                    break;
                case 3:
                    preferencekey = SP_KEY_INDEX3;
                    break;
                case 4:
                    preferencekey = SP_KEY_INDEX4;
                    break;
                case 5:
                    preferencekey = SP_KEY_INDEX5;
                    break;
                default:
                    return;
            }
            TerminalDataUtil.setPrefenceString(context, preferencekey, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a slot outside 1 to 5, an empty stored value or any exception, so callers
     * must check for null before decoding the key.
     */
    public static String getKey(Context context, int index) {

        try {
            String preferencekey;
            switch (index) {
                case 1:
                    preferencekey = SP_KEY_INDEX1;
                    break;
                case 2:
                    preferencekey = SP_KEY_INDEX2;
                    break;
                case 3:
                    preferencekey = SP_KEY_INDEX3;
                    break;
                case 4:
                    preferencekey = SP_KEY_INDEX4;
                    break;
                case 5:
                    preferencekey = SP_KEY_INDEX5;
                    break;
                default:
                    return null;
            }
            String preferenceString = TerminalDataUtil.getPreferenceString(context, preferencekey);
            // Turning empty into null lets callers check for a missing key with a single null
            // test.
            if (preferenceString.equals("")) {
                preferenceString = null;
            }
            return preferenceString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
