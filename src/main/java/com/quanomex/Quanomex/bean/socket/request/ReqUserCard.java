/*
 * Card request that adds only the target user id to the ReqBase fields.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.base.ReqBase;

//获取用户名片的类

public class ReqUserCard extends ReqBase {

    public int otherUserId;//可能显示的是机构用户，是医生用户

}
