/*
 * Paged request keyed by a target user id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqSwaMe extends ReqListBase {
	public int dnDirUserId;
}
