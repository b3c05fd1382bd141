/*
 * Request to change the pay password, verified by an SMS code sent to the phone number.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqUpdatePayPwd extends ReqBase{
	
	public String dnPayPasw;
	public String dnSmsCode;
	public String dnTele;//手机号

}
