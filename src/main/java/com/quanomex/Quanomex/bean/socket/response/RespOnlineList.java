/*
 * Socket response wrapping the list of online users as UserBean entries.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.util.List;

public class RespOnlineList implements IRespDataTransPacket {

    public List<UserBean> onlineList;

}
