/*
 * Pulls chat history after a maximum id, signed as max=n.
 */
package com.quanomex.Quanomex.bean.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqPullChat extends ReqBase {
    // 约束条件最大id
    public int max;// 输入拉消息记录的消息表中max值;
}
