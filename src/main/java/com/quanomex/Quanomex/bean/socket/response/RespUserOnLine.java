/*
 * Socket notice that a user logged in, carrying that user's UserBean.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

/**
 * 用户登陆上线提示
 */

public class RespUserOnLine implements IRespDataTransPacket {

    public UserBean dnUserInfo;

}
