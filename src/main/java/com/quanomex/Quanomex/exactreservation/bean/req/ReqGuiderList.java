/*
 * Empty ReqListBase subclass; it adds no fields, only a distinct type.
 */
package com.quanomex.Quanomex.exactreservation.bean.req;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqGuiderList extends ReqListBase {
}
