/*
 * Request to publish a blog post with text content, image URLs, a video URL, an area, a named link
 * and tags.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

import java.util.List;

public class ReqPublishBlog extends ReqBase {

	public String dnContent;//正文内容
	
	/**
	 * Holds URLs, not local files, so uploads must finish before this request is sent.
	 */
	public List<String> dnImageUrls;
	
	public String dnVedioUrl;
	
	public int dnArea;
	
	public String dnLink;
	public String dnLinkName;
	
	public List<String> dnTags;
}
