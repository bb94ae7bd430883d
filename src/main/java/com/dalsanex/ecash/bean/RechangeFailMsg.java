/*
 * Has only a getter; why is filled from the JSON key of the same name and is null when that key is
 * absent.
 */
package com.dalsanex.ecash.bean;

/**
 * Failure reason of a recharge, read with Gson from the memo of a NfcPayTask result.
 */
public class RechangeFailMsg {
    private String why;

    public String getWhy() {
        return why;
    }
}
