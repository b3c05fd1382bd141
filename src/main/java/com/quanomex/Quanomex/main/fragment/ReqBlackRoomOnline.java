/*
 * Request body for a paged list query carrying a longitude and latitude.
 */
package com.quanomex.Quanomex.main.fragment;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqBlackRoomOnline extends ReqListBase {
    public double dnLng;
    public double dnLat;
}
