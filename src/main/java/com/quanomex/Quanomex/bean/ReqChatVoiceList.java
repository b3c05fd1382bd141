package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 1 、消费用户编号dnConsumerId：与我和顾问产生对话的客户的id
 * 2、我的身份：dnMy  1 小秘书 2 接单方 3 顾问；另有 0 无身份被邀请进入该房间
 * 3、对方身份：dnAg  1 小秘书 2 接单方 3 顾问；另有 0 无身份被邀请进入该房间
 * 4、是否需要过滤已经使用过的音频内容：dnNeedFilter  1 需要过滤 2 不需要过滤
 * 5、分页：dnPage dnPageSize
 */
public class ReqChatVoiceList extends ReqBase {
    // 每页最大数量
    public int dnPageSize = 100;
    // 当前是第几页
    public int dnPage = 1;
    // 是否过滤已使用的语音记录
    public int dnNeedFilter;
    // 消费用户编号
    public int dnConsumerId;
    // 我的身份
    public int dnMy;
    // 对方身份
    public int dnAg;
}
