/*
 * Holds the identity step of a guider verification form: the photo, the real name, the ID number
 * and both ID-card images.
 */
package com.quanomex.Quanomex.bean.verify;

import com.gardeno.tool.TextUtils;

public class VerifyGuiderVerifiedBean {
    public String dnPhotoUrl;
    public String dnRealName;
    public String dnIDCard;
    public String dnIDCardSide1Url;
    public String dnIDCardSide2Url;

    /**
     * Passes only when all five strings are non-empty.
     */
    public boolean check() {
        if (TextUtils.isEmpty(dnPhotoUrl) ||
                TextUtils.isEmpty(dnRealName) ||
                TextUtils.isEmpty(dnIDCard) ||
                TextUtils.isEmpty(dnIDCardSide1Url) ||
                TextUtils.isEmpty(dnIDCardSide2Url)) return false;
        return true;
    }
}
