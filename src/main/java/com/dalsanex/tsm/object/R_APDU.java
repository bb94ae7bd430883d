/*
 * Both values are strings set by the caller; nothing here builds or checks the "command|response"
 * text, so the caller has to format it.
 */
package com.dalsanex.tsm.object;

/**
 * One result of an APDU frame sent back to the TSM server: the index of the command it answers
 * and the text "command|response".
 */
public class R_APDU {
    private String index;
    private String text;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
