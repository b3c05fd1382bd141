/*
 * Request for forwarding a blog, with -1 as the blog id until one is set.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;
import com.gardeno.tool.TextUtils;

public class ReqForwardBlog extends ReqBase {

    public long dnBlogId = -1;
    public String dnForwardFeeling = "";
    /**
     * 转发的唯一标识
     */
    public String dnForwardKey;

    public void setFeeling(String feeling){
        // A null or empty feeling falls back to a fixed default text.
        dnForwardFeeling = (TextUtils.isEmpty(feeling)? "\u8f6c\u53d1" : feeling);
    }

}
