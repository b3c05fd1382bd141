/*
 * Pairs one order with a list of doctor entries through two public fields that callers read and
 * assign directly, with no accessors. OrderBean repeats the order record field for field as
 * private fields behind bean-style getters and setters, and DoctorListBean does the same for each
 * doctor. Order fields that the sample shows as null are typed Object, while the rest are
 * primitives or Strings that start at 0, false or null on a fresh instance. Both nested classes
 * are static, so either can be built without an outer RespGuiderList.
 */
package com.quanomex.Quanomex.exactreservation.bean.resp;

import java.io.Serializable;
import java.util.List;

public class RespGuiderList implements Serializable {

    /**
     * Public and unguarded, it is null until assigned, so read any order field only after a null
     * check.
     */
    public OrderBean order;

    /**
     * Null until assigned, which differs from an empty list; loops over it must handle both cases.
     */
    public List<DoctorListBean> doctorList;

    /**
     * Flat order record; every key in the sample below has a field of the same name, and
     * dnMatchEndTime is the one field the sample lacks.
     */
    public static class OrderBean {
        /**
         * dnAgainstIdentity : 0
         * dnAmount : 100
         * dnAmountSettle : 0
         * dnAskedHelp : null
         * dnBillAmount : 100
         * dnBillSeconds : null
         * dnBoring : null
         * dnChannel : 0
         * dnCreateTime : 1507015585000
         * dnDeleteStatus : false
         * dnDescription : 都是1
         * dnDoctorRefuseReason : null
         * dnDoctorRefuseTime : null
         * dnDoctorUserId : 0
         * dnEmoStTime : null
         * dnEmoState : null
         * dnEndTime : 0
         * dnMyIdentity : 0
         * dnNickname : eeeeee
         * dnOrderType : 4
         * dnPayHookTime : null
         * dnRateStatus : 0
         * dnRightNow : 0
         * dnServiceType : 30
         * dnSex : null
         * dnSrcFee : 100
         * dnStartTime : 0
         * dnStatus : 0
         * dnTransactionNo : null
         * dnTransferId : null
         * dnUserCancelReason : null
         * dnUserCancelTime : null
         * dnUserId : 63
         * id : 280
         * page : null
         * role : 11
         */

        private int dnAgainstIdentity; // 反对身份
        private int dnAmount; // 总费用
        private int dnAmountSettle; // 预约费用
        /**
         * Typed Object because the sample value is null; callers must test the runtime type before
         * casting, as for every other Object field here (dnBillSeconds, dnBoring,
         * dnDoctorRefuseReason, dnDoctorRefuseTime, dnEmoStTime, dnEmoState, dnPayHookTime, dnSex,
         * page).
         */
        private Object dnAskedHelp;
        /**
         * Stored as received, not computed here. Tracing the rule in this comment with the sample,
         * dnAmount 100 minus dnAmountSettle 0 gives 100, which matches the sample dnBillAmount of
         * 100.
         */
        private int dnBillAmount; // 计费费用 , dnAmount - dnAmountSettle, 向上取整
        private Object dnBillSeconds; // 计费时长
        private Object dnBoring;
        /**
         * A String although the codes in its comment are numbers, so compare against text such as
         * "1", not the int 1; calling "1".equals(dnChannel) yields false on a null channel instead
         * of throwing NullPointerException.
         */
        private String dnChannel; // 支付方式 0:免费, 1:支付宝，2:微信，3:银联，4:paypal
        /**
         * The sample value has 13 digits, beyond Integer.MAX_VALUE, so this and the other long
         * time fields cannot shrink to int.
         */
        private long dnCreateTime; // 下单操作时间
        /**
         * boolean here while RobBean types the same name as int; Java has no cast between the two,
         * so copying across needs explicit mapping code.
         */
        private boolean dnDeleteStatus;
        private String dnDescription; // 问题描述
        private Object dnDoctorRefuseReason; //医生拒绝理由
        private Object dnDoctorRefuseTime; // 医生拒绝时间
        private int dnDoctorUserId; // 接单医生ID
        private Object dnEmoStTime;
        private Object dnEmoState;
        private long dnEndTime;  // 服务结束时间
        /**
         * Missing from the sample; a fresh instance holds 0 until setDnMatchEndTime runs.
         */
        private long dnMatchEndTime; // 未抢单/未被抢单 匹配结束时间
        private int dnMyIdentity;
        private String dnNickname; // 预约识别标识
        /**
         * The sample's 4 is the directed type in this comment's list.
         */
        private int dnOrderType; // 订单类型 实时分配：2(未分配)->3(已分配)  定向：4  预约：1   公益咨询：5
        private Object dnPayHookTime;
        private int dnRateStatus;
        private int dnRightNow; // 即使
        private int dnServiceType; // 服务类型
        private Object dnSex;
        /**
         * Sample dnSrcFee and dnAmount are both 100; nothing here links them, so each is set on
         * its own.
         */
        private int dnSrcFee; // 原费用
        /**
         * long here but int in RobBean, so copying from this class into RobBean needs a narrowing
         * cast, which keeps only the low 32 bits of larger values.
         */
        private long dnStartTime; // 服务开始时间
        private int dnStatus; // 订单状态
        /**
         * String here and int in RobBean; converting across with Integer.parseInt throws
         * NumberFormatException on the sample's null or on any non-digit text, and the same holds
         * for dnTransferId.
         */
        private String dnTransactionNo; // 交易编号
        private String dnTransferId; // 转账批次号
        private String dnUserCancelReason; // 用户取消订单 原因
        private long dnUserCancelTime; // 用户撤销订单时间
        private int dnUserId;
        /**
         * Order key, named id here while RobBean, ReqRobOrder, Resp113 and RespMatchingOver name
         * it dnOrderId.
         */
        private int id; // 订单ID
        private Object page;
        /**
         * The sample's 11 is the user identity under this comment's codes.
         */
        private int role; // 我的身份 12:医生 11:用户

