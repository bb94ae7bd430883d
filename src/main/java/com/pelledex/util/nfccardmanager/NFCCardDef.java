/*
 * Holds the fixed set of error strings that card-layer calls return in place of data. Results are
 * plain strings, so a result counts as an error only when it exactly matches a member of this
 * list. Any new error string must be added here, or callers will treat it as data.
 */
package com.pelledex.util.nfccardmanager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Error results of the card layer. Card queries answer either data or one of these strings, and
 * callers test a result with ERR_STRARRAY.contains.
 */
public class NFCCardDef {

    /**
     * The list is unmodifiable, and add throws UnsupportedOperationException, so new codes can
     * only be added in this source.
     */
    public static final List<String> ERR_STRARRAY = Collections.unmodifiableList(Arrays.asList(
            // NFC environment and connection
            "ERR_NFCENVIRONMENT",
            "ERR_NFCINIT",
            "ERR_NFCCONNECT",
            // parameters
            "ERR_PARAMESTYPE",
            "ERR_PARAMESVALUE",
            "ERR_TRADEAPDU",
            "ERR_APDUPARAMESCLAINS",
            "ERR_APDUPARAMESP1P2",
            // card application
            "ERR_SELECTAID",
            "ERR_VERIFYPIN",
            "ERR_NOTAG",
            "ERR_GETBALANCE",
            "ERR_GETLOG",
            // electronic purse files
            "ERR_READBINARY15",
            "ERR_READBINARY16",
            "ERR_15FILEDATA",
            "ERR_16FILEDATA",
            "ERR_INITFORONLINE",
            "ERR_SCRIPTPUT",
            // PBOC transaction
            "ERR_GPORESPONSE",
            "ERR_READAFL",
            "ERR_CDOLGET",
            "ERR_GENERATEAC1",
            "ERR_GENERATEAC1RESPONSE",
            "ERR_GENERATEAC2",
            "ERR_GENERATEACREFUSECONNECTHOST",
            "ERR_PBOCEXAUTH",
            // the PIN package refuses a card other than the expected one
            "交易卡号与指定卡号不符"));
}
