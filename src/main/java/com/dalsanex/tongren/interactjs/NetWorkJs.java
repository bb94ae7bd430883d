/*
 * Exposes one connectivity check to the page: it returns "00" when NetWorkUtils reports a
 * connected network and "01" otherwise. GztPayjs has an identical isNetwork.
 */
package com.dalsanex.tongren.interactjs;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dalsanex.ecash.utils.NetWorkUtils;
import com.dalsanex.tsm.util.LogUtils;

public class NetWorkJs {

    private Context context;



    public NetWorkJs(Context context) {
        this.context=context;

    }


    /**
     * 是否有网
     *
     * @return 00 有网  01 无网
     */
    @JavascriptInterface
    public String isNetwork() {
        LogUtils.logi("NetWorkJs::isNetwork", "netState ");
        // The default covers every outcome that is not a connected network.
        String netSate = "01";

        boolean haveNet = NetWorkUtils.isNetworkConnected(context);
        if (haveNet) {
            netSate = "00";

        }
        LogUtils.logi("NetWorkJs::isNetwork", "netState: " + netSate);
        return netSate;
    }

}
