/*
 * Presenter with no state of its own beyond the View and Context it was given; each loadData call
 * starts an independent POST.
 */
package com.dalsanex.tsm.persenter;

import android.content.Context;

import com.dalsanex.tsm.constract.RealtConstract;
import com.dalsanex.tsm.http.HttpInterface;
import com.dalsanex.tsm.http.MyHttpUtils;

/**
 * 通用请求：把 json POST 到 url（MyHttpUtils），结果连同请求码交回 View
 * 回调在主线程
 */
public class BasePersenter implements RealtConstract.Presenter {

    private RealtConstract.View view;
    private Context context;

    public BasePersenter(RealtConstract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * tag 目前调用方都传 ""，不参与请求
     */
    @Override
    public void loadData(String json, String tag, String url, final int what) {
        MyHttpUtils.postString(context, url, json, new HttpInterface() {
            @Override
            public void onSuccess(String result) {
                view.returnData(result, what);
            }

            @Override
            public void onError(String error) {
                view.LoadError(error, what);
            }
        });
    }
}
