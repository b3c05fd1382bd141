/*
 * Request adding only the live room id dnTVId to ReqBase's fields.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqGiftList extends ReqBase {

    public int dnTVId;
}
