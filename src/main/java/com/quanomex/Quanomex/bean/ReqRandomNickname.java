/*
 * Request for random nickname suggestions for a given sex and the current user's role.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqRandomNickname extends ReqBase {
	
	public int dnSex;
	public int dnRole;
	
	public ReqRandomNickname(){
		// -1 marks that no sex was chosen.
		dnSex = -1;
		// Reads the role from AppConfig.userBean when the object is built, so userBean must
		// already be set.
		dnRole = AppConfig.userBean.dnRole;
	}
	
	public ReqRandomNickname(int sex){
		dnSex = sex;
		dnRole = AppConfig.userBean.dnRole;
	}
}
