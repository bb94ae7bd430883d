// Stand-in, under Robolectric only, for the X5 web engine's start (com.tencent.smtt.sdk.QbSdk): the
// served SDK would start a download of its engine core on background threads, which cannot work here
// (no network) and outlives each test. The app's call stays; it reports that the system web view is used.
package stubs.x5;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = QbSdk.class, isInAndroidSdk = false)
public class ShadowQbSdk {

    @Implementation
    protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
