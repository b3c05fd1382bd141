/*
 * Response wrapping one guide verification record.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.verify.GuiderVerifyBean;

public class RespVerifyGuiderDetailBean {
	public GuiderVerifyBean dnData;

}
