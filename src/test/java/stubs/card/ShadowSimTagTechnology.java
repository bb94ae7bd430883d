package stubs.card;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The NFC service side of a tag technology (IsoDep, MifareClassic, ...) under Robolectric: the
 * connection is kept on the Tag as the real NFC stack does (one technology at a time; closing one
 * resets the card's RF link), and commands go to the simulated card the Tag was read from.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowSimTagTechnology {

    @RealObject
    protected Object realObject;
    private boolean connected;

    private Tag tag() {
        return ((TagTechnology) realObject).getTag();
    }

    private int tech() {
        return (Integer) ReflectionHelpers.getField(realObject, "mSelectedTechnology");
    }

    private SimCard card() throws IOException {
        SimCard card = SimCard.of(tag());
        if (card == null || !card.isPresent(tag())) {
            throw new IOException();
        }
        return card;
    }

    /**
     * Never throws UnsupportedOperationException, which Android's connect throws when the NFC
     * adapter does not support the technology.
     */
    @Implementation
    protected void connect() throws IOException {
        card();
        if (!tag().setConnectedTechnology(tech())) {
            throw new IOException("Only one TagTechnology can be connected at a time.");
        }
        connected = true;
    }

    @Implementation
    protected void close() throws IOException {
        SimCard card = SimCard.of(tag());
        if (card != null) {
            card.rfReset(tag());
        }
        connected = false;
        tag().setTechnologyDisconnected();
    }

    @Implementation
    protected boolean isConnected() {
        SimCard card = SimCard.of(tag());
        return connected && card != null && card.isPresent(tag());
    }

    @Implementation
    protected void checkConnected() {
        int current = tag().getConnectedTechnology();
        if (current != tech() || current == -1) {
            throw new IllegalStateException("Call connect() first!");
        }
    }

    @Implementation
    protected byte[] transceive(byte[] data, boolean raw) throws IOException {
        checkConnected();
        SimCard card = SimCard.of(tag());
        if (card == null) {
            throw new IOException();
        }
        return card.transceive(tag(), data, raw);
    }
}