        public int getDnAgainstIdentity() {
            return dnAgainstIdentity;
        }

        public void setDnAgainstIdentity(int dnAgainstIdentity) {
            this.dnAgainstIdentity = dnAgainstIdentity;
        }

        public int getDnAmount() {
            return dnAmount;
        }

        public void setDnAmount(int dnAmount) {
            this.dnAmount = dnAmount;
        }

        public int getDnAmountSettle() {
            return dnAmountSettle;
        }

        public void setDnAmountSettle(int dnAmountSettle) {
            this.dnAmountSettle = dnAmountSettle;
        }

        public Object getDnAskedHelp() {
            return dnAskedHelp;
        }

        public void setDnAskedHelp(Object dnAskedHelp) {
            this.dnAskedHelp = dnAskedHelp;
        }

        public int getDnBillAmount() {
            return dnBillAmount;
        }

        public void setDnBillAmount(int dnBillAmount) {
            this.dnBillAmount = dnBillAmount;
        }

        public Object getDnBillSeconds() {
            return dnBillSeconds;
        }

        public void setDnBillSeconds(Object dnBillSeconds) {
            this.dnBillSeconds = dnBillSeconds;
        }

        public Object getDnBoring() {
            return dnBoring;
        }

        public void setDnBoring(Object dnBoring) {
            this.dnBoring = dnBoring;
        }

        public String getDnChannel() {
            return dnChannel;
        }

        public void setDnChannel(String dnChannel) {
            this.dnChannel = dnChannel;
        }

        public long getDnCreateTime() {
            return dnCreateTime;
        }

        public void setDnCreateTime(long dnCreateTime) {
            this.dnCreateTime = dnCreateTime;
        }

        public boolean isDnDeleteStatus() {
            return dnDeleteStatus;
        }

        public void setDnDeleteStatus(boolean dnDeleteStatus) {
            this.dnDeleteStatus = dnDeleteStatus;
        }

        public String getDnDescription() {
            return dnDescription;
        }

        public void setDnDescription(String dnDescription) {
            this.dnDescription = dnDescription;
        }

        public Object getDnDoctorRefuseReason() {
            return dnDoctorRefuseReason;
        }

        public void setDnDoctorRefuseReason(Object dnDoctorRefuseReason) {
            this.dnDoctorRefuseReason = dnDoctorRefuseReason;
        }

        public Object getDnDoctorRefuseTime() {
            return dnDoctorRefuseTime;
        }

        public void setDnDoctorRefuseTime(Object dnDoctorRefuseTime) {
            this.dnDoctorRefuseTime = dnDoctorRefuseTime;
        }

        public int getDnDoctorUserId() {
            return dnDoctorUserId;
        }

        public void setDnDoctorUserId(int dnDoctorUserId) {
            this.dnDoctorUserId = dnDoctorUserId;
        }

