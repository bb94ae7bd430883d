/*
 * A plain holder: setVM replaces the view and model together, and mContext stays null until the
 * owning activity sets it.
 */
package com.lannenex.buscard.base;

import android.content.Context;

/**
 * 基本Presenter：持有View、Model，以及弹框、提示用的Context(由界面设置)
 */
public abstract class BusCardBasePresenter<V, M> {
    public V mView;
    public M mModel;
    public Context mContext;

    public void setVM(V view, M model) {
        this.mView = view;
        this.mModel = model;
    }
}
