/*
 * Request body that adds a dnPt value to the ReqBase fields.
 */
package com.quanomex.Quanomex.bean.verify;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSigin extends ReqBase {
    public int dnPt;
}
