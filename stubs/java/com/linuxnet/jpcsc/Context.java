// Stand-in for the jpcsc PC/SC reader library (com.linuxnet.jpcsc), a native device library that
// Maven Central does not serve. No reader is present: ListReaders gives none and Connect fails.
package com.linuxnet.jpcsc;

public class Context {

    public Context() {
    }

    public void EstablishContext(int scope, String reserved1, String reserved2) {
    }

    public String[] ListReaders() {
        return new String[0];
    }

    public void ReleaseContext() {
    }

    public Card Connect(String reader, int shareMode, int preferredProtocols) {
        throw new IllegalStateException("no PC/SC reader: " + reader);
    }
}
