/*
 * Plain holder for one parsed TLV; the three hex parts are stored as text, and getTotalLength adds
 * up their lengths.
 */
package com.dalsanex.tsm.apdufunc;

/**
 * One BER-TLV entry read from a hex string; tag, length and value are kept as hex text.
 */
public class TLV {
    private String tag;
    private String length;
    private String value;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Number of hex chars taken by tag, length and value together, i.e. how far to move a cursor
     * to reach the next TLV.
     */
    public int getTotalLength() {
        // Counts chars, not bytes, and skips null parts: tag "9F38", length "02" and value "0000"
        // give 4 + 2 + 4 = 10 chars, which is five bytes.
        int total = 0;
        if (tag != null) total += tag.length();
        if (length != null) total += length.length();
        if (value != null) total += value.length();
        return total;
    }
}
