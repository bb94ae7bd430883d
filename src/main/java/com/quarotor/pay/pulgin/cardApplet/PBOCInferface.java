package com.quarotor.pay.pulgin.cardApplet;

/**
 * Marker for the PBOC card applets (PBOCMgr, PBOCManager); it declares no method.
 */
public interface PBOCInferface {
}
