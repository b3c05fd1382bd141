/*
 * Serializable holder for one reservation's parameters: service type, both sides' identities,
 * description, sex requirement, boredom, emotion and help fields, plus deposit, accept timer and
 * fee. It also defines integer status codes for the matching flow and a deposit value meaning
 * free. Every field is reached through a plain getter and setter, with no checks or conversion.
 */
package com.quanomex.Quanomex.exactreservation;

import java.io.Serializable;

public class MatchingParameter implements Serializable {

    /**
     * The status codes are not contiguous. Waiting is 1, then dispatching and its stages run 60
     * through 67 in steps of one.
     */
    public static final int MATCHING_WAIT = 1;  //待派单
    public static final int MATCHING_DISPATCH = 60;//正在派单

    /**
     * MATCHING_1 to MATCHING_6 take the consecutive values 61 to 66, between MATCHING_DISPATCH
     * (60) and MATCHING_OVER (67).
     */
    public static final int MATCHING_1 = 61;//开场白
    public static final int MATCHING_2 = 62;//告知
    public static final int MATCHING_3 = 63;//风向
    public static final int MATCHING_4 = 64;//拆台
    public static final int MATCHING_5 = 65;//网感
    public static final int MATCHING_6 = 66;//共情
    public static final int MATCHING_OVER = 67; //派单结束

    /**
     * Equals the default int value, so an object whose dnDeposit was never set reads as
     * DEPOSIT_FREE.
     */
    public static final int DEPOSIT_FREE = 0;   //订金免费

    /**
     * Unset int fields stay 0 and dnDesc and dnMoney stay null. Nothing here rejects out-of-range
     * codes.
     */
    private int dnServiceType;//预约的服务类型
    private int dnMyIdentity;//我的身份
    private int dnAgainstIdentity;//对方的身份
    private String dnDesc;//服务的描述
    private int dnSex;//性别要求
    private int dnBoring;//无聊指数
    private int dnEmoState;//用户填写的情绪状态
    private int dnEmoStTime;//用户填写的情绪的持续状态
    private int dnAskedHelp;//用户请求的帮助

    private int dnDeposit;//订金
    private int dnAccTime;//接单计时
    /**
     * The fee is kept as a String rather than a number, so callers must parse it before doing
     * arithmetic.
     */
    private String dnMoney;//服务费用

    /**
     * Plain accessors follow, one get/set pair for each of the twelve fields, each reading or
     * assigning the field directly.
     */
    public int getDnServiceType() {
        return dnServiceType;
    }

    public void setDnServiceType(int dnServiceType) {
        this.dnServiceType = dnServiceType;
    }

    public int getDnMyIdentity() {
        return dnMyIdentity;
    }

    public void setDnMyIdentity(int dnMyIdentity) {
        this.dnMyIdentity = dnMyIdentity;
    }

    public int getDnAgainstIdentity() {
        return dnAgainstIdentity;
    }

    public void setDnAgainstIdentity(int dnAgainstIdentity) {
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

    public String getDnDesc() {
        return dnDesc;
    }

    public void setDnDesc(String dnDesc) {
        this.dnDesc = dnDesc;
    }

    public int getDnSex() {
        return dnSex;
    }

    public void setDnSex(int dnSex) {
        this.dnSex = dnSex;
    }

    public int getDnBoring() {
        return dnBoring;
    }

    public void setDnBoring(int dnBoring) {
        this.dnBoring = dnBoring;
    }

    public int getDnEmoState() {
        return dnEmoState;
    }

    public void setDnEmoState(int dnEmoState) {
        this.dnEmoState = dnEmoState;
    }

    public int getDnEmoStTime() {
        return dnEmoStTime;
    }

    public void setDnEmoStTime(int dnEmoStTime) {
        this.dnEmoStTime = dnEmoStTime;
    }

    public int getDnAskedHelp() {
        return dnAskedHelp;
    }

    public void setDnAskedHelp(int dnAskedHelp) {
        this.dnAskedHelp = dnAskedHelp;
    }

    public int getDnDeposit() {
        return dnDeposit;
    }

    public void setDnDeposit(int dnDeposit) {
        this.dnDeposit = dnDeposit;
    }

    public int getDnAccTime() {
        return dnAccTime;
    }

    public void setDnAccTime(int dnAccTime) {
        this.dnAccTime = dnAccTime;
    }

    public String getDnMoney() {
        return dnMoney;
    }

    public void setDnMoney(String dnMoney) {
        this.dnMoney = dnMoney;
    }
}
