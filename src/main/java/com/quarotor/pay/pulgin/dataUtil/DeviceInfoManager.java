/*
 * Formats the current time with a new SimpleDateFormat on each call, so concurrent callers never
 * share one formatter. An invalid pattern makes the constructor throw IllegalArgumentException.
 */
package com.quarotor.pay.pulgin.dataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device information for the card plugin.
 */
public class DeviceInfoManager {

    /**
     * Current local time in the given SimpleDateFormat pattern, e.g. "yyyyMMddHHmmss".
     */
    public static String getSystemTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
