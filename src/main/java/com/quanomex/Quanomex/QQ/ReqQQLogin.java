/*
 * Request body for logging in with a QQ access token, carrying the user's latitude and longitude
 * as plain get/set fields on top of what ReqBase holds.
 */
package com.quanomex.Quanomex.QQ;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqQQLogin extends ReqBase {
    /**
     * QQ的Access Token
     */
    private String dnAccessToken;

    /**
     * 纬度
     */
    private double dnLatitude;
    /**
     * 经度
     */
    private double dnLongitude;

    /**
     * Latitude and longitude stay 0.0 if their setters are never called.
     */
    public double getDnLatitude() {
        return dnLatitude;
    }

    public double getDnLongitude() {
        return dnLongitude;
    }

    public void setDnLatitude(double dnLatitude) {
        this.dnLatitude = dnLatitude;
    }

    public void setDnLongitude(double dnLongitude) {
        this.dnLongitude = dnLongitude;
    }

    public String getDnAccessToken() {
        return dnAccessToken;
    }

    public void setDnAccessToken(String dnAccessToken) {
        this.dnAccessToken = dnAccessToken;
    }


}
