/*
 * Request that updates the user's location with latitude, longitude and city.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqUpdateLocation extends ReqBase {
	/**纬度*/
	public double dnLatitude;
	/**经度*/
	public double dnLongitude;
	/**城市*/
	public String dnCity;
}
