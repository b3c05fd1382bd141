/*
 * Socket response for the private chat button's state. available compares dnFirstUserId with the
 * logged-in user's id held in AppConfig.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

//查询这个按钮是否允许显示的类
//这个命令的用途是 私聊按钮的状态接口

public class RespFreeChatAvailableStatus implements IRespDataTransPacket {


    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;


    /**
     * int: 另一方的用户id
     */
    public int dnDirUserId;

    /**
     * int: 有一方的用户id
     */
    public int dnFirstUserId;

    /**
     * int: 我的身份
     */
    public int dnMyIdentity;

    /**
     * dnFirstUserId和我的userId不同时返回true
     * 否则返回false
     */
    public boolean available() {
        // Reads AppConfig.userBean at call time, so it throws a NullPointerException if that bean
        // is null.
        return dnFirstUserId != AppConfig.userBean.dnUserId;
    }
}
