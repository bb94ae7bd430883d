// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi), a device API that
// Maven Central does not serve. See SEService.
package org.simalliance.openmobileapi;

import java.io.IOException;

/**
 * A logical channel to a selected applet. The simulated SE has no applet, so Session never hands
 * one out; the type exists for the callers.
 */
public class Channel {
    private final byte[] selectResponse;

    Channel(byte[] selectResponse) {
        this.selectResponse = selectResponse;
    }

    public byte[] getSelectResponse() {
        return selectResponse;
    }

    /**
     * A SELECT (INS A4) answers 6A82 (not found); any other command answers 6D00 (instruction
     * not supported).
     */
    public byte[] transmit(byte[] command) throws IOException {
        if (command == null || command.length < 4) {
            throw new IllegalArgumentException("command must have at least 4 bytes");
        }
        if ((command[1] & 0xFF) == 0xA4) {
            return new byte[]{(byte) 0x6A, (byte) 0x82};
        }
        return new byte[]{(byte) 0x6D, (byte) 0x00};
    }

    public boolean isClosed() {
        return false;
    }
}
