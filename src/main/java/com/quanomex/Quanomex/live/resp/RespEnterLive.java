/*
 * Holds the response for entering a live room: the channel key, the audience count, the user's
 * room record in dnUserTv and the room itself in dnTv. It declares its own nested beans, so
 * RespMyLiveList's helper methods don't apply to them.
 */
package com.quanomex.Quanomex.live.resp;

/**
 * ProjectName: Quanomex
 * PackageName: com.quanomex.Quanomex.live.resp
 */

public class RespEnterLive {

    /**
     * dnChannelKey : 4.2.200-2018-01-02-1800
     * dnLiveAudience : 888
     * dnUserTv : {"dnCreateTime":1514886756000,"dnJurisdiction":4,"dnUserId":200,"id":3}
     * gifylist : null
     * dnTv : {"dnAudience":4,"dnBeginTime":null,"dnChannel":"120-11","dnCourseIntroduce":"","dnCourseStatue":2,"dnCourseTitle":"66","dnCourseType":1,"dnCreateTime":1514886756000,"dnEndTime":null,"dnGiftNum":0,"dnRecordPath":null,"dnRecordType":null,"dnTVTime":1514966400000,"dnTVType":2,"dnUserId":200,"id":3}
     * dnTVlist : null
     * dnOrderList : null
     */

    public String dnChannelKey;
    public int dnLiveAudience;
    public Object dnOrderList;
    public Object dnTVlist;
    public DnTvBean dnTv;
    public DnUserTvBean dnUserTv;
    public Object gifylist;


    /**
     * Links a user to a room at a jurisdiction level; dnCreateTime is long for the same range
     * reason as in DnTvBean.
     */
    public static class DnUserTvBean {
        /**
         * dnCreateTime : 1514886756000
         * dnJurisdiction : 4
         * dnUserId : 200
         * id : 3
         */

        public long dnCreateTime;
        public int dnJurisdiction;
        public String dnShowPath;
        public int dnUserId;
        public int id;
    }

    /**
     * Room record; its time fields are long because values like 1514886756000 exceed int range,
     * while dnBeginTime and dnEndTime stay Object because the sample has them null.
     */
    public static class DnTvBean {
        public int dnAudience;
        public Object dnBeginTime;
        public String dnChannel;
        public String dnCourseImg;//直播间封面图
        public String dnCourseIntroduce;
        public int dnCourseStatue;
        public String dnCourseTitle;
        public int dnCourseType;
        public long dnCreateTime;
        public Object dnEndTime;
        public int dnGiftNum;
        public Object dnRecordPath;
        public Object dnRecordType;
        public long dnTVTime;//直播开始时间
        public int dnTVType;
        public int dnUserId;//房管ID
        public int id;
    }


}
