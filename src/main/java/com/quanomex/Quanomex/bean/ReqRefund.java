/*
 * Refund request for an order: reason type and text, contact phone, amount and proof-image URLs.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

import java.util.List;

public class ReqRefund extends ReqBase{

	public long dnOrderId;
	public int dnRetrieveType;
	public String dnRetrieveReason;
	public String dnRetrieveTele;
	public long dnRetrieveAmount;
	/**
	 * A list of URLs, so proof images are uploaded before the request is built.
	 */
	public List<String> dnRetrieveAuthUrlList;
}
