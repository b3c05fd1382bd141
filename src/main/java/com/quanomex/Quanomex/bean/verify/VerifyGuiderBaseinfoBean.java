/*
 * Holds the basic-information step of a guider verification form: the aptitude choice, certificate
 * URLs, the skill map, the email and the bound phone. The setter for the bound phone falls back to
 * the logged-in user's phone when given an empty value. check() reports whether the fields this
 * step requires are filled.
 */
package com.quanomex.Quanomex.bean.verify;

import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.bean.UserBean;
import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyGuiderBaseinfoBean {
    public VerifyGuiderBaseinfoBean() {
        dnAptitudeType = -1;
        dnAptitudeUrl = "";
        dnCertificateUrls = new ArrayList<>();
        dnSkillDetail = new HashMap<>();
        dnEmail = "";
        dnBingPhone = "";
    }
    //单选
    public int dnAptitudeType = -1;

    /**
     * Turns the 1-based choice into a 0-based index and first raises any value below 1 to 1 in the
     * field itself. For example, the default -1 is stored as 1 and gives 0, while 3 gives 2.
     */
    @JSONField(serialize = false)
    public int getAptitudeType() {
        if (dnAptitudeType < 1) dnAptitudeType = 1;
        return dnAptitudeType - 1;
    }

    //证书
    public String dnAptitudeUrl = "";
    //专长证书
    public List<GuiderVerifyCertificateBean> dnCertificateUrls = new ArrayList<>();

    //专长
    public Map<String, List<String>> dnSkillDetail = new HashMap<>();
    public String dnEmail = "";

    //绑定手机号
    private String dnBingPhone = "";

    public String getDnBingPhone() {
        return dnBingPhone;
    }

    public void setDnBingPhone(String dnBingPhone) {
        // An empty value keeps the old phone unless a user is logged in, in which case
        // UserBean.dnTele is used instead.
        if (TextUtils.isEmpty(dnBingPhone)) {
            if (AppConfig.userBean != null) this.dnBingPhone = UserBean.dnTele;
        } else this.dnBingPhone = dnBingPhone;
    }

    /**
     * Fails on an empty aptitude URL, email or phone, or an empty skill map. The certificate list
     * is not checked.
     */
    public boolean check() {
        if (dnAptitudeType == 0) return false;
        if (TextUtils.isEmpty(dnAptitudeUrl)) return false;
        if (TextUtils.isEmpty(dnEmail)) return false;
        if (TextUtils.isEmpty(dnBingPhone)) return false;
        if (dnSkillDetail == null || dnSkillDetail.size() == 0) return false;
        return true;
    }
}
