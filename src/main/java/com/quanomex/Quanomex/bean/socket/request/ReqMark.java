/*
 * Request built on ReqBase that carries the id of the user to follow.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 标记
 */
public class ReqMark extends ReqBase {

    public ReqMark(int followUserId) {
        this.followUserId = followUserId;
    }

    public int followUserId;
}
