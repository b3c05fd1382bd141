/*
 * A request bean that adds a single dnDoctorId int field to ReqBase.
 */
package com.quanomex.Quanomex.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqVoiceStatus extends ReqBase {

    public int dnDoctorId;
}
