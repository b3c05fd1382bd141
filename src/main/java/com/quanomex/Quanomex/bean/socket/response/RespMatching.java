/*
 * Socket response naming a recommended user and an audio chat id. It is Serializable so it can be
 * passed as an object.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.io.Serializable;

public class RespMatching implements IRespDataTransPacket, Serializable {

    /**
     * int: 推荐的人的id
     */
    public int dnAgUserId;

    /**
     * long: 返回的chatId
     */
    public long dnAudioChatId;


}
