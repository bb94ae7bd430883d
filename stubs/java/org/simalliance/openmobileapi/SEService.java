// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi), a device API that
// Maven Central does not serve. Plain: one reader "SIM1" whose secure element is the simulated SIM
// of stubs.se.SimSecureElement (it keeps the applets installed on it and answers from them).
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Connection to the SE service. As with the system service, the connection completes later: the
 * callback runs on the main thread after the constructor returns, and getReaders throws until
 * then.
 */
public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private final Reader[] readers;
    private volatile boolean connected = false;
    private volatile boolean shutdown = false;

    public SEService(Context context, final CallBack listener) {
        readers = new Reader[]{new Reader(this, "SIM1")};
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutdown) {
                    return;
                }
                connected = true;
                if (listener != null) {
                    listener.serviceConnected(SEService.this);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public Reader[] getReaders() {
        if (!connected) {
            throw new IllegalStateException("service not connected to system");
        }
        return readers;
    }

    public void shutdown() {
        shutdown = true;
        connected = false;
        for (Reader reader : readers) {
            reader.closeSessions();
        }
    }
}
