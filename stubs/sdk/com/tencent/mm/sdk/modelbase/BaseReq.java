// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) request base class; no WeChat app is present here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
