/*
 * Request for creating a reservation order. Its time and channel strings start empty, while desc
 * stays null until set.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqCreateReserve extends ReqBase {


    /**
     * 服务类型 1 自述 2 释压
     */
    public int dnServiceType;

    /**
     * 下单人身份
     */
    public int dnMyIdentity = 0;

    /**
     * 向其下单的对象身份
     */
    public int dnAgainstIdentity = 0;

    /**
     * 服务开始时间
     */
    public String beginTime = "";

    /**
     * 预约结束时间
     */
    public String endTime = "";
    /**
     * 向其下单的顾问用户编号
     */
    public int dnDoctorUserId = 0;
    /**
     * 下单描述
     */
    public String desc;

    /**
     * 下单类型
     */
    public int orderType = 0;

    /**支付渠道*/
    public String payChannel = "";

    /**
     * Copies both identities from the MyApplication instance when the object is built, replacing
     * the 0 defaults. Later changes there are not picked up by this object.
     */
    public ReqCreateReserve() {
        super();
        dnMyIdentity = MyApplication.getInstance().myIdentity;
        dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
    }


}
