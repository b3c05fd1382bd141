/*
 * Request payload holding only a target user id; its one constructor requires that id.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

/**
 * 免费聊天的状态
 */
public class ReqFreeChatAvailableStatus implements ISetDataTransPacket {
    public ReqFreeChatAvailableStatus(int dnDirUserId) {
        this.dnDirUserId = dnDirUserId;
    }

    public int dnDirUserId;
}
