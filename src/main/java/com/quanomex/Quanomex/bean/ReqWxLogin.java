/*
 * WeChat login request with the auth code, coordinates, open id and access token.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqWxLogin extends ReqBase {
  public String code;
	public double dnLongitude;//经度
  public double dnLatitude;//纬度;
	public String dnOpenId;
	public String dnAccessToken;
	

}