        public Object getDnEmoStTime() {
            return dnEmoStTime;
        }

        public void setDnEmoStTime(Object dnEmoStTime) {
            this.dnEmoStTime = dnEmoStTime;
        }

        public Object getDnEmoState() {
            return dnEmoState;
        }

        public void setDnEmoState(Object dnEmoState) {
            this.dnEmoState = dnEmoState;
        }

        public long getDnEndTime() {
            return dnEndTime;
        }

        public void setDnEndTime(long dnEndTime) {
            this.dnEndTime = dnEndTime;
        }

        public int getDnMyIdentity() {
            return dnMyIdentity;
        }

        public void setDnMyIdentity(int dnMyIdentity) {
            this.dnMyIdentity = dnMyIdentity;
        }

        public String getDnNickname() {
            return dnNickname;
        }

        public void setDnNickname(String dnNickname) {
            this.dnNickname = dnNickname;
        }

        public int getDnOrderType() {
            return dnOrderType;
        }

        public void setDnOrderType(int dnOrderType) {
            this.dnOrderType = dnOrderType;
        }

        public Object getDnPayHookTime() {
            return dnPayHookTime;
        }

        public void setDnPayHookTime(Object dnPayHookTime) {
            this.dnPayHookTime = dnPayHookTime;
        }

        public int getDnRateStatus() {
            return dnRateStatus;
        }

        public void setDnRateStatus(int dnRateStatus) {
            this.dnRateStatus = dnRateStatus;
        }

        public int getDnRightNow() {
            return dnRightNow;
        }

        public void setDnRightNow(int dnRightNow) {
            this.dnRightNow = dnRightNow;
        }

        public int getDnServiceType() {
            return dnServiceType;
        }

        public void setDnServiceType(int dnServiceType) {
            this.dnServiceType = dnServiceType;
        }

        public Object getDnSex() {
            return dnSex;
        }

        public void setDnSex(Object dnSex) {
            this.dnSex = dnSex;
        }

        public int getDnSrcFee() {
            return dnSrcFee;
        }

        public void setDnSrcFee(int dnSrcFee) {
            this.dnSrcFee = dnSrcFee;
        }

        public long getDnStartTime() {
            return dnStartTime;
        }

        public void setDnStartTime(long dnStartTime) {
            this.dnStartTime = dnStartTime;
        }

        public int getDnStatus() {
            return dnStatus;
        }

        public void setDnStatus(int dnStatus) {
            this.dnStatus = dnStatus;
        }

        public String getDnTransactionNo() {
            return dnTransactionNo;
        }

        public void setDnTransactionNo(String dnTransactionNo) {
            this.dnTransactionNo = dnTransactionNo;
        }

        public String getDnTransferId() {
            return dnTransferId;
        }

        public void setDnTransferId(String dnTransferId) {
            this.dnTransferId = dnTransferId;
        }

        public String getDnUserCancelReason() {
            return dnUserCancelReason;
        }

        public void setDnUserCancelReason(String dnUserCancelReason) {
            this.dnUserCancelReason = dnUserCancelReason;
        }

        public long getDnUserCancelTime() {
            return dnUserCancelTime;
        }

        public void setDnUserCancelTime(long dnUserCancelTime) {
            this.dnUserCancelTime = dnUserCancelTime;
        }

        public int getDnUserId() {
            return dnUserId;
        }

