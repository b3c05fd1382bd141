package com.quanomex.Quanomex.bean.chat;

/**
 * 询问后台是否推送实时服务的返回类
 */
public class RespCheckRightNow {
    //是否允许实时服务标识
    public int dnCan;
}
