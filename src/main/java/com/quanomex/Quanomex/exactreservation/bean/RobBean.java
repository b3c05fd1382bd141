/*
 * Serializable record of one order as listed for robbing, holding the server-side order fields
 * plus dnIdState, which its comment marks as local confirmation state, and dnSoulName. Every field
 * has a plain getter and setter with no validation, conversion or copying, so a getter returns
 * exactly what was last stored. Object fields such as dnUser and dnDocList start null, and every
 * primitive starts at 0. RespRobList carries these records in a list. The IDSTATE_ constants name
 * the values for the local confirmation state.
 */
package com.quanomex.Quanomex.exactreservation.bean;

import com.quanomex.Quanomex.bean.UserBean;

import java.io.Serializable;
import java.util.List;

public class RobBean implements Serializable {

	/**
	 * A new RobBean has dnIdState 0, which equals this constant, so a freshly built order reads as
	 * IDSTATE_ROBING until setDnIdState stores something else.
	 */
	public static final int IDSTATE_ROBING = 0; // 抢单中

	/**
	 * The two named outcomes besides the default are negative (-2 here, -1 below), so a test such
	 * as dnIdState < 0 matches both of them and never the default 0.
	 */
	public static final int IDSTATE_GUIDER_NO_ANSWER = -2; // 导医未响应

	public static final int IDSTATE_GIVEUP = -1; // 放弃

	/**
	 * Written only through setDnIdState; nothing in this class derives it from dnRobStatus or
	 * dnStatus.
	 */
	private int 	dnIdState; // 本地导医确认结果状态使用

	/**
	 * A plain holder; no code here ties it to the dnSoulId sent by ReqRobList or ReqRobOrder.
	 */
	private String dnSoulName;//当前设置的灵魂名称

	private int dnAgainstIdentity;
	private int dnAmount;
	private int dnAmountSettle;
	private int dnAskedHelp;
	private int dnBillAmount;
	/**
	 * Same name as the field ReqMyRobList sends, but this class does not fill or read that
	 * request.
	 */
	private int dnRobStatus;
	private int dnBillSeconds;
	private int dnBoring;
	private int dnChannel;
	/**
	 * Time widths differ: dnCreateTime, dnEndTime and the refuse, pay-hook and cancel times are
	 * long, while dnStartTime and dnEmoStTime are int and cannot hold values above
	 * Integer.MAX_VALUE (2147483647).
	 */
	private long dnCreateTime;
	private int dnDeleteStatus;
	private String dnDescription;
	private String dnDoctorRefuseReason;
	private long dnDoctorRefuseTime;
	private int dnDoctorUserId;
	private int dnEmoStTime;
	private int dnEmoState;
	private long dnEndTime;
	private int dnMyIdentity;
	private String dnNickname;
	/**
	 * int here, while ReqRobOrder, Resp113 and RespMatchingOver carry the order ID as long, so
	 * storing one of those values needs a narrowing cast.
	 */
	private int dnOrderId;
	private int dnOrderType;
	private long dnPayHookTime;
	private int dnRateStatus;
	private int dnRightNow;
	private int dnServiceType;
	private int dnSex;
	private int dnSrcFee;
	private int dnStartTime;
	private int dnStatus;
	/**
	 * int here and in dnTransferId, but String in RespGuiderList.OrderBean.
	 */
	private int dnTransactionNo;
	private int dnTransferId;
	private String dnUserCancelReason;
	private long dnUserCancelTime;
	private int dnUserId;
	/**
	 * Null until setDnUser runs, so null-check before reading any user field.
	 */
	private UserBean dnUser;
	/**
	 * Stored by reference: setDnDocList keeps the caller's list and getDnDocList returns that same
	 * object, so changes made through either side show in both.
	 */
	private List<UserBean> dnDocList;
	/**
	 * role and page default to 0; RespGuiderList.OrderBean types page as Object instead.
	 */
	private int role;
	private int page;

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

	public int getDnAskedHelp() {
		return dnAskedHelp;
	}

	public void setDnAskedHelp(int dnAskedHelp) {
		this.dnAskedHelp = dnAskedHelp;
	}

	public int getDnBillAmount() {
		return dnBillAmount;
	}

	public void setDnBillAmount(int dnBillAmount) {
		this.dnBillAmount = dnBillAmount;
	}

