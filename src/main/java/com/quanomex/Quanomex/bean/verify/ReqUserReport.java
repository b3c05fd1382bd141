/*
 * Request body that adds a dnDirUserId to the ReqBase fields.
 */
package com.quanomex.Quanomex.bean.verify;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqUserReport extends ReqBase {
    public int dnDirUserId;
}
