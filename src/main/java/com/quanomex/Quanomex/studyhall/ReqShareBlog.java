/*
 * Share request that adds the blog id, as a string, to ReqBase.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqShareBlog extends ReqBase {

    public String dnBlogId;
}
