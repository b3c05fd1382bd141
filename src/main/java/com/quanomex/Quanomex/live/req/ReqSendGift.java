package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * dnDesc starts empty rather than null, so an unset description is sent as "".
 */
public class ReqSendGift extends ReqBase {
    //    int	是	接收礼物医生id
    public int dnDoctorUserId;
    //	int	是	服务类型（1：直播 2：文字 3电话）
    public int dnServiceType;
    //	String	是	channel值 （服务类型如果是1：直播时不传 0 时传）
    public String dnChannel;


    //	String	否	送礼物描述
    public String dnDesc = "";


}
