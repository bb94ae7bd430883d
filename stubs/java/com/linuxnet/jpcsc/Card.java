// Stand-in for the jpcsc PC/SC reader library (com.linuxnet.jpcsc), a native device library that
// Maven Central does not serve. No card can be connected (see Context.Connect).
package com.linuxnet.jpcsc;

public class Card {

    Card() {
    }

    public byte[] Transmit(byte[] apdu, int offset, int length) {
        throw new IllegalStateException("no PC/SC card");
    }

    public void Disconnect(int disposition) {
    }
}
