/*
 * Request to reply, with text, to an existing reply identified by its id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqReplyBlogratereply extends ReqBase {
	public String dnReplyId;
	public String dnReplyContent;
}