        public void setDnUserId(int dnUserId) {
            this.dnUserId = dnUserId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getPage() {
            return page;
        }

        public void setPage(Object page) {
            this.page = page;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public long getDnMatchEndTime() {
            return dnMatchEndTime;
        }

        public void setDnMatchEndTime(long dnMatchEndTime) {
            this.dnMatchEndTime = dnMatchEndTime;
        }
    }

    /**
     * One doctor entry, Serializable, with private fields behind getters and setters; the boolean
     * dnFollowStatus is read through isDnFollowStatus, the JavaBeans form for boolean getters.
     */
    public static class DoctorListBean implements Serializable {
        /**
         * dnCity : 天空
         * dnDoctorType : 0
         * dnFollowStatus : false
         * dnHours : 0
         * dnIntroAudioUrl : myOSS/2017-09-12/3fe394ca7515fb81de8be194612dd5f3.mp3
         * dnIntroPointer : 10
         * dnIntroSentence :
         * dnLevel : 3
         * dnLifePhoto : myOSS/2017-09-11/3210dd16dd5e56406d6fc491d1aceddd.jpg
         * dnLocation :
         * dnNickName :
         * dnOnlineStatus : 0
         * dnRealName :
         * dnSkill : 神经外科|皮肤科|男科|
         * id : 31
         * dnDistance:
         */

        private String dnCity; // 试图展示
        private int dnDoctorType; // 医生级别
        private boolean dnFollowStatus;
        private int dnHours; // 试图展示
        /**
         * In the sample this is a relative path, not an absolute URL; dnLifePhoto's sample has the
         * same form.
         */
        private String dnIntroAudioUrl; // 音频
        private int dnIntroPointer;
        private String dnIntroSentence; // 介绍
        /**
         * The sample's 3 is the top tier of this comment's scale; dnDoctorType carries a similar
         * comment but is a separate field, 0 in the sample.
         */
        private int dnLevel; // 医生级别: 1黄金 2白金 3钻石
        private String dnLifePhoto; // 试图展示
        private String dnLocation; // 位置
        /**
         * Spelled dnNickName with a capital N, while OrderBean and RobBean use dnNickname, so the
         * two keys differ.
         */
        private String dnNickName;
        private int dnOnlineStatus;
        private String dnRealName; // 试图展示
        /**
         * The sample joins entries with | and ends with one; String.split("\\|") turns it into
         * three entries because Java drops trailing empty strings, while split("|") treats | as a
         * regex that matches the empty string and splits between every character.
         */
        private String dnSkill;  // 技能
        private int id; // 医生id
        /**
         * Whole numbers only; the sample leaves the value blank, and a fresh instance holds 0.
         */
        private int dnDistance; //距离

        public String getDnCity() {
            return dnCity;
        }

        public void setDnCity(String dnCity) {
            this.dnCity = dnCity;
        }

        public int getDnDoctorType() {
            return dnDoctorType;
        }

        public void setDnDoctorType(int dnDoctorType) {
            this.dnDoctorType = dnDoctorType;
        }

        public boolean isDnFollowStatus() {
            return dnFollowStatus;
        }

        public void setDnFollowStatus(boolean dnFollowStatus) {
            this.dnFollowStatus = dnFollowStatus;
        }

        public int getDnHours() {
            return dnHours;
        }

        public void setDnHours(int dnHours) {
            this.dnHours = dnHours;
        }

        public String getDnIntroAudioUrl() {
            return dnIntroAudioUrl;
        }

        public void setDnIntroAudioUrl(String dnIntroAudioUrl) {
            this.dnIntroAudioUrl = dnIntroAudioUrl;
        }

        public int getDnIntroPointer() {
            return dnIntroPointer;
        }

        public void setDnIntroPointer(int dnIntroPointer) {
            this.dnIntroPointer = dnIntroPointer;
        }

        public String getDnIntroSentence() {
            return dnIntroSentence;
        }

        public void setDnIntroSentence(String dnIntroSentence) {
            this.dnIntroSentence = dnIntroSentence;
        }

        public int getDnLevel() {
            return dnLevel;
        }

        public void setDnLevel(int dnLevel) {
            this.dnLevel = dnLevel;
        }

        public String getDnLifePhoto() {
            return dnLifePhoto;
        }

        public void setDnLifePhoto(String dnLifePhoto) {
            this.dnLifePhoto = dnLifePhoto;
        }

        public String getDnLocation() {
            return dnLocation;
        }

        public void setDnLocation(String dnLocation) {
            this.dnLocation = dnLocation;
        }

        public String getDnNickName() {
            return dnNickName;
        }

        public void setDnNickName(String dnNickName) {
            this.dnNickName = dnNickName;
        }

        public int getDnOnlineStatus() {
            return dnOnlineStatus;
        }

        public void setDnOnlineStatus(int dnOnlineStatus) {
            this.dnOnlineStatus = dnOnlineStatus;
        }

        public String getDnRealName() {
            return dnRealName;
        }

        public void setDnRealName(String dnRealName) {
            this.dnRealName = dnRealName;
        }

        public String getDnSkill() {
            return dnSkill;
        }

        public void setDnSkill(String dnSkill) {
            this.dnSkill = dnSkill;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getDnDistance() {
            return dnDistance;
        }

        public void setDnDistance(int dnDistance) {
            this.dnDistance = dnDistance;
        }
    }
}
