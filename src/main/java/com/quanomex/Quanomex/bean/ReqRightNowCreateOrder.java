/*
 * Request to create an order at once with a doctor user, including the order and service types, a
 * description, both identities and the pay channel.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqRightNowCreateOrder extends ReqBase{
	
	public int dnDoctorUserId;
	
	public int orderType;
	
	public int dnServiceType;
	
	public String dnDesc;
	
	public int dnMyIdentity;
	
	public int dnAgainstIdentity;
	
	public String payChannel;
}
