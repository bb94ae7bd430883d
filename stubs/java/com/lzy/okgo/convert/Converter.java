// Stand-in for the OkGo HTTP library (com.lzy.okgo.convert), not served by Maven Central.
package com.lzy.okgo.convert;

/** Turns an okhttp response into the body type T. */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
