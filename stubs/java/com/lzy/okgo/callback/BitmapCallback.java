// Stand-in for the OkGo HTTP library (com.lzy.okgo.callback), not served by Maven Central.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {
    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        // Decodes the image at full size, while OkGo's BitmapCallback can be given a maximum width
        // and height to scale the bitmap down.
        byte[] bytes = response.body().bytes();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + response.request().url());
        }
        return bitmap;
    }
}
