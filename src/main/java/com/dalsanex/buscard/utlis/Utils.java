/*
 * Holds card fields as mutable static strings shared across the whole process, plus small helpers.
 * The fields start empty and keep their last values until they are overwritten, so values from an
 * earlier card remain unless they are replaced.
 */
package com.dalsanex.buscard.utlis;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * 读卡、充值过程中共享的卡片信息
 */
public class Utils {
    /** F4 IC卡, F5 银联卡 */
    public static String cardFlag = "";
    /** 15文件 */
    public static String publicInfo = "";
    /** 17文件 */
    public static String recognitionInfo = "";
    public static String uid = "";
    public static String AppId = "";
    public static String cardSeq = "";
    public static String cardRand = "";
    public static String city = "";

    /**
     * 非空：不为 null、"" 或 "null"
     */
    public static boolean noNull(String str) {
        // Treats the literal text "null" as empty too, which is what a null becomes when
        // concatenated into a string.
        return str != null && str.length() > 0 && !str.equals("null");
    }

    public static int dp2px(Context context, int dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5 instead of 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void turnOffBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // disable() turns Bluetooth off for the whole device, not just this app, and returns
            // before the radio has finished switching off.
            adapter.disable();
        }
    }
}
