/*
 * Body that RemindSettingActivity posts to set/get; dnSoulId is the user's own id when no other id
 * was passed in.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 提醒设置 初始化接口
 */
public class ReqInitSetting extends ReqBase {
    public int dnSoulId;
}
