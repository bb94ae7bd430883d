// Stand-in device (stubs.card): a contactless card in front of the phone, for the NFC code under
// Robolectric. A card is found by the id of the Tag the code holds; each tap() is a new presentation
// of the card (a new Tag), and a Tag of an earlier presentation is out of the field. Not app code.
package stubs.card;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SimCard {

    private static final Map<String, SimCard> cards = new ConcurrentHashMap<String, SimCard>();

    private final byte[] uid;
    private int presentation;
    private boolean inField;
    /** Commands received, as upper-case hex, oldest first. */
    private final List<String> log = new ArrayList<String>();

    protected SimCard(byte[] uid) {
        this.uid = uid;
        cards.put(LoadKeys.hex(uid), this);
    }

    /** The card the given Tag was read from; null for a tag that is no simulated card. */
    public static SimCard of(Tag tag) {
        return tag == null ? null : cards.get(LoadKeys.hex(tag.getId()));
    }

    /** The technologies (TagTechnology codes) and their extras the card shows to the phone. */
    protected abstract int[] techs();

    protected abstract Bundle[] techExtras();

    /** Answers one command sent through a technology of the card (raw: not ISO-DEP framed). */
    protected abstract byte[] answer(byte[] command, boolean raw) throws IOException;

    /** Power-up or RF reset: the card forgets its selection and authentication. */
    protected abstract void reset();

    /**
     * Puts the card in front of the phone: a new Tag, handed to the app in the intent the NFC
     * service sends (ACTION_TECH_DISCOVERED with EXTRA_TAG and EXTRA_ID).
     */
    public synchronized Intent tap() {
        presentation++;
        inField = true;
        reset();
        Tag tag = new Tag(uid, techs(), techExtras(), presentation, 0L, null);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, uid);
    }

    /** Takes the card away from the phone. */
    public synchronized void remove() {
        inField = false;
    }

    /** The card leaves the field in the middle of a command (after it acted, before the reply). */
    protected void lostInField() throws IOException {
        inField = false;
        throw new android.nfc.TagLostException("Tag was lost.");
    }

    /** Whether the Tag is the card's current presentation and the card is still in the field. */
    public synchronized boolean isPresent(Tag tag) {
        return inField && tag.getServiceHandle() == presentation;
    }

    /** The RF link of the Tag was reset (a technology closed): the card starts over. */
    public synchronized void rfReset(Tag tag) {
        if (isPresent(tag)) {
            reset();
        }
    }

    public synchronized byte[] transceive(Tag tag, byte[] command, boolean raw) throws IOException {
        if (!isPresent(tag)) {
            throw new android.nfc.TagLostException("Tag was lost.");
        }
        log.add(LoadKeys.hex(command));
        return answer(command, raw);
    }

    /** The commands the card received, as hex. */
    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }
}
