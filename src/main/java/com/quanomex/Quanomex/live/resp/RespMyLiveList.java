/*
 * Holds a user's list of live rooms and supplies the display logic for a room record: audience
 * text, status label and colour, course tag text and position, and scheduled time. DnTVlistBean is
 * the shared room type, also used by RespBannedList, RespJoinLiveRoom and RespAdBanner, so its
 * helpers decide how rooms show in all of those responses. The tag helpers each fetch and sort the
 * mood list from the UserInfo singleton and then match its entries by id against dnCourseType. The
 * status helpers switch on dnCourseStatue unless dnHotStatue is 2.
 */
package com.quanomex.Quanomex.live.resp;

import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.bean.MoodBean;
import com.quanomex.Quanomex.utils.DateUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * ProjectName: Quanomex
 * PackageName: com.quanomex.Quanomex.live.resp
 */

public class RespMyLiveList implements Serializable {


    /**
     * dnUserTv : {"id":4,"dnUserId":83,"dnCreateTime":1515722078000}
     * dnTVlist : [{"id":11,"dnCourseType":37,"dnCourseTitle":"红啊","dnCourseIntroduce":"呵呵啊啊啊啊","dnTVTime":1515661200000,"dnRecordPath":"","dnCourseStatue":1,"dnChannel":"167-11","dnTVType":2,"dnRecordType":"0","dnBeginTime":"","dnEndTime":"","dnAudience":8,"dnUserId":83,"dnCreateTime":1514871213000,"dnGiftNum":16,"dnTalkStatue":0,"dnHotStatue":0,"dnHotImgPath":"","dnVoiceStatue":0,"dnCourseStatue_name":"待审核","dnCourseType_name":""},{"id":10,"dnCourseType":33,"dnCourseTitle":"招人","dnCourseIntroduce":"哈啊哈哈哈","dnTVTime":1515553200000,"dnRecordPath":"","dnCourseStatue":2,"dnChannel":"166-10","dnTVType":2,"dnRecordType":"0","dnBeginTime":"","dnEndTime":"","dnAudience":10432,"dnUserId":83,"dnCreateTime":1514944282000,"dnGiftNum":0,"dnTalkStatue":0,"dnHotStatue":0,"dnHotImgPath":"","dnVoiceStatue":0,"dnCourseStatue_name":"直播中","dnCourseType_name":""},{"id":9,"dnCourseType":60,"dnCourseTitle":"哈哈哈","dnCourseIntroduce":"hjh","dnTVTime":1514955600000,"dnRecordPath":"","dnCourseStatue":2,"dnChannel":"165-9","dnTVType":2,"dnRecordType":"0","dnBeginTime":"","dnEndTime":"","dnAudience":9422,"dnUserId":83,"dnCreateTime":1514945690000,"dnGiftNum":223,"dnTalkStatue":0,"dnHotStatue":0,"dnHotImgPath":"","dnVoiceStatue":0,"dnCourseStatue_name":"直播中","dnCourseType_name":""},{"id":8,"dnCourseType":33,"dnCourseTitle":"下午测试","dnCourseIntroduce":"","dnTVTime":1514959200000,"dnRecordPath":"","dnCourseStatue":1,"dnChannel":"164-8","dnTVType":2,"dnRecordType":"0","dnBeginTime":"","dnEndTime":"","dnAudience":3,"dnUserId":83,"dnCreateTime":1514988886000,"dnGiftNum":66,"dnTalkStatue":0,"dnHotStatue":0,"dnHotImgPath":"","dnVoiceStatue":0,"dnCourseStatue_name":"待直播","dnCourseType_name":""},{"id":7,"dnCourseType":38,"dnCourseTitle":"侃大山音音","dnCourseIntroduce":"啊股芬芳金钢","dnTVTime":1514905200000,"dnRecordPath":"","dnCourseStatue":2,"dnChannel":"163-7","dnTVType":2,"dnRecordType":"0","dnBeginTime":"","dnEndTime":"","dnAudience":2830,"dnUserId":83,"dnCreateTime":1514972911000,"dnGiftNum":563,"dnTalkStatue":0,"dnHotStatue":2,"dnVoiceStatue":0,"dnCourseStatue_name":"直播中","dnCourseType_name":"大家讨论"},{"id":6,"dnCourseType":33,"dnCourseTitle":"测试测试测试","dnCourseIntroduce":"测试测试测试测试","dnTVTime":1514973600000,"dnRecordPath":"","dnCourseStatue":5,"dnChannel":"153-6","dnTVType":1,"dnRecordType":"0","dnBeginTime":"1514973600000","dnEndTime":"1514973781000","dnAudience":4,"dnUserId":83,"dnCreateTime":1514944482000,"dnGiftNum":0,"dnTalkStatue":0,"dnHotStatue":0,"dnHotImgPath":"","dnVoiceStatue":0,"dnCourseStatue_name":"未通过","dnCourseType_name":""}]
     * dnTv : {"id":1,"dnUserId":83,"dnCourseType":38,"dnCourseTitle":"第一次测试","dnCourseIntroduce":"不知道写什不知道啊","dnCourseStatue":1,"dnChannel":"82-1","dnBeginTime":null,"dnEndTime":null,"dnTVType":3,"dnRecordType":null,"dnRecordPath":null,"dnCreateTime":1514544208000,"dnTVTime":1514960400000,"dnGiftNum":0,"dnAudience":7}
     * gifylist : null
     */

