/*
 * Request for the summary detail of one order, which is identified by dnOrderId.
 */
package com.quanomex.Quanomex.mine;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqOrderSummaryDetail extends ReqBase {
	public ReqOrderSummaryDetail() {}

	public ReqOrderSummaryDetail(long orderId) {
		this.dnOrderId = orderId;
	}

	/**
	 * order id
	 */
	public long dnOrderId;
}
