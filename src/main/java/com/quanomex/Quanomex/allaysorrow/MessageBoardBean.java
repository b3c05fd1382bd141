package com.quanomex.Quanomex.allaysorrow;

/**
 * msgTp and tp use the same codes as ReqMessageBoard's fields.
 */
public class MessageBoardBean {
    public int orderId;
    public int msgTp;//消息类型 0默认免费（留言）、1付费（抚慰）
    public int tp;//媒体类型 ：0文字，  1音频
    public String msg;//消息内容
}
