// Stand-in for the OkGo HTTP library (com.lzy.okgo.convert), not served by Maven Central.
package com.lzy.okgo.convert;

public class StringConvert implements Converter<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
