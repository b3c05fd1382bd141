/*
 * Recharge response pairing a charge JSON string with the created order.
 */
package com.quanomex.Quanomex.bean;

public class RespRecharge {
	
	public String chargeJson;
	public PaymentOrder order;
	

}
