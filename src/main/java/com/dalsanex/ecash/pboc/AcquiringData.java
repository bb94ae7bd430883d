/*
 * All fields are public, static and mutable, so each new card read overwrites what the last one
 * left, and readers see the most recent write without any locking. The fixed-size arrays are
 * allocated once and reused, and the _len counters say how many leading bytes are valid. The PPSE
 * and GPO answer arrays stay null until a read assigns them.
 */
package com.dalsanex.ecash.pboc;

/**
 * Data read from the bank IC card, kept in static fields and shared by every reader of the card:
 * the PbocCard in com.torsazo.sdlib writes the last APDU answer and the PPSE/GPO answers here, and
 * CardMessage, BankCardInfo, CardUtils, MessageHandler and PBOCMgr read them back. One class
 * serves them all, so the card answers written by one are seen by the others.
 */
public class AcquiringData {

    /**
     * The whole answer of the last successful directApduCmd, data plus status word. Its size is
     * the largest answer directApduCmd accepts; the callers copy it into 256-byte buffers.
     */
    public static byte[] APDU_Response_Byte = new byte[256];

    /** Card number as given by the card or the load server. */
    public static String BANKCARD_NUMBER = "";

    /** Card number parsed from track 2; "123456" means no card has been read yet. */
    public static String BANKCARD_NUMBER_STRING = "123456";

    /** E-cash balance (tag 9F79) as hex digits, set by PbocCard.GetBalance. */
    public static String PBOC_Balance = "";

    /** Data of the last PPSE SELECT answer (without status word). */
    public static byte[] PBOC_PPSE_Response_ByteArray = null;

    /** AID found in the PPSE answer; only the first PBOC_PPSE_Response_ByteArray_AID_len bytes count. */
    public static byte[] PBOC_PPSE_Response_ByteArray_AID = new byte[16];
    /**
     * 0 means no AID is recorded; bytes beyond this length are not part of the AID.
     */
    public static int PBOC_PPSE_Response_ByteArray_AID_len = 0;

    /** Data of the last GET PROCESSING OPTIONS answer (without status word). */
    public static byte[] PBOC_GPO_Response_ByteArray = null;

    /** AFL found in the GPO answer, four bytes per entry; only the first ..._AFL_len bytes count. */
    public static byte[] PBOC_GPO_Response_ByteArray_AFL = new byte[252];
    /**
     * Counts whole four-byte entries when set from them; 252 bytes hold at most 63 entries.
     */
    public static int PBOC_GPO_Response_ByteArray_AFL_len = 0;
}
