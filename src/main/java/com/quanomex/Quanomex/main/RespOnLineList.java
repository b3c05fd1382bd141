/*
 * Response holder for a list of users in dnOnlineList.
 */
package com.quanomex.Quanomex.main;

import com.quanomex.Quanomex.bean.UserBean;

import java.util.List;

/**
 * 当前在线的用户
 */
public class RespOnLineList {
    public List<UserBean> dnOnlineList;
}
