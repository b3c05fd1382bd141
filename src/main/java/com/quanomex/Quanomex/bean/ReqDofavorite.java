/*
 * Request extending ReqBase naming one blog by string id.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqDofavorite extends ReqBase{
    public String dnBlogId;
}
