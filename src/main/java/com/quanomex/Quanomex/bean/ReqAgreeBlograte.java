/*
 * Request extending ReqBase with one blog rate id, held as a string.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqAgreeBlograte extends ReqBase {

    public String dnBlogRateId;
}
