/*
 * Minimal view contract for showing a titled loading indicator and stopping it.
 */
package com.lannenex.buscard.base;

/**
 * 基本View
 * */
public interface BusCardBaseView {

    void showLoading(String title);

    void stopLoading();

}
