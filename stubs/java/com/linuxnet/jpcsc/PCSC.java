// Stand-in for the jpcsc PC/SC reader library (com.linuxnet.jpcsc), a native device library that
// Maven Central does not serve. Only the constants the project uses (standard PC/SC values).
package com.linuxnet.jpcsc;

public class PCSC {
    public static final int SCOPE_SYSTEM = 2;
    public static final int SHARE_EXCLUSIVE = 1;
    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;
    public static final int LEAVE_CARD = 0;
}
