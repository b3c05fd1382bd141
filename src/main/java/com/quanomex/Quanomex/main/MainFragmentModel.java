/*
 * Runs the logic behind the main tabbed screen. It registers one broadcast receiver for socket
 * packets and in-app events, opens the local database, connects a Netty socket, and pulls offline
 * chat messages over HTTP in pages. Packets from the socket reach the receiver as broadcasts
 * carrying a DataTransPacket; the receiver switches on its pid and calls back into this model
 * through activity.model. Call, matching, order and chat state lives in static fields of the
 * application object, such as the first and second call lines, the channel id, the open chat
 * partner and identities, and the current timer, so handlers read and reset these in a fixed
 * order. Tab clicks and page changes keep the bottom bar and the pager in step.
 */
package com.quanomex.Quanomex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.bean.GlobalConfigBean;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.ReqMyNewRatenum;
import com.quanomex.Quanomex.bean.ReqRightPriceBean;
import com.quanomex.Quanomex.bean.ReqUserConnect;
import com.quanomex.Quanomex.bean.RespFriendBean;
import com.quanomex.Quanomex.bean.RespRightNowPrice;
import com.quanomex.Quanomex.bean.RespStudyList;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.bean.chat.ReqCheckRightStatus;
import com.quanomex.Quanomex.bean.chat.ReqPullChat;
import com.quanomex.Quanomex.bean.chat.RespCheckRightNow;
import com.quanomex.Quanomex.bean.chat.RespOfflineMsg;
import com.quanomex.Quanomex.bean.chat.RespPullChat;
import com.quanomex.Quanomex.bean.socket.DataTransPacket;
import com.quanomex.Quanomex.bean.socket.RespAward;
import com.quanomex.Quanomex.bean.socket.request.CancelMatching;
import com.quanomex.Quanomex.bean.socket.request.HangupMaching;
import com.quanomex.Quanomex.bean.socket.request.ReqAudioChat;
import com.quanomex.Quanomex.bean.socket.request.ReqCancelAudioChat;
import com.quanomex.Quanomex.bean.socket.request.ReqEndAudioChat;
import com.quanomex.Quanomex.bean.socket.request.ReqFreeChat;
import com.quanomex.Quanomex.bean.socket.request.ReqInviteJoinOrg;
import com.quanomex.Quanomex.bean.socket.request.ReqMatching;
import com.quanomex.Quanomex.bean.socket.request.ReqProcAudioChat;
import com.quanomex.Quanomex.bean.socket.response.ResHangupMatching;
import com.quanomex.Quanomex.bean.socket.response.ResRecoderResult;
import com.quanomex.Quanomex.bean.socket.response.ResRecorder;
import com.quanomex.Quanomex.bean.socket.response.RespAccurate;
import com.quanomex.Quanomex.bean.socket.response.RespAudioChat;
import com.quanomex.Quanomex.bean.socket.response.RespBlack;
import com.quanomex.Quanomex.bean.socket.response.RespCanChatHi;
import com.quanomex.Quanomex.bean.socket.response.RespCancelAudioChat;
import com.quanomex.Quanomex.bean.socket.response.RespChatMsgStatus;
import com.quanomex.Quanomex.bean.socket.response.RespChatPrivacyStatus;
import com.quanomex.Quanomex.bean.socket.response.RespChatTimer;
import com.quanomex.Quanomex.bean.socket.response.RespEndAudioChat;
import com.quanomex.Quanomex.bean.socket.response.RespEndOrder;
import com.quanomex.Quanomex.bean.socket.response.RespFreeChatAvailableStatus;
import com.quanomex.Quanomex.bean.socket.response.RespFreeChatStatus;
import com.quanomex.Quanomex.bean.socket.response.RespFriendList;
import com.quanomex.Quanomex.bean.socket.response.RespInviteJoinOrg;
import com.quanomex.Quanomex.bean.socket.response.RespInviteRenewals;
import com.quanomex.Quanomex.bean.socket.response.RespMatching;
import com.quanomex.Quanomex.bean.socket.response.RespMeteredStatus;
import com.quanomex.Quanomex.bean.socket.response.RespMoneyChange;
import com.quanomex.Quanomex.bean.socket.response.RespMoreAudioChat;
import com.quanomex.Quanomex.bean.socket.response.RespProcAudioChat;
import com.quanomex.Quanomex.bean.socket.response.RespReceiveChat;
import com.quanomex.Quanomex.bean.socket.response.RespReplyInviteRenewals;
import com.quanomex.Quanomex.bean.socket.response.RespRightNowContinue;
import com.quanomex.Quanomex.bean.socket.response.RespRocketStatus;
import com.quanomex.Quanomex.bean.socket.response.RespShowBuyFuelPkg;
import com.quanomex.Quanomex.bean.socket.response.RespSystem;
import com.quanomex.Quanomex.bean.socket.response.RespUserOnLine;
import com.quanomex.Quanomex.bean.socket.response.RightNowCallVoiceBean;
import com.quanomex.Quanomex.bean.verify.ReqGlobalConfigBean;
import com.quanomex.Quanomex.bean.verify.ReqSigin;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.chat.ChatHiActivity;
import com.quanomex.Quanomex.chat.ChatMessageBoxActivity;
import com.quanomex.Quanomex.chat.ChatVoiceActivity;
import com.quanomex.Quanomex.chat.MessageBoxSearchActivity;
import com.quanomex.Quanomex.chat.MessageTipsDialog;
import com.quanomex.Quanomex.chat.PopuRightNowPrice;
import com.quanomex.Quanomex.chat.PopupInviteRecorder;
import com.quanomex.Quanomex.chat.PopupInviteVoice;
import com.quanomex.Quanomex.chat.PopupPayOrderView;
import com.quanomex.Quanomex.chat.ReqBuyFuelPkg;
import com.quanomex.Quanomex.exactreservation.MateReslutActivity;
import com.quanomex.Quanomex.exactreservation.WaitActivity;
import com.quanomex.Quanomex.exactreservation.bean.resp.RespMatchingOver;
import com.quanomex.Quanomex.line.PopuRocketTip;
import com.quanomex.Quanomex.live.PlayVideoActivity;
import com.quanomex.Quanomex.live.PrepareLiveActivity;
import com.quanomex.Quanomex.live.ShowLiveActivity;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.online.PopuAddFriend;
import com.quanomex.Quanomex.order.PopupStartmeterd;
import com.quanomex.Quanomex.signin.RespSignin;
import com.quanomex.Quanomex.signin.SigninPopuView;
import com.quanomex.Quanomex.socket.JsonClientInitializer;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.DNNotiFyUtil;
import com.quanomex.Quanomex.utils.S;
import com.quanomex.Quanomex.utils.SpannableStringUtils;
import com.quanomex.Quanomex.utils.VoiceChatMessageUtils;
import com.quanomex.Quanomex.views.floatwindow.MyWindowManager;
import com.gardeno.base.BaseFragmentActivityModel;
import com.gardeno.base.IFragment;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.sound.PlaySound;
import com.gardeno.tool.TextUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class MainFragmentModel extends BaseFragmentActivityModel implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Index of the selected page, 0 to 4, matching the five tab ids in onClick. Tapping the tab
     * that is already selected refreshes that page instead of switching to it.
     */
    private int currentItemIndex = 0;

    /**
     * Pre-incremented for each background notification, so the first one gets id 1. It is used
     * both as the notification id and as the PendingIntent request code, so each message gets its
     * own notification and its own pending intent instead of replacing the previous one.
     */
    private int notifyId = 0;


    /**
     * Registered in the constructor and unregistered in onDestroy, so it receives broadcasts only
     * while this model is alive.
     */
    private MessageReceiver mMessageReceiver;
    private MainFragmentActivity activity;
    /**
     * Holds the latest incoming USER_VOICE_ASK packet. showThirdVoiceDialog, goToChatActivity and
     * userHandler read this field when they run, not a copy, so they always act on whichever
     * packet was stored last.
     */
    private RespAudioChat respAudioChat;

    /**
     * The rocket tip popup. A new SHOW_ROCKET_TIP_DIALOG dismisses the one that is showing before
     * creating a replacement, and onDestroy drops the reference.
     */
    private PopuRocketTip rocketPopu;


    /**
     * Actions registered in the constructor. The socket action carries the packet as a
     * serializable extra under the MESSAGE_DATA key, and MESSAGE_DATA is also registered as an
     * action of its own.
     */
    public static final String SOCKET_MESSAGE_RECEIVER_ACTION = "com.quanomex.Quanomex.socket";
    public static final String SOCKET_LOGIN_SUCCESS = "com.quanomex.Quanomex.socket.login_success";
    public static final String SOCKET_LOGIN_FAIL = "com.quanomex.Quanomex.socket.login_fail";
    public static final String MESSAGE_DATA = "message_data";
    public static final String MATCHING_CONTINUE = "matching_continue";
    public static final String MATCHING_OVER = "matching_over";
    public static final String CLOSE_VOICE_CHAT = "close_voice_chat";
    public static final String UPDATE_CHAT_DATA = "update_chat_data";
    public static final String SHOW_ROCKET_TIP_DIALOG = "show_rocket_dialog";
    public static final String SHOW_ADD_FRIEND_DIALOG = "show_add_friend_dialog";
    public static final String DIS_ADD_FRIEND_DIALOG = "dis_add_friend_dialog";
    /**
     * Add-friend popup. It is created on SHOW_ADD_FRIEND_DIALOG and dismissed on
     * DIS_ADD_FRIEND_DIALOG if one exists.
     */
    private PopuAddFriend addFriend;
    /**
     * Copy of buttonCanActive from the last metered-status packet. It is written only when a chat
     * model exists at that moment.
     */
    public static boolean isAttatch = false;

    /**
     * socket流程
     */
    protected Bootstrap bootstrap;
    /**
     * Channel of the last connect attempt. After a successful connect it is published on the
     * application as chatChannel, and the catch path publishes it too, even when it is null or
     * closed.
     */
    protected Channel mChannel;
    /**
     * Event loop group created for each connect attempt. It is stored on the application only in
     * the failure path of socketInit.
     */
    protected NioEventLoopGroup mGroup;


    /**
     * Wires the receiver before anything else runs. The receiver holds the activity only through a
     * WeakReference, so a registration that lingers does not keep the activity alive, and it drops
     * broadcasts once the activity is collected.
     */
    public MainFragmentModel(MainFragmentActivity context) {
        super(context);
        this.activity = context;

        // The receiver is static and reaches this model through the activity's model field, so the
        // activity must expose this instance as model before any broadcast arrives.
        mMessageReceiver = new MessageReceiver(new WeakReference<>(activity));
        IntentFilter filter = new IntentFilter();
        filter.addAction(SOCKET_MESSAGE_RECEIVER_ACTION);
        filter.addAction(SOCKET_LOGIN_SUCCESS);
        filter.addAction(SOCKET_LOGIN_FAIL);
        filter.addAction(MESSAGE_DATA);
        filter.addAction(MATCHING_CONTINUE);
        filter.addAction(MATCHING_OVER);
        filter.addAction(CLOSE_VOICE_CHAT);
        filter.addAction(UPDATE_CHAT_DATA);
        filter.addAction(SHOW_ROCKET_TIP_DIALOG);
        filter.addAction(SHOW_ADD_FRIEND_DIALOG);
        filter.addAction(DIS_ADD_FRIEND_DIALOG);
        filter.addAction(VoiceChatService.ANSWER_SECEND_VOICE);
        filter.addAction("com.quanomex.Quanomex.money.action");
        // From API 33 on, dynamically registered receivers must state whether other apps may send
        // to them. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mMessageReceiver, filter);
        }
        // Opens the shared SQLite helper with schema version 2 and the app's create script. Every
        // query in this model depends on this call having run first.
        SQLiteUtil.getInstance().openDB(context, AppConfig.DB.getDBName(), 2, AppConfig.DB.getCreateDBSql());
    }

    /**
     * Answers a group invitation over the socket. Both call sites pass 1 for accept and 0 for
     * decline, along with the group id from the invite.
     */
    private void sendJoinOrgAction(long orgId, int action) {
        ReqInviteJoinOrg reqInviteJoinOrg = new ReqInviteJoinOrg();
        reqInviteJoinOrg.dnAgree = action;
        reqInviteJoinOrg.dnOrgId = orgId;
        ChatUtils.sendMessage(reqInviteJoinOrg, SocketCommandType.INVITE_ACTION);
    }

    /**
     * Asks the server whether a new immediate order with the same doctor is allowed for the
     * current user. The answer sets the chat model's right-now flag to true only when dnCan equals
     * 1, and to false for any other value.
     */
    private void checkRightNow(RespEndOrder respEndOrder) {
        ReqCheckRightStatus req = new ReqCheckRightStatus();
        req.dnDoctorUserId = respEndOrder.dnDoctorId;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "canorderightnow", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int requestCode, Response response) {
                // A null parse result leaves the chat model's flag unchanged.
                RespCheckRightNow respCheckRightNow = respTrans.toJavaObj(RespCheckRightNow.class);
                if (respCheckRightNow != null)
                    MyApplication.chatModel.setRightNowStatus(respCheckRightNow.dnCan == 1);
            }
        });
    }

    /**
     * Reminds the user that a timed session is still running after the voice call ended.
     * Dismissing it closes the voice screen, but only when no pay-order popup is showing, so the
     * bill stays visible over that screen.
     */
    private void showSoulTipDialog() {
        new AlertDialog.Builder(MyApplication.currentActivity).setTitle("提示").setMessage("如需结束预约并结算请点击聊天页面中部结束按钮。结束前您还可以继续聊天沟通。")
                .setNegativeButton("知道啦", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Guards against the pay-order popup the same way closeVoiceChat and
                        // USER_VOICE_CLOSE do.
                        if (payOrderView == null || !payOrderView.isPopup()) {
                            MyApplication.chatVoiceActivity.closeActivity();
                            MyApplication.chatVoiceActivity = null;
                        }
                    }
                }).create().show();
    }

    /**
     * Shows the invite for a call that arrives during another call. The new packet becomes the
     * second line. The id passed to the popup comes from the first line: its dir user when the
     * user is the host of the new call, otherwise its host.
     */
    private void showThirdVoiceDialog(UserBean user) {
        MyApplication.sMediaObject.secondLine = respAudioChat;
        if (respAudioChat.getDnHostUserId() == AppConfig.userBean.dnUserId) {
            MyApplication.popupInviteVoice = new PopupInviteVoice(MyApplication.currentActivity, user, MyApplication.sMediaObject.firstLine.getDnDirUserId(), respAudioChat.getDnServiceType());
        } else {
            MyApplication.popupInviteVoice = new PopupInviteVoice(MyApplication.currentActivity, user, MyApplication.sMediaObject.firstLine.getDnHostUserId(), respAudioChat.getDnServiceType());
        }

        // Not cancelable, so the user must accept or refuse; USER_VOICE_CANCEL and
        // USER_VOICE_CLOSE dismiss it from outside.
        MyApplication.popupInviteVoice.setCancelable(false);
        MyApplication.popupInviteVoice.show();
    }

    /**
     * Picks the other party of the stored call (the dir user when the user is the host, else the
     * host) and fetches that profile over the network. userHandler finishes opening the chat once
     * the profile request delivers its message.
     */
    private void goToChatActivity() {
        int dnDirUserId;
        if (respAudioChat.getDnHostUserId() == AppConfig.userBean.dnUserId) {
            dnDirUserId = respAudioChat.getDnDirUserId();
        } else {
            dnDirUserId = respAudioChat.getDnHostUserId();
        }

        // The handler continues the flow, so nothing after this call may assume the profile is
        // loaded.
        UserCache.getInstance().getUserByNetwork(dnDirUserId, userHandler);
    }

    /**
     * Runs once the profile fetch returns. It recomputes the same other party, opens the chat
     * screen in relationship 1 with an empty OrderBean and the call packet, and starts the voice
     * session with a MediaChatTo built from that packet.
     */
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int dnDirUserId;
            // The host check repeats the one in goToChatActivity because only the packet, not the
            // id, is carried between the two methods.
            if (respAudioChat.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                dnDirUserId = respAudioChat.getDnDirUserId();
            } else {
                dnDirUserId = respAudioChat.getDnHostUserId();
            }

            // The chat screen receives an empty order, so any order data must come from elsewhere.
            Intent intent = new Intent(activity, ChatActivity.class);
            OrderBean orderBean = new OrderBean();
            intent.putExtra("orderBean", orderBean);
            intent.putExtra("chatRelationship", 1);
            intent.putExtra("rightNowVoice", respAudioChat);

            // The app-wide chat target and identities are set before startActivity. The chat
            // screen and many receiver branches compare incoming packets against these values.
            MyApplication.getInstance().otherIdentity = respAudioChat.getDnAgainstIdentity();
            MyApplication.getInstance().myIdentity = respAudioChat.getDnMyIdentity();
            MyApplication.chatTo = dnDirUserId;
            MyApplication.chatToUser = UserCache.getInstance().getUser(dnDirUserId);

            MediaChatTo chatTo = new MediaChatTo();
            chatTo.dnAgainstIdentity = respAudioChat.getDnAgainstIdentity();
            chatTo.dnMyIdentity = respAudioChat.getDnMyIdentity();
            chatTo.withWho = dnDirUserId;
            chatTo.serviceType = respAudioChat.getDnServiceType();
            chatTo.dnDesc = respAudioChat.getDnDesc();
            // The chat screen starts first; openVoice then starts the audio with the target built
            // from the packet.
            activity.startActivity(intent);
            activity.openVoice(chatTo);
        }
    };

    /**
     * Continue-price popup from requestRightNow. When an order ends, METERED_STOP dismisses it
     * before the pay-order popup appears.
     */
    private PopuRightNowPrice showContinue;

    /**
     * Looks up the doctor's price for continuing immediately and shows it. The request carries the
     * current user's token and id with the doctor taken from dnOrUserId.
     */
    private void requestRightNow(RespRightNowContinue resp) {
        ReqRightPriceBean reqRightPriceBean = new ReqRightPriceBean();
        reqRightPriceBean.dnToken = AppConfig.userBean.dnToken;
        reqRightPriceBean.dnUserId = AppConfig.userBean.dnUserId;
        reqRightPriceBean.dnDoctorUserId = resp.dnOrUserId;
        TransToJson transToJson = new TransToJson(reqRightPriceBean);


        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "doctor/price", transToJson, new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int requestCode, Response response) {
                // An errCode of -101 ends the flow with the server's message as a toast. Any other
                // code, including other errors, goes on to parse a price.
                if (respTrans.errCode == -101) {
                    makeShortToast(respTrans.errMsg);
                } else {
                    RespRightNowPrice price = respTrans.toJavaObj(RespRightNowPrice.class);
                    showRightNowPriceDialog(price);
                }
            }
        });
    }

    /**
     * Shows the continue-price popup, which cannot be dismissed by tapping outside.
     */
    private void showRightNowPriceDialog(RespRightNowPrice price) {

        // Puts the popup over the voice screen only when that screen exists and is in the
        // foreground; otherwise it uses the app's current activity. An existing but backgrounded
        // voice screen is not used.
        Activity activity = MyApplication.chatVoiceActivity != null && MyApplication.lifecycle.isVoiceActivityForeground() ?
                MyApplication.chatVoiceActivity : MyApplication.currentActivity;
        showContinue = new PopuRightNowPrice(activity, price, PopuRightNowPrice.RIGHT_NOW_TYPE_5_MINUTES_CONTINUE);
        showContinue.setCancelable(false);
        showContinue.show();
    }


    /**
     * Places an outgoing call for an immediate consultation. The user is the host and dnOrUserId
     * is the callee. dnOrIden becomes the other party's identity and dnOoIden the user's own, and
     * the request goes out as USER_VOICE_ASK.
     */
    private void callVoice(RightNowCallVoiceBean callVoiceBean) {//发送通话的请求
        ReqAudioChat reqAudioChat = new ReqAudioChat();
        reqAudioChat.dnDirUserId = callVoiceBean.dnOrUserId;
        reqAudioChat.dnHostUserId = AppConfig.userBean.dnUserId;
        reqAudioChat.setDnAgainstIdentity(callVoiceBean.dnOrIden);
        reqAudioChat.setDnMyIdentity(callVoiceBean.dnOoIden);
        reqAudioChat.dnServiceType = callVoiceBean.dnServiceType;
        reqAudioChat.dnDesc = callVoiceBean.dnDesc;
        ChatUtils.sendMessage(reqAudioChat, SocketCommandType.USER_VOICE_ASK);
    }

    /**
     * Hangs up whatever call the first line describes, so the first line must be non-null. A
     * matching call sends a hangup to the matched user and a matching cancel. An ordinary call
     * sends an end request for the current channel. Both paths end with one broadcast and reset
     * the timer's soul id and the channel id.
     */
    private void closeVoiceChat() {//关掉通话界面，发送挂断的请求
        Intent intent;

        // isMatching is set only on lines created by the matching flow (RESP_MATCHING_RESULT and
        // MATCHING_CONTINUE). Calls from USER_VOICE_ASK take the else branch.
        if (MyApplication.sMediaObject.firstLine.isMatching) {
            HangupMaching hangup = new HangupMaching();
            hangup.dnAgUserId = MyApplication.sMediaObject.firstLine.getDnDirUserId();
            ChatUtils.sendMessage(hangup, SocketCommandType.HANGUP_MATCHING_CALL);
            ChatUtils.sendMessage(new CancelMatching(), SocketCommandType.CANCEL_MATCHING);
            // The matching screen and the voice screen listen for different hang-up actions, so
            // the action depends on which screen is in the foreground.
            if (MyApplication.lifecycle.isMatchingForeground()) {
                intent = new Intent("com.quanomex.receiver.matching_hang_up");
                activity.sendBroadcast(intent);
            } else {
                intent = new Intent("com.quanomex.voice.matching_hang_up");
                activity.sendBroadcast(intent);
            }

        } else {

            // The end request must read channelId before the assignment below clears it. Reversing
            // the order would send channel 0 to the server.
            ReqEndAudioChat reqEndAudioChat = new ReqEndAudioChat();
            reqEndAudioChat.dnAudioChatId = MyApplication.channelId;
            reqEndAudioChat.setDnAgainstIdentity(MyApplication.sMediaObject.firstLine.getDnAgainstIdentity());
            reqEndAudioChat.setDnMyIdentity(MyApplication.sMediaObject.firstLine.getDnMyIdentity());
            ChatUtils.sendMessage(reqEndAudioChat, SocketCommandType.USER_VOICE_CLOSE);

            // Cleared here and again at the end so that packets handled later see no connected
            // call.
            MyApplication.channelId = 0;
            intent = new Intent("com.quanomex.on_hang_up");
            // The finish time is read from the voice screen before it is finished. When a
            // pay-order popup is showing, the screen stays open so the popup keeps its host.
            if (MyApplication.chatVoiceActivity != null && MyApplication.chatVoiceActivity != null) {
                intent.putExtra("intent_voice_finish_time", MyApplication.chatVoiceActivity.time);
                if (payOrderView == null || !payOrderView.isPopup()) {
                    MyApplication.chatVoiceActivity.finish();
                }
            }

        }

        // Sends the single intent that either branch built, so each hang-up produces exactly one
        // broadcast.
        activity.sendBroadcast(intent);
        // A zero soul id tells the USER_VOICE_CLOSE branch that no timed session belongs to the
        // user.
        MyApplication.currentTimer.dnSoulId = 0;
        MyApplication.channelId = 0;
    }


    /**
     * Stamps the current time as toTopTime on the message-box row for the call's other party under
     * the call's own identity pair. If no row matches, the update changes nothing.
     */
    private void AddToTop(RespAudioChat respAudioChat) {//初始化置顶的时间
        int dnDirUserId;
        if (respAudioChat.getDnHostUserId() == AppConfig.userBean.dnUserId) {
            dnDirUserId = respAudioChat.getDnDirUserId();
        } else {
            dnDirUserId = respAudioChat.getDnHostUserId();
        }
        // The values are numbers from the packet and the clock, concatenated straight into the SQL
        // text.
        String sql = "update msg_box set toTopTime=" + System.currentTimeMillis() + " where withWho=" + dnDirUserId + " and myIdentity=" + respAudioChat.getDnMyIdentity()
                + " and otherIdentity=" + respAudioChat.getDnAgainstIdentity();
        SQLiteUtil.getInstance().execSQL(sql);
    }

    /**
     * Writes replyAgree on every chat_msg row addressed to chatUserid under the given identity
     * pair. The hello branch of USER_CHAT uses it to mark a hello as accepted once a reply
     * arrives.
     */
    private void updateHelloResponse(int chatUserid, int replyAgree, int myIdentity, int otherIdentity) {
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append("chat_msg").append(" set ").append("replyAgree").append("=").append(replyAgree).append(" where ").append("toId")
                .append("=").append(chatUserid).append(" and ").append("myIdentity").append("=").append(myIdentity)
                .append(" and ").append("otherIdentity").append("=").append(otherIdentity);
        SQLiteUtil.getInstance().execSQL(sql.toString());
    }


    /**
     * Sets status on chat_msg rows whose toId and fromId match the arguments. It ignores
     * identities, so it updates rows under every identity pair between the two users.
     */
    public static void updateHelloResponse1(int chatUserid, int from, int status) {
        StringBuilder sql1 = new StringBuilder();
        sql1.append("update ").append("chat_msg").append(" set ").append("status").append("=").append(status).append(" where ").append("toId")
                .append("=").append(chatUserid).append(" and ").append("fromId")
                .append("=").append(from);
        SQLiteUtil.getInstance().execSQL(sql1.toString());
    }


    /**
     * 处理服务器推过来的系统消息
     */
    private void routeSystemMessage(RespSystem respSystem) {
        // Type 1 is a reward notice: its anything field is parsed and stored like a normal
        // incoming chat message. Type 5 means the account was logged in elsewhere; the flag it
        // sets also makes RECONNECT packets be ignored. Other types are dropped.
        switch (respSystem.type) {
            case 1:
                // anything is serialized back to JSON text and parsed again as RespAward.
                RespAward respAward = JSON.parseObject(respSystem.anything.toString(), RespAward.class);
                ChatListBean chatListBean = respAward.toChatListBean();
                updateChat(chatListBean);
                break;
            case 5:
                //帐号在别处登陆
                MyApplication.mLoginOnOtherDevice = true;
                popupExitSysMsg(respSystem.msg);
                break;
        }
    }

    /**
     * Fetches the sign-in state after the socket login succeeds and shows the sign-in popup over
     * the current activity. Nothing is shown when the server reports an error or the body does not
     * parse.
     */
    private void getSign() {
        ReqSigin req = new ReqSigin();
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnToken = AppConfig.userBean.dnToken;
        // dnPt is always sent as 0.
        req.dnPt = 0;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "lrget", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int requestCode, Response response) {
                // Only an ok response with a parsed body shows the popup; failures end silently.
                if (respTrans.isOk()) {
                    RespSignin resp = respTrans.toJavaObj(RespSignin.class);
                    if (resp != null) {
                        SigninPopuView mPopuView = new SigninPopuView(MyApplication.currentActivity);
                        mPopuView.show(resp);
                    }
                }
            }
        });
    }

    /**
     * Forces the user out when the account is used elsewhere. It leaves live rooms, hangs up any
     * active call, then shows a dialog that cannot be cancelled and whose only button returns to
     * login.
     */
    private void popupExitSysMsg(final String msg) {
        // While the context is missing or the current activity is finishing, the method
        // reschedules itself every 800 ms. It keeps retrying until both conditions clear.
        if (mContext == null || MyApplication.currentActivity.isFinishing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupExitSysMsg(msg);
                }
            }, 800);
            return;
        }

        // The activity's own live room and a PrepareLiveActivity in front are both left, because
        // either may hold a room.
        activity.leaveLiveRoom();
        if (MyApplication.currentActivity instanceof PrepareLiveActivity) {
            ((PrepareLiveActivity) MyApplication.currentActivity).leaveLiveRoom();

        }

        // Matching calls get only a hangup packet plus a broadcast with
        // intent_is_me_hangup_matching set to true. Ordinary calls go through closeVoiceChat and
        // then get a second on_hang_up broadcast with intent_is_ysq set to true.
        if (MyApplication.sMediaObject.firstLine != null) {
            if (MyApplication.sMediaObject.firstLine.isMatching) {
                HangupMaching hangup = new HangupMaching();
                hangup.dnAgUserId = MyApplication.sMediaObject.firstLine.getDnDirUserId();
                ChatUtils.sendMessage(hangup, SocketCommandType.HANGUP_MATCHING_CALL);
                Intent intent = new Intent("com.quanomex.voice.matching_hang_up");
                intent.putExtra("intent_is_me_hangup_matching", true);
                activity.sendBroadcast(intent);

            } else {
                closeVoiceChat();
                Intent intent = new Intent("com.quanomex.on_hang_up");
                intent.putExtra("intent_is_ysq", true);
                activity.sendBroadcast(intent);
                MyApplication.currentTimer.dnSoulId = 0;
            }
            MyApplication.channelId = 0;
        }

        // The dialog is built on the current activity, so it appears over whatever screen is in
        // front.
        new AlertDialog.Builder(MyApplication.currentActivity).setMessage(msg).setTitle("系统提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                backToLogin();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Shows a simple confirm dialog over the current activity. If that activity is finishing, it
     * retries every 500 ms.
     */
    private void popupSysMsg(final String msg) {
        if (MyApplication.currentActivity.isFinishing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupSysMsg(msg);
                }
            }, 500);

            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(MyApplication.currentActivity).setMessage(msg).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create();
        dialog.show();
    }

    /**
     * Stores one incoming chat message and decides how to surface it: a system notification when
     * the app is in the background, a direct update of the open conversation, or an unread tip and
     * sound everywhere else.
     */
    private void updateChat(ChatListBean bean) {
        UserBean userBean = UserCache.getInstance().getUser(bean.from);
        // A cached user with an account id or user id below 1 is treated as not loaded, and a
        // network fetch is started without waiting for it.
        if (userBean.dnAccountId < 1 || userBean.dnUserId < 1) {
            UserCache.getInstance().getUserByNetwork(bean.from);
        }
        int userId;

        // The other party is the recipient when the user sent the message, otherwise the sender.
        // This handles the user's own messages echoed from another device.
        if (AppConfig.userBean.dnUserId == bean.from) {
            userId = bean.to;
        } else {
            userId = bean.from;
        }
        // The loop keeps the last count read. A count of 0 makes the code insert a stub row
        // holding only the user id, so later joins against the user table find a row.
        String sql1 = "SELECT COUNT(1) FROM user WHERE id=" + userId;
        Cursor userCursor = SQLiteUtil.getInstance().getResultSet(sql1);
        int sum = 0;
        while (userCursor.moveToNext()) {
            sum = userCursor.getInt(0);
        }
        userCursor.close();
        if (sum == 0) { //用户为空时，默认保存最少的数据
            UserBean user = new UserBean();
            user.dnUserId = userId;
            user.saveToDB();
        }

        // The message is saved before any display path runs, so every path below reads it from the
        // database.
        bean.saveToDB(true);

        //更新联系人最新消息
        if (!MyApplication.lifecycle.isForeground()) {
            //通知通知栏
            DNNotiFyUtil notiFy = new DNNotiFyUtil(activity, ++notifyId);
            // The background branch points the notification at the message box. SINGLE_TOP reuses
            // that screen if it is already at the top of its task.
            Intent intent = new Intent(mContext, ChatMessageBoxActivity.class);
            // 设置为前台状态。只同一个任务栈内的activity启动时能够将顶层的该Activity拉起
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A distinct request code per notification stops FLAG_UPDATE_CURRENT from merging this
            // pending intent into an earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notiFy.notify_normal_singline(pendingIntent, R.mipmap.ic_launcher, "您收到了一条新的懂你消息", "懂你APP", "您收到了一条新的懂你消息",
                    true, true, false);
            // Kept in the application's cache so the notifications stay reachable after this
            // method returns.
            MyApplication.notifyCache.add(notiFy);
        } else if (MyApplication.chatModel != null) {

            // && binds tighter than ||, so a message counts as belonging to another conversation
            // when neither its sender nor its recipient is the open chat partner, or when either
            // identity differs. Example: with chat partner 42 open and equal identities, a message
            // from 42 goes to the else branch; a message from 7 plays a sound and stays unread.
            if (bean.from != MyApplication.chatTo && bean.to != MyApplication.chatTo || bean.myIdentity != MyApplication.getInstance().myIdentity
                    || bean.otherIdentity != MyApplication.getInstance().otherIdentity) {
                bean.opened = false;
                PlaySound.getInstance().playDefaultNotification(mContext);
                //更新消息盒子数据
                if (MyApplication.chatMsgBoxModel != null) {
                    MyApplication.chatMsgBoxModel.refreashLatestMsg();
                    if (AppConfig.userBean.isGuider()) {
                        MyApplication.chatMsgBoxModel.activity.updateBadgeCount();
                        MyApplication.chatMsgBoxModel.activity.updateBadgeCount1();
                    }

                    if (!AppConfig.userBean.isGuider())
                        MyApplication.chatMsgBoxModel.activity.showMsgTip();

                }


            } else {
                // The open conversation receives the message directly and it is marked opened, so
                // the contact tab hides its unread tip.
                MyApplication.chatModel.updateChatData(bean);
                bean.opened = true;
                activity.mainChatContactFragment.hideMsgTip();
            }
        } else if (MyApplication.chatMsgBoxModel != null) {//不在聊天页面时更新消息盒子

            // No chat screen is open but the message box is, so its latest-message list and badges
            // are refreshed in place.
            MyApplication.chatMsgBoxModel.refreashLatestMsg();
            if (AppConfig.userBean.isGuider()) {
                MyApplication.chatMsgBoxModel.activity.updateBadgeCount();
                MyApplication.chatMsgBoxModel.activity.updateBadgeCount1();
            }
            activity.mainChatContactFragment.hideMsgTip();
            if (!AppConfig.userBean.isGuider())
                MyApplication.chatMsgBoxModel.activity.showMsgTip();
            PlaySound.getInstance().playDefaultNotification(mContext);

        } else {
            // Neither chat screen nor message box exists, so only the contact tab's tip and a
            // sound mark the message.
            activity.mainChatContactFragment.showMsgTip();
            PlaySound.getInstance().playDefaultNotification(mContext);
        }

    }

    /**
     * Records the session timer during a call and always forwards it to the open chat. A packet
     * with dnSoulId 0 or less never replaces the stored timer.
     */
    private void updateChatTimer(RespChatTimer resp) {
        //语音通话的计时器
        if (MyApplication.sMediaObject.firstLine != null) {
            // The stored timer is compared with the user's id in USER_VOICE_CLOSE to decide
            // whether to show the still-in-session tip.
            if (resp.dnSoulId > 0)
                MyApplication.currentTimer = resp;
        }

        // Forwarded whether or not a call is active.
        if (MyApplication.chatModel != null) {
            MyApplication.chatModel.updateChatTimer(resp);
        }
    }

    /**
     * Passes the metered status to the open chat. isAttatch is updated only when a chat exists, so
     * it keeps its old value otherwise.
     */
    private void updateChatMeteredStatus(RespMeteredStatus resp) {
        if (MyApplication.chatModel != null) {
            // isAttatch is static, so it is shared across model instances.
            isAttatch = resp.buttonCanActive;
            MyApplication.chatModel.updateChatMeteredStatus(resp);
        }
    }

    /**
     * Handles messages where what is 0x01 and obj is an int user id: it shows the third-party call
     * invite for that user. USER_VOICE_ASK hands this handler to the profile fetch when a second
     * caller arrives during a call. The handler also runs the delayed busy and continue actions,
     * and onDestroy clears it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            switch (msg.what) {
                case 0x01:
                    //通话中又有新的来电，弹出邀请框
                    int userId = (int) msg.obj;
                    UserBean user = UserCache.getInstance().getUser(userId);
                    showThirdVoiceDialog(user);
                    break;
            }
        }
    };

    /**
     * Connects the chat socket unless the application already holds an active channel. It builds
     * the login packet, opens a Netty NIO channel, publishes the channel on the application and
     * pulls offline messages. On any exception it closes the channel, ends any call and returns to
     * login when the app is in the foreground.
     */
    private void socketInit(String ip, int port, String token, int accountId, int userId) {
        if (MyApplication.getInstance().chatChannel == null ||
                !MyApplication.getInstance().chatChannel.isActive()) {
            ReqUserConnect cp = new ReqUserConnect();
            cp.dnAccountId = accountId;
            cp.dnUserId = userId;
            cp.dnRole = MyApplication.isGuider ? UserBean.role_guider : UserBean.role_user;
            cp.dnToken = token;
            DataTransPacket message = new DataTransPacket(cp);
            message.pid = SocketCommandType.USER_CONNECT;
            message.seq = 1;
            Log.d(TAG, "socketInit " + JSON.toJSONString(cp));

            // A null host or port 0 stops the attempt with a toast; nothing is published to the
            // application.
            if (ip == null || port == 0) {
                makeShortToast("无法连接到服务器！");
                return;
            }
            try {
                // Each attempt creates a fresh bootstrap and event loop group; the previous ones
                // are not reused.
                bootstrap = new Bootstrap();
                mGroup = new NioEventLoopGroup();
                bootstrap.group(mGroup);
                bootstrap.channel(NioSocketChannel.class);

                // The pipeline initializer receives the login packet, the activity and mHandler.
                bootstrap.handler(new JsonClientInitializer(message, mContext, mHandler));
                // Keep-alive and no-delay are requested on the channel.
                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                bootstrap.option(ChannelOption.TCP_NODELAY, true);
                bootstrap.option(ChannelOption.SO_TIMEOUT, 5000);
                // sync() blocks the calling thread until the connect finishes, and rethrows the
                // cause when the connect fails, so a failed connect normally ends in the catch
                // block.
                ChannelFuture cf = bootstrap.connect(new InetSocketAddress(ip, port)).sync();
                if (!cf.isSuccess()) {
                    if (MyApplication.lifecycle.isForeground()) {
                        backToLogin();
                    }
                    return;
                }

                // Publishing the channel on the application is what later send paths and the
                // USER_CONNECT branch write through. The active check at the top of this method
                // also reads it.
                mChannel = cf.channel();
                MyApplication myapp = (MyApplication) mContext.getApplication();
                myapp.chatChannel = mChannel;
                Log.i(TAG, "socketInit: 连接成功！");

                // Offline messages are pulled right after the connect, in addition to the pulls
                // from uiCreated and SOCKET_LOGIN_SUCCESS.
                pullOfflineMessage();

            } catch (Exception e) {
                // Any exception in the block lands here, including one from pullOfflineMessage
                // after a successful connect.
                if (mChannel != null && mChannel.isActive())
                    mChannel.close();
                if (MyApplication.sMediaObject.firstLine != null) {
                    closeVoiceChat();
                }
                if (MyApplication.lifecycle.isForeground()) {
                    backToLogin();
                }

                // Even on failure the channel and group are stored on the application. The next
                // socketInit then sees an inactive or null channel and tries again.
                MyApplication myapp = (MyApplication) mContext.getApplication();
                myapp.chatChannel = mChannel;
                myapp.chatGroup = mGroup;
            }
        }
    }

    /**
     * Maps each tab id to its page index. Tapping the tab that is already selected refreshes its
     * fragment through IFragment. The selected page is then pushed to both the top fragment and
     * the pager.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_black_room:
                // The comparison uses the old index, so the refresh happens only on a second tap
                // of the same tab.
                if (currentItemIndex == 0) {
                    ((IFragment) activity.mPagerAdapter.getItem(currentItemIndex)).refresh();
                }
                currentItemIndex = 0;
                break;
            case R.id.main_open:
                if (currentItemIndex == 1) {
                    ((IFragment) activity.mPagerAdapter.getItem(currentItemIndex)).refresh();
                }
                currentItemIndex = 1;
                break;
            case R.id.main_guider:
                if (currentItemIndex == 2) {
                    ((IFragment) activity.mPagerAdapter.getItem(currentItemIndex)).refresh();
                }
                currentItemIndex = 2;
                break;
            // The live tab refreshes both its pager item and the live fragment field.
            case R.id.main_live:
                if (currentItemIndex == 3) {
                    ((IFragment) activity.mPagerAdapter.getItem(currentItemIndex)).refresh();
                    activity.mainLiveFragment.refresh();
                }

                currentItemIndex = 3;
                break;
            // Every tap on the study tab also refreshes newRateNum from the server.
            case R.id.main_study:
                if (currentItemIndex == 4) {
                    ((IFragment) activity.mPagerAdapter.getItem(currentItemIndex)).refresh();
                }
                currentItemIndex = 4;
                prepareDataEdit();
                break;
        }
        // Both calls always run, even when the tapped id matches no case and the index is
        // unchanged.
        activity.updateCurrentTopFragment(currentItemIndex);
        activity.mViewPager.setCurrentItem(currentItemIndex);
    }

    /**
     * Latest count from mynewratenum. It is static and keeps its previous value when the request
     * fails or returns an error.
     */
    public static int newRateNum = 0;

    /**
     * Fetches dnTotal from the server with platform type 0 and stores it in newRateNum.
     */
    private void prepareDataEdit() {
        ReqMyNewRatenum reqMyNewRatenum = new ReqMyNewRatenum();
        reqMyNewRatenum.dnToken = AppConfig.userBean.dnToken;
        reqMyNewRatenum.dnUserId = AppConfig.userBean.dnUserId;
        TransToJson transToJson = new TransToJson(reqMyNewRatenum);
        transToJson.dnPlatType = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "mynewratenum", transToJson, new StringCallback(TAG) {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int requestCode, Response response) {
                if (respTrans.isOk()) {
                    RespStudyList resp = respTrans.toJavaObj(RespStudyList.class);
                    // Only an ok response updates the count.
                    newRateNum = resp.dnTotal;
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets the four tabs to their normal icons and grey text, then highlights the selected one.
     * Position 2 has no case, so selecting it leaves all four tabs grey.
     */
    @Override
    public void onPageSelected(int position) {
        // The reset must come first, so only the selected tab ends up blue.
        restTextView();
        switch (position) {
            case 0:
                activity.mainBlackRoomImg.setImageResource(R.mipmap.main_native_room_s);
                activity.mainBlackRoomTxt.setTextColor(Color.parseColor("#4EABEB"));
                break;
            case 1:
                activity.mainOpenImg.setImageResource(R.mipmap.main_native_qa_s);
                activity.mainOpenTxt.setTextColor(Color.parseColor("#4EABEB"));
                break;
            // The live tab uses a different pair of icons from the other tabs.
            case 3:
                activity.mainLiveImg.setImageResource(R.mipmap.icon_weike_click);
                activity.mainLiveTxt.setTextColor(Color.parseColor("#4EABEB"));
                break;
            case 4:
                activity.mainStudyImg.setImageResource(R.mipmap.main_native_study_room_s);
                activity.mainStudyTxt.setTextColor(Color.parseColor("#4EABEB"));
                break;
        }
    }

    /**
     * Sets the normal icon and grey #B9B9B9 text on the four tabs that onPageSelected can
     * highlight.
     */
    private void restTextView() {
        activity.mainBlackRoomImg.setImageResource(R.mipmap.main_native_room);
        activity.mainOpenImg.setImageResource(R.mipmap.main_native_qa);
        activity.mainStudyImg.setImageResource(R.mipmap.main_native_study_room);
        activity.mainLiveImg.setImageResource(R.mipmap.icon_weike_normal);
        activity.mainBlackRoomTxt.setTextColor(Color.parseColor("#B9B9B9"));
        activity.mainOpenTxt.setTextColor(Color.parseColor("#B9B9B9"));
        activity.mainStudyTxt.setTextColor(Color.parseColor("#B9B9B9"));
        activity.mainLiveTxt.setTextColor(Color.parseColor("#B9B9B9"));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //界面创建后拉取离线消息和全网配置
    @Override
    public void uiCreated() {
        // Offline messages are pulled here and again after each socket connect and each socket
        // login broadcast, so the same page may be requested more than once.
        pullOfflineMessage();
        getGlobalConfig();
    }

    /**
     * Downloads the global configuration and saves it locally under the key gloabl_config. Nothing
     * is saved on an error response.
     */
    private void getGlobalConfig() {
        ReqGlobalConfigBean req = new ReqGlobalConfigBean();
        // The platform type is the login role plus one; for example, role 0 sends 1.
        req.dnPlatType = AppConfig.userBean.dnLoginRole + 1;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + Services.GlobalConfig.GLOBAL_CONFIG_API, new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int requestCode, Response response) {
                if (respTrans.isOk()) {
                    // The saved object replaces the one from the previous launch.
                    S.saveObject(MyApplication.getInstance(), "gloabl_config", respTrans.toJavaObj(GlobalConfigBean.class));
                }
            }
        });
    }

    /**
     * Checked by the RECONNECT branch: when true, the reconnect packet is only logged.
     */
    private boolean mLogout = false;

    /**
     * Unregisters the receiver and clears mHandler. This drops pending delayed work, such as the 4
     * s busy close and the 1 s continue-price request, so they do not run after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mMessageReceiver != null) {
            activity.unregisterReceiver(mMessageReceiver);
        }
        // A null token removes every callback and message in the queue.
        mHandler.removeCallbacksAndMessages(null);
        rocketPopu = null;
    }

    /**
     * Static so that every model instance sees it. While it is showing, the call-ending paths
     * leave the voice screen open underneath it.
     */
    public static PopupPayOrderView payOrderView;

    /**
     * Requests up to 50 offline messages. The callback requests again whenever it receives a full
     * page of 50 and stops after a shorter or empty page; for example, pages of 50, 50 and 20 make
     * three requests.
     */
    private void pullOfflineMessage() {
        ReqPullChat offLineVo = new ReqPullChat();
        // The page size here must match the size check in the callback, or paging stops after the
        // first page or never stops.
        offLineVo.max = 50;
        offLineVo.dnToken = AppConfig.userBean.dnToken;
        offLineVo.dnUserId = AppConfig.userBean.dnUserId;
        TransToJson transToJson = new TransToJson(offLineVo);
        transToJson.dnPlatType = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dnpullchat", transToJson, new OffLineMsgStringCallback());
    }

    /**
     * Stores each offline message, adjusts identities and content by message type, shows group
     * invites, and then decides which pending voice-call messages open a call screen and which are
     * stored as cancelled.
     */
    private class OffLineMsgStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String s, RespTrans respTrans, int requestCode, Response response) {
            long currentTimeMillis = System.currentTimeMillis();
            RespPullChat respPullChat = respTrans.toJavaObj(RespPullChat.class);
            // The body is parsed before the status is checked; the error branch uses only errMsg.
            if (respTrans.isOk()) {
                List<RespOfflineMsg> msgList = respPullChat.msgs;
                // An empty page returns before the unread tip and the sound, so an empty pull
                // makes no noise.
                if (msgList == null || msgList.size() == 0)
                    return;

                // Collects messages of types 52 and 53 for the call handling after the loop.
                List<ChatListBean> voiceOfflineMessages = new ArrayList<>();
                for (int i = 0; i < msgList.size(); i++) {
                    // The other party is the recipient when the user sent the message, otherwise
                    // the sender.
                    ChatListBean bean = msgList.get(i).dnMsgBody;
                    int userId;
                    if (AppConfig.userBean.dnUserId == bean.from) {
                        userId = bean.to;
                    } else {
                        userId = bean.from;
                    }
                    // When the other party has no row, the profile sent with the message is
                    // inserted.
                    String sql1 = "SELECT COUNT(1) FROM user WHERE id=" + userId;
                    Cursor userCursor = SQLiteUtil.getInstance().getResultSet(sql1);
                    int sum = 0;
                    while (userCursor.moveToNext()) {
                        sum = userCursor.getInt(0);
                    }
                    userCursor.close();
                    // The loop above keeps the last count, as in updateChat.
                    if (sum == 0) { //用户为空时，默认保存最少的数据
                        bean.userinfo.saveToDB();
                    }

                    // Every offline message is stored as unread and sent.
                    bean.opened = false;
                    bean.status = ChatListBean.STATUS_SENDED;
                    int myIdentity = bean.myIdentity;
                    int otherIdentity = bean.otherIdentity;

                    // For type 7 the identities are swapped only when another user sent it. The
                    // content is an amount in hundredths, a semicolon, then the rest. A first
                    // field of 1250 gives 12.5, which getMoney pads to 12.50. Content without a
                    // semicolon becomes empty.
                    if (bean.mtp == 7) {
                        if (bean.from != AppConfig.userBean.dnUserId) {
                            bean.myIdentity = otherIdentity;
                            bean.otherIdentity = myIdentity;
                        }
                        // The limit of 2 keeps any further semicolons inside the second part.
                        String[] contentArray = bean.content.split(";", 2);
                        if (contentArray.length < 2) {
                            bean.content = "";
                        } else {

                            // Float.valueOf throws when the first field is not a number.
                            bean.content = getMoney(Float.valueOf(contentArray[0]) / 100) + ";" + contentArray[1];
                        }

                    }

                    // These types always swap the pair, whoever sent them; type 7 never reaches
                    // this branch.
                    if (bean.mtp == 0 || bean.mtp == 1 || bean.mtp == 3 || bean.mtp == 52 || bean.mtp == 61) {
                        bean.myIdentity = otherIdentity;
                        bean.otherIdentity = myIdentity;
                    }

                    //离线收到加入群的消息
                    if (bean.mtp == 60) {
                        // The content is split on commas: field 0 is the group name, field 1 the
                        // inviter's name and field 2 the group id, as showInviteDialog reads them.
                        // One dialog opens for each such message in the page.
                        String[] data = bean.content.split(",");
                        showInviteDialog(data);
                    }


                    // Types 5 and 6 and the refusal text keep their stored reply state; every
                    // other message is marked agreed.
                    int agree = bean.replyAgree;
                    if (bean.mtp == 6 || bean.mtp == 5 || ("TA拒绝了你".length() == bean.content.length() && "TA拒绝了你".equals(bean.content))) {
                        bean.replyAgree = agree;
                    } else {
                        bean.replyAgree = ChatListBean.REPLY_AGREE;
                    }

                    // Call-connect (52) and call-cancel (53) messages are not saved here; the
                    // block after the loop saves the ones that need it.
                    if (bean.mtp != 53 && bean.mtp != 52) {
                        bean.saveToDB(true);
                    }

                    // Types 5 and 6 also refresh the sender's profile when the cached copy lacks
                    // an id.
                    if (bean.mtp == 6 || bean.mtp == 5) {
                        UserBean userBean = UserCache.getInstance().getUser(bean.from);
                        if (userBean.dnAccountId < 1 || userBean.dnUserId < 1) {
                            UserCache.getInstance().getUserByNetwork(bean.from);
                        }
                    }

                    // Kept in page order, so the last entries are the newest only if the server
                    // returns them in that order.
                    if (bean.mtp == 52 || bean.mtp == 53) {
                        voiceOfflineMessages.add(bean);
                    }
                }

                //语音接通消息
                List<ChatListBean> temp = new ArrayList<>();
                // A type-52 message counts only if it was sent less than 60 s ago; for example,
                // one sent 70 s ago is dropped. Type 53 is always kept.
                if (voiceOfflineMessages.size() > 0) {
                    for (ChatListBean listBean : voiceOfflineMessages) {
                        // The age is measured against the device clock, not the server's.
                        if (listBean.mtp == 52) {   //一分钟有效期，超过一分钟不再生成数据
                            if (System.currentTimeMillis() - listBean.sendTime < 60 * 1000)
                                temp.add(listBean);
                        } else {
                            temp.add(listBean);
                        }
                    }
                }

                // With exactly one entry, a 52 opens the call screen and a 53 is saved with the
                // cancelled-call text.
                if (temp.size() > 0) {
                    // This check and the one for two or more entries below exclude each other.
                    if (temp.size() == 1) {
                        if (temp.get(0).mtp == 52) {
                            startVoicePage(temp.get(0));
                        } else {
                            temp.get(0).content = "已取消语音通话-已取消";
                            temp.get(0).saveToDB(true);
                        }
                    }
                    // With two or more entries, only the last two are examined; earlier entries
                    // get no handling here.
                    if (temp.size() >= 2) {
                        // first is the second-to-last entry, not index 0.
                        ChatListBean last = temp.get(temp.size() - 1);
                        ChatListBean first = temp.get(temp.size() - 2);
                        // Two calls from different senders: the older one opens the call screen
                        // and the newer one becomes the second line with an invite popup. Both
                        // from the same sender: only the newer one opens.
                        if (first.mtp == 52 && last.mtp == 52) {  //两个语音链接咯
                            if (first.from != last.from) {
                                startVoicePage(first);
                                RespAudioChat res = new RespAudioChat();
                                res.setDnHostUserId(last.from);
                                res.setDnDirUserId(last.to);
                                res.setDnAgainstIdentity(last.otherIdentity);
                                res.setDnMyIdentity(last.myIdentity);
                                MyApplication.sMediaObject.secondLine = res;
                                UserBean user = UserCache.getInstance().getUser(last.from);
                                if (MyApplication.chatVoiceActivity != null && !MyApplication.chatVoiceActivity.isFinishing())
                                    MyApplication.popupInviteVoice = new PopupInviteVoice(MyApplication.chatVoiceActivity, user, last.from, last.dnServiceType);
                                else
                                    MyApplication.popupInviteVoice = new PopupInviteVoice(MyApplication.currentActivity, user, last.from, last.dnServiceType);
                                MyApplication.popupInviteVoice.show();
                            } else {
                                startVoicePage(last);
                            }

                        }
                        // A call followed by a cancel: the call opens only when the senders
                        // differ, and the cancel is saved as cancelled either way.
                        if (first.mtp == 52 && last.mtp == 53) {  //两个语音链接咯
                            if (first.from != last.from) {
                                startVoicePage(first);
                            }
                            last.content = "已取消语音通话-已取消";
                            last.saveToDB(true);
                        }
                        // Two cancels: both are saved as cancelled when the senders differ, and
                        // only the newer one when they are the same.
                        if (first.mtp == 53 && last.mtp == 53) {  //两个语音链接咯
                            if (first.from != last.from) {
                                first.content = "已取消语音通话-已取消";
                                first.saveToDB(true);
                                last.content = "已取消语音通话-已取消";
                                last.saveToDB(true);
                            } else {
                                last.content = "已取消语音通话-已取消";
                                last.saveToDB(true);
                            }

                        }
                        // A cancel followed by a call: the newer call always opens. When the
                        // senders differ, the older cancel is saved as cancelled, and the newer
                        // call's content is changed but not saved.
                        if (first.mtp == 53 && last.mtp == 52) {  //两个语音链接咯

                            if (first.from != last.from) {
                                last.content = "已取消语音通话-已取消";
                                first.content = "已取消语音通话-已取消";
                                first.saveToDB(true);
                            }
                            startVoicePage(last);
                        }
                    }
                }

                // Any non-empty page shows the unread tip and plays a sound.
                activity.mainChatContactFragment.showMsgTip();
                PlaySound.getInstance().playDefaultNotification(mContext);

                currentTimeMillis = System.currentTimeMillis();
                // Exactly 50 means the page was full, so another page is requested.
                if (msgList.size() == 50) {
                    pullOfflineMessage();
                }
            } else {
                // Server errors show errMsg as a toast and stop paging.
                makeShortToast(respTrans.errMsg);
            }
        }


    }

    /**
     * Shows a group invitation built from the offline message's comma fields. Field 2 is parsed as
     * the group id when a button is pressed, so it must be a decimal integer, and the array needs
     * at least three fields.
     */
    private void showInviteDialog(final String[] data) {
        MessageTipsDialog dialog = new MessageTipsDialog(MyApplication.currentActivity);
        dialog.setPopuInterface(new MessageTipsDialog.PopuInterface() {
            @Override
            public void onSubmit(MessageTipsDialog dialog, View view) {
                // Accept sends 1 and cancel sends 0, as in the live INVITE_JOIN_ORG branch.
                sendJoinOrgAction(Integer.valueOf(data[2]), 1);
                dialog.dismiss();
            }

            @Override
            public void onCancel(MessageTipsDialog dialog, View view) {
                sendJoinOrgAction(Integer.valueOf(data[2]), 0);
                dialog.dismiss();
            }
        });
        // The inviter's name and the group name are shown in blue around grey joining text.
        dialog.setMessage(SpannableStringUtils.getBuilder(data[1], activity)
                .setForegroundColor(Color.parseColor("#4EABEB")).append("邀请你加入")
                .setForegroundColor(Color.parseColor("#474747")).append(data[0]).setForegroundColor(Color.parseColor("#4EABEB"))
                .create());
        dialog.show();

    }

    /**
     * Opens the call screen for a pending offline call. The sender becomes the chat target, and a
     * first line is built with the sender as host and the recipient as dir user.
     */
    private void startVoicePage(ChatListBean listBean) {
        Intent intent = new Intent(activity, ChatVoiceActivity.class);
        MediaChatTo chatTo = new MediaChatTo();
        chatTo.dnAgainstIdentity = listBean.otherIdentity;
        chatTo.dnMyIdentity = listBean.myIdentity;
        chatTo.withWho = listBean.from;
        chatTo.serviceType = listBean.dnServiceType;
        chatTo.dnDesc = listBean.dnDesc;
        // The call screen and the holde_on broadcast carry the same target object.
        intent.putExtra("intent_chat_to_id", chatTo);
        RespAudioChat res = new RespAudioChat();
        res.setDnHostUserId(listBean.from);
        res.setDnDirUserId(listBean.to);
        res.setDnAgainstIdentity(listBean.otherIdentity);
        res.setDnMyIdentity(listBean.myIdentity);
        // The first line must be set before the screen starts, since the call handlers read it.
        MyApplication.sMediaObject.firstLine = res;
        // Sent through the application context, so any receiver for this action in the app gets
        // it.
        Intent intent11 = new Intent("com.quanomex.holde_on");
        intent11.putExtra("intent_chat_to_id", chatTo);
        MyApplication.getInstance().sendBroadcast(intent11);
        activity.startActivity(intent);
    }

    /**
     * Inserts or updates each user by id: a row with the same id is updated, otherwise a new row
     * is saved.
     */
    private void saveSocketUserToDB(List<UserBean> users) {
        for (int i = 0; i < users.size(); i++) {
            UserBean user = users.get(i);
            String sql = "select * from user where id=" + user.dnUserId;
            Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
            // Only the row count is used; the selected columns are not read.
            if (cursor.getCount() > 0) {
                user.updateDB();
            } else {
                user.saveToDB();
            }
            cursor.close();
        }
    }

    /**
     * Opens the login screen, finishes this activity, calls the application's exit and clears the
     * activity cache.
     */
    private void backToLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        mContext.finish();
        // Login is started before the exit call, so it is not among the activities that exit
        // closes.
        MyApplication.exit();
        MyApplication.activityCach.clear();
    }

    /**
     * Pads a number's text to two decimal places. For 12.5: point 2, length 4, add = 3 - 4 + 2 =
     * 1, giving 12.50. Text without a dot, such as 12, is returned unchanged. Text with more
     * decimals is not shortened, since add is negative and the loop does not run.
     */
    private String getMoney(float money) {
        String result = TextUtils.StringValueOf(money);
        int point = result.indexOf(".");
        if (point > 0) {
            // 3 is the dot plus two digits, so add is the number of digits missing after the dot.
            int add = 3 - (result.length()) + point;
            for (int i = 0; i < add; i++) {
                result += "0";
            }
        }
        return result;
    }

    /**
     * Dispatches every registered action. Socket packets go to a switch on pid; the other actions
     * adjust call, money, matching and popup state. Each branch reaches the model through
     * activity.model.
     */
    private static class MessageReceiver extends BroadcastReceiver {
        private WeakReference<MainFragmentActivity> activityWeakReference;

        public MessageReceiver(WeakReference<MainFragmentActivity> activityWeakReference) {
            this.activityWeakReference = activityWeakReference;
        }

        /**
         * Set only when this receiver broadcast the rocket tip, so the dismiss broadcast is sent
         * only for a tip it showed.
         */
        private boolean isRocket;

        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            // Once the activity has been collected, every broadcast is dropped.
            final MainFragmentActivity activity = activityWeakReference.get();
            if (activity == null) return;
            // Socket packets arrive under this action with the packet as a serializable extra; a
            // missing extra is ignored.
            if (SOCKET_MESSAGE_RECEIVER_ACTION.equals(action)) {
                DataTransPacket dtp = (DataTransPacket) intent.getSerializableExtra(MESSAGE_DATA);
                // The local broadcast manager is used only for the matching-screen broadcasts; the
                // other branches broadcast through the activity.
                final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MyApplication.getInstance());

                if (dtp != null) {
                    switch (dtp.pid) {
                        // The connect reply means login succeeded. The friend list is requested
                        // with an empty body, and the amount, head switch and life photo from the
                        // reply are copied onto the current user. The mine page is then refreshed
                        // and the sign-in state fetched.
                        case SocketCommandType.USER_CONNECT://初始化返回，表示登陆成功
                            JSONObject object = new JSONObject();
                            // The friend request uses sequence 1, the same as the connect packet.
                            DataTransPacket message = new DataTransPacket(object);
                            message.pid = SocketCommandType.USER_FRIENDS;
                            message.seq = 1;

                            if (MyApplication.getInstance().chatChannel != null) {
                                MyApplication.getInstance().chatChannel.writeAndFlush(message);
                            }

                            // Only these three fields are copied; the rest of the current user
                            // stays as it was.
                            UserBean userBean = dtp.toJavaObj(UserBean.class);
                            Log.i("Socket.dnMbtiStr","dnMbtiStr = "+userBean.dnMbtiStr);
                            AppConfig.userBean.dnAmount = userBean.dnAmount;
                            AppConfig.userBean.dnHeadSwitch = userBean.dnHeadSwitch;
                            AppConfig.userBean.dnLifePhoto = userBean.dnLifePhoto;
                            activity.mineModel.initData(AppConfig.userBean);
                            activity.model.getSign();
                            break;
                        // Incoming chat message: it marks chat-hi state, normalizes the reply
                        // state, lifts the open chat's restrictions when the sender is the open
                        // partner, and marks a hello as accepted when type 10 arrives.
                        case SocketCommandType.USER_CHAT://收到聊天消息
                            ChatListBean chatListBean = dtp.toJavaObj(RespReceiveChat.class).getChatBean();
                            Log.i("收到聊天消息","RespReceiveChat---mtp="+chatListBean.mtp+"content====="+chatListBean.content+"时间----"+chatListBean.sendTime);
                            // Types 10 and 20 set the application-wide chat-hi flag.
                            if (chatListBean.mtp == 10||chatListBean.mtp == 20) {
                                MyApplication.isChatHi = true;
                            }

                            // Types 5 and 6 keep their reply state; every other type is forced to
                            // agreed.
                            int status = chatListBean.replyAgree;
                            if (chatListBean.mtp == 5 || chatListBean.mtp == 6) {
                                chatListBean.replyAgree = status;
                            } else {
                                chatListBean.replyAgree = ChatListBean.REPLY_AGREE;

                                // A message from the open partner under the same identities moves
                                // that chat to relationship 1 and refreshes its permissions.
                                if (MyApplication.chatActivity != null && MyApplication.chatTo == chatListBean.from &&
                                        MyApplication.getInstance().myIdentity == chatListBean.myIdentity &&
                                        MyApplication.getInstance().otherIdentity == chatListBean.otherIdentity) {
                                    MyApplication.chatActivity.chatRelationship = 1;
                                    MyApplication.chatModel.updateChatPermission();
                                }
                            }

                            // For type 10, the stored hello to the other party is marked agreed.
                            // The other party is the recipient when the user sent the message.
                            if (chatListBean.mtp == 10) {
                                ChatListBean respHello = ChatListBean.getHello((AppConfig.userBean.dnUserId == chatListBean.from) ? chatListBean.to : chatListBean.from, chatListBean.myIdentity, chatListBean.otherIdentity);
                                if (respHello != null) {
                                    activity.model.updateHelloResponse(respHello.to, ChatListBean.REPLY_AGREE, chatListBean.myIdentity, chatListBean.otherIdentity);
                                }
                            }

                            // Storage and display always go through updateChat, whatever the type.
                            activity.model.updateChat(chatListBean);
                            break;
                        // Adds an online user to the contact tab when the fragment and the user
                        // info are both present.
                        case SocketCommandType.LIST_ONLINE:
                            RespUserOnLine userOnLine = dtp.toJavaObj(RespUserOnLine.class);
                            if (activity.mainChatContactFragment != null &&
                                    userOnLine != null &&
                                    userOnLine.dnUserInfo != null)
                                activity.mainChatContactFragment.addOnlineUser(userOnLine.dnUserInfo);
                            break;
                        // System packets are routed by type in routeSystemMessage.
                        case SocketCommandType.SYSTEM:
                            //系统消息
                            RespSystem respSystem = dtp.toJavaObj(RespSystem.class);
                            activity.model.routeSystemMessage(respSystem);
                            break;
                        // Each friend is saved and its profile refreshed from the network.
                        case SocketCommandType.USER_FRIENDS:
                            RespFriendList respFriendList = dtp.toJavaObj(RespFriendList.class);
                            if (respFriendList != null) {
                                List<RespFriendBean> friendList = respFriendList.relationList;
                                // relationList must be non-null whenever the parsed list is
                                // non-null.
                                for (RespFriendBean friendBean : friendList) {
                                    friendBean.saveToDB();
                                    UserCache.getInstance().getUserByNetwork(friendBean.userId);
                                }
                            }
                            break;
                        // The discount only ever goes down: a packet value above the stored one is
                        // ignored. The packet is then rebroadcast as the money action, which this
                        // same receiver handles to update the amounts.
                        case SocketCommandType.UPDATE_MONEY:
                            RespMoneyChange moneyChange = dtp.toJavaObj(RespMoneyChange.class);
                            // For example, a packet discount of 90 against a stored 80 leaves 80.
                            if (moneyChange.dnDiscount < AppConfig.userBean.dnDiscount) {
                                AppConfig.userBean.dnDiscount = moneyChange.dnDiscount;
                            }
                            // The money action is registered in the constructor's filter.
                            Intent i = new Intent("com.quanomex.Quanomex.money.action");
                            i.putExtra("receiver_intent_data", moneyChange);
                            activity.sendBroadcast(i);
                            break;
                        // Timer packets go through updateChatTimer, which may store them as the
                        // current timer.
                        case SocketCommandType.CHAT_TIMER:
                            RespChatTimer chatTimer = dtp.toJavaObj(RespChatTimer.class);
                            activity.model.updateChatTimer(chatTimer);
                            break;
                        // Order ended. It may re-check the right-now option, always clears the
                        // order id, ends or cancels a call with the same party, and shows the
                        // pay-order popup.
                        case SocketCommandType.METERED_STOP:
                            //服务端推送的订单结束
                            final RespEndOrder respEndOrder = dtp.toJavaObj(RespEndOrder.class);
                            // The right-now check runs only when the open chat is with this doctor
                            // under the same identity.
                            if (MyApplication.chatTo == respEndOrder.dnDoctorId
                                    && MyApplication.getInstance().otherIdentity == respEndOrder.dnAgainstIdentity &&
                                    MyApplication.chatModel != null) {
                                activity.model.checkRightNow(respEndOrder);
                            }

                            // Cleared before any call handling.
                            MyApplication.currentOrderId = 0;
                            // Everything below, including the pay-order popup, is skipped when
                            // sMediaObject is null.
                            if (MyApplication.sMediaObject != null) {

                                if (MyApplication.sMediaObject.firstLine != null) {
                                    int withWho;
                                    if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                                        withWho = MyApplication.sMediaObject.firstLine.getDnDirUserId();
                                    } else {
                                        withWho = MyApplication.sMediaObject.firstLine.getDnHostUserId();
                                    }
                                    // A channel id above 0 means the call is connected; it is hung
                                    // up only when it is with this doctor under the same identity.
                                    if (MyApplication.channelId > 0) {
                                        if (withWho == respEndOrder.dnDoctorId && MyApplication.sMediaObject.firstLine.getDnAgainstIdentity() == respEndOrder.dnAgainstIdentity) {
                                            activity.model.closeVoiceChat();
                                        }
                                    } else {
                                        // A call still ringing is withdrawn by the caller with a
                                        // cancel request, or refused by the callee with action 0.
                                        if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                                            ReqCancelAudioChat reqCancelAudioChat = new ReqCancelAudioChat();
                                            reqCancelAudioChat.dnHostUserId = AppConfig.userBean.dnUserId;
                                            reqCancelAudioChat.dnDirUserId = withWho;
                                            reqCancelAudioChat.setDnMyIdentity(MyApplication.sMediaObject.firstLine.getDnMyIdentity());
                                            reqCancelAudioChat.setDnAgainstIdentity(MyApplication.sMediaObject.firstLine.getDnAgainstIdentity());
                                            ChatUtils.sendMessage(reqCancelAudioChat, SocketCommandType.USER_VOICE_CANCEL);
                                            Intent i2 = new Intent("com.quanomex.on_cancel");
                                            i2.putExtra("intent_voice_cancel_type", VoiceChatMessageUtils.TYPE_USER_CANCEL);
                                            activity.sendBroadcast(i2);
                                        } else {
                                            // Action 0 is the refusal, the same value a refused
                                            // USER_VOICE_ACTION carries back as a zero chat id.
                                            ReqProcAudioChat reqProcAudioChat = new ReqProcAudioChat();
                                            reqProcAudioChat.dnReqUserId = MyApplication.sMediaObject.firstLine.getDnHostUserId();
                                            reqProcAudioChat.dnAction = 0;
                                            reqProcAudioChat.setDnAgainstIdentity(MyApplication.sMediaObject.firstLine.getDnAgainstIdentity());
                                            reqProcAudioChat.setDnMyIdentity(MyApplication.sMediaObject.firstLine.getDnMyIdentity());
                                            ChatUtils.sendMessage(reqProcAudioChat, SocketCommandType.USER_VOICE_ACTION);
                                            MyApplication.channelId = 0;
                                            Intent i2 = new Intent("com.quanomex.on_refuse");
                                            activity.sendBroadcast(i2);
                                        }

                                        // Only the ringing path finishes the voice screen here; a
                                        // connected call relies on closeVoiceChat.
                                        if (MyApplication.chatVoiceActivity != null) {

                                            MyApplication.chatVoiceActivity.finish();
                                            MyApplication.chatVoiceActivity = null;
                                        }
                                    }
                                }

                                // The popup is published in two static fields. The call-ending
                                // paths check payOrderView to leave the voice screen open.
                                payOrderView = new PopupPayOrderView(MyApplication.currentActivity);
                                payOrderView.setCancelable(false);
                                MyApplication.sPayOrderView = payOrderView;
                                // The continue-price popup is closed first, so the two are never
                                // shown together.
                                if (activity.model.showContinue != null && activity.model.showContinue.isPopup()) {
                                    activity.model.showContinue.dismiss();
                                    activity.model.showContinue = null;
                                }
                                payOrderView.show(respEndOrder);
                            }
                            break;
                        // Metered status: it always broadcasts a time update, flagged true when no
                        // call is connected. It shows the start-metering popup when the button may
                        // be pressed, then forwards the status to the open chat.
                        case SocketCommandType.METERED_STATUS://语音的开始/停止接听的计时状态
                            RespMeteredStatus meteredStatus = dtp.toJavaObj(RespMeteredStatus.class);
                            Intent i1 = new Intent("com.quanomex.voice_play_reserve_time");
                            // A channel id of 0 or less means no call is connected.
                            i1.putExtra("intent_is_ysq", MyApplication.channelId <= 0);
                            activity.sendBroadcast(i1);
                            // The popup prefers the voice screen when that screen is in the
                            // foreground, otherwise the current activity. When neither exists, no
                            // popup is shown.
                            if (meteredStatus.buttonCanActive) {

                                PopupStartmeterd pop = null;
                                if (MyApplication.chatVoiceActivity != null && MyApplication.lifecycle.isVoiceActivityForeground()) {
                                    pop = new PopupStartmeterd(MyApplication.chatVoiceActivity, meteredStatus);
                                } else if (MyApplication.currentActivity != null) {
                                    pop = new PopupStartmeterd(MyApplication.currentActivity, meteredStatus);
                                }
                                if (pop != null) {
                                    pop.show();
                                }
                            }
                            activity.model.updateChatMeteredStatus(meteredStatus);
                            break;

                        // Renewal invitation: shown on the open chat when it matches the sender
                        // and identities. A connected call with the open partner under the same
                        // identities is hung up as well.
                        case SocketCommandType.SHOW_INVITE_RENEWALS://续约的邀请
                            RespInviteRenewals respInviteRenewals = dtp.toJavaObj(RespInviteRenewals.class);
                            if (MyApplication.chatModel != null && respInviteRenewals.dnDirUserId == MyApplication.chatTo &&
                                    MyApplication.getInstance().myIdentity == respInviteRenewals.dnMyIdentity && MyApplication.getInstance().otherIdentity == respInviteRenewals.dnAgainstIdentity) {
                                MyApplication.chatModel.showInviteRenewals(respInviteRenewals);
                            }
                            // The hang-up compares the call's other party with the open chat
                            // partner, not with the packet's user.
                            if (MyApplication.sMediaObject != null && MyApplication.sMediaObject.firstLine != null && MyApplication.channelId > 0) {
                                int withWho;
                                if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                                    withWho = MyApplication.sMediaObject.firstLine.getDnDirUserId();
                                } else {
                                    withWho = MyApplication.sMediaObject.firstLine.getDnHostUserId();
                                }
                                if (withWho == MyApplication.chatTo && MyApplication.sMediaObject.firstLine.getDnAgainstIdentity() == respInviteRenewals.dnAgainstIdentity &&
                                        MyApplication.sMediaObject.firstLine.getDnMyIdentity() == respInviteRenewals.dnMyIdentity) {
                                    activity.model.closeVoiceChat();
                                }
                            }
                            break;
                        // A renewal reply only counts as accepted when both dnCanGoOn and dnExt
                        // equal 1.
                        case SocketCommandType.REPLY_INVITE_RENEWALS:
                            //继续聊天
                            RespReplyInviteRenewals respReplyInviteRenewals = dtp.toJavaObj(RespReplyInviteRenewals.class);
                            // On acceptance, the matching open chat switches to free chat and
                            // sends the order id back on FREE_CHAT.
                            if (respReplyInviteRenewals.dnCanGoOn == 1 && respReplyInviteRenewals.dnExt == 1) {
                                //续约成功
                                if (MyApplication.chatModel != null && respReplyInviteRenewals.dnDirUserId == MyApplication.chatTo &&
                                        MyApplication.getInstance().myIdentity == respReplyInviteRenewals.dnMyIdentity &&
                                        MyApplication.getInstance().otherIdentity == respReplyInviteRenewals.dnAgainstIdentity) {
                                    MyApplication.chatModel.freeChat = true;
                                    MyApplication.chatModel.activity.updateFreeChat(true, true);
                                    MyApplication.chatModel.send(new ReqFreeChat(MyApplication.chatTo, MyApplication.getInstance().myIdentity,
                                            MyApplication.getInstance().otherIdentity, true, MyApplication.chatModel.activity.mTOrderBean.dnOrderId), SocketCommandType.FREE_CHAT);

                                }
                                // Recorded for the open chat partner even when no chat screen is
                                // open.
                                MyApplication.freeChat.put(MyApplication.chatTo, 1);
                            }
                            break;
                        // Offer to buy a fuel package, shown only on the matching open chat.
                        case SocketCommandType.SHOW_BUY_FUEL_PACKAGE:
                            RespShowBuyFuelPkg respShowBuyFuelPkg = dtp.toJavaObj(RespShowBuyFuelPkg.class);
                            if (MyApplication.chatModel != null && respShowBuyFuelPkg.dnDoctorId == MyApplication.chatTo &&
                                    MyApplication.getInstance().myIdentity == respShowBuyFuelPkg.dnMyIdentity &&
                                    MyApplication.getInstance().otherIdentity == respShowBuyFuelPkg.dnAgainstIdentity) {
                                MyApplication.chatModel.showBuyFuelPkg(respShowBuyFuelPkg);
                            }
                            break;
                        // The reply pays the package when dnCanPay is 1 and otherwise dismisses
                        // the popup, again only on the matching open chat.
                        case SocketCommandType.REPLY_BUY_FUEL_PACKAGE:
                            ReqBuyFuelPkg reqBuyFuelPkg = dtp.toJavaObj(ReqBuyFuelPkg.class);
                            if (MyApplication.chatModel != null && reqBuyFuelPkg.dnDirUserId == MyApplication.chatTo &&
                                    MyApplication.getInstance().myIdentity == reqBuyFuelPkg.dnMyIdentity
                                    && MyApplication.getInstance().otherIdentity == reqBuyFuelPkg.dnAgainstIdentity) {
                                // Any value other than 1 counts as a refusal.
                                if (reqBuyFuelPkg.dnCanPay == 1) {
                                    MyApplication.chatModel.payFulPkg();
                                } else {
                                    MyApplication.chatModel.dismissPopu();
                                }
                            }
                            break;

                        // The free-chat flag follows dnState greater than 0. It is skipped when
                        // the user's own identity is 1.
                        case SocketCommandType.FREE_CHAT_STATUS:
                            RespFreeChatStatus respFreeChatStatus = dtp.toJavaObj(RespFreeChatStatus.class);
                            // The packet's dnUserId is compared with the open chat partner.
                            if (MyApplication.chatModel != null && respFreeChatStatus.dnUserId == MyApplication.chatTo &&
                                    respFreeChatStatus.dnMyIdentity == MyApplication.getInstance().myIdentity &&
                                    respFreeChatStatus.dnAgainstIdentity == MyApplication.getInstance().otherIdentity &&
                                    MyApplication.getInstance().myIdentity != 1) {
                                MyApplication.chatModel.freeChat = respFreeChatStatus.dnState > 0;
                                MyApplication.chatModel.activity.updateFreeChat(MyApplication.chatModel.freeChat, true);
                            }
                            break;
                        // Privacy is on only when the state map holds the user's own id with a
                        // value above 0; a missing key means off.
                        case SocketCommandType.CHAT_PRIVACY:
                            RespChatPrivacyStatus respChatPrivacyStatus = dtp.toJavaObj(RespChatPrivacyStatus.class);
                            if (MyApplication.chatModel != null && respChatPrivacyStatus.dnDirId == MyApplication.chatTo
                                    && respChatPrivacyStatus.dnMyIdentity == MyApplication.getInstance().myIdentity
                                    && respChatPrivacyStatus.dnAgainstIdentity == MyApplication.getInstance().otherIdentity) {
                                // containsKey runs first, so get is called only for a key that
                                // exists.
                                MyApplication.chatModel.chatPrivacy = respChatPrivacyStatus.dnState.containsKey(AppConfig.userBean.dnUserId)
                                        && respChatPrivacyStatus.dnState.get(AppConfig.userBean.dnUserId) > 0;
                                MyApplication.chatModel.activity.updatePrivacy(MyApplication.chatModel.chatPrivacy);
                            }
                            break;
                        // Updates whether free chat is available, only on a chat screen that
                        // matches the partner and identities.
                        case SocketCommandType.FREE_CHAT_AVAILABLE_STATUS:
                            RespFreeChatAvailableStatus respFreeChatAvailableStatus = dtp.toJavaObj(RespFreeChatAvailableStatus.class);
                            if (MyApplication.chatActivity != null && respFreeChatAvailableStatus.dnDirUserId == MyApplication.chatTo
                                    && respFreeChatAvailableStatus.dnMyIdentity == MyApplication.getInstance().myIdentity
                                    && respFreeChatAvailableStatus.dnAgainstIdentity == MyApplication.getInstance().otherIdentity) {
                                MyApplication.chatActivity.updateFreeChatAvailable(respFreeChatAvailableStatus.available());
                            }
                            break;

                        // Marks the stored message whose longId equals dnMark as sent and redraws
                        // the open chat history. An empty mark is ignored.
                        case SocketCommandType.CHAT_MSG_STATUS:
                            RespChatMsgStatus respChatMsgStatus = dtp.toJavaObj(RespChatMsgStatus.class);
                            // The mark is passed as a bound argument, not concatenated into the
                            // SQL.
                            if (TextUtils.isNotEmpty(respChatMsgStatus.dnMark)) {
                                ContentValues values = new ContentValues();
                                values.put("status", ChatListBean.STATUS_SENDED);
                                // The update runs whether or not a chat screen is open.
                                SQLiteUtil.getInstance().execUpdate("chat_msg", values, "longId=?", new String[]{respChatMsgStatus.dnMark});
                                if (MyApplication.chatActivity != null) {
                                    MyApplication.chatActivity.updateChatHistory();
                                }
                            }
                            break;
                        // The block status updates the open chat only when it matches the partner
                        // and identities.
                        case SocketCommandType.USER_BLACK:
                            RespBlack respBlack = dtp.toJavaObj(RespBlack.class);
                            if (MyApplication.chatModel != null && respBlack.dnDirId == MyApplication.chatTo &&
                                    respBlack.dnAgainstIdentity == MyApplication.getInstance().otherIdentity && respBlack.dnMyIdentity == MyApplication.getInstance().myIdentity) {
                                MyApplication.chatModel.blStatus = respBlack.dnBlStatus;
                            }
                            // The broadcast goes out for every block packet, whichever chat is
                            // open.
                            Intent intent3 = new Intent("com.quanomex.Quanomex.add_black");
                            intent3.putExtra("black_status", respBlack.dnBlStatus);
                            activity.sendBroadcast(intent3);
                            break;
                        // Incoming call ask. It is ignored during a live session. Otherwise the
                        // packet is stored and its conversation pinned, then one of three paths
                        // runs: busy when a second line already exists, a third-party invite when
                        // a first line exists and someone else is calling, or a new first line.
                        case SocketCommandType.USER_VOICE_ASK:
                            // During a live session the packet is not even stored.
                            if (!MyApplication.getInstance().isLive) {

                                // respAudioChat is overwritten before any branch runs, so the
                                // helpers read this packet.
                                activity.model.respAudioChat = dtp.toJavaObj(RespAudioChat.class);
                                // The conversation is pinned in every non-live case, including the
                                // busy reply.
                                activity.model.AddToTop(activity.model.respAudioChat);//添加到置顶
                                if (MyApplication.sMediaObject != null) {
                                    // With two lines already in use the caller is told the user is
                                    // busy.
                                    if (MyApplication.sMediaObject.secondLine != null) {
                                        if (MyApplication.chatVoiceModle != null)
                                            MyApplication.chatVoiceModle.sendVoiceBusy(activity.model.respAudioChat.getDnHostUserId());
                                    } else if (MyApplication.sMediaObject.firstLine != null
                                            && activity.model.respAudioChat.getDnHostUserId() != AppConfig.userBean.dnUserId) {
                                        // mHandler's 0x01 case expects a user id and shows the
                                        // third-party invite.
                                        UserCache.getInstance().getUserByNetwork(activity.model.respAudioChat.getDnHostUserId(), activity.model.mHandler);
                                    } else {
                                        // The packet becomes the first line. This path also covers
                                        // asks the user sent, echoed back with the user as host.
                                        MyApplication.sMediaObject.firstLine = activity.model.respAudioChat;
                                        int withWho;
                                        if (activity.model.respAudioChat.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                                            withWho = activity.model.respAudioChat.getDnDirUserId();
                                        } else {
                                            withWho = activity.model.respAudioChat.getDnHostUserId();
                                        }
                                        MediaChatTo chatTo = new MediaChatTo();
                                        chatTo.dnAgainstIdentity = activity.model.respAudioChat.getDnAgainstIdentity();
                                        chatTo.dnMyIdentity = activity.model.respAudioChat.getDnMyIdentity();
                                        chatTo.withWho = withWho;
                                        chatTo.serviceType = activity.model.respAudioChat.getDnServiceType();
                                        chatTo.dnDesc = activity.model.respAudioChat.getDnDesc();
                                        // intnet_is_self is true when the user placed the call.
                                        Intent intent1 = new Intent("com.quanomex.holde_on");
                                        intent1.putExtra("intnet_is_self", activity.model.respAudioChat.getDnHostUserId() == AppConfig.userBean.dnUserId);
                                        intent1.putExtra("intent_chat_to_id", chatTo);
                                        intent1.putExtra("intent_first_line", MyApplication.sMediaObject.firstLine);
                                        activity.sendBroadcast(intent1);
                                        // A service type above 0 opens the chat screen before the
                                        // voice session; 0 opens only the voice session.
                                        if (activity.model.respAudioChat.getDnServiceType() > 0) {
                                            activity.model.goToChatActivity();
                                        } else {
                                            activity.openVoice(chatTo);
                                        }
                                    }
                                }
                            }
                            break;
                        // Cancel from the other side: if it matches the second line, only the
                        // third-party invite is closed. Otherwise, if it matches the first line by
                        // host and dir user, the voice screen closes and a user-cancel broadcast
                        // follows.
                        case SocketCommandType.USER_VOICE_CANCEL:
                            RespCancelAudioChat respCancelAudioChat = dtp.toJavaObj(RespCancelAudioChat.class);
                            // The second line is checked first, so a cancel for the waiting call
                            // never ends the active one.
                            if (MyApplication.sMediaObject.secondLine != null && MyApplication.popupInviteVoice != null &&
                                    MyApplication.sMediaObject.secondLine.getDnHostUserId() == respCancelAudioChat.getDnHostUserId() &&
                                    MyApplication.sMediaObject.secondLine.getDnDirUserId() == respCancelAudioChat.getDnDirUserId()) {
                                //取消第三方的通话
                                MyApplication.popupInviteVoice.dismiss();
                                MyApplication.sMediaObject.secondLine = null;
                                MyApplication.popupInviteVoice = null;
                            } else if (MyApplication.sMediaObject.firstLine != null && respCancelAudioChat.getDnDirUserId() == MyApplication.sMediaObject.firstLine.getDnDirUserId() &&
                                    respCancelAudioChat.getDnHostUserId() == MyApplication.sMediaObject.firstLine.getDnHostUserId()) {
                                // The channel is cleared only when a voice screen exists; the
                                // cancel broadcast is sent either way.
                                if (MyApplication.chatVoiceActivity != null) {
                                    MyApplication.channelId = 0;
                                    MyApplication.chatVoiceActivity.closeActivity();
                                    MyApplication.chatVoiceActivity = null;
                                }
                                Intent intent1 = new Intent("com.quanomex.on_cancel");
                                intent1.putExtra("intent_voice_cancel_type", VoiceChatMessageUtils.TYPE_USER_CANCEL);
                                activity.sendBroadcast(intent1);
                            }
                            break;
                        // Call answered or refused. The channel id from the packet is stored
                        // before any check, so a refusal stores 0 or less.
                        case SocketCommandType.USER_VOICE_ACTION://收到通话接通的信息触发
                            RespProcAudioChat respProcAudioChat = dtp.toJavaObj(RespProcAudioChat.class);
                            // This assignment runs even when no first line exists.
                            MyApplication.channelId = respProcAudioChat.getDnAudioChatId();
                            if (MyApplication.sMediaObject.firstLine != null) {
                                // A refusal only has an effect when the voice screen exists: it
                                // closes the screen and broadcasts on_refuse.
                                if (respProcAudioChat.getDnAudioChatId() <= 0)//对方拒绝
                                {
                                    if (MyApplication.chatVoiceActivity != null) {
                                        MyApplication.channelId = 0;
                                        MyApplication.chatVoiceActivity.chatToUser = null;
                                        MyApplication.chatVoiceActivity.closeActivity();
                                        MyApplication.chatVoiceActivity = null;
                                        Intent intent1 = new Intent("com.quanomex.on_refuse");
                                        activity.sendBroadcast(intent1);
                                    }
                                } else {
                                    // The identities are swapped because the packet comes from the
                                    // answering side. withWho is the host when the user is the dir
                                    // user, otherwise the dir user.
                                    MediaChatTo chatTo = new MediaChatTo();
                                    chatTo.dnAgainstIdentity = respProcAudioChat.getDnMyIdentity();
                                    chatTo.dnMyIdentity = respProcAudioChat.getDnAgainstIdentity();
                                    // For example, if the user is the dir user, withWho is the
                                    // packet's host.
                                    chatTo.withWho = respProcAudioChat.getDnDirUserId() == AppConfig.userBean.dnUserId ?
                                            respProcAudioChat.getDnHostUserId() : respProcAudioChat.getDnDirUserId();
                                    // A foreground voice screen switches to its connected state
                                    // with its timer reset to 0; otherwise openVoice starts a new
                                    // session.
                                    if (MyApplication.chatVoiceActivity != null && MyApplication.lifecycle.isVoiceActivityForeground()) {
                                        MyApplication.chatVoiceActivity.UpdatejietingState();
                                        MyApplication.chatVoiceActivity.chatTo = chatTo;
                                        MyApplication.chatVoiceActivity.updateImage(chatTo.withWho);
                                        MyApplication.chatVoiceActivity.time = 0;
                                    } else {
                                        activity.openVoice(chatTo);
                                    }
                                    // The target is stored app-wide, where the recorder popup and
                                    // the still-in-session tip read it.
                                    MyApplication.sMediaChatTo = chatTo;
                                    Intent intent1 = new Intent("com.quanomex.on_answer");
                                    intent1.putExtra("intent_chat_to_id", chatTo);
                                    intent1.putExtra("channel", MyApplication.channelId);
                                    activity.sendBroadcast(intent1);
                                    // Each answered call is also written to the chat history.
                                    ChatUtils.insertMsgToDB(respProcAudioChat);
                                }
                            }
                            break;
                        // Call ended by the other side. When a second call is waiting and its
                        // invite is showing, the second line replaces the first and the voice
                        // screen switches to that party. Otherwise the voice screen broadcasts the
                        // hang-up and either shows the still-in-session tip or closes.
                        case SocketCommandType.USER_VOICE_CLOSE://通话结束
                            RespEndAudioChat chat = dtp.toJavaObj(RespEndAudioChat.class);
                            // This branch needs a live voice screen, a second line and a non-zero
                            // channel.
                            if (MyApplication.chatVoiceActivity != null && MyApplication.sMediaObject.secondLine != null
                                    && MyApplication.channelId != 0 && !MyApplication.chatVoiceActivity.isFinishing()) {

                                // Without the invite showing, the first branch does nothing and
                                // skips the close path below.
                                if (MyApplication.popupInviteVoice != null && MyApplication.popupInviteVoice.isPopup()) {

                                    int withWho;
                                    if (MyApplication.sMediaObject.secondLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                                        withWho = MyApplication.sMediaObject.secondLine.getDnDirUserId();
                                    } else {
                                        withWho = MyApplication.sMediaObject.secondLine.getDnHostUserId();
                                    }
                                    MediaChatTo chatTo = new MediaChatTo();
                                    chatTo.withWho = withWho;
                                    chatTo.dnAgainstIdentity = MyApplication.sMediaObject.secondLine.getDnAgainstIdentity();
                                    chatTo.dnMyIdentity = MyApplication.sMediaObject.secondLine.getDnMyIdentity();
                                    MyApplication.chatVoiceActivity.chatTo = chatTo;
                                    // The second line becomes the first, but it is not cleared
                                    // from the second slot.
                                    MyApplication.sMediaObject.firstLine = MyApplication.sMediaObject.secondLine;
                                    MyApplication.popupInviteVoice.dismiss();
                                    MyApplication.chatVoiceActivity.updateImage(withWho);
                                    MyApplication.chatVoiceActivity.initHasSecondCloseFirstStates();
                                    if (MyApplication.chatVoiceModle != null) {
                                        MyApplication.chatVoiceModle.refreshRecorderStatus();
                                        MyApplication.chatVoiceModle.isRecorderPressed = false;
                                    }
                                    // The channel is cleared before the broadcast, so listeners
                                    // see no connected call.
                                    MyApplication.channelId = 0;
                                    Intent intent1 = new Intent("com.quanomex.on_hang_up");
                                    intent1.putExtra("intent_voice_finish_time", MyApplication.chatVoiceActivity.time);
                                    intent1.putExtra("intent_recorder_time", MyApplication.chatVoiceActivity.recouderTime);
                                    intent1.putExtra("intent_has_second", true);
                                    activity.sendBroadcast(intent1);
                                }
                            } else if (MyApplication.chatVoiceActivity != null) {
                                MyApplication.chatVoiceActivity.chatToUser = null;
                                MyApplication.channelId = 0;
                                Intent intent1 = new Intent("com.quanomex.on_hang_up");
                                intent1.putExtra("intent_voice_finish_time", MyApplication.chatVoiceActivity.time);
                                intent1.putExtra("intent_recorder_time", MyApplication.chatVoiceActivity.recouderTime);
                                activity.sendBroadcast(intent1);
                                //弹你还有聊天进行中
                                if (MyApplication.currentTimer.dnSoulId == AppConfig.userBean.dnUserId
                                        && MyApplication.currentTimer.status != 4
                                        && MyApplication.sMediaChatTo.withWho == MyApplication.chatTo) {
                                    // The tip shows when the current timer belongs to the user,
                                    // its status is not 4, and the last call target is the open
                                    // chat partner. The break then skips the soul-id reset below
                                    // and leaves the screen for the tip's button.
                                    activity.model.showSoulTipDialog();
                                    break;
                                }

                                // The screen stays open while the pay-order popup is showing.
                                if (payOrderView == null || !payOrderView.isPopup()) {
                                    MyApplication.chatVoiceActivity.closeActivity();
                                    MyApplication.chatVoiceActivity = null;
                                }
                            }
                            // Cleared on every path except the still-in-session break.
                            MyApplication.currentTimer.dnSoulId = 0;
                            break;
                        // Callee busy: when the user placed the call and the voice screen exists,
                        // a cancel broadcast goes out. Four seconds later the screen is updated
                        // and closed, a toast is shown and the first line is cleared.
                        case SocketCommandType.USER_VOICE_BUSY://当通话中给他打电话
                            RespMoreAudioChat respMoreAudioChat = dtp.toJavaObj(RespMoreAudioChat.class);
                            // Only the caller's own busy reply triggers this.
                            if (respMoreAudioChat.dnHostUserId == AppConfig.userBean.dnUserId && MyApplication.chatVoiceActivity != null) {
                                Intent intent1 = new Intent("com.quanomex.on_cancel");
                                activity.sendBroadcast(intent1);
                                // The runnable reads chatVoiceActivity when it runs, not when it
                                // was posted; onDestroy drops it if it has not run yet.
                                activity.model.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApplication.chatVoiceActivity.UpdateQingqiu();
                                        MyApplication.chatVoiceActivity.closeActivity();
                                        activity.model.makeShortToast("对方正忙，请稍后再试！");
                                        MyApplication.sMediaObject.firstLine = null;
                                    }
                                }, 4000);
                            }
                            break;
                        // Recording request: shown only when it comes from the current voice
                        // partner under the same identities.
                        case SocketCommandType.REQUEST_RECORDER:

                            //开始录音
                            ResRecorder resRecorder = dtp.toJavaObj(ResRecorder.class);
                            // chatVoiceActivity.chatTo must be set for this comparison.
                            if (MyApplication.chatVoiceActivity != null
                                    && resRecorder.dnReqUserId == MyApplication.chatVoiceActivity.chatTo.withWho
                                    && resRecorder.dnAgainstIdentity == MyApplication.chatVoiceActivity.chatTo.dnAgainstIdentity
                                    && resRecorder.dnMyIdentity == MyApplication.chatVoiceActivity.chatTo.dnMyIdentity) {
                                // The popup prefers the voice screen unless it is finishing; it
                                // cannot be cancelled by tapping outside.
                                PopupInviteRecorder pop;
                                if (MyApplication.chatVoiceActivity != null && !MyApplication.chatVoiceActivity.isFinishing()) {
                                    pop = new PopupInviteRecorder(MyApplication.chatVoiceActivity, MyApplication.sMediaChatTo);
                                } else {
                                    pop = new PopupInviteRecorder(MyApplication.currentActivity, MyApplication.sMediaChatTo);
                                }
                                pop.setCancelable(false);
                                pop.show();
                            }
                            break;
                        // Recording answer: the pressed flag is cleared for any answer while the
                        // voice screen and model exist, even one from another user.
                        case SocketCommandType.RESPONSE_RECORDER:

                            //录音结果
                            ResRecoderResult resRecorderResult = dtp.toJavaObj(ResRecoderResult.class);
                            // Both the screen and the model are required, since the flag lives on
                            // the model.
                            if (MyApplication.chatVoiceActivity != null && MyApplication.chatVoiceModle != null) {
                                MyApplication.chatVoiceModle.isRecorderPressed = false;
                                // Action 1 starts recording; any other action shows a refusal
                                // toast.
                                if (resRecorderResult.dnDirUserId == MyApplication.chatVoiceActivity.chatTo.withWho &&
                                        resRecorderResult.dnAgainstIdentity == MyApplication.chatVoiceActivity.chatTo.dnAgainstIdentity &&
                                        resRecorderResult.dnMyIdentity == MyApplication.chatVoiceActivity.chatTo.dnMyIdentity) {
                                    if (resRecorderResult.dnAction == 1) //录音开始
                                    {
                                        MyApplication.chatVoiceModle.doStartRecorder();
                                    } else {  //拒绝录音
                                        activity.model.makeShortToast("对方拒绝了录音");
                                    }
                                }
                            }
                            break;
                        // Chat-hi status: always rebroadcast, then the matching screen may be
                        // opened.
                        case SocketCommandType.CHAT_HI_NEW:
                            RespCanChatHi respCanChatHi = dtp.toJavaObj(RespCanChatHi.class);

                            // The status travels under chathi_status.
                            Intent i4 = new Intent("can_chathi_filter");
                            i4.putExtra("chathi_status", respCanChatHi.dnState);
                            activity.sendBroadcast(i4);
                            // An open search screen opens its own answer; for the other places the chat opens once
                            // the two are in touch, else the hello screen.
                            boolean searching = false;
                            // |= keeps the flag true once any cached activity is a search screen.
                            for (Activity a : MyApplication.activityCach) searching |= a instanceof MessageBoxSearchActivity;
                            // The chat screen opens in relationship 1, and the hello screen
                            // receives the status.
                            if (!searching) {
                                Intent open = respCanChatHi.dnState == RespCanChatHi.STATUS_CROSS
                                        ? new Intent(activity, ChatActivity.class).putExtra("chatRelationship", 1)
                                        : new Intent(activity, ChatHiActivity.class).putExtra(ChatHiActivity.INTENT_CHAT_HI_STATUS, respCanChatHi.dnState);
                                activity.startActivity(open);
                            }


                            break;
                        // Immediate consultation call: with no current call it calls right away.
                        // During a call with a different person or identity, it hangs up first and
                        // then calls. During a call with the same person and identity it does
                        // nothing.
                        case SocketCommandType.RIGHT_NOW_CALL_VOICE://拿过来的电话，即时咨询
                            RightNowCallVoiceBean call = dtp.toJavaObj(RightNowCallVoiceBean.class);
                            // Both branches of the foreground check make the same call.
                            if (MyApplication.sMediaObject.firstLine == null) {
                                if (!MyApplication.lifecycle.isChatActivityForeground()) {
                                    activity.model.callVoice(call);
                                } else {
                                    activity.model.callVoice(call);
                                }
                            } else {
                                // The other party is the host when the user is the dir user,
                                // otherwise the dir user.
                                int withWho;
                                if (MyApplication.sMediaObject.firstLine.getDnDirUserId() == AppConfig.userBean.dnUserId) {
                                    withWho = MyApplication.sMediaObject.firstLine.getDnHostUserId();
                                } else {
                                    withWho = MyApplication.sMediaObject.firstLine.getDnDirUserId();
                                }

                                // The match compares the party and the other identity only.
                                if (withWho == call.dnOrUserId && MyApplication.sMediaObject.firstLine.getDnAgainstIdentity() == call.dnOrIden) {
                                    //已在与同一人通话，不处理
                                } else {
                                    // closeVoiceChat needs the non-null first line checked above.
                                    activity.model.closeVoiceChat();
                                    if (!MyApplication.lifecycle.isChatActivityForeground()) {
                                        activity.model.callVoice(call);
                                    } else {
                                        activity.model.callVoice(call);
                                    }

                                }

                            }

                            break;

                        // Continue after a session: the price request runs one second later
                        // through mHandler, so onDestroy drops it if the screen closes first.
                        case SocketCommandType.RIGHT_NOW_CONTINUE://自己续约
                            final RespRightNowContinue resp = dtp.toJavaObj(RespRightNowContinue.class);
                            // The packet is final so the runnable can use it later.
                            activity.model.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.model.requestRightNow(resp);
                                }
                            }, 1000);


                            break;
                        // Match found: the match is pinned with identities 0. A foreground
                        // matching screen gets the result through a local broadcast. Otherwise a
                        // matching first line, the channel and the call target are set, and the
                        // voice screen is told to answer.
                        case SocketCommandType.RESP_MATCHING_RESULT://匹配成功
                            final RespMatching match = dtp.toJavaObj(RespMatching.class);
                            // Pinned whichever screen is in the foreground.
                            ChatUtils.addVoiceToTop(match.dnAgUserId, 0, 0);
                            // The matching screen listens on the local broadcast manager, not on
                            // app-wide broadcasts.
                            if (MyApplication.lifecycle.isMatchingForeground()) {
                                Intent intent1 = new Intent("com.quanomex.receiver.matching_result");
                                intent1.putExtra("intent_matching_result", match);
                                manager.sendBroadcast(intent1);
                            } else {
                                // A matching first line has only its dir user set, which
                                // closeVoiceChat uses for the hangup.
                                MyApplication.sMediaObject.firstLine = new RespAudioChat();
                                MyApplication.sMediaObject.firstLine.isMatching = true;
                                MyApplication.sMediaObject.firstLine.setDnDirUserId(match.dnAgUserId);
                                MyApplication.channelId = match.dnAudioChatId;
                                MyApplication.sMediaChatTo = new MediaChatTo();
                                MyApplication.sMediaChatTo.withWho = match.dnAgUserId;
                                MyApplication.sMediaChatTo.isMatching = true;
                                Intent intent1 = new Intent("com.quanomex.voice.matching_on_answer");
                                intent1.putExtra("intent_matching_result", match);
                                activity.sendBroadcast(intent1);
                            }
                            break;
                        // Match hung up: a foreground matching screen receives the packet locally.
                        // Otherwise the voice screen is notified and the channel cleared.
                        case SocketCommandType.HANGUP_MATCHING_CALL:
                            ResHangupMatching han = dtp.toJavaObj(ResHangupMatching.class);
                            // The channel is cleared only in the voice-screen path.
                            if (MyApplication.lifecycle.isMatchingForeground()) {
                                Intent intent2 = new Intent("com.quanomex.receiver.matching_hang_up");
                                intent2.putExtra("intent_matching_hang_up", han);
                                manager.sendBroadcast(intent2);
                            } else {
                                Intent intent1 = new Intent("com.quanomex.voice.matching_hang_up");
                                activity.sendBroadcast(intent1);
                                MyApplication.channelId = 0;
                            }
                            break;
                        // Direct call to a guide: the user is the host and dnSoulId the callee.
                        // The user's identity is 1 for a guider and 0 otherwise, and the other
                        // identity is always 1.
                        case SocketCommandType.ACCURATE_CALL:
                            //直接给导师打电话
                            final RespAccurate accurate = dtp.toJavaObj(RespAccurate.class);
                            // The ask is sent at once with no check of the current call state.
                            final ReqAudioChat req = new ReqAudioChat();
                            req.setDnDirUserId(accurate.dnSoulId);
                            req.dnHostUserId = AppConfig.userBean.dnUserId;
                            req.dnServiceType = accurate.dnServiceType;
                            // isGuider decides the user's own identity.
                            req.setDnMyIdentity(AppConfig.userBean.isGuider() ? 1 : 0);
                            req.setDnAgainstIdentity(1);
                            ChatUtils.sendMessage(req, SocketCommandType.USER_VOICE_ASK);

                            break;
                        // Matching finished: the result screen opens over the current activity, a
                        // waiting screen is finished, and the application's rob timer stops.
                        case SocketCommandType.MATCHING_OVER:  //预约结果出来了呐
                            RespMatchingOver over = dtp.toJavaObj(RespMatchingOver.class);
                            // The parsed packet is not passed to the result screen.
                            final Intent intent1 = new Intent(MyApplication.currentActivity, MateReslutActivity.class);

                            MyApplication.currentActivity.startActivity(intent1);
                            // Only a WaitActivity in front is finished.
                            if (MyApplication.currentActivity instanceof WaitActivity)
                                MyApplication.currentActivity.finish();

                            // Runs whatever screen was in front.
                            MyApplication.getInstance().stopRobTimer();

                            break;
                        // Live group invitation: the dialog's buttons send accept 1 or decline 0
                        // with the packet's group id.
                        case SocketCommandType.INVITE_JOIN_ORG:
                            //邀请加入某个群组
                            final RespInviteJoinOrg respInviteJoinOrg = dtp.toJavaObj(RespInviteJoinOrg.class);

                            // Built on the current activity, like the offline invite dialog.
                            MessageTipsDialog dialog = new MessageTipsDialog(MyApplication.currentActivity);
                            dialog.setPopuInterface(new MessageTipsDialog.PopuInterface() {
                                @Override
                                public void onSubmit(MessageTipsDialog dialog, View view) {
                                    activity.model.sendJoinOrgAction(respInviteJoinOrg.dnOrgId, 1);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel(MessageTipsDialog dialog, View view) {
                                    activity.model.sendJoinOrgAction(respInviteJoinOrg.dnOrgId, 0);
                                    dialog.dismiss();
                                }
                            });
                            // Uses the same layout as the offline invite: the inviter's name, the
                            // joining text, then the group name.
                            dialog.setMessage(SpannableStringUtils.getBuilder(respInviteJoinOrg.dnRealName, activity)
                                    .setForegroundColor(Color.parseColor("#4EABEB")).append("邀请你加入")
                                    .setForegroundColor(Color.parseColor("#474747")).append(respInviteJoinOrg.dnOrgName).setForegroundColor(Color.parseColor("#4EABEB"))
                                    .create());
                            dialog.show();
                            break;
                        // Rocket status 1 may show the tip. Any other status dismisses it only if
                        // this receiver showed it.
                        case SocketCommandType.ROCKET_STATUS:
                            RespRocketStatus rocket = dtp.toJavaObj(RespRocketStatus.class);
                            // Status 1 is suppressed while a floating window is showing, a call
                            // line exists or the matching screen is in front.
                            if (rocket.dnRocketStatus == 1) {
                                // The first clause is contained in the second, so a showing
                                // floating window alone suppresses the tip.
                                if ((MyWindowManager.isWindowShowing() && MyWindowManager.isIsRocket())
                                        || MyWindowManager.isWindowShowing() || MyApplication.sMediaObject.firstLine != null
                                        || MyApplication.lifecycle.isMatchingForeground()) {
                                } else {
                                    // Live, playback and live-preparation screens also suppress
                                    // the tip.
                                    if (MyApplication.currentActivity instanceof ShowLiveActivity ||
                                            MyApplication.currentActivity instanceof PlayVideoActivity ||
                                            MyApplication.currentActivity instanceof PrepareLiveActivity) {

                                    } else {
                                        // Setting the flag here is what allows the later dismiss.
                                        isRocket = true;
                                        Intent intent2 = new Intent("com.quanomex.show.rocket_tip");
                                        activity.sendBroadcast(intent2);
                                    }
                                }
                            } else {
                                // The flag is cleared after the dismiss, so a repeated status does
                                // nothing.
                                if (isRocket) {
                                    Intent intent2 = new Intent("com.quanomex.dismiss.rocket_tip");
                                    activity.sendBroadcast(intent2);
                                    isRocket = false;
                                }

                            }

                            break;
                        // Disconnect notice: skipped after a login elsewhere or a deliberate
                        // logout. Otherwise an active call gets finish and network-error status
                        // messages in its chat, with the elapsed time or 0 when no voice screen
                        // exists.
                        case SocketCommandType.RECONNECT:
                            // mLoginOnOtherDevice is set by system message type 5.
                            if (!MyApplication.mLoginOnOtherDevice) { //在别处登录被挤下线时不再处理
                                // mLogout is what separates a deliberate logout from a dropped
                                // connection.
                                if (activity.model.mLogout) {
                                    Log.e(activity.model.TAG, "handleMessage:主动退出 取消断线重连");
                                } else {
                                    // Both status messages use the first line's parties and
                                    // identities.
                                    if (MyApplication.sMediaObject.firstLine != null) {
                                        VoiceChatMessageUtils.inserterChatStatusMessage(VoiceChatMessageUtils.TYPE_FINISH, MyApplication.sMediaObject.firstLine.getDnHostUserId(),
                                                MyApplication.sMediaObject.firstLine.getDnDirUserId()
                                                , MyApplication.sMediaObject.firstLine.getDnMyIdentity(), MyApplication.sMediaObject.firstLine.getDnAgainstIdentity(),
                                                (MyApplication.chatVoiceActivity != null ? MyApplication.chatVoiceActivity.time : 0));
                                        VoiceChatMessageUtils.inserterChatStatusMessage(VoiceChatMessageUtils.TYPE_NETWORK_ERRO, MyApplication.sMediaObject.firstLine.getDnHostUserId()
                                                , MyApplication.sMediaObject.firstLine.getDnDirUserId()
                                                , MyApplication.sMediaObject.firstLine.getDnMyIdentity(),
                                                MyApplication.sMediaObject.firstLine.getDnAgainstIdentity(),
                                                MyApplication.chatVoiceActivity != null ? MyApplication.chatVoiceActivity.time : 0);
                                    }

                                    Log.i("socketInit", "handleMessage: 断线重连中。。。。");
                                }
                            }

                            break;

                    }
                }
            } else if (SOCKET_LOGIN_SUCCESS.equals(action)) {
                //即时通讯登录
                activity.model.pullOfflineMessage();
            } else if (SOCKET_LOGIN_FAIL.equals(action)) {
                // A failed socket login sends the user back to the login screen.
                activity.model.backToLogin();
            } else if ("com.quanomex.Quanomex.money.action".equals(action)) {
                // Reached through the UPDATE_MONEY rebroadcast: it copies the total and count
                // amounts onto the current user and refreshes the mine page.
                RespMoneyChange moneyChange = (RespMoneyChange) intent.getSerializableExtra("receiver_intent_data");
                AppConfig.userBean.dnAmount = moneyChange.amountTotal;
                AppConfig.userBean.dnCountAmount = moneyChange.dnCountAmount;
                activity.mineModel.initData(AppConfig.userBean);
            } else if ("com.quanomex.answer_secend".equals(action)) {
                // Answers the second incoming call through the voice model using the first line's
                // host, then clears the app's pending-second flag. It needs a non-null first line.
                if (MyApplication.chatVoiceModle != null) {
                    MyApplication.chatVoiceModle.secondVoice(MyApplication.sMediaObject.firstLine.getDnHostUserId());
                    MyApplication.isReciveSecond = false;
                }
            } else if (MATCHING_CONTINUE.equals(action)) {
                // A placeholder matching line marks a call as in progress, so the rocket tip and
                // right-now handlers treat the user as busy.
                MyApplication.sMediaObject.firstLine = new RespAudioChat();
                MyApplication.sMediaObject.firstLine.isMatching = true;
            } else if (MATCHING_OVER.equals(action)) {
                // Clearing the line ends that busy state.
                MyApplication.sMediaObject.firstLine = null;
            } else if (CLOSE_VOICE_CHAT.equals(action)) {
                // A missing close type defaults to 0 and is passed on unchanged.
                int type = intent.getIntExtra("close_type", 0);
                if (MyApplication.chatVoiceModle != null) {
                    MyApplication.chatVoiceModle.sendVoiceCancel(type);
                    if (MyApplication.chatVoiceModle.activity != null)
                        MyApplication.chatVoiceModle.activity.closeActivity();
                }
            } else if (UPDATE_CHAT_DATA.equals(action)) {
                // Writes the end-of-call status message and then clears the first line. Ordinary
                // calls use the first line's parties, so that line must still be set. Matching
                // calls use the user and the matched partner with identities 0, with the sender
                // chosen by isMe.
                long time = intent.getLongExtra("chat_time", 0);
                int type = intent.getIntExtra("type", 0);

                boolean isMatching = intent.getBooleanExtra("isMatching", false);
                boolean isMe = intent.getBooleanExtra("isMe", false);
                // With isMe true the user is the sender; otherwise the matched partner is.
                if (!isMatching)
                    VoiceChatMessageUtils.inserterChatStatusMessage(type, MyApplication.sMediaObject.firstLine.getDnHostUserId()
                            , MyApplication.sMediaObject.firstLine.getDnDirUserId()
                            , MyApplication.sMediaObject.firstLine.getDnMyIdentity(),
                            MyApplication.sMediaObject.firstLine.getDnAgainstIdentity(), time);
                else {
                    if (isMe)
                        VoiceChatMessageUtils.insertMatchingChatStatusMessage(VoiceChatMessageUtils.TYPE_FINISH, AppConfig.userBean.dnUserId
                                , MyApplication.sMediaChatTo.withWho
                                , 0, 0,
                                time);

                    else
                        VoiceChatMessageUtils.insertMatchingChatStatusMessage(VoiceChatMessageUtils.TYPE_FINISH, MyApplication.sMediaChatTo.withWho
                                , AppConfig.userBean.dnUserId
                                , 0, 0,
                                time);
                }
                // Cleared after the status message, since the message reads it.
                MyApplication.sMediaObject.firstLine = null;
            } else if (SHOW_ROCKET_TIP_DIALOG.equals(action)) {
                // Any tip that is showing is closed before a new one is built, so only one is ever
                // shown.
                if (activity.model.rocketPopu != null && activity.model.rocketPopu.isPopup()) {
                    activity.model.rocketPopu.dismiss();
                    activity.model.rocketPopu = null;
                }
                // Built on the current activity.
                activity.model.rocketPopu = new PopuRocketTip(MyApplication.currentActivity);
                activity.model.rocketPopu.show();
            } else if (SHOW_ADD_FRIEND_DIALOG.equals(action)) {
                // The popup is offered only when the first line's dir user is not already a
                // friend.
                if (!ChatUtils.isFriend(MyApplication.sMediaObject.firstLine.getDnDirUserId())) {
                    activity.model.addFriend = new PopuAddFriend(MyApplication.currentActivity);
                    activity.model.addFriend.show();
                }
            } else if (DIS_ADD_FRIEND_DIALOG.equals(action)) {
                // The dialog reference is kept after dismiss; the next show creates a new one.
                if (activity.model.addFriend != null) {
                    activity.model.addFriend.dismiss();
                }
            }
        }
    }
}
