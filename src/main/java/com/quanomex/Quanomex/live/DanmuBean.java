/*
 * Holds one live-room message. Message kinds and gift kinds are numbered separately, so both count
 * from 1.
 */
package com.quanomex.Quanomex.live;

import java.io.Serializable;

public class DanmuBean implements Serializable {

    public static final int GUANFANG=1; //官方
    public static final int GIFT=2; //礼物
    public static final int DANMU=3; //弹幕
    public static final int JOIN=4; //进场
    public static final int GIFT_XIN=1; //心
    public static final int GIFT_ZAN=2; //赞
    public static final int GIFT_BAO=3; //爆
    public static final int GIFT_QIN=4; //亲吻

    public String content;
    public int danmu_type;
    public int danmuType;
    public int giftType;
    public String name;
    public int senderId;
}
