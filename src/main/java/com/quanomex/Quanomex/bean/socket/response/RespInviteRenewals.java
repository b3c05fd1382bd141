/*
 * Socket packet inviting the other side to extend a chat. It carries the remaining seconds, both
 * identity codes and the other user's id.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

//邀请续聊的消息

public class RespInviteRenewals implements IRespDataTransPacket {

    /**
     * int:  邀请续费的剩余时间
     */
    public int dnSeconds;

    /**
     * int: 我的身份
     */
    public int dnMyIdentity;


    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;

    /**
     * Kept out of serialization so the prompt is not written as a field; the text is constant and
     * ignores dnSeconds.
     */
    @JSONField(serialize = false)
    public String getTimeTip(){
        return "对方的免费聊天时间已结束，您是否愿意收取其10元续聊10分钟？您也可以选择免费畅聊继续与其聊天。";
    }

    /**
     * int: 另一方的用户id
     */
    public int dnDirUserId;

    public RespInviteRenewals() {
    }

    /**
     * Sets only the other user's id; seconds and identities stay zero.
     */
    public RespInviteRenewals(int dnDirUserId) {
        this.dnDirUserId = dnDirUserId;
    }



}
