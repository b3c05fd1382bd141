package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * dnTvId and dnAUserId both default to 0 when not assigned.
 */
public class ReqShutup extends ReqBase {

    public int dnTvId;// int 直播ID
    public int dnAUserId;     //  int	是	被禁言用户id

}
