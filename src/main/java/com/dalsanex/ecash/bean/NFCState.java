/*
 * Serializes its two flags to JSON in toString, so ifSupportNfc and ifOpenNfc become the JSON
 * keys. An unset flag is left out, since Gson skips null fields by default, and the static
 * instance field is not serialized.
 */
package com.dalsanex.ecash.bean;

import com.google.gson.Gson;

/**
 * NFC state of the phone as sent to the H5 page (searchNFC) with Gson: "0" means yes, "1" no.
 * One shared instance, filled by BaseActivity.initNFC.
 */
public class NFCState {
    private static NFCState nfcState;

    private String ifSupportNfc;
    private String ifOpenNfc;

    public static NFCState getInstance() {
        if (nfcState == null)
            nfcState = new NFCState();
        return nfcState;
    }

    public void setIfSupportNfc(String ifSupportNfc) {
        this.ifSupportNfc = ifSupportNfc;
    }

    public void setIfOpenNfc(String ifOpenNfc) {
        this.ifOpenNfc = ifOpenNfc;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
