/*
 * Request extending ReqBase that carries the applied doctor type code, one of the four DOCTOR_TYPE
 * constants. getApplyString turns that code into a display label.
 */
package com.quanomex.Quanomex.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqApply extends ReqBase {

    public static final int DOCTOR_TYPE_NORMAL = 1;

    public static final int DOCTOR_TYPE_JOBBER = 2;

    public static final int DOCTOR_TYPE_RED = 3;

    public static final int DOCTOR_TYPE_EXPERT = 4;

    /**
     * 申请类型 1 普通 2 职业者 3 红人 4 大咖
     */
    public int dnDoctorType;


    /**
     * serialize = false keeps fastjson from adding an applyString property to the request JSON.
     */
    @JSONField(serialize = false)
    public String getApplyString() {
        String applyStr = "";

        // Codes outside 1 to 4 leave the empty string.
        switch (dnDoctorType) {
            case DOCTOR_TYPE_NORMAL:
                applyStr = "普通";
                break;
            case DOCTOR_TYPE_JOBBER:
                applyStr = "职业者";
                break;
            case DOCTOR_TYPE_RED:
                applyStr = "红人";
                break;
            case DOCTOR_TYPE_EXPERT:
                applyStr = "大咖";
                break;

        }
        return applyStr;
    }


}
