// Stand-in for lib_zxing (com.uuzuche.lib_zxing), not served by Maven Central.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    /** The real library reads the screen size for its scan view; no scan view here. */
    public static void initDisplayOpinion(Context context) {
    }
}
