/*
 * A response whose UserBean results sit in dnOnlineList, a field that has no default value, so it
 * starts as null.
 */
package com.quanomex.Quanomex.chat;

import com.quanomex.Quanomex.bean.UserBean;

import java.util.List;

public class RespUserCardSearch {
    public List<UserBean> dnOnlineList;

}
