/*
 * Response holding a list of skill details.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespSkillDetailBean{
	
	public List<SkillDetailBean> list;
	
	public RespSkillDetailBean(){
	}

}
