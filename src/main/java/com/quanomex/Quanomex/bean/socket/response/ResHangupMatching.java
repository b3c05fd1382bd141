/*
 * Socket response naming the user whose matching was cancelled. It is Serializable so it can be
 * passed as an object.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.io.Serializable;

public class ResHangupMatching implements IRespDataTransPacket, Serializable {


    /**
     * int: 取消匹配的用户id
     */
    public int dnAgUserId;


}
