/*
 * Session list request that defaults to page 1 with 20 items.
 */
package com.quanomex.Quanomex.bean.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSession extends ReqBase {

    public int dnPage = 1;
    public int dnPageSize = 20;
}
