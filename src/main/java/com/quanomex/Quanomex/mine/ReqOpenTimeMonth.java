/*
 * Request for a soul's open-time data by month and date; both strings start null.
 */
package com.quanomex.Quanomex.mine;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqOpenTimeMonth extends ReqBase {
    /**
     * soul id
     */
    public int dnSoulId;
    /**
     * 月份
     */
    public String dnMonth;

    /**
     * 日期
     */
    public String dnDate;
}
