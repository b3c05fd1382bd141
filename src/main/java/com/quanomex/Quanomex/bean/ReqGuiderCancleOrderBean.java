/*
 * Request extending ReqBase with an order id and a cancel reason.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqGuiderCancleOrderBean extends ReqBase {

    public String dnCancelReason;
    public long dnOrderId;
}
