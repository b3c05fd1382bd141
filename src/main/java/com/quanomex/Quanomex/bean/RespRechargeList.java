/*
 * Response listing the recharge items offered.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespRechargeList {
	
	public List<RechargeGoodsBean> chargelist;
}
