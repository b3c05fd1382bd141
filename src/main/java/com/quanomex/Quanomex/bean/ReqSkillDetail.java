/*
 * Request for skill details within one area, given by an int id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSkillDetail extends ReqBase{
	public int areas;
}
