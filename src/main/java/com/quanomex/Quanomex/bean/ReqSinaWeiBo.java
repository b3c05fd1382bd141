/*
 * Request carrying an access token and a uid for a Sina Weibo login.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSinaWeiBo extends ReqBase{
	public String access_token;
	public String uid;
}
