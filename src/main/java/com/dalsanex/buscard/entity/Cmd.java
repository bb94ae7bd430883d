/*
 * Holds one command key, which is passed with a tag to NfcCard.execCmd.
 */
package com.dalsanex.buscard.entity;

public class Cmd {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
