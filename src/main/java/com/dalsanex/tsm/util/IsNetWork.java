/*
 * Pass-through whose answer comes entirely from Utils.isNetworkAvailable with the given context.
 */
package com.dalsanex.tsm.util;

import android.content.Context;

import com.dalsanex.tongren.cpf.httputils.Utils;

public class IsNetWork {

    /**
     * 是否有已连接的网络
     */
    public static boolean isNetworkConnected(Context context) {
        return Utils.isNetworkAvailable(context);
    }
}
