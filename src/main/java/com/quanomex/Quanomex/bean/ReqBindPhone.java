/*
 * Request extending ReqBase with a phone number and its SMS code.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqBindPhone extends ReqBase {
    public String dnSmsCode;

    public String dnTele;
}
