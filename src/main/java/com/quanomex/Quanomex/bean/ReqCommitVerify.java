/*
 * Request extending ReqBase with an ID card number and a real name.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqCommitVerify extends ReqBase {
    public String dnIdCard;
    public String dnRealName;
}
