// Stand-in for the OkGo HTTP library (com.lzy.okgo.adapter), not served by Maven Central.
package com.lzy.okgo.adapter;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.OkHttpClient;

/** One request: network failures are retried up to OkGo's retry count, non-2xx answers are errors. */
public class Call<T> {
    private final okhttp3.Request request;
    private final Converter<T> converter;

    public Call(okhttp3.Request request, Converter<T> converter) {
        this.request = request;
        this.converter = converter;
    }

    /** Runs on the calling thread and returns the result; failures are in Response.getException(). */
    public Response<T> execute() throws Exception {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        int retries = OkGo.getInstance().getRetryCount();
        okhttp3.Call call = client.newCall(request);
        for (int attempt = 0; ; attempt++) {
            okhttp3.Response raw;
            try {
                raw = call.execute();
            } catch (IOException e) {
                if (attempt < retries && !call.isCanceled()) {
                    call = call.clone();
                    continue;
                }
                return Response.error(null, e);
            }
            return convert(raw);
        }
    }

    /** Runs in the background and reports onStart, onSuccess or onError, then onFinish on the main thread. */
    public void enqueue(final AbsCallback<T> callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        final int retries = OkGo.getInstance().getRetryCount();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int attempt;

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                if (attempt < retries && !call.isCanceled()) {
                    attempt++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(Response.<T>error(null, e));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response raw) {
                deliver(convert(raw));
            }

            private void deliver(final Response<T> response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private Response<T> convert(okhttp3.Response raw) {
        try {
            if (!raw.isSuccessful()) {
                return Response.error(raw, new IOException("HTTP " + raw.code() + " " + raw.message()));
            }
            return Response.success(converter.convertResponse(raw), raw);
        } catch (Throwable e) {
            return Response.error(raw, e);
        } finally {
            raw.close();
        }
    }
}
