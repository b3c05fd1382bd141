/*
 * Plain holder for a live room's screen-switch flag, danmu list, room info and joined status, with
 * no behavior.
 */
package com.quanomex.Quanomex.live.bean;

import com.quanomex.Quanomex.live.DanmuBean;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;

import java.util.ArrayList;

public class OnSavedState {

    public boolean switchScreen;

    public ArrayList<DanmuBean> danmus;

    public RespMyLiveList.DnTVlistBean liveInfo;

    public boolean isJoined;
}