	public int getDnBillSeconds() {
		return dnBillSeconds;
	}

	public void setDnBillSeconds(int dnBillSeconds) {
		this.dnBillSeconds = dnBillSeconds;
	}

	public int getDnBoring() {
		return dnBoring;
	}

	public void setDnBoring(int dnBoring) {
		this.dnBoring = dnBoring;
	}

	public int getDnChannel() {
		return dnChannel;
	}

	public void setDnChannel(int dnChannel) {
		this.dnChannel = dnChannel;
	}

	public long getDnCreateTime() {
		return dnCreateTime;
	}

	public void setDnCreateTime(long dnCreateTime) {
		this.dnCreateTime = dnCreateTime;
	}

	public int getDnDeleteStatus() {
		return dnDeleteStatus;
	}

	public void setDnDeleteStatus(int dnDeleteStatus) {
		this.dnDeleteStatus = dnDeleteStatus;
	}

	public String getDnDescription() {
		return dnDescription;
	}

	public void setDnDescription(String dnDescription) {
		this.dnDescription = dnDescription;
	}

	public String getDnDoctorRefuseReason() {
		return dnDoctorRefuseReason;
	}

	public void setDnDoctorRefuseReason(String dnDoctorRefuseReason) {
		this.dnDoctorRefuseReason = dnDoctorRefuseReason;
	}

	public long getDnDoctorRefuseTime() {
		return dnDoctorRefuseTime;
	}

	public void setDnDoctorRefuseTime(long dnDoctorRefuseTime) {
		this.dnDoctorRefuseTime = dnDoctorRefuseTime;
	}

	public int getDnDoctorUserId() {
		return dnDoctorUserId;
	}

	public void setDnDoctorUserId(int dnDoctorUserId) {
		this.dnDoctorUserId = dnDoctorUserId;
	}

	public int getDnEmoStTime() {
		return dnEmoStTime;
	}

	public void setDnEmoStTime(int dnEmoStTime) {
		this.dnEmoStTime = dnEmoStTime;
	}

	public int getDnEmoState() {
		return dnEmoState;
	}

	public void setDnEmoState(int dnEmoState) {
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

	public long getDnPayHookTime() {
		return dnPayHookTime;
	}

	public void setDnPayHookTime(long dnPayHookTime) {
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

	public int getDnSex() {
		return dnSex;
	}

	public void setDnSex(int dnSex) {
		this.dnSex = dnSex;
	}

	public int getDnSrcFee() {
		return dnSrcFee;
	}

	public void setDnSrcFee(int dnSrcFee) {
		this.dnSrcFee = dnSrcFee;
	}

	public int getDnStartTime() {
		return dnStartTime;
	}

	public void setDnStartTime(int dnStartTime) {
		this.dnStartTime = dnStartTime;
	}

	public int getDnStatus() {
		return dnStatus;
	}

	public void setDnStatus(int dnStatus) {
		this.dnStatus = dnStatus;
	}

	public int getDnTransactionNo() {
		return dnTransactionNo;
	}

	public void setDnTransactionNo(int dnTransactionNo) {
		this.dnTransactionNo = dnTransactionNo;
	}

	public int getDnTransferId() {
		return dnTransferId;
	}

	public void setDnTransferId(int dnTransferId) {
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

	public int getDnOrderId() {
		return dnOrderId;
	}

	public void setDnOrderId(int id) {
		dnOrderId = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public List<UserBean> getDnDocList() {
		return dnDocList;
	}

	public void setDnDocList(List<UserBean> dnDocList) {
		this.dnDocList = dnDocList;
	}

	public int getDnRobStatus() {return dnRobStatus;}

	public void setDnRobStatus(int dnRobStatus) { this.dnRobStatus = dnRobStatus; }

	public UserBean getDnUser() {
		return dnUser;
	}

	public void setDnUser(UserBean dnUser) {
		this.dnUser = dnUser;
	}

	public int getDnIdState() {
		return dnIdState;
	}

	public void setDnIdState(int dnIdState) {
		this.dnIdState = dnIdState;
	}

	public String getDnSoulName() {
		return dnSoulName;
	}

	public void setDnSoulName(String dnSoulName) {
		this.dnSoulName = dnSoulName;
	}
}
