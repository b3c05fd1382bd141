package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.io.Serializable;

//查询变化金额的

public class RespMoneyChange implements IRespDataTransPacket, Serializable{

    /**
     * 	数量
     *   	 int
     */
    public int dnCountAmount;

    /**
     * 	总帐户的变化金额
     *   	long
     */
    public long amountChange;


    /**
     * 	总金额
     *   	long
     */
    public long amountTotal;

    /**
     * 	折扣
     *   		double
     */
    public double dnDiscount;
}
