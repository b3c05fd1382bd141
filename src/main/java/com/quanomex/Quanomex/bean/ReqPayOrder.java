/*
 * Request to pay an existing order, identified by id, through a named pay channel.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqPayOrder extends ReqBase{

	public long dnOrderId;
	public String dnPayChannel;

}
