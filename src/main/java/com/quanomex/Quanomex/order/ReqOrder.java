/*
 * Request carrying an order id and dnSoulId; the one-argument constructor sets only the order id.
 */
package com.quanomex.Quanomex.order;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqOrder extends ReqBase {
    public long dnOrderId;
    public int dnSoulId;

    public ReqOrder() {
    }

    public ReqOrder(long dnOrderId) {
        this.dnOrderId = dnOrderId;
    }
}
