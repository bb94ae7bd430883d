/*
 * Hands the e-cash module the device IMEI by delegating to the card-load DataManager, with no
 * reading or caching of its own.
 */
package com.dalsanex.ecash.utils;

import android.content.Context;

import com.torsazo.icoverairload.util.DataManager;

/**
 * Device information for the e-cash screen. The IMEI is read (and kept) by the card-load
 * DataManager, so both modules report the same value.
 */
public class DeviceInfoManager {

    /**
     * Returns "" when the device ID cannot be read (no permission, no telephony).
     */
    public static String getIMEI(Context context) {
        return DataManager.getIMEI(context);
    }
}
