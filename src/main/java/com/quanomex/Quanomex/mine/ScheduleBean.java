/*
 * One schedule period with its booking status and, for a booked period, the order's nickname, ids
 * and service type. copyBean starts a merged bean from this one by adding this period's index and
 * id to the copy's times and ids lists, and getLastTime then gives the index just past the last
 * period held. Beans sort by dnTimeIndex, and updateTimePlan shows the view that matches status 0,
 * 1 or 2 and hides the other two.
 */
package com.quanomex.Quanomex.mine;

import android.view.View;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ScheduleBean implements Comparable<ScheduleBean> {
    /**
     * 客户昵称
     */
    public String dnNickname = "";
    /**
     * 订单id
     */
    public long dnOrderId;
    /**
     * 订单客户id号
     */
    public int dnOrderUserId;
    /**
     * 服务类型
     */
    public int dnServiceType;
    /**
     * 预约状态；0=未开启，1=已开启, 2=已被预约
     */
    public int dnStatus = 0;
    /**
     * 时段索引:订单包含的所有时段
     */
    public List<Integer> times = new ArrayList<>();
    /**
     * 时段索引
     */
    public int dnTimeIndex = 0;
    /**
     * 合并后包含的所有id
     */
    public List<Integer> ids = new ArrayList<>();
    public int id;

    /**
     * The copy gets its own times and ids lists, so the adds below and later merges leave this
     * bean's lists as they were.
     */
    public ScheduleBean copyBean() {
        ScheduleBean bean = new ScheduleBean();
        bean.dnNickname = dnNickname;
        bean.dnOrderId = dnOrderId;
        bean.dnOrderUserId = dnOrderUserId;
        bean.dnServiceType = dnServiceType;
        bean.dnStatus = dnStatus;
        bean.dnTimeIndex = dnTimeIndex;
        bean.id = id;

        bean.times = new ArrayList<>(times);
        bean.ids = new ArrayList<>(ids);
        // The copy's lists hold this bean's entries followed by its own index and id: a bean with
        // empty times and index 3 yields a copy whose times is [3].
        bean.times.add(dnTimeIndex);
        bean.ids.add(id);
        return bean;
    }

    @JSONField(serialize = false)
    public int getLastTime() {
        // Uses the last entry of times when there is one, otherwise dnTimeIndex, then adds one.
        // Example: times [3, 4] gives 5; empty times with index 7 gives 8.
        int time = dnTimeIndex;
        if (times.size() > 0)
            time = times.get(times.size() - 1);
        return time + 1;
    }

    public ScheduleBean() {
    }

    /**
     * Builds an unopened period at the given index.
     */
    public ScheduleBean(int index) {
        dnTimeIndex = index;
        dnStatus = 0;
    }

    @JSONField(serialize = false)
    public boolean isOpen() {
        return dnStatus == 1;
    }

    @JSONField(serialize = false)
    public boolean isPlanned() {
        return dnStatus == 2;
    }

    /**
     * 更新状态
     *
     * @param v
     */
    public void updateTimePlan(View v, int emptyId, int openId, int plannedId) {
        // A status other than 0, 1 or 2 hides all three views.
        v.findViewById(emptyId).setVisibility(dnStatus == 0 ? View.VISIBLE : View.GONE);
        v.findViewById(openId).setVisibility(dnStatus == 1 ? View.VISIBLE : View.GONE);
        v.findViewById(plannedId).setVisibility(dnStatus == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int compareTo(ScheduleBean another) {
        // Sorts ascending by period index, so a bean at index 2 comes before one at index 5.
        return dnTimeIndex - another.dnTimeIndex;
    }
}
