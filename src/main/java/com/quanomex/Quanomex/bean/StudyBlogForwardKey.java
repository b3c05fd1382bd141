/*
 * Pairs a numeric uid with a name; the empty constructor leaves both unset.
 */
package com.quanomex.Quanomex.bean;

public class StudyBlogForwardKey{
	public StudyBlogForwardKey(){}
	public StudyBlogForwardKey(int id, String name){
		uid = id;
		this.name = name;
	}

	public int uid;
	public String name;
}
