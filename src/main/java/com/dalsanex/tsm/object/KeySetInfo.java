/*
 * Groups a key set's version and amount, both kept as text, with its list of KeyInfo entries;
 * nothing here checks that KeyAmount matches the size of the list.
 */
package com.dalsanex.tsm.object;

import java.util.List;

public class KeySetInfo {
    private String KeyVersion;
    private String KeyAmount;
    private List<KeyInfo> keyInfos;

    public String getKeyVersion() {
        return KeyVersion;
    }

    public void setKeyVersion(String keyVersion) {
        KeyVersion = keyVersion;
    }

    public String getKeyAmount() {
        return KeyAmount;
    }

    public void setKeyAmount(String keyAmount) {
        KeyAmount = keyAmount;
    }

    public List<KeyInfo> getKeyInfos() {
        return keyInfos;
    }

    public void setKeyInfos(List<KeyInfo> keyInfos) {
        this.keyInfos = keyInfos;
    }
}
