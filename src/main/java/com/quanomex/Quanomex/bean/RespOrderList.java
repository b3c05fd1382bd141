/*
 * Order list response with the server time, the order status and the orders.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespOrderList {
	
	/**服务器时间*/
	public long dnServerTime;
	/**订单状态*/
	public int dnOrderStatus;
	/**订单列表*/
	public List<OrderBean> dnOrderList;
}
