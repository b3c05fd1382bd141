package com.quanomex.Quanomex.studyhall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for the dnData object of "reqreporttypes".
 */
public class ReportModelResult implements Serializable {

    private List<ReportModel> dnReportTypes = new ArrayList<ReportModel>();

    public List<ReportModel> getDnReportTypes() {
        return dnReportTypes == null ? new ArrayList<ReportModel>() : dnReportTypes;
    }

    public void setDnReportTypes(List<ReportModel> dnReportTypes) {
        this.dnReportTypes = dnReportTypes;
    }
}
