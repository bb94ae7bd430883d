package com.dalsanex.ecash.bean;

/**
 * Decrypted write-card message of the H5 page (EcashInteractiveJs.writeCard), read with Gson and
 * kept in PbocDatas. No field of it is read in the app.
 */
public class WriteCardInfo {
}
