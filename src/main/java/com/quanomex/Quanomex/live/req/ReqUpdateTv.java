/*
 * Carries dnTVId plus the same course fields as ReqCreateNewLive, on top of ReqBase.
 */
package com.quanomex.Quanomex.live.req;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqUpdateTv extends ReqBase {
    public int dnTVId;
    public String dnCourseImg;
    public String dnCourseTitle;
    public int dnCourseType;
    public String dnTVTime; //直播间口号
    public String dnCourseIntroduce;
    /**
     * 0:私有，1公开
     */
    public int dnTVType;



}
