/*
 * Opens the shared web page screen on a map marker page for one seller. Before the base onCreate
 * runs, it rewrites the launching intent: the title extra comes from a string resource and the url
 * extra is built by markerUrl from the JSON in the info extra.
 */
package com.android.xsjshopping;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.activity.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家位置：extra "info" 为商家 JSON（latitude、longitude、name、address），在百度地图标注页上显示
 */
public class SellerMapActivity extends WebViewActivity {

    public static final String MARKER_URL = "http://api.map.baidu.com/marker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.h5_seller_map_title));
        // When info is missing, empty or not valid JSON, markerUrl returns null, and the url extra
        // is set to null.
        getIntent().putExtra("url", markerUrl(getIntent().getStringExtra("info")));
        super.onCreate(savedInstanceState);
    }

    static String markerUrl(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            JSONObject seller = new JSONObject(info);
            // Missing keys become empty strings through optString, so a seller without coordinates
            // gives location=",". Name and address are percent-encoded so that spaces or
            // ampersands cannot break the query; latitude and longitude are added as they are.
            return MARKER_URL + "?location=" + seller.optString("latitude") + "," + seller.optString("longitude")
                    + "&title=" + Uri.encode(seller.optString("name"))
                    + "&content=" + Uri.encode(seller.optString("address"))
                    + "&output=html";
        } catch (JSONException e) {
            return null;
        }
    }
}
