// Stand-in for the icardpay mini-pay message codec (cn.com.icardpay.core.msg), a vendor library not
// served by Maven Central. See MinipayMessage.
package cn.com.icardpay.core.msg;

public class MetaCommand {

    public byte[] getTip() {
        return new byte[0];
    }

    public boolean isFinished() {
        return true;
    }

    public byte[] getCommand() {
        return new byte[0];
    }
}
