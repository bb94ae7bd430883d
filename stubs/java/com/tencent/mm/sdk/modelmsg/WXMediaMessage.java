// Stand-in for the WeChat open SDK (old package com.tencent.mm.sdk), not served by Maven Central.
package com.tencent.mm.sdk.modelmsg;

/** What is shared: a title, a description, a thumbnail and the web page it points to. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * Only a web page object fits here, while WeChat's mediaObject and constructor take any
     * IMediaObject.
     */
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject object) {
        this.mediaObject = object;
    }
}
