package com.quanomex.Quanomex.live.resp;

import java.io.Serializable;
import java.util.List;

/**
 * ProjectName: Quanomex
 * PackageName: com.quanomex.Quanomex.live.resp
 */

public class RespAdBanner implements Serializable {

    /**
     * dnChannelKey : null
     * dnLiveAudience : 0
     * gifylist : null
     * dnTvJurisdiction : null
     * dnUserTv : null
     * dnTv : null
     * dnOrderList : null
     * dnJurlist : null
     */

    public Object dnChannelKey;
    public int dnLiveAudience;
    public Object gifylist;
    public Object dnTvJurisdiction;
    public Object dnUserTv;
    public Object dnTv;
    public Object dnOrderList;
    public Object dnJurlist;
    /**
     * Only dnTVlist is typed, and it reuses the live-list item type, so changing
     * RespMyLiveList.DnTVlistBean changes this response too.
     */
    public List<RespMyLiveList.DnTVlistBean> dnTVlist;

}
