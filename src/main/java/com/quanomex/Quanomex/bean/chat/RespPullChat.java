/*
 * Chat history response listing offline messages in msgs.
 */
package com.quanomex.Quanomex.bean.chat;

import java.util.List;

/**
 * 消息记录响应类
 */
public class RespPullChat{
    public List<RespOfflineMsg> msgs;
}
