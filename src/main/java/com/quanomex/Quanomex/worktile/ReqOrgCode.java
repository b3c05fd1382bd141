/*
 * Request carrying a single organization code string on top of the ReqBase fields.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqOrgCode extends ReqBase {
    public String dnOrgCode;
}
