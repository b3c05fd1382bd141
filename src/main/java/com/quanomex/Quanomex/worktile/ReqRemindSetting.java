/*
 * Body posted to set/sub. It holds three 0/1 switches, HH:mm begin and end strings,
 * comma-separated weekday numbers 1–7, and the target id.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 工作圈 提醒设置
 */
public class ReqRemindSetting extends ReqBase {
    public int dnRoSw;
    public int dnRiSw;
    public int dnMaSw;
    public String dnBg;
    public String dnEd;
    public String dnWkStr;
    public int dnSoulId;
}
