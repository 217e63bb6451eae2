/* Stand-in for the WeChat SDK's request base class: a plain holder. Written from this app's calls. */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

    /** Lets the caller match the answer to its request. */
    public String transaction;

    public BaseReq() {
    }
}
