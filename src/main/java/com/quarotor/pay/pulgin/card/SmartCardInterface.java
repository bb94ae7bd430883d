package com.quarotor.pay.pulgin.card;

/**
 * Marker for the classes that talk to a smart card (SmartCardTransMgr, PBOCMgr, PBOCManager,
 * NFCPayActivity); it declares no method.
 */
public interface SmartCardInterface {
}
