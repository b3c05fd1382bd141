/*
 * Holds the written statement of a guider verification form, which passes check() once it is
 * non-empty.
 */
package com.quanomex.Quanomex.bean.verify;

import com.gardeno.tool.TextUtils;

public class VerifyGuiderSignBean {
    public String dnWriting;

    public boolean check() {
        if (TextUtils.isNotEmpty(dnWriting)) return true;

        return false;
    }
}
