/*
 * Request for the days a given doctor is available.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSoulDoctorFitdays extends ReqBase {
	
	//医生id
	public int dnDoctorId;
}
