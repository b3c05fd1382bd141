/*
 * Socket response with identity and user id for both parties: the dnOr fields describe me and the
 * dnOo fields the other side.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

public class RespRightNowContinue implements IRespDataTransPacket {

    /**
     * 我的身份
     * int
     */
    public int dnOrIden;

    /**
     * 我的userId
     * int
     */
    public int dnOrUserId;

    /**
     * 对方的身份
     * Int
     */
    public int dnOoIden;
    /**
     * 对方的userId
     * int
     */
    public int dnOoUserId;

}
