/*
 * Request for a guide's verification details, keyed by the doctor id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqVerifyGuiderDetailBean extends ReqBase{
	public int dnDoctorId;

}
