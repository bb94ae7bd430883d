// Stand-in for the OkGo HTTP library (com.lzy.okgo.request), not served by Maven Central.
package com.lzy.okgo.request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder builder() {
        return new okhttp3.Request.Builder().get();
    }
}
