/*
 * Holds a real-name verification record. Status 1 means verified, and status 0 counts as in
 * progress only when both the name and ID number are filled.
 */
package com.quanomex.Quanomex.bean;

import com.gardeno.tool.TextUtils;

public class VerifyUserBean{
	
	public String dnRealName;
	public String dnIdCard;

	public int dnStatus;
	public static final int verify = 0;
	public static final int verified = 1;
	public boolean getVerifyStatus() {
		return dnStatus == verified;
	}
	public boolean getVerifyingStatus() {
		return dnStatus == verify
				&& TextUtils.isNotEmpty(dnRealName) && TextUtils.isNotEmpty(dnIdCard);
	}
}
