/*
 * Mirrors the dnData object of the fitareas reply so Gson can map it in one call.
 * SecondTagActivity appends dnEnabledTabs to the user's chosen tags and dnLeftTabs to the tags
 * still on offer.
 */
package com.quanomex.Quanomex.studyhall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SecondTagModelResult implements Serializable {


    /**
     * Both lists start as empty ArrayLists; the activity still checks each getter for null before
     * appending.
     */
    private List<SecondTagModel> dnLeftTabs = new ArrayList<SecondTagModel>();

    private List<SecondTagModel> dnEnabledTabs = new ArrayList<SecondTagModel>();

    /**
     * dnPlatType, errCode and errMsg are mapped from the reply but are not read by
     * SecondTagActivity.
     */
    private int dnPlatType;

    private int errCode;

    private String errMsg;

    public List<SecondTagModel> getDnLeftTabs() {
        return dnLeftTabs;
    }

    public void setDnLeftTabs(List<SecondTagModel> dnLeftTabs) {
        this.dnLeftTabs = dnLeftTabs;
    }

    public List<SecondTagModel> getDnEnabledTabs() {
        return dnEnabledTabs;
    }

    public void setDnEnabledTabs(List<SecondTagModel> dnEnabledTabs) {
        this.dnEnabledTabs = dnEnabledTabs;
    }

    public int getDnPlatType() {
        return dnPlatType;
    }

    public void setDnPlatType(int dnPlatType) {
        this.dnPlatType = dnPlatType;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
