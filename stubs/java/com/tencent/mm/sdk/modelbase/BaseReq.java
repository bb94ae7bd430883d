// Stand-in for the WeChat open SDK (old package com.tencent.mm.sdk), not served by Maven Central.
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat; getType tells which (5 = pay). */
public abstract class BaseReq {
    public abstract int getType();
}
