/*
 * List request extending ReqListBase with one added public int dnRobStatus.
 */
package com.quanomex.Quanomex.exactreservation.bean.req;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqMyRobList extends ReqListBase {

    /** 状态 */
    public int dnRobStatus;

}
