/*
 * Builds the Intent that opens HomeActivity and normalizes the saved page record that travels as
 * its "url".
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalsanex.tongren.activity.HomeActivity;

/**
 * Where the app goes after the start screens: the main screen, with the page to reopen and how
 * the app was opened.
 */
public class IntentFactory {

    /**
     * The page to reopen: the record an H5 page saved ("openRecord", GztInteractJs.saveOpenRecord),
     * or "" for none.
     */
    public static String nextActivityUrl(String openRecord) {
        // Null and "" both give ""; otherwise surrounding whitespace is removed, so "  " also
        // becomes "".
        return TextUtils.isEmpty(openRecord) ? "" : openRecord.trim();
    }

    /**
     * The main screen, carrying bundle (e.g. the push extras), "url" and "appOpenWay".
     */
    public static Intent newIntent(Context context, String url, String openWay, Bundle bundle) {
        Intent intent = new Intent(context, HomeActivity.class);
        if (bundle != null) {
            // Bundle extras go in first, so "url" and "appOpenWay" below override same-named keys
            // in it.
            intent.putExtras(bundle);
        }
        intent.putExtra("url", url);
        intent.putExtra("appOpenWay", openWay);
        return intent;
    }
}
