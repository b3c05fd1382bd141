/*
 * Request body for the rateorder call, filled by OrderEvaluateActivity.commit() and sent as JSON.
 */
package com.quanomex.Quanomex.order;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqEvaluateOrder extends ReqBase {
    public long dnOrderId;//订单ID
    public int dnRateStar;//综合评分
    public String dnOrderContent;//订单评价
    public int dnRespSpeedStar;//星级
    public int dnRespServiceStar;
    public int dnDoesWorkStar;
}
