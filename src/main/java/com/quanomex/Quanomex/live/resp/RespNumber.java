package com.quanomex.Quanomex.live.resp;

/**
 * ProjectName: Quanomex
 * PackageName: com.quanomex.Quanomex.live.resp
 * 当前在线人数
 */

public class RespNumber {

    /**
     * dnLiveAudience :40
     */

    public int dnLiveAudience;
}
