/*
 * Request that adds a single int dnSoulId to the ReqBase fields.
 */
package com.quanomex.Quanomex.worktile;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 获取工作圈的总数据请求
 */
public class ReqWorkTile extends ReqBase {
    public int dnSoulId;
}
