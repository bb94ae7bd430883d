// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi), a device API that
// Maven Central does not serve. See SEService.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.Arrays;

import stubs.se.SimSecureElement;

/**
 * A logical channel to an applet of the simulated SIM (stubs.se.SimSecureElement), which answers
 * each command from its own state.
 */
public class Channel {
    private final byte[] selectResponse;
    private String selected;
    private boolean closed = false;

    Channel(String selected, byte[] selectResponse) {
        this.selected = selected;
        this.selectResponse = selectResponse;
    }

    public byte[] getSelectResponse() {
        return selectResponse;
    }

    /**
     * A SELECT by AID switches the channel to that applet (6A82 when the card has none); any other
     * command goes to the selected applet.
     */
    public byte[] transmit(byte[] command) throws IOException {
        if (closed) {
            throw new IllegalStateException("channel is closed");
        }
        if (command == null || command.length < 4) {
            throw new IllegalArgumentException("command must have at least 4 bytes");
        }
        String aid = SimSecureElement.selectedBy(command);
        if (aid != null) {
            byte[] response = SimSecureElement.select(Arrays.copyOfRange(command, 5, 5 + (command[4] & 0xFF)));
            if (response == null) {
                return new byte[]{(byte) 0x6A, (byte) 0x82};
            }
            selected = aid;
            return response;
        }
        return SimSecureElement.process(selected, command);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
