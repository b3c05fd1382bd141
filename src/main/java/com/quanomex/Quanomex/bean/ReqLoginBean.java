/*
 * Login request built from phone, SMS code, password and role. The constructor does not set the
 * city or the coordinates, so they stay null and 0.0 until assigned.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqLoginBean extends ReqBase {

    public String tele;
    /**
     * 验证码
     */
    public String smscode;
    /**
     * 密码
     */
    public String pasw;

    /**
     * 0为游客 1为用户 2为医生 3为快速注册 4 为第三方登陆（横竖屏）
     */
    public int role;

    // 定位到的城市及城市中心点的经纬度
    public String dnCity;
    public double dnLatitude;
    public double dnLongitude;

    public ReqLoginBean(String tele, String smscode, String pasw, int role) {
        this.tele = tele;
        this.smscode = smscode;
        this.pasw = pasw;
        this.role = role;
    }

}
