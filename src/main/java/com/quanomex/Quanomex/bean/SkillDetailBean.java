/*
 * Skill item within an area, used for selected or searched entries. The no-argument constructor
 * gives each item a random negative id. The two-argument constructor fills the area and name and
 * leaves the id at 0.
 */
package com.quanomex.Quanomex.bean;

public class SkillDetailBean  {
	/**
	 * 可以用来表示搜索过的或者选择的二级领域内的内容
	 * 选择的具体领域
	 */
	public int dnAreaId; //领域ID
	
	public String dnAreaElename;//领域内部具体项目
	
	public int id;
	public int dnActive;
	
	public int dnFromUserId;
	
	/**
	 * A boxed Boolean, so it can be null; both constructors set it to false.
	 */
	public Boolean selected;
	
	public SkillDetailBean() {
		super();
		selected = false;
		// Gives an id in the range -999 to 0: a random value of 0.4567 gives 456.7, then 456, then
		// -456. Two items can still draw the same id.
		id = -(int) (Math.random()*1000);
	}
	
	/**
	 * Leaves id at 0, unlike the no-argument constructor.
	 */
	public SkillDetailBean(int dnAreaId, String dnAreaElename) {
		super();
		selected = false;
		this.dnAreaId = dnAreaId;
		this.dnAreaElename = dnAreaElename;
	}
	
}
