/*
 * Receives the write outcome as success, error or pending callbacks.
 */
package com.lannenex.buscard.nfc;

public interface WriteCardCallback {
    void WriteCardSuccess(String fsCarId);
    void WriteCardError(String errorInfo);
    void WriteCardPedding(String errorInfo);
}
