/*
 * List-request parameters filtering orders by status and soul id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqOrderList extends ReqListBase{
	
	public int dnOrderStatus;
	public int dnSoulId;
	
	public ReqOrderList(){
		// Starts at -1 rather than the int default 0, so an unset status is distinguishable from
		// status 0.
		dnOrderStatus = -1;
	}
}
