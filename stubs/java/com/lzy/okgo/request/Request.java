// Stand-in for the OkGo HTTP library (com.lzy.okgo.request), not served by Maven Central.
package com.lzy.okgo.request;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.Converter;

/** Common part of GET and POST requests; R is the concrete request type for chaining. */
public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    private Object tag;
    private Converter<T> converter;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    /** A call run synchronously with Call.execute(), using the converter set here. */
    public Call<T> adapt() {
        return new Call<T>(build(), converter);
    }

    /** Runs the request in the background; the callback converts the body and gets the result on the main thread. */
    public void execute(AbsCallback<? extends T> callback) {
        enqueue(callback);
    }

    private <C> void enqueue(AbsCallback<C> callback) {
        new Call<C>(build(), callback).enqueue(callback);
    }

    protected abstract okhttp3.Request.Builder builder();

    private okhttp3.Request build() {
        return builder().url(url).tag(tag).build();
    }
}
