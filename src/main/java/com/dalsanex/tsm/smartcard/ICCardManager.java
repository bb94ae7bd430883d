/*
 * Holds a shared NFC IsoDep handle and forwards APDU strings to SmartCardOpenmobile.
 */
package com.dalsanex.tsm.smartcard;

import android.nfc.tech.IsoDep;

public class ICCardManager {
	public static IsoDep isodep=null;

	public String sendAPDU(String indata) {
		String outdata = SmartCardOpenmobile.getInstance().sendAPDU(indata);
		return outdata;
	}

}
