/*
 * Request for an SMS validation code sent to a phone number, with a goal chosen from the four
 * constants below.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

//该值为 1 表示注册； 为 2 表示重置登录密码；为 3 表示支付密码；为4 表示绑定手机
public class ReqValidateCode extends ReqBase{
	
	public static final int register = 1;
	public static final int reset_password =2;
	public static final int reset_pay_pwd =3;
	public static final int bind_phone=4;
	
	/**
	 * goal is not checked, so any int passes; callers should use one of the constants 1 to 4.
	 */
	public ReqValidateCode(String tele, int goal){
		super();
		this.tele = tele;
		this.goal = goal;
	}
	
	public String tele;
	
	public int goal;

}
