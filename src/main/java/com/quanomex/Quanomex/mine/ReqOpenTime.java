/*
 * Request carrying a soul id, a date, the period indexes for it, and weekday indexes for automatic
 * setup; both lists start empty, not null.
 */
package com.quanomex.Quanomex.mine;

import com.quanomex.Quanomex.bean.base.ReqBase;

import java.util.ArrayList;
import java.util.List;

public class ReqOpenTime extends ReqBase {
    /**
     * soul id
     */
    public int dnSoulId;
    /**
     * 日期
     */
    public String dnDate = "";
    /**
     * 时段索引
     */
    public List<Integer> dnPeriods = new ArrayList<>();

    /**
     * 自动设置的时段日索引
     */
    public List<Integer> dnAutoSetupWeekdayList = new ArrayList<>();
}
