/*
 * Lists the three card kinds IC_CARD, UNION_CARD and M1_CARD, with no data attached.
 */
package com.dalsanex.buscard.nfc;

public enum CardType {
    IC_CARD, UNION_CARD, M1_CARD
}
