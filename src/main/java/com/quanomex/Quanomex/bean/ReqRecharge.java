/*
 * Recharge request naming the recharge item, the payment channel and the total amount.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 充值请求实体
 */
public class ReqRecharge extends ReqBase {
	public int dnChargeId;        //充值项的ID
  public String  dnPayChannel;  //充值方式
	public long  dnPrice; //充值总额
	
	public ReqRecharge() {
		// Explicitly zero, the same value the int default would give.
		dnChargeId =0;
	}

}
