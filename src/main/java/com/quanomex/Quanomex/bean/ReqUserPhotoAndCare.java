/*
 * Paged request for a user's photos and follow list, keyed by the target user id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqUserPhotoAndCare extends ReqListBase {
	public int dnDirUserId;
}
