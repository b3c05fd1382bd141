/*
 * Request to reply, with text, to a blog rating identified by its id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqReplyBlograte extends ReqBase {
	
	public String dnRateId;
	
	public String dnReplyContent;
}
