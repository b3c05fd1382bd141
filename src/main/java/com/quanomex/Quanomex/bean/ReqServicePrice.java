/*
 * Request for a service price, keyed by the doctor's soul id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqServicePrice extends ReqBase{
	
	//医生帐号ID
	public int dnSoulId;
}
