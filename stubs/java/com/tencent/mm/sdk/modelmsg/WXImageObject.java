/* Stand-in for the WeChat SDK's shared image: a plain holder. Written from this app's calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    /** Path of a local image file. */
    public String imagePath;

    public WXImageObject() {
    }
}
