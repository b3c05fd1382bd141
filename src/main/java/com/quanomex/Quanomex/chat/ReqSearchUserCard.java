/*
 * A list request that adds an integer dnSearchFor and a dnContent string to ReqListBase.
 */
package com.quanomex.Quanomex.chat;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqSearchUserCard extends ReqListBase {

    public int dnSearchFor;
    public String dnContent;
}
