/*
 * Reply of set/get read by RemindSettingActivity, with switches compared against 1, HH:mm time
 * strings, and comma-separated weekday numbers.
 */
package com.quanomex.Quanomex.worktile;

/**
 * 提醒设置 初始化数据
 */
public class RespInitSetting {

    public String dnBg;
    public int dnUid;
    public int dnMaSw;
    public String dnWkStr;
    public String dnEd;
    public int dnRiSw;
    public long dnCtTime;
    public int id;
    public int dnRoSw;

}
