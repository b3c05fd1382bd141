/*
 * Message box search response whose user list is read from dnOnlineList.
 */
package com.quanomex.Quanomex.bean.chat;

import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.util.ArrayList;

public class RespMessageBoxSearch implements IRespDataTransPacket {
    // 消息盒子搜索
    public ArrayList<UserBean> dnOnlineList;
}
