/*
 * Pairs one request call with two result callbacks: loadData on Presenter starts a POST, and
 * either returnData or LoadError comes back on View carrying the same what.
 */
package com.dalsanex.tsm.constract;

/**
 * 请求数据的契约：Presenter 发请求，View 收结果
 * what 是调用方给的请求码，原样带回，调用方据此区分是哪一个请求的结果
 */
public interface RealtConstract {

    interface View {
        /**
         * 服务器返回的报文
         */
        void returnData(String data, int what);

        /**
         * 请求失败，tag 为错误描述
         */
        void LoadError(String tag, int what);
    }

    interface Presenter {
        /**
         * 以 json 为请求体 POST 到 url
         */
        void loadData(String json, String tag, String url, int what);
    }
}
