/*
 * Both callbacks take plain strings, so any parsing of the body is left to the implementer.
 */
package com.dalsanex.tsm.http;

/**
 * Result callback of MyHttpUtils: the reply body on success, the error text on failure.
 */
public interface HttpInterface {
    void onSuccess(String result);

    void onError(String error);
}
