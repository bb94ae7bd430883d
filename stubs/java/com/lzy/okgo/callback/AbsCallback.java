// Stand-in for the OkGo HTTP library (com.lzy.okgo.callback), not served by Maven Central.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

/** Request callback; every method runs on the main thread, conversion runs on the network thread. */
public abstract class AbsCallback<T> implements Converter<T> {

    /**
     * Takes no argument here, while OkGo's onStart is handed the request that is starting.
     */
    public void onStart() {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed", response.getException());
    }

    public void onFinish() {
    }
}
