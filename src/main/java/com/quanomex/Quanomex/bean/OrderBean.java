/*
 * Holds one order and turns its status code, amounts and user ids into display text and yes/no
 * flags for buttons. Most checks compare dnOrderUserId or dnDoctorId with
 * AppConfig.userBean.dnUserId, so that bean must be set before they run. The overloads taking
 * soulId run the same test against the given id instead. Status codes are the ORDER_STATUS_*
 * constants 0 to 10, and amounts are in hundredths. Time checks mix MyApplication.serverTime, the
 * cached global config and the device clock.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.gardeno.tool.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class OrderBean implements Serializable {

    public int dnOrderStatus;
    public long dnEndTime;
    public int dnServiceType;//1自述 2解压
    public String dnDesc;
    public long dnCreateTime;
    public long dnStartTime;
    public int dnOrderType;//	下单类型
    public String dnDoctorName;
    public String dnOrderUserName;
    public long dnOrderId = 0;
    public String dnOrderNo;
    public int dnDoctorId;
    public int dnOrderUserId;
    public int dnOver;//	标记是否已进行总结	未总结:0  已总结:1

    public int dnAgainstIdentity;//对方身份
    public int dnMyIdentity;//我的身份
    public long dnServerTime;
    public String dnDirRealName;
    public String dnDirNickName;
    public int dnRightNow;//是否马上预约

    public int dnSrcAmount;//原始金额
    public double dnDiscount;//折扣
    public long dnOrderAmount;//实际金额

    /**
     * Appends a discount part after the price. For 1234 with dnDiscount 0.8, this gives the price
     * 12.34 followed by " (8.0" and a suffix character and ")".
     */
    public String getOrderAmount() {
        // This keeps at most two decimals. For example, 1234 gives 12.34, then "12.340", then one
        // char is trimmed to 12.34. 1230 gives "12.300", trimmed to "12.30".
        String translateRmb = "\uffe5" + BigDecimal.valueOf(dnOrderAmount, 2).toPlainString() + "0";

        // One decimal of the discount times ten, so 0.85 gives "8.5" and 0.8 gives "8.0".
        DecimalFormat df = new DecimalFormat("0.0");

        if (translateRmb.indexOf(".") + 3 < translateRmb.length()) {
            translateRmb = translateRmb.substring(0, translateRmb.length() - 1);
        }

        // A discount of 1 or more adds nothing. The field's default 0 also passes this test and
        // prints "0.0".
        if (dnDiscount < 1) {
            translateRmb = translateRmb + " (" + df.format(dnDiscount * 10) + "\u6298)";
        }

        return translateRmb;
    }

    /**
     * Same price text as getOrderAmount but without the discount part.
     */
    public String getOrderAmount2() {
        String translateRmb = "\uffe5" + BigDecimal.valueOf(dnOrderAmount, 2).toPlainString() + "0";

        if (translateRmb.indexOf(".") + 3 < translateRmb.length()) {
            translateRmb = translateRmb.substring(0, translateRmb.length() - 1);
        }

        return translateRmb;
    }


    /**
     * Takes a price in hundredths as a double, so 1200 gives 12.0, then "12.00", which is already
     * two decimals and is kept. Only one character is ever trimmed, so 1234.5 gives 12.345, then
     * "12.3450", then "12.345".
     */
    public String getOrderAmount2(double price) {
        String translateRmb = "\uffe5" + price / 100 + "0";

        if (translateRmb.indexOf(".") + 3 < translateRmb.length()) {
            translateRmb = translateRmb.substring(0, translateRmb.length() - 1);
        }

        return translateRmb;
    }


    /**
     * 是否显示付款按钮
     *
     * @return
     */
    public boolean showPay() {
        // Only the ordering user sees the pay button, and only while the order waits for payment.
        if (dnOrderUserId == AppConfig.userBean.dnUserId && dnOrderStatus == ORDER_STATUS_WAITFOR_PAY) {
            return true;
        }
        return false;
    }


    /**
     * Status codes held in dnOrderStatus; getStatus and getOrderRefundStatus map them to labels.
     */
    public static final int ORDER_STATUS_WAITFOR_PAY = 0;
    public static final int ORDER_STATUS_WAIT_CONFIRM = 1;
    public static final int ORDER_STATUS_ALREADY_REFUSE = 2;
    public static final int ORDER_STATUS_WAIT_FOR_ASK = 3;
    public static final int ORDER_STATUS_ALREADY_REFUND = 4;
    public static final int ORDER_STATUS_FINISHED = 5;
    public static final int ORDER_STATUS_EVALUATED = 6;
    public static final int ORDER_STATUS_CANCELLING = 7;
    public static final int ORDER_STATUS_REFUND_REFUSED = 8;
    public static final int ORDER_STATUS_APPEALING = 9;
    public static final int ORDER_STATUS_CANCELLED = 10;


    /**
     * 进入聊天房间
     *
     * @return
     */
    public boolean canShowJoin() {
        // Unlike canJoin, this ignores time and only needs the waiting-for-consultation status and
        // either party being the current user.
        if (dnOrderStatus == ORDER_STATUS_WAIT_FOR_ASK
                && (dnOrderUserId == AppConfig.userBean.dnUserId || dnDoctorId == AppConfig.userBean.dnUserId)) {
            return true;
        }
        return false;
    }

    /**
     * 能够加入房间，查询
     *
     * @return
     */
    public boolean canJoin() {
        // With appoint_into_time 300 and a start 240000 ms after MyApplication.serverTime, 240000
        // <= 300000 holds and entry is allowed. A start already past gives a negative gap, which
        // also passes.
        return (dnOrderUserId == AppConfig.userBean.dnUserId || dnDoctorId == AppConfig.userBean.dnUserId)
                && dnOrderStatus == ORDER_STATUS_WAIT_FOR_ASK
                && (dnStartTime - MyApplication.serverTime) <= GlobalConfigBean.getCacheAppoint_into_time() * 1000;
    }


    /**
     * 是否显示申诉按钮
     *
     * @return
     */
    public boolean canAppeal() {
        // True for every status other than 8 and 9, including codes not listed above.
        if (dnOrderStatus == ORDER_STATUS_REFUND_REFUSED || dnOrderStatus == ORDER_STATUS_APPEALING) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 是否显示评价按钮
     *
     * @return
     */
    public boolean canEvaluate() {
        // Only the ordering user may evaluate, and only in status 5; status 6 already counts as
        // evaluated here.
        if (dnOrderUserId == AppConfig.userBean.dnUserId && dnOrderStatus == ORDER_STATUS_FINISHED) {
            return true;
        }
        return false;
    }

    /**
     * 是否显示评价按钮
     *
     * @param soulId
     * @return
     */
    public boolean canEvaluate(int soulId) {
        if (dnOrderUserId == soulId && dnOrderStatus == ORDER_STATUS_FINISHED) {
            return true;
        }
        return false;
    }

    public boolean canSummary() {
        // Only the doctor on the order may summarise, in either finished status 5 or evaluated
        // status 6.
        if (dnDoctorId == AppConfig.userBean.dnUserId && (dnOrderStatus == ORDER_STATUS_FINISHED || dnOrderStatus == ORDER_STATUS_EVALUATED)) {
            return true;
        }
        return false;
    }


    public boolean canSummary(int soulId) {
        if (dnDoctorId == soulId && (dnOrderStatus == ORDER_STATUS_FINISHED || dnOrderStatus == ORDER_STATUS_EVALUATED)) {
            return true;
        }
        return false;
    }

    /**
     * 是否显示退款详情\取消预约列表
     *
     * @return
     */
    public boolean canShowRefundDetail() {
        // Rejected (2), refunded (4) and cancelled (10) orders show the refund or cancel detail; 8
        // is not included.
        if (dnOrderStatus == ORDER_STATUS_ALREADY_REFUSE || dnOrderStatus == ORDER_STATUS_ALREADY_REFUND || dnOrderStatus == ORDER_STATUS_CANCELLED) {
            return true;
        }
        return false;
    }


    /**
     * 已评价详情跳转到小结，已总结跳转到小结
     *
     * @return
     */
    public boolean canShowSummeryDetail() {
        // Requires dnOver to be exactly 1, while isOver accepts any positive value.
        if (dnOver == 1) {
            if (dnDoctorId == AppConfig.userBean.dnUserId && (dnOrderStatus == ORDER_STATUS_FINISHED || dnOrderStatus == ORDER_STATUS_EVALUATED)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOver() {
        // Only counts for the doctor; for the ordering user this is false even when dnOver is set.
        if (dnDoctorId == AppConfig.userBean.dnUserId) {
            if (dnOver > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isOver(int soulId) {
        if (dnDoctorId == soulId) {
            if (dnOver > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否显示评价详情
     *
     * @return
     */
    public boolean canShowEvaluateDetail() {
        // Depends on status alone, not on which user is viewing.
        if (dnOrderStatus == ORDER_STATUS_EVALUATED) {
            return true;
        }
        return false;
    }


    /**
     * 是否可以退款
     *
     * @return
     */
    public boolean canRefund() {
        // The ordering user may ask for a refund while the order waits for confirmation (1) or for
        // consultation (3).
        if (dnOrderUserId == AppConfig.userBean.dnUserId && (dnOrderStatus == ORDER_STATUS_WAIT_CONFIRM || dnOrderStatus == ORDER_STATUS_WAIT_FOR_ASK)) {
            return true;
        }
        return false;
    }

    public boolean canRefund(int soulId) {
        if (dnOrderUserId == soulId && (dnOrderStatus == ORDER_STATUS_WAIT_CONFIRM || dnOrderStatus == ORDER_STATUS_WAIT_FOR_ASK)) {
            return true;
        }
        return false;
    }


    public boolean isRightNow() {
        // dnRightNow 1 is an immediate order, 2 an accurate reservation, and any other value, 0
        // included, a plain reservation in getOrderType.
        return dnRightNow == 1;
    }

    public boolean isAccurateReserve() {

        return dnRightNow == 2;
    }

    public String getOrderType() {
        if (isRightNow()) {
            return "马上约";
        } else if (isAccurateReserve()) {
            return "精准预约";
        } else {
            return "预约";
        }
    }

    public String getDesc() {
        // Null or empty descriptions show a fixed placeholder instead.
        if (TextUtils.isEmpty(dnDesc)) {
            return "无";
        } else {
            return dnDesc;
        }
    }



    public String getEvaluateOrSummaryLabel() {
        // Outside statuses 5 and 6 the default evaluate label stays. Within them the doctor always
        // gets the summary label, and the other side gets the modify label once dnOver is
        // non-zero.
        String lable = "评价";
        if(dnOrderStatus == ORDER_STATUS_FINISHED||dnOrderStatus == ORDER_STATUS_EVALUATED) {
            if(dnOver == 0){
                if (dnDoctorId == AppConfig.userBean.dnUserId) {
                    lable = "小结";
                }else {
                    lable = "评价";
                }
            }else {
                if (dnDoctorId == AppConfig.userBean.dnUserId) {
                    lable = "小结";
                }else {
                    lable = "修改评价";
                }
            }
        }
        return lable;
    }



    public String getEvaluateOrSummaryLabel(int soulId) {
        String lable = "评价";
        if(dnOrderStatus == ORDER_STATUS_FINISHED||dnOrderStatus == ORDER_STATUS_EVALUATED) {
            if(dnOver == 0){
                if (dnDoctorId == soulId) {
                    lable = "小结";
                }else {
                    lable = "评价";
                }
            }else {
                if (dnDoctorId == soulId) {
                    lable = "小结";
                }else {
                    lable = "修改评价";
                }
            }
        }
        return lable;
    }




    /**
     * 顾问端确认还是取消。
     *
     * @return
     */
    public boolean showOkOrCancel() {
        // Needs the current user to be a guider as well; the soulId overload below skips that
        // check.
        if (AppConfig.userBean.isGuider() && dnDoctorId == AppConfig.userBean.dnUserId && dnOrderStatus == ORDER_STATUS_WAIT_CONFIRM) {
            return true;
        }
        return false;
    }

    public boolean showOkOrCancel(int soulId) {
        if (dnDoctorId == soulId && dnOrderStatus == ORDER_STATUS_WAIT_CONFIRM) {
            return true;
        }
        return false;
    }

    public String getStatus() {
        String statusStr = "";

        // Codes not handled by a case leave the empty string.
        switch (dnOrderStatus) {

            case ORDER_STATUS_WAITFOR_PAY:
                //待付款
                statusStr = "待付款";
                break;
            case ORDER_STATUS_WAIT_CONFIRM:
                //待确认
                statusStr = "待确认";
                break;
            case ORDER_STATUS_ALREADY_REFUSE:
                //已拒绝
                statusStr = "已拒绝";
                break;
            case ORDER_STATUS_WAIT_FOR_ASK:
                //待咨询
                statusStr = "待咨询";
                break;
            case ORDER_STATUS_ALREADY_REFUND:
                //已取消
                statusStr = "已取消";
                break;
            case ORDER_STATUS_FINISHED:
                // For status 5, dnOver decides between the pending and done labels, and the
                // viewer's role picks the summary or evaluation wording.
                if (dnOver == 0) {
                    if(dnDoctorId == AppConfig.userBean.dnUserId){
                        statusStr = "待小结";
                    }else {
                        statusStr = "待评价";
                    }

                } else {
                    if(dnDoctorId == AppConfig.userBean.dnUserId){
                        statusStr = "已完成";
                    }else {
                        statusStr = "已评价";
                    }

                }
                break;
            case ORDER_STATUS_EVALUATED:
                if (dnOver == 0) {
                    if(dnDoctorId == AppConfig.userBean.dnUserId){
                        statusStr = "待小结";
                    }else {
                        statusStr = "待评价";
                    }
                } else {
                    if(dnDoctorId == AppConfig.userBean.dnUserId){
                        statusStr = "已完成";
                    }else {
                        statusStr = "已完成";
                    }
                }
                break;
            case ORDER_STATUS_CANCELLING:
                statusStr = "取消中";
                break;
            case ORDER_STATUS_REFUND_REFUSED:
                statusStr = "已拒绝";
                break;
            case ORDER_STATUS_APPEALING:
                statusStr = "申诉中";
                break;
            case ORDER_STATUS_CANCELLED:
                statusStr = "已取消";
                break;
        }
        return statusStr;
    }


    public boolean isCancle() {
        return dnOrderStatus == ORDER_STATUS_ALREADY_REFUND || dnOrderStatus == ORDER_STATUS_CANCELLED;
    }


    public boolean isStart() {
        // Uses the device clock, not MyApplication.serverTime as canJoin does.
        return dnStartTime < System.currentTimeMillis();
    }

    /**
     * Tests the passed status, not dnOrderStatus.
     */
    public boolean canCancle(int orderStatus) {
        return orderStatus == ORDER_STATUS_WAIT_FOR_ASK && dnDoctorId == AppConfig.userBean.dnUserId;
    }

    /**
     * Same test as above with soulId in place of the current user id.
     */
    public boolean canCancle(int orderStatus, int soulId) {
        return orderStatus == ORDER_STATUS_WAIT_FOR_ASK && dnDoctorId == soulId;
    }

    public boolean isOverdue() {
        // True when the order still waits for consultation and its start is less than one day
        // (86400000 ms) away or already past.
        return dnOrderStatus == ORDER_STATUS_WAIT_FOR_ASK && dnStartTime - 86400000 < System.currentTimeMillis();
    }

    public String getOrderNumber() {
        // Replaces a null number with "" on the object itself, so later reads of dnOrderNo see ""
        // too.
        if (dnOrderNo == null) {
            dnOrderNo = "";
        }
        return dnOrderNo;
    }


    public String getOrderRefundStatus() {

        // Statuses not named below, 0 and 5 among them, keep this in-progress label, the same one
        // used for status 7.
        String refund_status = "退回账户中";
        switch (dnOrderStatus) {
            case ORDER_STATUS_CANCELLED:
            case ORDER_STATUS_ALREADY_REFUND:
            case ORDER_STATUS_ALREADY_REFUSE:
                refund_status = "已退回账户";
                break;
            case ORDER_STATUS_CANCELLING:
                refund_status = "退回账户中";
                break;
            case ORDER_STATUS_REFUND_REFUSED:
                refund_status = "退回账户失败";
                break;
        }
        return refund_status;
    }


}
