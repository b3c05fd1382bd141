/*
 * Package-private request that adds one string identifier, dnOUId, to ReqBase.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 删除导医
 */
class ReqDeleteGuider extends ReqBase{
    public String dnOUId;
}
