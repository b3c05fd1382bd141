/*
 * Response holding the skill details found by a search.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespSkillDetailSearch{
	
	public List<SkillDetailBean> list;

}
