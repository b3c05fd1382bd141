/*
 * Holds the education step of a guider verification form: education and training histories plus
 * three free-text specialty fields. check() passes once at least one education entry exists. It
 * then throws NullPointerException if dnEducations has been set to null.
 */
package com.quanomex.Quanomex.bean.verify;

import java.util.ArrayList;
import java.util.List;

public class VerifyGuiderEduBean {
    public VerifyGuiderEduBean() {
        dnEducations = new ArrayList<>();
        dnTrains = new ArrayList<>();
        dnSpecialtyTraining = "";
        dnSpecialtyLanguage = "";
        dnSpecialtyOther = "";
    }

    //学历经历
    public List<GuiderEducationHistoryBean> dnEducations;

    //培训经历
    public List<GuiderTrainingHistoryBean> dnTrains;

    //专业技能
    public String dnSpecialtyTraining;
    public String dnSpecialtyLanguage;
    public String dnSpecialtyOther;

    public boolean check() {
        if (dnEducations.size() == 0) return false;

        return true;
    }
}
