/* Stand-in for the WeChat SDK's shared text: a plain holder. Written from this app's calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    public WXTextObject() {
    }
}
