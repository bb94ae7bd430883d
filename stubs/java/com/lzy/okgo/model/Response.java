// Stand-in for the OkGo HTTP library (com.lzy.okgo.model), not served by Maven Central.
package com.lzy.okgo.model;

/** Result of a request: the converted body, or the exception that stopped it. */
public class Response<T> {
    private T body;
    private Throwable exception;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        Response<T> response = new Response<T>();
        response.body = body;
        response.rawResponse = rawResponse;
        return response;
    }

    public static <T> Response<T> error(okhttp3.Response rawResponse, Throwable exception) {
        Response<T> response = new Response<T>();
        response.exception = exception;
        response.rawResponse = rawResponse;
        return response;
    }

    public T body() {
        return body;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Throwable getException() {
        return exception;
    }

    /** The HTTP status message, or the exception text when no response came back. */
    public String message() {
        if (rawResponse != null) {
            return rawResponse.message();
        }
        // With no raw response, OkGo's message() gives null, while this one falls back to the
        // exception's text, or to an empty string when there is no exception either.
        return exception == null ? "" : exception.toString();
    }
}
