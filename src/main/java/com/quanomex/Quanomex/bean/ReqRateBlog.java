/*
 * Request to post a rating or comment, with a type, on a blog by its id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqRateBlog extends ReqBase {
	
	public String dnBlogId;
	
	public String dnRateContent;
	
	public String dnRateType;
}
