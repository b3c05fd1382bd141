/*
 * Request extending ReqBase that carries a long dnOrderId and an int dnSoulId.
 */
package com.quanomex.Quanomex.exactreservation.bean.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqRobOrder extends ReqBase{
    public long dnOrderId;
    public int dnSoulId;
}
