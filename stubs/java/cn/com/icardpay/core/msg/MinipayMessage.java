// Stand-in for the icardpay mini-pay message codec (cn.com.icardpay.core.msg), a vendor library not
// served by Maven Central. Plain: it does not know the message format, so every message it is given
// ends at once as a failed trade (end status 3) with no command for the card.
package cn.com.icardpay.core.msg;

public class MinipayMessage {

    public MinipayMessage(int version) {
    }

    public void decode(byte[] data) {
    }

    /** The next card command; always a finished one. */
    public MetaCommand getNextCommand(byte[] lastResponse, byte[] lastStatus) {
        return new MetaCommand();
    }

    /** Text of the trade result; empty. */
    public byte[] getConclusion() {
        return new byte[0];
    }

    /** 2 success, 3 failure: always 3. */
    public int getEndStatus() {
        return 3;
    }

    /** Encoded card results for the host; empty. */
    public byte[] encodeResult() {
        return new byte[0];
    }
}
