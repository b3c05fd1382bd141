/*
 * Request extending ReqBase that wraps an arbitrary fieldMap object, set through the constructor
 * or left null.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqGuiderVerifyBean extends ReqBase {

    public Object fieldMap;
    public ReqGuiderVerifyBean() {
    }

    public ReqGuiderVerifyBean(Object fieldMap) {
        this.fieldMap = fieldMap;
    }
}
