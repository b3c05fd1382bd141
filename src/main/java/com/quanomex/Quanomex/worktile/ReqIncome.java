/*
 * List request adding begin and end time strings and an organization id to ReqListBase.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqIncome extends ReqListBase {
    public String dnBeginTime;
    public String dnEndTime;
    public int dnOrgId;

}
