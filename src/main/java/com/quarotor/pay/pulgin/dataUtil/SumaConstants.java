package com.quarotor.pay.pulgin.dataUtil;

/**
 * Marker for the Suma card-plugin classes (PBOCMgr, the SD/IC PbocCard, NFCPayActivity). The
 * implementers read no constant from it; the shared constants of the app are in
 * com.dalsanex.tongren.cpf.SumaConstants.
 */
public interface SumaConstants {
}
