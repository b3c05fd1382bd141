/*
 * Request for a doctor's available periods on one date string.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSouldoctorfitdayperiod extends ReqBase {
	
	public String dnDate;
	//医生id
	public int dnDoctorId;
}
