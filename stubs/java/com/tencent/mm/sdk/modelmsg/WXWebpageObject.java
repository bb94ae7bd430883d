// Stand-in for the WeChat open SDK (old package com.tencent.mm.sdk), not served by Maven Central.
package com.tencent.mm.sdk.modelmsg;

/** A web page to share: its link. */
public class WXWebpageObject {
    public String webpageUrl;
}
