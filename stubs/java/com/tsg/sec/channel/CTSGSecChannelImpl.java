// Stand-in for the TSG secure-channel SDK (com.tsg.sec.channel), a vendor library not served by
// Maven Central. Plain: there is no VPN gateway behind it, so connecting fails and no data comes
// back; the mini-pay trade ends with "secure channel failed".
package com.tsg.sec.channel;

public class CTSGSecChannelImpl {

    CTSGSecChannelImpl() {
    }

    /** Returns 0: nothing to prepare. */
    public int nfcInit(int mode) {
        return 0;
    }

    /** Returns -1: no secure channel can be opened to host:port. */
    public int nfcConnect(String host, int port) {
        return -1;
    }

    /** Returns null: no channel, no answer. */
    public byte[] nfcSendData(int secMode, byte[] data, int len) {
        return null;
    }

    public void disConnected() {
    }
}
