/*
 * Request fields for a phone number, real name, role and organization id, added to ReqBase.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 添加导医
 */
public class ReqAddGuider extends ReqBase{
    public String dnBingPhone;
    public String dnRealName;
    public int dnRole;
    public int dnOrgId;
}
