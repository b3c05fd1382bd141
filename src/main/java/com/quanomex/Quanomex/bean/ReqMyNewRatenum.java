/*
 * Request extending ReqBase that adds no fields of its own.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqMyNewRatenum extends ReqBase {
}
