/*
 * Socket response telling whether the red-packet icon can be used.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

//判断红包图标可不可以点击的类

public class RespRocketStatus implements IRespDataTransPacket {

    /**
     * 0 hides the icon and 1 highlights it so it can be claimed.
     */
    public static final int STATUS_FALSE = 0;
    public static final int STATUS_TRUE = 1;

    /**
     *  0代表没有红包，  图标不显示
     *  1代表有红包      图标高亮，可领取
     */
    public int dnRocketStatus;
}
