package com.quanomex.Quanomex.bean;

/**
 * 分享内容实体
 */
public class ShareBean {
  //title desc imgUrl link 分享类型
	
	public String shareTitle;
	
	public String shareDesc;
	
	public String shareImgUrl;
	
	public String url;
	
	public int shareType;

}
