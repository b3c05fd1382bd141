/*
 * Builds a payment request from a decimal amount string, the two user ids, the channel and a
 * message. The amount is stored in hundredths, and both identity fields are copied from the
 * application singleton when the object is built. toString renders the whole object as JSON
 * through fastjson.
 */
package com.quanomex.Quanomex.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqPayment extends ReqBase {

	/**
	 * Stay 0 when the no-argument constructor is used; only the five-argument constructor fills
	 * them.
	 */
	public int dnMyIdentity = 0;
	public int dnAgainstIdentity = 0;

	public int amount;

	public int userId;

	public int doctorUserId;

	public String channel;

	public String msg;

	public long dnOrderId;

	public ReqPayment() {

	}

	public ReqPayment(String amount, int userId, int doctorUserId, String channel, String msg) {

		// Trims the text, shifts the decimal point two places right and truncates toward zero;
		// "12.345" becomes 1234.5 and then 1234, and "-1.005" becomes -100. A null string throws
		// NullPointerException, and non-numeric text throws NumberFormatException.
		this.amount = new BigDecimal(amount.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).intValue();

		this.userId = userId;

		this.doctorUserId = doctorUserId;

		this.channel = channel;

		this.msg = msg;

		// Snapshots the current identities, so later changes in MyApplication do not reach this
		// request.
		this.dnMyIdentity = MyApplication.getInstance().myIdentity;

		this.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;

	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}

}
