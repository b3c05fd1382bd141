/*
 * ReqListBase subclass adding one public int field, dnSoulId, to list requests.
 */
package com.quanomex.Quanomex.exactreservation.bean.req;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqRobList extends ReqListBase{
    public int dnSoulId;
}
