/*
 * Pairs one area id with the list of items added under that area.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespAddSkillDetail{
	public int dnAreaId;
	public List<SkillDetailBean> dnAreaItems;
	
	public RespAddSkillDetail() {
	//表示添加领域中的具体项
	}
	
	/**
	 * Keeps the given list reference without copying, so later changes to that list show here.
	 */
	public RespAddSkillDetail(int dnAreaId, List<SkillDetailBean> dnAreaItems) {
		this.dnAreaId = dnAreaId;
		this.dnAreaItems = dnAreaItems;
	}
	
}
