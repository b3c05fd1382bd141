/*
 * Request adding only the doctor id dnDoctorId to ReqBase's fields.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqGuiderDetail extends ReqBase {

    public int dnDoctorId;

}
