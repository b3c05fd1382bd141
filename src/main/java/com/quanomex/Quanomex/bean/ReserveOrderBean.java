/*
 * Reservation order data: code and message, a date range, a discount, money and a service type.
 */
package com.quanomex.Quanomex.bean;

import java.util.Date;

public class ReserveOrderBean {
	public String code;
	public String msg;
  public Date beginDate;
  public Date endDate;
  public double dnDiscount;
  public int money;
  /**
   * Defaults to 1 when the server or caller does not set it.
   */
  public int serviceType=1;
	

}
