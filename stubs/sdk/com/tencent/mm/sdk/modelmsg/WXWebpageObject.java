// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) web page share object; no WeChat app is present here.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }
}
