/*
 * The request body posted to payorderleft: the pay channel string and the order id.
 */
package com.quanomex.Quanomex.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqPayOrderLeft extends ReqBase {

    public String dnPayChannel;
    public long dnOrderId;
}
