package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

/**
 * 用户下线提示
 */

public class RespOffline implements IRespDataTransPacket {

    /**
     * int: 用户id
     */
    public int dnUserId;

}
