/*
 * Holds the work step of a guider verification form: single and team consultation hours, the work,
 * supervision and case lists, a case-report list and a free-text field.
 */
package com.quanomex.Quanomex.bean.verify;

import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VerifyGuiderJobBean {
    public VerifyGuiderJobBean() {
        dnSingleConsultationHours = "";
        dnTeamConsultationHours = "";
        dnWorks = new ArrayList<>();
        dnDirects = new ArrayList<>();
        dnExperiences = new ArrayList<>();
        dnCaseReport = new ArrayList<>();
        dnSchools = "";
    }
    //个案咨询时长
    public String dnSingleConsultationHours;

    //团体咨询时长
    public String dnTeamConsultationHours;

    //工作经历
    public List<GuiderJobHistoryBean> dnWorks;

    //督导经历
    public List<GuiderDirectHistoryBean> dnDirects;

    //个案
    public List<GuiderExperienceBean> dnExperiences;
    public List<String> dnCaseReport;

    //其他
    public String dnSchools;

    /**
     * Passes only with at least one work entry and both hour strings non-empty. The supervision,
     * case, report and free-text fields are optional, and the lists must not be null.
     */
    public boolean check() {
        if (dnWorks.size() == 0) return false;
        if (TextUtils.isEmpty(dnSingleConsultationHours)) return false;
        if (TextUtils.isEmpty(dnTeamConsultationHours)) return false;


        return true;

    }
}
