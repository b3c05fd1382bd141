/*
 * Holds a live-room response whose dnOrderList records gifts, one entry per sender with the gift
 * name, the count and a date string in dnCtime. The other keys are typed loosely as Object or
 * String, since the sample shows them null.
 */
package com.quanomex.Quanomex.live.resp;

import java.util.List;

/**
 * ProjectName: Quanomex
 * PackageName: com.quanomex.Quanomex.live.resp
 */

public class RespGiftList {

    /**
     * gifylist : null
     * dnLiveAudience : 3
     * dnTv : null
     * dnChannelKey : 4.3.78-2018-01-10-1800
     * dnUserTv : null
     * dnOrderList : [{"dnCtime":"2018-01-09","dnDoctorUserId":56,"dnEmotion":0,"dnGiftName":"礼物1","dnGiftNum":1,"dnHeadSwitch":1,"dnPhotoUrl":null,"dnSkill":"","dnUserId":3719},{"dnCtime":"2018-01-09","dnDoctorUserId":56,"dnEmotion":0,"dnGiftName":"礼物2","dnGiftNum":1,"dnHeadSwitch":1,"dnPhotoUrl":null,"dnSkill":"","dnUserId":3720},{"dnCtime":"2018-01-09","dnDoctorUserId":56,"dnEmotion":0,"dnGiftName":"礼物3","dnGiftNum":1,"dnHeadSwitch":1,"dnPhotoUrl":null,"dnSkill":"","dnUserId":3720}]
     * dnTVlist : null
     */

    public Object gifylist;
    public int dnLiveAudience;
    public Object dnTv;
    public String dnChannelKey;
    public Object dnUserTv;
    /**
     * Typed String here, while other responses declare dnTVlist as Object or as a list of beans.
     */
    public String dnTVlist;
    public List<DnOrderListBean> dnOrderList;

    /**
     * Gift record; dnHeadImg is a String here though RespBannedList's user record holds it as int,
     * so values can't pass between the two without conversion.
     */
    public static class DnOrderListBean {
        /**
         * dnCtime : 2018-01-09
         * dnDoctorUserId : 56
         * dnEmotion : 0
         * dnGiftName : 礼物1
         * dnGiftNum : 1
         * dnHeadSwitch : 1
         * dnPhotoUrl : null
         * dnSkill :
         * dnUserId : 3719
         */

        public String dnCtime;
        public int dnDoctorUserId;
        public int dnEmotion;
        public String dnGiftName;
        public int dnGiftNum;
        public String dnHeadImg;
        public int dnHeadSwitch;
        public String dnNickName;
        public Object dnPhotoUrl;
        public String dnSkill;
        public int dnUserId;
    }
}
