package com.quanomex.Quanomex.live.resp;

/**
 * ProjectName: Quanomex
 * PackageName: com.quanomex.Quanomex.live.resp
 * 信令key
 */

public class RespSignalingKey {


    /**
     * dnChannelKey : 4.6.95-2017-11-01-1700
     * dnLiveAudience : 2
     */

    public String dnChannelKey;
    /**
     * Carries the audience count alongside the key, like the other responses do.
     */
    public int dnLiveAudience;
}
