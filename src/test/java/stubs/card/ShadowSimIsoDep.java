package stubs.card;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * IsoDep over a simulated card: replaces Robolectric's canned-answer IsoDep shadow, so the real
 * IsoDep code runs and its commands reach the card through ShadowSimTagTechnology. The transceive
 * timeout is kept here (the NFC service keeps it on a device).
 */
@Implements(IsoDep.class)
public class ShadowSimIsoDep extends ShadowSimTagTechnology {

    /**
     * Survives close(), which on Android puts transceive timeouts back to their defaults.
     */
    private int timeout = 618;

    @Implementation
    protected void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Implementation
    protected int getTimeout() {
        return timeout;
    }
}
