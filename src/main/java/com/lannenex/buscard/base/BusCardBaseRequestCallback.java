/*
 * Implementers receive either the parsed value or an error text.
 */
package com.lannenex.buscard.base;

/**
 * 网络请求回调
 */
public interface BusCardBaseRequestCallback<T> {

    void success(T t);

    void error(String error);
}
