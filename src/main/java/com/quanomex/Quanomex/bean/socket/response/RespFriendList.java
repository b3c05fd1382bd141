/*
 * Socket response wrapping the friend list. relationList is null unless the message sets it.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.RespFriendBean;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.util.List;

/**
 *
 * 好友列表返回信息
 */

public class RespFriendList implements IRespDataTransPacket {

    public List<RespFriendBean> relationList;

}