    public DnUserTvBean dnUserTv;
    public DnTVlistBean dnTv;
    /**
     * Gift entries; GifylistBean uses private fields with accessors, unlike the public fields of
     * the room beans.
     */
    public List<GifylistBean> gifylist;
    public List<DnTVlistBean> dnTVlist;


    /**
     * dnShowPath is declared though absent from the sample, so it stays null unless the response
     * carries it.
     */
    public static class DnUserTvBean implements Serializable {
        /**
         * id : 4
         * dnUserId : 83
         * dnCreateTime : 1515722078000
         */

        public int id;
        public int dnUserId;
        public String dnShowPath;
        public long dnCreateTime;
    }


    /**
     * One room record, serializable along with its enclosing response; the time fields are long
     * since values like 1515661200000 exceed int range.
     */
    public static class DnTVlistBean implements Serializable {
        /**
         * id : 11
         * dnCourseType : 37
         * dnCourseTitle : 红啊
         * dnCourseIntroduce : 呵呵啊啊啊啊
         * dnTVTime : 1515661200000
         * dnRecordPath :
         * dnCourseStatue : 1
         * dnChannel : 167-11
         * dnTVType : 2
         * dnRecordType : 0
         * dnBeginTime :
         * dnEndTime :
         * dnAudience : 8
         * dnUserId : 83
         * dnCreateTime : 1514871213000
         * dnGiftNum : 16
         * dnTalkStatue : 0
         * dnHotStatue : 0
         * dnHotImgPath :
         * dnVoiceStatue : 0
         * dnCourseStatue_name : 待审核
         * dnCourseType_name :
         */
        /**
         * id : 8
         * dnUserId : 83
         * dnCourseType : 33
         * dnCourseTitle : 下午测试
         * dnCourseIntroduce :
         * dnCourseStatue : 1
         * dnChannel : 164-8
         * dnBeginTime : null
         * dnEndTime : null
         * dnTVType : 2
         * dnRecordType : 0
         * dnRecordPath :
         * dnCreateTime : 1514988886000
         * dnTVTime : 1514959200000
         * dnGiftNum : 66
         * dnAudience : 3
         * dnTalkStatue : 0
         * dnHotStatue : 0
         * dnHotImgPath :
         * dnVoiceStatue : 0
         * dnCourseStatue_name : 待直播
         * dnCourseType_name :
         */

        public int id;
        public int dnUserId;
        public int dnCourseType;
        public String dnCourseTitle;
        public String dnCourseIntroduce;
        public String dnCourseImg;
        public int dnCourseStatue;
        public String dnChannel;
        /**
         * dnBeginTime and dnEndTime are long here, while RespEnterLive types the same keys as
         * Object.
         */
        public long dnBeginTime;
        public long dnEndTime;
        public int dnTVType;
        public String dnRecordType;
        public String dnRecordPath;
        public long dnCreateTime;
        public long dnTVTime;
        public int dnGiftNum;
        public int dnAudience;
        public int dnTalkStatue;
        public int dnHotStatue;
        public String dnHotImgPath;
        public int dnVoiceStatue;
        public Object dnRecordDir;

        /**
         * Below 1000 the count shows as it is; from 1000 up it is divided by 1000 as a float and
         * suffixed with k, so 10432 gives 10.432k, 2830 gives 2.83k and 1000 gives 1.0k; a
         * negative count shows as 0.
         */
        public String getNumber() {
            String people;
            if (dnAudience >= 0 && dnAudience <= 999) {
                people = (dnAudience + "");
            } else if (dnAudience > 999) {
                people = ((float) dnAudience / 1000) + "k";
            } else {
                people = "0";
            }
            return people;
        }

