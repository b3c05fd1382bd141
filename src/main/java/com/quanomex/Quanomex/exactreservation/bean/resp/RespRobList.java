/*
 * Serializable response wrapping a RobBean list with dnSysTime, a server time per its comment;
 * getDnOrderList returns the stored list itself, so changes to it show here.
 */
package com.quanomex.Quanomex.exactreservation.bean.resp;

import com.quanomex.Quanomex.exactreservation.bean.RobBean;

import java.io.Serializable;
import java.util.List;

public class RespRobList implements Serializable{

    public List<RobBean> getDnOrderList() {
        return dnOrderList;
    }

    public void setDnOrderList(List<RobBean> dnOrderList) {
        this.dnOrderList = dnOrderList;
    }

    public long getDnSysTime() {
        return dnSysTime;
    }

    public void setDnSysTime(long dnSysTime) {
        this.dnSysTime = dnSysTime;
    }

    private List<RobBean> dnOrderList;
    private long dnSysTime; // 服务器时间

}
