/*
 * Holds a live-room response that carries a user's permission record for a room in
 * dnTvJurisdiction, along with the room in dnTv and the audience count. Its room type is a
 * separate nested class, so RespMyLiveList's display helpers don't apply here. Keys that the
 * sample shows null are typed Object.
 */
package com.quanomex.Quanomex.live.resp;

/**
 * ProjectName: Quanomex
 * PackageName: com.quanomex.Quanomex.live.resp
 */

public class RespShutup {

    /**
     * dnUserTv : null
     * gifylist : null
     * dnTvJurisdiction : {"id":22,"dnUserId":3719,"dnTVId":1,"dnCreateTime":1515564982000,"dnJurisdiction":1}
     * dnTv : {"id":1,"dnUserId":78,"dnCourseType":57,"dnCourseTitle":"禁言2","dnCourseIntroduce":"","dnCourseImg":"{n:%22NO1%22}","dnCourseStatue":1,"dnChannel":"102-1","dnBeginTime":"","dnEndTime":null,"dnTVType":2,"dnRecordType":0,"dnRecordPath":"","dnCreateTime":1515322463000,"dnTVTime":1517742300000,"dnGiftNum":500,"dnAudience":1,"dnTalkStatue":0}
     * dnLiveAudience : 2
     * dnChannelKey : 4.(5 launcher) (1 1.(1200)).2.(5 launcher) (1 1.(1200))-2018-01-10-1800
     * dnJurlist : null
     * dnTVlist : null
     * dnOrderList : null
     */

    public Object dnUserTv;
    public Object gifylist;
    public DnTvJurisdictionBean dnTvJurisdiction;
    public dnTvBean dnTv;
    public int dnLiveAudience;
    /**
     * Typed Object here, where RespEnterLive and RespJoinLiveRoom declare the channel key as
     * String.
     */
    public Object dnChannelKey;
    public Object dnJurlist;
    public Object dnTVlist;
    public Object dnOrderList;


    /**
     * Permission record linking dnUserId to the room whose id is dnTVId at level dnJurisdiction;
     * dnCreateTime is long since values like 1515564982000 exceed int range.
     */
    public static class DnTvJurisdictionBean {
        /**
         * id : 22
         * dnUserId : 3719
         * dnTVId : 1
         * dnCreateTime : 1515564982000
         * dnJurisdiction : 1
         */

        public int id;
        public int dnUserId;
        public int dnTVId;
        public long dnCreateTime;
        public int dnJurisdiction;
    }

    /**
     * Mirrors most of DnTVlistBean's fields, but it types dnRecordType and dnRecordPath as Object
     * and has no helper methods, so the two types aren't interchangeable.
     */
    public static class dnTvBean {
        /**
         * id : 1
         * dnUserId : 78
         * dnCourseType : 57
         * dnCourseTitle : 禁言2
         * dnCourseIntroduce :
         * dnCourseImg : {n:%22NO1%22}
         * dnCourseStatue : 1
         * dnChannel : 102-1
         * dnBeginTime :
         * dnEndTime : null
         * dnTVType : 2
         * dnRecordType : 0
         * dnRecordPath :
         * dnCreateTime : 1515322463000
         * dnTVTime : 1517742300000
         * dnGiftNum : 500
         * dnAudience : 1
         * dnTalkStatue : 0
         */

        public int id;
        public int dnUserId;
        public int dnCourseType;
        public String dnCourseTitle;
        public String dnCourseIntroduce;
        public String dnCourseImg;
        public int dnCourseStatue;
        public String dnChannel;
        public long dnBeginTime;
        public long dnEndTime;
        public int dnTVType;
        public Object dnRecordType;
        public Object dnRecordPath;
        public long dnCreateTime;
        public long dnTVTime;
        public int dnGiftNum;
        public int dnAudience;
        public int dnTalkStatue;
    }
}
