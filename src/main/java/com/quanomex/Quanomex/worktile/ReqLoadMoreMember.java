/*
 * Package-private list request adding only an int organization id to ReqListBase.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqListBase;

class ReqLoadMoreMember extends ReqListBase{
    public int dnOrgId;                  //组织id
}