        /**
         * 0 没申请
         * 1 待已审核，待直播()
         * 2 直播中
         * 4 待审核
         * 5 未通过
         */
        public String getLiveStatus() {
            // Starts empty, so a status outside 0, 1, 2, 4 and 5 also yields an empty label.
            String status = "";
            // A dnHotStatue of 2 overrides every course status and always yields the 测试 label.
            if (dnHotStatue != 2) {
                switch (dnCourseStatue) {
                    case 0:
                        status = "";
                        break;
                    case 1:
                        // Status 1 shows 预告 here but 待直播 in getLiveStatusColor, so the two methods
                        // can give different labels for the same room.
                        status = "预告";
                        break;
                    case 2:
                        status = "直播中";
                        break;
                    case 4:
                        status = "待审核";
                        break;
                    case 5:
                        status = "未通过";
                        break;
                }
            } else {
                status = "测试";
            }
            return status;
        }

        /**
         * 0 没申请
         * 1 待已审核，待直播()
         * 2 直播中
         * 4 待审核
         * 5 未通过
         */
        public LiveStatus getLiveStatusColor() {
            // Both fields start null, so for a status outside 0, 1, 2, 4 and 5 the label and
            // colour come back null, whereas status 0 sets both to empty strings.
            LiveStatus liveStatus = new LiveStatus();
            if (dnHotStatue != 2) {
                switch (dnCourseStatue) {
                    case 0:
                        liveStatus.color = "";
                        liveStatus.liveStatus = "";
                        break;
                    case 1:
                        liveStatus.liveStatus = "待直播";
                        // Colours are hex strings for the caller to parse; statuses 4 and 5 share
                        // the same red, #F96268.
                        liveStatus.color = "#50b4ff";
                        break;
                    case 2:
                        liveStatus.liveStatus = "直播中";
                        liveStatus.color = "#82dfb1";
                        break;
                    case 4:
                        liveStatus.liveStatus = "待审核";
                        liveStatus.color = "#F96268";
                        break;
                    case 5:
                        liveStatus.liveStatus = "未通过";
                        liveStatus.color = "#F96268";
                        break;
                }
            } else {
                // As in getLiveStatus, a dnHotStatue of 2 wins over any course status, here paired
                // with #ff0000.
                liveStatus.liveStatus = "测试";
                liveStatus.color = "#ff0000";
            }
            return liveStatus;
        }

        public String getTagType() {
            List<MoodBean> moodLists = UserInfo.getInstance().moodBeanList();
            // Collections.sort orders the list in place by MoodBean's natural ordering; the first
            // entry whose id equals dnCourseType supplies moodDetail, and no match leaves an empty
            // string.
            Collections.sort(moodLists);
            String type = "";
            for (int i = 0; i < moodLists.size(); i++) {
                if (moodLists.get(i).id == dnCourseType) {
                    type = "" + moodLists.get(i).moodDetail;
                    break;
                }
            }
            return type;
        }

        /**
         * Returns the index of the matching mood in the sorted list, so the ordering MoodBean
         * defines decides the number; no match also returns 0, the same as a match in first place.
         */
        public int getCoursePosition() {
            List<MoodBean> moodLists = UserInfo.getInstance().moodBeanList();
            Collections.sort(moodLists);
            int position = 0;
            for (int i = 0; i < moodLists.size(); i++) {
                if (moodLists.get(i).id == dnCourseType) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        /**
         * Same lookup as getTagType, but it returns the mood field instead of moodDetail.
         */
        public String get2TagType() {
            List<MoodBean> moodLists = UserInfo.getInstance().moodBeanList();
            Collections.sort(moodLists);
            String type = "";
            for (int i = 0; i < moodLists.size(); i++) {
                if (moodLists.get(i).id == dnCourseType) {
                    type = "" + moodLists.get(i).mood;
                    break;
                }
            }
            return type;
        }

        /**
         * Formats dnTVTime, the scheduled start, through DateUtils.
         */
        public String getLiveTime() {
            return DateUtils.convertTime2yyyyMMdd(dnTVTime);
        }
    }

    /**
     * Gift entry that is read through getters and setters rather than public fields.
     */
    public static class GifylistBean {
        /**
         * dnCent : 0
         * dnName : 测试礼物4
         * id : 4
         */

        private int dnCent;
        private String dnImg;
        private String dnName;
        private int id;

        public int getDnCent() {
            return dnCent;
        }

        public void setDnCent(int dnCent) {
            this.dnCent = dnCent;
        }

        public String getDnImg() {
            return dnImg;
        }

        public void setDnImg(String dnImg) {
            this.dnImg = dnImg;
        }

        public String getDnName() {
            return dnName;
        }

        public void setDnName(String dnName) {
            this.dnName = dnName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }


    /**
     * Pairs a status label with a hex colour string, as built by getLiveStatusColor.
     */
    public static class LiveStatus {
        public String liveStatus;
        public String color;
    }
}
