/*
 * Plain holder whose three values are all strings and null until set. index stays text, so "10"
 * sorts before "9" when indexes are compared as strings.
 */
package com.dalsanex.tsm.object;

/**
 * One command of an APDU frame sent by the TSM server: the index attribute, the ASSERT attribute
 * (expected reply head, may be empty) and the command hex text.
 */
public class C_APDU {
    private String index;
    private String ASSERT;
    private String text;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getASSERT() {
        return ASSERT;
    }

    public void setASSERT(String ASSERT) {
        this.ASSERT = ASSERT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
