/*
 * Defines the integer command codes that mark message types, per the comments, for connection,
 * chat, billing, voice, order matching and organization invites. Most codes are a fixed BASE of
 * 10000 plus an offset, and the offsets cluster by hundreds per feature: the low offsets for
 * connection, chat, billing and renewals, 101 for the blacklist, the 200s for voice, the 300s for
 * matching, the 400s for accurate calls, the 500s for invites, and 701 for status. Heartbeat and
 * reconnect sit outside that scheme. All values are static final int compile-time constants, so
 * code can switch on them, and every value here is distinct.
 */
package com.quanomex.Quanomex.Constants;

/**
 * Holds only static constants; it keeps no instance state.
 */
public class SocketCommandType {

    /**
     * Private, so callers see only the computed codes. Changing it would shift every offset code
     * together, for example USER_CONNECT = 10000 + 1 = 10001 and ROCKET_STATUS = 10000 + 701 =
     * 10701, while HEART_BEAT and RECONNECT would stay put. Offsets 6, 7 and 13 are left unused.
     */
    private static final int BASE = 10000;
    //保持链接
    public static final int HEART_BEAT = 0;
    /**
     * Written as a literal rather than an offset. At 999999 it lies far above the highest offset
     * code, 10701, and HEART_BEAT at 0 lies below BASE, so neither can collide with the other
     * codes.
     */
    public static final int RECONNECT = 999999;
    //建立链接
    public static final int USER_CONNECT = BASE + 1;
    //个人黑名单
    public static final int USER_BLACK = BASE + 101;
    //私信
    public static final int USER_CHAT = BASE + 2;
    //在线名单
    public static final int LIST_ONLINE = BASE + 3;
    //系统消息
    public static final int SYSTEM = BASE + 4;
    //用户下线
    public static final int USER_OFFLINE = BASE + 5;
    //回复打招呼
    public static final int REPLY_HELLO = BASE + 8;
    //相拥回调
    public static final int USER_FRIENDS = BASE + 9;
    //---------------------------------------更新VIP信息-------------------------------
    //更新标记列表【相拥】
    @Deprecated
    public static final int UPDATE_MARK = BASE + 10;
    //更新拉黑列表【相拥】
    @Deprecated
    public static final int UPDATE_BLACKLIST = BASE + 11;
    //    更新用户充值信息【东逆】
    public static final int UPDATE_MONEY = BASE + 12;
    //----------------------------------------------------------------------
    // 异步交流界面，开始计时
    public static final int CHAT_TIMER = BASE + 14;
    //医生开始计费
    public static final int METERED_START = BASE + 15;
    //暂停计费
    public static final int METERED_PAUSE = BASE + 16;
    //停止计费
    public static final int METERED_STOP = BASE + 17;
    //计费信息推送(后台返回)
    public static final int METERED_STATUS = BASE + 18;
    //--------------------------------邀约续费阶段-----------------------------------
    //邀约续费信息
    public static final int SHOW_INVITE_RENEWALS = BASE + 19;
    //邀约续费回调
    public static final int REPLY_INVITE_RENEWALS = BASE + 20;
    //提示购买加油包
    public static final int SHOW_BUY_FUEL_PACKAGE = BASE + 21;
    //购买加油包
    public static final int REPLY_BUY_FUEL_PACKAGE = BASE + 22;
    //----------------------------------------------------------------
    //------------------------------随聊-----------------------------------
    //欢聊界面，用户和动因互聊
    public static final int FREE_CHAT = BASE + 23;
    //推送用户欢聊状态，更新欢聊界面受否可点状态
    public static final int FREE_CHAT_STATUS = BASE + 24;
    //私聊消息
    public static final int CHAT_PRIVACY = BASE + 25;
    // 私聊消息状态
    public static final int CHAT_PRIVACY_STATUS = BASE + 26;
    // 欢聊状态状态检查，主动拉取
    public static final int FREE_CHAT_AVAILABLE_STATUS = BASE + 27;
    //再次打招呼
    @Deprecated
    public static final int CHAT_HI = BASE + 28;
    //消息状态
    public static final int CHAT_MSG_STATUS = BASE + 29;
    //检测打招呼是否可以发送
    public static final int CAN_CHAT_HI = BASE + 30;
    //电台相关 Start-----------------------------------------------------------
    //通知后台开始配单
    public static final int START_MATCHING = BASE + 301;
    //取消配单
    public static final int CANCEL_MATCHING = BASE + 302;
    //后台返回配单成功，耗时
    public static final int RESP_MATCHING_RESULT = BASE + 303;
    //挂断后台锁定的两个单子。
    public static final int HANGUP_MATCHING_CALL = BASE + 304;

    //电台 end ---------------------------------------------------------------
    //多人语音界面是否可以通话的接口
    public static final int USER_VOICE_ASK = BASE + 201;
    //取消语音询问
    public static final int USER_VOICE_CANCEL = BASE + 202;
    //语音附加行为
    public static final int USER_VOICE_ACTION = BASE + 203;
    //关闭多人语音
    public static final int USER_VOICE_CLOSE = BASE + 204;
    //多人语音繁忙
    public static final int USER_VOICE_BUSY = BASE + 205;

    //立即电话需要推送的消息
    /**要求医生录音*/
    public static final int REQUEST_RECORDER = BASE + 206;
    /**医生确定了录音*/
    public static final int RESPONSE_RECORDER = BASE + 207;
    /**打招呼*/
    public static final int CHAT_HI_NEW = BASE + 208;
    /**用户呼叫,立即呼叫*/
    public static final int RIGHT_NOW_CALL_VOICE = BASE + 209;
    /**呼叫续命:提示用户续命,不同意,则挂断语音*/
    public static final int RIGHT_NOW_CONTINUE = BASE + 210;

    /**
     * ================================精准呼叫==========================
     */
    public static final int ACCURATE_CALL = BASE + 401;
    /**
     * 抢单成功
     */
    public static final int MATCHING_OVER = BASE + 402;

    //--------------------------- 靠谱 ---------------------------

    public static final int ROCKET_STATUS = BASE + 701;

    //--------------------------- 机构推送 ---------------------------

    /**
     *   通知医生加入机构
     */
    public static final int INVITE_JOIN_ORG = BASE + 500;
    /**
     * 邀请管理处理结果，1同意，2拒绝
     */
    public static final int INVITE_ACTION = BASE + 501;
}
