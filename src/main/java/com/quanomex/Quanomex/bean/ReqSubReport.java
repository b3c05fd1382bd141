/*
 * Request to report a blog post by its id, with a report type.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSubReport extends ReqBase {
	
	public String dnBlogId;
	/**
	 * 举报类型
	 */
	public String dnReportType;
}
