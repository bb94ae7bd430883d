// Stand-in device (stubs.card): a MIFARE Classic 1K card (16 sectors of 4 blocks, key A
// FFFFFFFFFFFF), answering authenticate, read and write from its memory. Not app code.
package stubs.card;

import android.os.Bundle;

import java.io.IOException;

public class SimM1Card extends SimCard {

    private static final String KEY_A = "FFFFFFFFFFFF";
    private final byte[][] blocks = new byte[64][16];
    private int authenticatedSector = -1;

    public SimM1Card(byte[] uid) {
        super(uid);
        System.arraycopy(uid, 0, blocks[0], 0, Math.min(uid.length, 16));
    }

    /** The 16 bytes of an absolute block. */
    public synchronized byte[] block(int index) {
        return blocks[index].clone();
    }

    public synchronized void setBlock(int index, byte[] data) {
        System.arraycopy(data, 0, blocks[index], 0, 16);
    }

    @Override
    protected int[] techs() {
        return new int[]{1 /* NFC_A */, 8 /* MIFARE_CLASSIC */};
    }

    @Override
    protected Bundle[] techExtras() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        return new Bundle[]{nfcA, new Bundle()};
    }

    @Override
    protected void reset() {
        authenticatedSector = -1;
    }

    @Override
    protected byte[] answer(byte[] command, boolean raw) throws IOException {
        int op = command[0] & 0xFF;
        int block = command.length > 1 ? command[1] & 0xFF : -1;
        if (block < 0 || block >= 64) {
            throw new IOException("Transceive failed");
        }
        if (op == 0x60 || op == 0x61) {
            String key = LoadKeys.hex(java.util.Arrays.copyOfRange(command, 6, 12));
            if (op != 0x60 || !key.equals(KEY_A)) {
                authenticatedSector = -1;
                throw new IOException("Transceive failed");
            }
            authenticatedSector = block / 4;
            return new byte[0];
        }
        if (authenticatedSector != block / 4) {
            throw new IOException("Transceive failed");
        }
        if (op == 0x30) {
            return blocks[block].clone();
        }
        if (op == 0xA0 && command.length == 18 && block != 0) {
            System.arraycopy(command, 2, blocks[block], 0, 16);
            return new byte[0];
        }
        throw new IOException("Transceive failed");
    }
}
