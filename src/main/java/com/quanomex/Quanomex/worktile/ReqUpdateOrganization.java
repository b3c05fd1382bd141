/*
 * Request with a name, introduction, logo string and a long id, added to the ReqBase fields.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 修改组织机构信息
 */
public class ReqUpdateOrganization extends ReqBase {
    public String dnName;
    public String dnIntroduce;
    public String dnLogo;
    public long id;
}
