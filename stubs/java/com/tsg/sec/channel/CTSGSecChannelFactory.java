// Stand-in for the TSG secure-channel SDK (com.tsg.sec.channel), a vendor library not served by
// Maven Central. Plain: it hands out a channel that never connects (see CTSGSecChannelImpl).
package com.tsg.sec.channel;

import android.content.Context;

public class CTSGSecChannelFactory {

    public CTSGSecChannelImpl getCTSGSecChannelIntance(Context context) {
        return new CTSGSecChannelImpl();
    }
}
