/*
 * Request adding only the live course id dnTVId to ReqBase.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqChangeLiveState extends ReqBase {

    public int dnTVId;// 直播课程ID


}
