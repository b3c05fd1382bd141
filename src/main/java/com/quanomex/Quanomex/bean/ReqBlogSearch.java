/*
 * Request extending ReqListBase with a search string, an order code and the search scope.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqBlogSearch extends ReqListBase {

    public String dnSearchTag;

    public int orderBy;

    /**
     * =1 检索用户  =2 检索内容   =3 检索全部
     */
    public int dnSearchFor;

}
