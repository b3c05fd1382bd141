/*
 * Holds the response for joining a live room: the audience count, the channel key, the user's room
 * record, the current room and a list of rooms. It reuses RespMyLiveList's DnUserTvBean and
 * DnTVlistBean, so the same field layout and helpers such as getNumber, getLiveStatus and
 * getTagType serve both dnTv and every dnTVlist entry.
 */
package com.quanomex.Quanomex.live.resp;

import java.util.List;

/**
 * ProjectName: Quanomex
 * PackageName: com.quanomex.Quanomex.live.resp
 */

public class RespJoinLiveRoom {

    /**
     * dnLiveAudience : 3
     * dnChannelKey : 4.3.78-2018-01-10-1800
     * dnTVlist : [{"dnAudience":0,"dnBeginTime":null,"dnChannel":"127-6","dnCourseIntroduce":"请明智并恰当地使用本软件，使本软件只作为心理与心灵关爱老师之间互动的助理工具。","dnCourseStatue":1,"dnCourseTitle":"群直播","dnCourseType":57,"dnCreateTime":1515557974000,"dnEndTime":null,"dnGiftNum":1,"dnRecordPath":null,"dnRecordType":null,"dnTVTime":1515582000000,"dnTVType":2,"dnUserId":78,"id":6},{"dnAudience":0,"dnBeginTime":null,"dnChannel":"126-5","dnCourseIntroduce":"","dnCourseStatue":1,"dnCourseTitle":"群4","dnCourseType":57,"dnCreateTime":1515557636000,"dnEndTime":null,"dnGiftNum":0,"dnRecordPath":null,"dnRecordType":null,"dnTVTime":1515564000000,"dnTVType":2,"dnUserId":78,"id":5},{"dnAudience":0,"dnBeginTime":null,"dnChannel":"124-3","dnCourseIntroduce":"","dnCourseStatue":1,"dnCourseTitle":"群333","dnCourseType":58,"dnCreateTime":1515557276000,"dnEndTime":null,"dnGiftNum":0,"dnRecordPath":null,"dnRecordType":null,"dnTVTime":1515564000000,"dnTVType":2,"dnUserId":78,"id":4},{"dnAudience":0,"dnBeginTime":null,"dnChannel":"123-2","dnCourseIntroduce":"","dnCourseStatue":1,"dnCourseTitle":"群22","dnCourseType":58,"dnCreateTime":1515557232000,"dnEndTime":null,"dnGiftNum":5,"dnRecordPath":null,"dnRecordType":null,"dnTVTime":1515564000000,"dnTVType":2,"dnUserId":78,"id":3}]
     * dnUserTv : {"dnCreateTime":1515582000000,"dnJurisdiction":4,"dnUserId":82,"id":6}
     * dnTv : {"dnAudience":0,"dnBeginTime":null,"dnChannel":"127-6","dnCourseIntroduce":"请明智并恰当地使用本软件，使本软件只作为心理与心灵关爱老师之间互动的助理工具。","dnCourseStatue":1,"dnCourseTitle":"群直播","dnCourseType":57,"dnCreateTime":1515557974000,"dnEndTime":null,"dnGiftNum":1,"dnRecordPath":null,"dnRecordType":null,"dnTVTime":1515582000000,"dnTVType":2,"dnUserId":78,"id":6}
     */

    public int dnLiveAudience;
    /**
     * Carried as a String here, though RespShutup and RespAdBanner declare the same key as Object.
     */
    public String dnChannelKey;
    public RespMyLiveList.DnUserTvBean dnUserTv;
    /**
     * Because this type is shared with RespMyLiveList, adding or retyping a field in DnTVlistBean
     * changes how both responses are filled.
     */
    public RespMyLiveList.DnTVlistBean dnTv;
    /**
     * Stays null unless the response fills it, so callers must check before iterating.
     */
    public List<RespMyLiveList.DnTVlistBean> dnTVlist;



}
