/*
 * Holds the optional extras of a guider verification form: part-time positions, books, a referrer
 * name and an invitation code.
 */
package com.quanomex.Quanomex.bean.verify;

import com.alibaba.fastjson.annotation.JSONField;
import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VerifyGuiderOtherBean {

    public VerifyGuiderOtherBean() {
        dnPositions = new ArrayList<>();
        dnBooks = new ArrayList<>();
        dnCommendName = "";
        dnInvitationCode = "";

    }
    //兼职
    public List<GuiderPositionBean> dnPositions;

    //理论
    public List<GuiderBookBean> dnBooks;

    //推荐人
    public String dnCommendName;

    //邀请码
    public String dnInvitationCode;

    /**
     * Passes as soon as any one of the four items is present. For example, an invitation code
     * alone with empty lists is enough. It fails only when all four are empty.
     */
    @JSONField(serialize = false)
    public boolean check() {
        if (dnPositions.size() > 0 || dnBooks.size() > 0) return true;
        if (TextUtils.isNotEmpty(dnCommendName) || TextUtils.isNotEmpty(dnInvitationCode)) return true;
        return false;
    }
}
