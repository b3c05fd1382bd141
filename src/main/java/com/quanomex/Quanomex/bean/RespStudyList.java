/*
 * Response with one page of study blogs and the total count.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespStudyList{
	
	public List<StudyBlogBean> dnBlogList;
	
	public int dnTotal;
}
