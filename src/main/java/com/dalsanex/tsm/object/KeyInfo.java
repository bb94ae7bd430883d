/*
 * Holds one key entry as two plain strings, its KeyIndex and its value, with no parsing or checks.
 */
package com.dalsanex.tsm.object;

public class KeyInfo {
    private String KeyIndex;
    private String value;

    public String getKeyIndex() {
        return KeyIndex;
    }

    public void setKeyIndex(String keyIndex) {
        KeyIndex = keyIndex;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
