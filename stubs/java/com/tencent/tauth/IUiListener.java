// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), not served by Maven Central.
package com.tencent.tauth;

/** How a QQ share ends: done, failed or cancelled. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
