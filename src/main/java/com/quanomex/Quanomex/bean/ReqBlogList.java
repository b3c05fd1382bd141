/*
 * Request extending ReqListBase with a tab id, an order code and an author id filter.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqBlogList extends ReqListBase {

    public int tabId;

    public int orderBy;

    /**
     * =0 不按照此字段检索
     * 检索某用户（顾问） 所有blog.dnBlog
     */
    public int dnDirUserId;

}
