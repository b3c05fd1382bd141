package com.quanomex.Quanomex.bean.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 询问后台是否推送实时服务的请求类
 */
public class ReqCheckRightStatus extends ReqBase {
    //当前用户id
    public int dnUserId;
    //当前用户token
    public String dnToken;
    //专家用户id
    public int dnDoctorUserId;
}
