/*
 * Constant strings for an app id, a login scope value and two response-state markers, one for
 * login started from the login flow and one for the register flow.
 */
package com.quanomex.Quanomex.Constants;

public class WX {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String SCOPE_LOGIN ="snsapi_userinfo";

	public static final String RESP_STATE_LOGIN_FROM_LOGIN = "wx.state.login.from.login";
	public static final String RESP_STATE_LOGIN_FROM_REGISTER = "wx.state.login.from.register";
}
