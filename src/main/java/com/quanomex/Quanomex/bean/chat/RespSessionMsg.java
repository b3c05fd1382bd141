package com.quanomex.Quanomex.bean.chat;

public class RespSessionMsg {
    public SessionListBean dnMsgBody;// 消息内容
    public int id;// 主键值(作上次获取缓存)
    public int dnToId;// 用户id
    public long dnSendTime;// 发送时间
    public boolean dnLoadStatus;// 状态
}
