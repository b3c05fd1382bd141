/*
 * Request body that adds a dnPlatType platform code to the ReqBase fields.
 */
package com.quanomex.Quanomex.bean.verify;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqGlobalConfigBean extends ReqBase {
    public int dnPlatType;  //1:用户,2:导示,3:appr

}
