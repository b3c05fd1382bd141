/*
 * Request carrying a live room's course image, title, type, time, introduction and dnTVType on top
 * of ReqBase's fields.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 创建新的直播间
 */

public class ReqCreateNewLive extends ReqBase {
    public int dnTVId = 0;//  新建直播间传入 0 编辑传直播ID
    public String dnCourseImg;
    public String dnCourseTitle;
    public int dnCourseType;
    public String dnTVTime;
    public String dnCourseIntroduce;
    public int dnTVType;




}
