package com.lannenex.buscard.base;

/**
 * 基本Model(网络请求层)
 */
public interface BusCardBaseModel {
}
