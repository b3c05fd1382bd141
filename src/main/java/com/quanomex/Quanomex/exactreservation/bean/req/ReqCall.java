/*
 * Request body adding one public dnDoctorId field to what ReqBase carries.
 */
package com.quanomex.Quanomex.exactreservation.bean.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqCall extends ReqBase {

    /** 导医ID */
    public int dnDoctorId;
}
