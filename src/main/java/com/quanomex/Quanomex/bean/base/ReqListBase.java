/*
 * Paged list request that adds page number and page size, defaulting to page 1 with 10 items, and
 * signs both.
 */
package com.quanomex.Quanomex.bean.base;

public class ReqListBase extends ReqBase {
    public int dnPage;// 当前页码
    public int dnPageSize;// 每页加载数

    public ReqListBase() {
        dnPage = 1;
        dnPageSize = 10;// 默认每页10条
    }

    public ReqListBase(int size) {
        dnPage = 1;
        dnPageSize = size;
    }

}
