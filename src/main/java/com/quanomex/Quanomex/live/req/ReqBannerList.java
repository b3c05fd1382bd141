/*
 * Request adding no fields; it sends only what ReqBase carries.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqBannerList extends ReqBase {
}
