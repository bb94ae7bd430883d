/*
 * Plain holder of a parsed APDU reply; both fields stay null until the parser sets them, and sw
 * holds no data bytes.
 */
package com.dalsanex.tsm.apdufunc;

/**
 * An APDU reply split into its data (hex, may be empty) and the status word (last 4 hex chars).
 */
public class ApduResp {
    private String value;
    private String sw;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSw() {
        return sw;
    }

    public void setSw(String sw) {
        this.sw = sw;
    }
}
