package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

/**
 * Metered chat clock pushed by the server for a paid conversation.
 */
public class RespChatTimer implements IRespDataTransPacket {

    /** int: 计费方（咨询师）用户 id，0 表示没有计费中的会话 */
    public int dnSoulId;

    /** int: 对方用户 id */
    public int dirUserId;

    /** int: 我的身份 */
    public int dnMyIdentity;

    /** int: 对方的身份 */
    public int dnAgainstIdentity;

    /** int: 计时状态 */
    public int status;

    /** int: 已计时秒数 */
    public int seconds;
}
