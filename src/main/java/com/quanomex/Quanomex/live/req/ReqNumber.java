/*
 * Request adding only the live room id dnTVId to ReqBase's fields.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

// 人数统计
public class ReqNumber extends ReqBase {
    public int dnTVId;

}
