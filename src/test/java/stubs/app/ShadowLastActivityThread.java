package stubs.app;

import android.app.ActivityThread;
import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

/**
 * Robolectric's ActivityThread shadow (robolectric.properties), except that
 * currentApplication() answers the last application it saw while Robolectric sets up the next
 * test and has none. An image load or server reply that lands on an old screen then, and lays
 * it out, works on that screen's application instead of failing the new test.
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ShadowLastActivityThread extends ShadowActivityThread {

    private static Application last;

    @Implementation
    protected static Application currentApplication() {
        Object thread = currentActivityThread();
        if (thread != null) {
            last = ((ActivityThread) thread).getApplication();
        }
        return last;
    }
}
