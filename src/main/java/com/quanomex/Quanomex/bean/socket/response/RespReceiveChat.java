/*
 * Incoming private chat message packet. getChatBean copies it into a new ChatListBean, orders the
 * identity codes by message type and stamps the local time.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

/**
 *
 * 服务端广播私聊聊天消息
 * 可以是正常的聊天内容，服务推送
 */

public class RespReceiveChat implements IRespDataTransPacket {



    /**
     * 我的身份
     *      Int
     */
    public int dnMyIdentity;

    /**
     * 对方身份
     *      Int
     */
    public int dnAgainstIdentity;
    /**
     * 聊天的内容
     *      String
     */
    public String content;

    /**
     * 声音长度
     *
     *      Int
     */

    public int audioLength;

    /**
     * 聊天参数设定
     */
    public int from;
    /**
     * 聊天参数设定
     */
    public int to;
    /**
     * 聊天参数设定
     */
    public String messageIndex;
    /**
     * 聊天开始时间
     */
    public long sendTime;
    /**
     * 消息状态
     */
    public int status;
    /**
     * 聊天参数设定
     */
    public int mtp;

    /**
     * 聊天参数设定
     */
    public int ephemerality;

    /**
     * 订单id
     */
    public long orderId;

    /**
     * 消息标记
     */
    public String dnMark;

    public ChatListBean getChatBean() {
        ChatListBean chatBean = new ChatListBean();
        // For mtp 10 the identities are kept as sent. For any other type they are swapped, so for
        // example mtp 1 puts dnAgainstIdentity into myIdentity.
        if (mtp == 10) {
            chatBean.myIdentity = dnMyIdentity;
            chatBean.otherIdentity = dnAgainstIdentity;
        } else {
            chatBean.myIdentity = dnAgainstIdentity;
            chatBean.otherIdentity = dnMyIdentity;
        }
        chatBean.mtp = mtp;
        chatBean.from = from;
        chatBean.to = to;
        chatBean.content = content;
        chatBean.audioLength = audioLength;
        // The message index string becomes the bean's longId.
        chatBean.longId = messageIndex;
        // Status is set to 1 whatever value the received status field holds.
        chatBean.status = 1;
        chatBean.ephemerality = ephemerality;
        // Uses the device clock rather than the received sendTime, so the bean's time is when it
        // was built.
        chatBean.sendTime = System.currentTimeMillis();
        chatBean.orderId = orderId;
        chatBean.dnMark = dnMark;
        return chatBean;
    }
}
