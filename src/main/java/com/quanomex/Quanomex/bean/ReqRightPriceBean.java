/*
 * Request for a doctor's immediate-service price, carrying the user id, the doctor id and a token.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqRightPriceBean extends ReqBase {
	public int dnUserId;
	public int dnDoctorUserId;
	public String dnToken;

}
