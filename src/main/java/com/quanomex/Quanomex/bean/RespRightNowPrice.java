/*
 * Response with two minimum immediate-service prices for one doctor user id.
 */
package com.quanomex.Quanomex.bean;

public class RespRightNowPrice {

	public int dnPriceMinZx;
	public int dnPriceMinQt;
	public int dnDoctorUserId;// 医生用户 ID

}
