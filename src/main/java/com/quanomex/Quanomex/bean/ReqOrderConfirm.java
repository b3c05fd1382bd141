/*
 * Request body for an order action: the action type, the target order id, an optional reason text
 * and a soul id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqOrderConfirm extends ReqBase{
	
	public int dnActionType;
	
	public long dnOrderId;
	
	public String dnReason;
	
	public int dnSoulId;
	
	public ReqOrderConfirm(){}
	
	/**
	 * Sets only the action type; the order id, reason and soul id keep Java defaults until
	 * assigned.
	 */
	public ReqOrderConfirm(int dnActionType){
		super();
		this.dnActionType = dnActionType;
	}

	
}
