/*
 * List request adding only dnTVId to what ReqListBase carries.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqShutupList extends ReqListBase {
    public int dnTVId;
}
