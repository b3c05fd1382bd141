/*
 * Paged skill-detail search by area, area id and keyword.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqSkillDetailSearch extends ReqListBase{
	
	public int areas;//领域ID
	public int dnAreaId;
	
	public String dnKeyWord;
}
