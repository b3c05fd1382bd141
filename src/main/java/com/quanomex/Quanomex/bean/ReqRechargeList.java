package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 充值列表
 */
public class ReqRechargeList extends ReqBase {

}
