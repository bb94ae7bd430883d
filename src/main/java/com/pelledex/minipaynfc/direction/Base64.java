package com.pelledex.minipaynfc.direction;

/**
 * Base64 for the mini-pay start message (terminal info "tinfo").
 */
class Base64 {

    /**
     * Standard alphabet with '=' padding, no line breaks.
     */
    static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
