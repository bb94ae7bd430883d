package stubs.card;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implements;

/**
 * IsoDep over a simulated card: replaces Robolectric's canned-answer IsoDep shadow, so the real
 * IsoDep code runs and its commands reach the card through ShadowSimTagTechnology.
 */
@Implements(IsoDep.class)
public class ShadowSimIsoDep extends ShadowSimTagTechnology {
}
