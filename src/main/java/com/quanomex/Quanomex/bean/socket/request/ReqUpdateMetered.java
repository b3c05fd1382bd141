/*
 * Socket request asking whether the billing mode can change, keyed by a user id and two order ids
 * that default to 0.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

//查询可不可以更改计费方式的 类

public class ReqUpdateMetered implements ISetDataTransPacket {

    /**
     * int: 接单人用户id
     */
    public int dirUserId;


    /**
     * long: 医生解答时始化的订单 id
     */
    public long orderId;

    /**
     * long: 咨询开始时的订单 id
     */
    public long dnOrderId;


    public ReqUpdateMetered() {
        orderId = 0L;
        dnOrderId = 0L;
    }

    /**
     * Order ids are set to 0 explicitly, which matches their default values.
     */
    public ReqUpdateMetered(int dirUserId) {
        this.dirUserId = dirUserId;
        orderId = 0L;
        dnOrderId = 0L;
    }

    /**
     * The single order argument fills both orderId and dnOrderId, so a request built here sends
     * the same id twice.
     */
    public ReqUpdateMetered(int dirUserId, long dnOrderId) {
        this.dirUserId = dirUserId;
        this.orderId = dnOrderId;
        this.dnOrderId = dnOrderId;
    }


}
