/*
 * Request adding only the image string dnUserImg to ReqBase's fields.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqUpdateCover extends ReqBase {
    public String dnUserImg;


}
