/*
 * Requests deletion of a message box entry; all three ints are signed with the inherited token and
 * id.
 */
package com.quanomex.Quanomex.bean.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 删除个人消息盒子
 */
public class ReqDeleteMsgBox extends ReqBase {
    public int dnDirUserId;// 聊天人id
    public int dnMyIdentity;
    public int dnAgainstIdentity;
}
