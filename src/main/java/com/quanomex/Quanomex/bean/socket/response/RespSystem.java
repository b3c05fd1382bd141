package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

/**
 * Type 11 is not listed; anything carries extra data whose shape depends on type.
 */
public class RespSystem implements IRespDataTransPacket {

    /**
     * 1: 踢下线、
     * 2: 销户、
     * 3: 密码修改、
     * 4: 服务中断、
     * 5: 支付到账提醒、
     * 6: 资费修改提醒、
     * 7: pop_url，url、
     * 8: 问题修改
     * 9: 账户停用
     * 10: 被取消辅导资质
     * 12：订单自动结束
     */
    public int type;


    //详细信息，为string
    public String msg;

    //详细信息
    public Object anything;

}
