package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

/**
 * 服务端 查询黑名单
 */

public class RespBlack implements IRespDataTransPacket {
    /**
     * 黑名单状态值
     */
    public static final int BLACK_STATUS_FALSE = 0;
    /**
     * dnBlStatus is compared against these two values; any other value matches neither.
     */
    public static final int BLACK_STATUS_TRUE = 1;

    /**
     * 我的身份
     * int
     */
    public int dnMyIdentity;
    /**
     *对方的身份
     * int
     */
    public int dnAgainstIdentity;
    /**
     * 对方的用户id
     * int
     */
    public int dnDirId;
    /**
     * 黑名单状态
     * int
     */
    public int dnBlStatus;
}
