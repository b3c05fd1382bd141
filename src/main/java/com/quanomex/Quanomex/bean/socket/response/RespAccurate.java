/*
 * Socket response with a service type, an id named dnSoulId and an order id; only the order id is
 * long.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

public class RespAccurate implements IRespDataTransPacket {

    /**
     * int: 服务类型
     */
    public int dnServiceType;

    /**
     * int: 解盘id
     */
    public int dnSoulId;

    /**
     * long: 本次订单id
     */
    public long dnOrderId;
}
