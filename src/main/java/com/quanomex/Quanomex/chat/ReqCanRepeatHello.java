/*
 * A request bean whose only field, the target user id, is set through the constructor.
 */
package com.quanomex.Quanomex.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqCanRepeatHello extends ReqBase {
    public int dnDirUserId;

    public ReqCanRepeatHello(int dnDirUserId) {
        this.dnDirUserId = dnDirUserId;
    }
}
