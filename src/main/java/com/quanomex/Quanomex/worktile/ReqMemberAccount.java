/*
 * List request with an organization id and begin and end time strings, on top of ReqListBase.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqMemberAccount extends ReqListBase {
    public int dnOrgId;
    public String dnBeginTime;
    public String dnEndTime;
}
