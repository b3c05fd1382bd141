/*
 * List request adding no fields; everything it sends comes from ReqListBase.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqUserLiveList extends ReqListBase {
}
