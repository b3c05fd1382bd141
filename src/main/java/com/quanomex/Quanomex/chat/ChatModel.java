/*
 * Runs one private chat screen for a ChatActivity. A static message list is filled from the local
 * chat_msg table and drawn through a ChatItemAdapter. Socket commands cover the chat timer,
 * burn-after-reading privacy, free chat, renewals, fuel packages, greetings and the blacklist, and
 * HTTP services cover the voice switch, right-now booking, reservations, follow, report and
 * payment. Each outgoing text, image or audio message is appended to datas, sent as USER_CHAT,
 * saved to the database and scrolled into view, and ephemeral messages are registered with
 * RemThread. Server replies come in through public methods such as updateChatData and
 * updateChatTimer, which redraw the activity's widgets. Every request and query is scoped by the
 * chat peer and the myIdentity/otherIdentity pair held in MyApplication.
 */
package com.quanomex.Quanomex.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.ChatItemAdapter;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.award.AwardActivity;
import com.quanomex.Quanomex.base.BaseSocketModel;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.ReqRightPriceBean;
import com.quanomex.Quanomex.bean.ReqSoulDoctorFitdays;
import com.quanomex.Quanomex.bean.RespFriendBean;
import com.quanomex.Quanomex.bean.RespPaymentOrder;
import com.quanomex.Quanomex.bean.RespRightNowPrice;
import com.quanomex.Quanomex.bean.UploadBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.CacheUserAudioInputStatus;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.bean.chat.ReqCheckRightStatus;
import com.quanomex.Quanomex.bean.chat.RespCheckRightNow;
import com.quanomex.Quanomex.bean.socket.request.ReqAudioChat;
import com.quanomex.Quanomex.bean.socket.request.ReqBlack;
import com.quanomex.Quanomex.bean.socket.request.ReqChatPrivacy;
import com.quanomex.Quanomex.bean.socket.request.ReqChatPrivacyStatus;
import com.quanomex.Quanomex.bean.socket.request.ReqChatTimer;
import com.quanomex.Quanomex.bean.socket.request.ReqFreeChat;
import com.quanomex.Quanomex.bean.socket.request.ReqFreeChatAvailableStatus;
import com.quanomex.Quanomex.bean.socket.request.ReqFreeChatStatus;
import com.quanomex.Quanomex.bean.socket.request.ReqInviteRenewals;
import com.quanomex.Quanomex.bean.socket.request.ReqMark;
import com.quanomex.Quanomex.bean.socket.request.ReqReplyBuyFuelPkg;
import com.quanomex.Quanomex.bean.socket.request.ReqReplyInviteRenewals;
import com.quanomex.Quanomex.bean.socket.request.ReqReplyUserHello;
import com.quanomex.Quanomex.bean.socket.request.ReqShowBuyFuelPkg;
import com.quanomex.Quanomex.bean.socket.request.ReqUpdateMetered;
import com.quanomex.Quanomex.bean.socket.response.RespChatTimer;
import com.quanomex.Quanomex.bean.socket.response.RespEndOrder;
import com.quanomex.Quanomex.bean.socket.response.RespInviteRenewals;
import com.quanomex.Quanomex.bean.socket.response.RespMeteredStatus;
import com.quanomex.Quanomex.bean.socket.response.RespReplyInviteRenewals;
import com.quanomex.Quanomex.bean.socket.response.RespShowBuyFuelPkg;
import com.quanomex.Quanomex.bean.verify.ReqUserReport;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.photo.ui.BigImageActivity;
import com.quanomex.Quanomex.reserve.ReserveActivity;
import com.quanomex.Quanomex.utils.ClickUtils;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.quanomex.Quanomex.utils.RemThread;
import com.quanomex.Quanomex.utils.S;
import com.quanomex.Quanomex.utils.SensitivewordFilter;
import com.gardeno.QiNiuUtils;
import com.gardeno.core.record.ErrorCode;
import com.gardeno.core.record.RecordUtil;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.FileUtil;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.pinwheeldialog.PinWheelDialog;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ToolUtils;
import com.gardeno.ui.OnCancelListener;
import com.gardeno.ui.OnGoonListener;
import com.gardeno.ui.OnSaveListener;
import com.gardeno.weight.RecordButton;
import com.pingplusplus.android.Pingpp;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the BaseSocketModel click handling, it sends text on the keyboard's editor action,
 * records audio while the audio button is held down, and takes finished recordings from
 * RecordButton.
 */
public class ChatModel extends BaseSocketModel implements TextView.OnEditorActionListener, View.OnTouchListener,
        RecordButton.RecordListener {

    /**
     * Local broadcast action handled by RemoveBroadcastReceiver. The intent carries, under
     * REMOVE_INTENT_MARK, the dnMark of the row to drop from the list.
     */
    public static final String REMOVE_MSG_ACTION = "com.quanomex.remove";
    public static final String REMOVE_INTENT_MARK = "intent_mark";

    /**
     * readHistoryMsgFromDb inserts a time row between two messages more than 60,060 ms apart. For
     * example, 10:00:00.000 followed by 10:01:00.061 is 60,061 ms and gets a row, while
     * 10:01:00.000 is 60,000 ms and does not.
     */
    private final int TIMESTAMP_MAX_GAP = 60 * 1000 + 60;// 消息时间间隔(毫秒)
    private SimpleDateFormat timestampGapFormat = new SimpleDateFormat("HH:mm");
    /**
     * Holds the last right-now price dialog opened by showRightNowPriceDialog, so a payment result
     * can close it.
     */
    private PopuRightNowPrice pop;
    /**
     * While true, each outgoing message is stamped with ephemerality chatPrivacyTimeLen.
     * Non-guider users flip it with the privacy button.
     */
    public boolean chatPrivacy;
    /**
     * Seconds taken from the last RespChatTimer that matched this peer and identity pair.
     * updateChatTimerText shows it as whole minutes.
     */
    private int chatTime;

    /**
     * The order of steps matters: adapter and datas must exist before readHistoryMsgFromDb runs,
     * because that method calls adapter.notifyDataSetChanged and updateListPosition on the static
     * list. chatToUser comes from MyApplication when it is already cached; otherwise userHandler
     * fills it in once the network lookup answers. The constructor also registers this instance in
     * MyApplication.chatModel, which onDestroy clears.
     */
    public ChatModel(ChatActivity context) {
        super(context);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        chatTo = MyApplication.chatTo;
        // Stays false until updateChatPermission, or an accepted greeting, derives it from the
        // relationship.
        canChat = false;
        // Sends a USER_BLACK request with action 2 for this peer. updateBlacklist sends the same
        // request type with action 0 or 1.
        checkBlack(chatTo);

        activity = context;
        // The adapter gets mHandler so list rows can post the what codes that mHandler handles:
        // open an image, play audio, accept a greeting or decline it.
        adapter = new ChatItemAdapter(context, mHandler);
        datas = new ArrayList<>();
        // The adapter keeps this same list object, so later adds, clears and removes on datas show
        // up after notifyDataSetChanged.
        adapter.setItems(datas);
        adapter.setChatTo(chatTo);
        activity.chatList.setAdapter(adapter);
        //请求充能时间
        send(new ReqChatTimer(chatTo, activity.mTOrderBean.dnOrderId, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.CHAT_TIMER);
        // History goes in at index 0, ahead of anything already in the list.
        datas.addAll(0, readHistoryMsgFromDb());
        MyApplication.chatModel = this;
        // The socket channel is shared through the application object, not owned by this model.
        mChannel = myapp.chatChannel; // 全局的socket通道
        if (MyApplication.chatToUser == null) {
            // 聊天对方的用户信息
            UserCache.getInstance().getUserByNetwork(chatTo, userHandler);
        } else {
            chatToUser = MyApplication.chatToUser;
            chatToNickName = chatToUser.dnNickName;
        }
        // Besides setting canChat, this clears datas and reads the history again.
        updateChatPermission();
        updateListPosition();

        initDroppyMenu(activity.btnMenu, R.menu.activity_chat_menu); // 菜单

        // 图片选择配置
        functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(1)
                .setEnableRotate(false)
                .setEnableCamera(true)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();
        chatTime = 0;

        // Nothing is ever posted to this handler here; updateChatTimer only clears its pending
        // messages in states 3 and 4.
        chatTimerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        chatTimer = new Timer();

        respReplyInvite = new RespReplyInviteRenewals();

        // Created here, but it only receives broadcasts after registerReceiver is called, and it
        // should be detached with unRegister.
        mRemoveBroadcastReceiver = new RemoveBroadcastReceiver();

        checkRightNowStatus();

        // For a guider peer the server's voice switch decides whether the voice entry is enabled.
        // For any other peer it is enabled outright.
        if (chatToUser.isGuider()) {
            checkVoice();
        } else {
            updateVoiceStatus(true);
        }
    }

    /**
     * Posts the user's token and id, with the peer as dnDoctorId, to audio/swget. If dnMaSw is ON,
     * voice is enabled. Otherwise voice is enabled only while an order exists: switch off with
     * dnOrderId 0 disables it, and switch off with dnOrderId 42 enables it.
     */
    private void checkVoice() {
        ReqVoiceStatus req = new ReqVoiceStatus();
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnDoctorId = chatToUser.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "audio/swget", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                RespVoiceStatus resp = trans.toJavaObj(RespVoiceStatus.class);
                if (resp.dnMaSw == RespVoiceStatus.ON) {//  1, 开启语音
                    updateVoiceStatus(true);
                } else {
                    updateVoiceStatus(activity.mTOrderBean.dnOrderId > 0);
                }
            }
        });
    }

    /**
     * Sets the voice entry's enabled state, text color and left drawable together. setBounds is
     * needed because setCompoundDrawables draws with the drawable's own bounds, and a fresh
     * drawable has empty bounds.
     */
    private void updateVoiceStatus(boolean isOpen) {
        if (!isOpen) {
            activity.ll_voice.setEnabled(false);
            activity.textView4.setTextColor(Color.parseColor("#bdbdbd"));
            Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_chat_freephonegray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            activity.textView4.setCompoundDrawables(drawable, null, null, null);
        } else {
            activity.ll_voice.setEnabled(true);
            activity.textView4.setTextColor(Color.parseColor("#4EABEB"));
            Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_chat_free_top);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            activity.textView4.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Asks canorderightnow whether this user may book the peer right now. The button is enabled
     * only when the peer is a guider and dnCan is 1; a null response disables it.
     */
    public void checkRightNowStatus() {
        ReqCheckRightStatus req = new ReqCheckRightStatus();
        req.dnDoctorUserId = chatToUser.dnUserId;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "canorderightnow", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                RespCheckRightNow resp = trans.toJavaObj(RespCheckRightNow.class);
                if (resp != null) {
                    setRightNowStatus(chatToUser.isGuider() && resp.dnCan == 1);
                } else {
                    setRightNowStatus(false);
                }
            }
        });
    }

    /**
     * Recolors the right-now label, swaps its icon and enables or disables its container in one
     * step. onActivityResult calls it with false after a right-now payment succeeds.
     */
    public void setRightNowStatus(boolean canPressed) {
        if (canPressed) {
            activity.tv_right_now.setTextColor(Color.parseColor("#4EABEB"));
            Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_chat_mashangyue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            activity.tv_right_now.setCompoundDrawables(drawable, null, null, null);
            activity.chat_top_right_now.setEnabled(true);
        } else {
            activity.tv_right_now.setTextColor(Color.parseColor("#bdbdbd"));
            Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_chat_mashangyuegray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            activity.tv_right_now.setCompoundDrawables(drawable, null, null, null);
            activity.chat_top_right_now.setEnabled(false);
        }
    }

    public void showOrderEnd(RespEndOrder bean) {
        activity.payOrderView.show(bean);
    }

    public void showBuyFuelPkg(RespShowBuyFuelPkg bean) {
        activity.popupBuyFuelPkg.show(bean);
    }

    /**
     * The invite is shown only to guider users, and only when it names this chat's peer. Invites
     * meant for other conversations are ignored.
     */
    public void showInviteRenewals(RespInviteRenewals bean) {
        if (AppConfig.userBean.isGuider() && bean.dnDirUserId == chatTo) {
            activity.popupInviteRenewals.show(bean);
        }
    }

    public void dismissPopu() {
        activity.popupBuyFuelPkg.dismiss();
    }

    /**
     * The action codes, per the listener comment in uiCreated, are 1 renew, 0 cancel, 2 renew
     * pending settlement. Only action 2 also sets dnExt to 1. The popup is dismissed before the
     * reply goes out.
     */
    private void sendReplyInviteRenewals(int action) {
        activity.popupInviteRenewals.dismiss();
        ReqReplyInviteRenewals reqReplyInviteRenewals = new ReqReplyInviteRenewals(chatTo, action,
                MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity);
        if (action == 2) {
            reqReplyInviteRenewals.dnExt = 1;
        }
        send(reqReplyInviteRenewals, SocketCommandType.REPLY_INVITE_RENEWALS);
    }

    /**
     * The list is refilled in place rather than replaced, because the adapter holds this exact
     * list object.
     */
    public void updateChatHistory() {
        datas.clear();
        datas.addAll(0, readHistoryMsgFromDb());//从数据库获取数据
        adapter.notifyDataSetChanged();
    }

    /**
     * For mtp 10 or 20 with a positive orderId, the order is recorded locally and globally, voice
     * is enabled and the timer is requested again. Without an order, voice is decided again by
     * peer role. For example, mtp 20 with orderId 57 sets currentOrderId to 57 and sends
     * ReqChatTimer for 57. After that the bean is appended and scrolled to, and an ephemeral text,
     * audio or image message (mtp 0, 1 or 3) is handed to RemThread.
     */
    public void updateChatData(ChatListBean bean) {
        if ((bean.mtp == 20 || bean.mtp == 10) && bean.orderId > 0) {
            MyApplication.currentOrderId = bean.orderId;
            activity.mTOrderBean.dnOrderId = bean.orderId;
            updateVoiceStatus(true);
            send(new ReqChatTimer(chatTo, activity.mTOrderBean.dnOrderId, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.CHAT_TIMER);
        } else if ((bean.mtp == 20 || bean.mtp == 10) && bean.orderId <= 0) {
            if (chatToUser.isGuider()) {
                checkVoice();
            } else {
                updateVoiceStatus(true);
            }
        }


        if (bean.mtp == 10) {//恢复可以互相发消息语句,变成可以点击的语句
            for (ChatListBean chat : datas) {
                // Hint rows of mtp 5 and 6 get replyAgree 1, so the adapter can draw them in their
                // answered form.
                if (chat.mtp == 6 || chat.mtp == 5) {
                    chat.replyAgree = 1;
                }
            }
            if (AppConfig.userBean.isGuider())
                activity.updateFreeChat(false, false);
            // A guider's free-chat mode ends here, and the next toggle starts again from false.
            freeChat = false;
        }
        datas.add(bean);
        adapter.notifyDataSetChanged();
        updateListPosition();
        // 文字、图片、语音的阅后即焚消息
        if (bean.ephemerality > 0 && (bean.mtp == 0 || bean.mtp == 3 || bean.mtp == 1)) {
            RemThread.getInstance().add(bean.dnMark, System.currentTimeMillis());
        }
    }

    /**
     * Replies for another peer or another identity pair are dropped. Status 0 shows "preparing".
     * Status 1 may enable the metered button. Status 2 shows the running minutes. Status 3 clears
     * pending timer messages and shows the minutes. Status 4 greys the label, shows "ended" and
     * clears the order id.
     */
    public void updateChatTimer(RespChatTimer resp) {
        int myIdentity = MyApplication.getInstance().myIdentity;
        final int otherIdentity = MyApplication.getInstance().otherIdentity;
        if (resp.dirUserId == chatTo && resp.dnMyIdentity == myIdentity && resp.dnAgainstIdentity == otherIdentity) {
            chatTime = resp.seconds;
            switch (resp.status) {
                case 0:
                    isStart = false;
                    activity.chatTime.setTextColor(Color.parseColor("#4EABEB"));
                    activity.chatTime.setText("准备中");
                    activity.mChatTimeLableLeft.setImageResource(R.mipmap.chat_top_tab_2);
                    break;
                case 1:
                    isStart = false;
                    // Only the user named by dnSoulId, under the same identity pair, gets the
                    // metered button enabled.
                    if (AppConfig.userBean.dnUserId == resp.dnSoulId && MyApplication.getInstance().myIdentity == resp.dnMyIdentity
                            && MyApplication.getInstance().otherIdentity == resp.dnAgainstIdentity) {
                        activity.setMeteredBtnEnabled(true);
                    }
                    break;
                case 2:
                    if (AppConfig.userBean.dnUserId == resp.dnSoulId && MyApplication.getInstance().myIdentity == resp.dnMyIdentity
                            && MyApplication.getInstance().otherIdentity == resp.dnAgainstIdentity) {
                        // The dnSoulId user gets the time layout made clickable. The other side
                        // sees the left label in blue with the running-tab icon.
                        activity.holderTimeLayout();
                        activity.updateChatTimeClick(true);
                    } else {
                        activity.mChatTimeLableRight.setVisibility(View.GONE);
                        activity.mChatTimeLableLeft.setVisibility(View.VISIBLE);
                        activity.chatTime.setTextColor(Color.parseColor("#4EABEB"));
                        activity.mChatTimeLableLeft.setImageResource(R.mipmap.chat_top_tab_2);
                    }
                    // Uses chatTime, which this reply has already set, so for example 754 seconds
                    // shows 12 minutes.
                    updateChatTimerText();
                    break;
                case 3:
                    chatTimerHandler.removeMessages(0);
                    chatTimerHandler.removeCallbacks(null);
                    isStart = false;
                    if (AppConfig.userBean.dnUserId == resp.dnSoulId && MyApplication.getInstance().myIdentity == resp.dnMyIdentity
                            && MyApplication.getInstance().otherIdentity == resp.dnAgainstIdentity) {
                        activity.holderTimeLayout();
                        activity.updateChatTimeClick(true);
                    }
                    updateChatTimerText();
                    break;
                case 4:
                    chatTimerHandler.removeMessages(0);
                    chatTimerHandler.removeCallbacks(null);
                    isStart = false;
                    activity.chatTime.setTextColor(Color.parseColor("#bdbdbd"));
                    activity.mChatTimeLableRight.setVisibility(View.GONE);
                    activity.mChatTimeLableLeft.setImageResource(R.mipmap.icon_chat_time_grayt);
                    activity.mChatTimeLableLeft.setVisibility(View.VISIBLE);
                    activity.chatTime.setText("已结束");
                    activity.updateChatTimeClick(false);
                    // With the order id cleared, later messages carry orderId 0, and uiCreated
                    // treats the chat as having no order.
                    activity.mTOrderBean.dnOrderId = 0l;
                    MyApplication.currentOrderId = 0;
                    break;
            }
        }
    }

    /**
     * The metered button follows buttonCanActive, but only for replies that match this peer and
     * identity pair.
     */
    public void updateChatMeteredStatus(RespMeteredStatus resp) {
        if (resp.dirUserId == chatTo && resp.dnMyIdentity == MyApplication.getInstance().myIdentity
                && resp.dnAgainstIdentity == MyApplication.getInstance().otherIdentity)
            activity.setMeteredBtnEnabled(resp.buttonCanActive);

    }

    /**
     * Broadcasts a request to show the floating call window, passing the current call time from
     * chatVoiceActivity, then finishes this screen. It runs only once overlay permission is known
     * to be granted, from askForPermission or from onActivityResult.
     */
    private void startFloatWindow() {
        Intent intent = new Intent("com.quanomex.show_float_window");
        intent.putExtra("intent_voice_chat_time", MyApplication.chatVoiceActivity.time);
        activity.sendBroadcast(intent);
        finish();
    }

    /**
     * Relationship 1 or a temporary relationship enables chatting and hides the bottom mask. While
     * the mask is visible, tapping it only shows a "not friends yet" toast. The history is then
     * read again.
     */
    public void updateChatPermission() {
        activity.bottomBarMark.setVisibility((activity.chatRelationship == 1 || MyApplication.tempRelationship) ? View.GONE : View.VISIBLE);
        canChat = activity.chatRelationship == 1 || MyApplication.tempRelationship;
        datas.clear();
        datas.addAll(0, readHistoryMsgFromDb());
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches every clickable control on the chat screen by view id. Cases that need the server
     * post a request here and act in its callback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_btn_close:
                // fromType 100 simply closes this screen. Any other origin opens the message box
                // activity instead.
                if (activity.fromType == 100) {
                    finish();
                } else {
                    jumpActivity(ChatMessageBoxActivity.class);
                }

                break;
            case R.id.chat_btn_menu:
                // The overflow menu only works for peer ids of at least 1000000; for smaller ids
                // the click does nothing.
                if (chatTo >= 1000000) {
                    if (droppyMenu.isShowing()) {
                        droppyMenu.dismiss();
                    } else {
                        // The popup is rebuilt on each open, so the follow and blacklist labels
                        // show the current state.
                        initDroppyMenu(activity.btnMenu, R.layout.activity_chat_menu);
                        // measure(0, 0) measures with unspecified size to get the natural width.
                        // The x offset then moves the popup left so its right edge sits 40 px past
                        // the anchor's left edge; a width of 300 gives an offset of -260.
                        droppyMenu.getContentView().measure(0, 0);
                        int popupWidth = droppyMenu.getContentView().getMeasuredWidth();
                        droppyMenu.showAsDropDown(activity.btnMenu, -popupWidth + 40, 10);
                    }
                }
                break;
            case R.id.ll_voice:
                activity.initVoicePermission();
                break;
            case R.id.chat_top_right_now:
                // Ignores a second tap inside ClickUtils' double-click window.
                if (!ClickUtils.isDoubleClick()) {
                    int withWho;
                    // A non-null firstLine means a call is in progress. The other party is
                    // whichever of host and dir is not the current user, and their identity comes
                    // from the matching side. Booking right now is allowed only when that call is
                    // with this peer, under the current other identity, and is not a matching
                    // call; otherwise a tip dialog explains the call must end first.
                    if (MyApplication.sMediaObject.firstLine != null) {
                        //通话对方
                        if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                            withWho = MyApplication.sMediaObject.firstLine.getDnDirUserId();
                        } else {
                            withWho = MyApplication.sMediaObject.firstLine.getDnHostUserId();
                        }
                        //对方身份
                        int otherIden;
                        if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                            otherIden = MyApplication.sMediaObject.firstLine.getDnAgainstIdentity();
                        } else {
                            otherIden = MyApplication.sMediaObject.firstLine.getDnMyIdentity();
                        }
                        if (withWho == chatTo && MyApplication.getInstance().otherIdentity == otherIden && !MyApplication.sMediaObject.firstLine.isMatching) {
                            requestRight();
                        } else {
                            showRightNowTipDialog();
                        }
                    } else {
                        requestRight();
                    }
                }
                break;
            case R.id.chat_btn_show_audio_input://切换键盘录音
                activity.initPermission();
                break;
            case R.id.chat_text_emoji_send:
                activity.chatEmojiFragment.setVisibility(View.GONE);
                break;
            case R.id.chat_btn_smile:
                if (activity.chatViewMoreAction.getVisibility() == View.VISIBLE) {
                    activity.chatViewMoreAction.setVisibility(View.GONE);
                }
                if (activity.chatEmojiFragment.getVisibility() != View.VISIBLE) {
                    imm.hideSoftInputFromWindow(activity.chatTextEmojiSend.getWindowToken(), 0);
                    activity.chatEmojiFragment.setVisibility(View.VISIBLE);
                } else {
                    activity.chatEmojiFragment.setVisibility(View.GONE);
                }
                break;
            case R.id.chat_btn_privacy://阅后即焚
                // Guider users use this button to switch free chat, and only while there is no
                // order. Other users use it to toggle burn-after-reading.
                if (AppConfig.userBean.isGuider()) {
                    if (activity.mTOrderBean.dnOrderId <= 0)  //切换免费聊天
                    {
                        // With both identities 0 and a guider peer, the current freeChat value is
                        // sent without flipping it. The next condition is true whenever myIdentity
                        // is 1, and then nothing is sent. In every other case freeChat is flipped
                        // and then sent.
                        if (MyApplication.getInstance().myIdentity == 0 && chatToUser.isGuider() && MyApplication.getInstance().otherIdentity == 0) {
                            send(new ReqFreeChat(chatTo, MyApplication.getInstance().myIdentity,
                                    MyApplication.getInstance().otherIdentity,
                                    freeChat, activity.mTOrderBean.dnOrderUserId), SocketCommandType.FREE_CHAT);
                        } else if (MyApplication.getInstance().otherIdentity == 1 && MyApplication.getInstance().myIdentity == 1
                                || MyApplication.getInstance().myIdentity == 1) {
                            //不切换免费聊天
                        } else {
                            freeChat = !freeChat;
                            send(new ReqFreeChat(chatTo, MyApplication.getInstance().myIdentity,
                                    MyApplication.getInstance().otherIdentity,
                                    freeChat, activity.mTOrderBean.dnOrderUserId), SocketCommandType.FREE_CHAT);
                        }

                    }
                } else {
                    // Flipped locally first, so the request and the UI update both carry the new
                    // value.
                    chatPrivacy = !chatPrivacy;
                    send(new ReqChatPrivacy(chatTo, chatPrivacy, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity, activity.mTOrderBean.dnOrderUserId), SocketCommandType.CHAT_PRIVACY);
                    activity.updatePrivacy(chatPrivacy);
                }
                break;
            case R.id.chat_btn_more:
                // The more button also sends: with text in the field it sends the text, otherwise
                // it hides the keyboard and toggles the action panel.
                String vd = activity.chatTextEmojiSend.getText().toString();
                if (TextUtils.isEmpty(vd)) {
                    hideInput();
                    activity.chatViewMoreAction.setVisibility(activity.chatViewMoreAction.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else {
                    sendEmojiAction();
                }

                break;
            case R.id.chat_bottom_bar_mark:
                makeShortToast("还不是好友关系，无法发起聊天");
                break;
            case R.id.chat_btn_send_img:
                // Only the CAMERA permission is checked. If it is missing, both camera and storage
                // are requested with REQUEST_CAMEAER_PERMISSION.
                String CAMERA = Manifest.permission.CAMERA;
                if (activity.checkPermission(CAMERA)) {
                    openPhoto();
                } else {
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    activity.requestPermission(permissions, REQUEST_CAMEAER_PERMISSION);
                }
                break;
            case R.id.chat_btn_send_photo:
                try {
                    String CAMERA_PERMISSION = Manifest.permission.CAMERA;
                    // Below Lollipop only a toast is shown. Otherwise the camera opens with
                    // request code 2 when permission is granted, or permission is requested with
                    // code 110. Any exception is swallowed, so the click may do nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        makeShortToast("请开启照相机权限后重试");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        if (ContextCompat.checkSelfPermission(activity, CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                            GalleryFinal.openCamera(2, mOnHanlderResultCallback);
                            activity.chatViewMoreAction.setVisibility(View.GONE);
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{CAMERA_PERMISSION},
                                    110);
                        }
                    }

                } catch (Exception e1) {
                }
                break;
            case R.id.ll_recharge:
                openActivity(RechargeActivity.class);
                break;
            case R.id.ll_voice_file:
                openVoiceFiles();
                break;
            case R.id.ll_red_package:
                // The red packet screen opens only when chatting is allowed, and it is passed the
                // current order id, which may be 0.
                if (canChat) {
                    Intent intent = new Intent(activity, AwardActivity.class);
                    intent.putExtra("orderId", activity.mTOrderBean.dnOrderId);
                    activity.startActivity(intent);
                } else {
                    makeShortToast("对方不是您的好友");
                }
                break;
            case R.id.ll_id_card:
                Intent intentCard = new Intent(activity, IDCardSearchActivity.class);
                activity.startActivity(intentCard);
                break;
            case R.id.chat_top_reserve:
                // Posts the peer as doctor to souldoctorfitdays with platform type 0, then reads
                // the raw JSON's dnData.days.
                ReqSoulDoctorFitdays reqSoulDoctorFitdays = new ReqSoulDoctorFitdays();
                reqSoulDoctorFitdays.dnDoctorId = chatTo;
                reqSoulDoctorFitdays.dnToken = AppConfig.userBean.dnToken;
                reqSoulDoctorFitdays.dnUserId = AppConfig.userBean.dnUserId;

                TransToJson transToJson = new TransToJson(reqSoulDoctorFitdays);
                transToJson.dnPlatType = 0;
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "souldoctorfitdays", transToJson, new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        try {
                            JSONObject ob = new JSONObject(s);
                            if (trans.isOk()) {
                                JSONObject dnData = ob.getJSONObject("dnData");
                                if (dnData != null) {
                                    JSONArray daysJson = dnData.getJSONArray("days");
                                    // ReserveActivity opens, with key 100, only for a guider peer
                                    // that has at least one free day. Otherwise a toast says the
                                    // peer is not a guider or has no free time.
                                    if (chatToUser != null && chatToUser.isGuider() && daysJson.length() > 0) {
                                        //弹出日程表
                                        Intent intent = new Intent(activity, ReserveActivity.class);
                                        intent.putExtra("intent_from_key", 100);
                                        activity.startActivity(intent);
                                    } else if (!chatToUser.isGuider()) {
                                        makeShortToast("对方不是心灵师");
                                    } else {
                                        makeShortToast("对方无可用时间");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        makeShortToast("连接服务器失败");
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh popup from the chat menu layout that closes on outside touch. The follow,
     * blacklist and report entries each get a PopupListener, and initPopupUi paints their current
     * state.
     */
    private void initDroppyMenu(ImageView v, int resId) {
        droppyMenu = new PopupWindow(activity);
        view = View.inflate(activity, R.layout.activity_chat_menu, null);
        droppyMenu.setContentView(view);
        droppyMenu.setOutsideTouchable(true);
        droppyMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        droppyMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        droppyMenu.setBackgroundDrawable(new BitmapDrawable());

        view.findViewById(R.id.ll_follow).setOnClickListener(new PopupListener());
        view.findViewById(R.id.ll_black).setOnClickListener(new PopupListener());
        view.findViewById(R.id.ll_report).setOnClickListener(new PopupListener());
        initPopupUi();
    }

    /**
     * Follow status 1 shows the followed icon and label. blStatus 1 shows the blacklisted icon and
     * label. Any other value shows the plain variants.
     */
    private void initPopupUi() {
        if (UserCache.getInstance().getFollowStatus(chatToUser) == 1) {
            ((ImageView) view.findViewById(R.id.iv_follow)).setImageResource(R.drawable.icon_redhoucang);
            ((TextView) view.findViewById(R.id.tv_follow)).setText("已关注");
        } else {
            ((ImageView) view.findViewById(R.id.iv_follow)).setImageResource(R.drawable.icon_grayshoucang);
            ((TextView) view.findViewById(R.id.tv_follow)).setText("关注");
        }
        if (blStatus == 1) {
            ((ImageView) view.findViewById(R.id.iv_black)).setImageResource(R.drawable.icon_redlahei);
            ((TextView) view.findViewById(R.id.tv_black)).setText("已拉黑");
        } else {
            ((ImageView) view.findViewById(R.id.iv_black)).setImageResource(R.drawable.icon_graylaheicopy);
            ((TextView) view.findViewById(R.id.tv_black)).setText("拉黑");
        }
    }

    private void showRightNowTipDialog() {
        final PopuTipsDialog dialog = new PopuTipsDialog(activity);
        dialog.setCancelable(true);
        dialog.setMessage("通话中，请结束通话后再马上约!");
        dialog.show();
    }

    /**
     * Asks doctor/price for the peer's right-now price. errCode -101 shows the server's message;
     * any other reply opens the price dialog.
     */
    private void requestRight() {
        ReqRightPriceBean reqRightPriceBean = new ReqRightPriceBean();
        reqRightPriceBean.dnToken = AppConfig.userBean.dnToken;
        reqRightPriceBean.dnUserId = AppConfig.userBean.dnUserId;
        reqRightPriceBean.dnDoctorUserId = chatToUser.dnUserId;
        TransToJson transToJson = new TransToJson(reqRightPriceBean);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "doctor/price", transToJson, new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.errCode == -101) {
                    makeShortToast(trans.errMsg);
                } else {
                    RespRightNowPrice price = trans.toJavaObj(RespRightNowPrice.class);
                    showRightNowPriceDialog(price);
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, and it stays in pop so a later payment result can dismiss
     * it.
     */
    private void showRightNowPriceDialog(RespRightNowPrice priceBean) {
        pop = new PopuRightNowPrice(activity, priceBean, PopuRightNowPrice.RIGHT_NOW_TYPE_NORMAL);
        pop.setCancelable(false);
        pop.show();
    }

    /**
     * The ephemerality value put on each outgoing message while chatPrivacy is on.
     */
    public static final int chatPrivacyTimeLen = 180;
    /**
     * Request code used when asking for camera and storage before opening the gallery.
     */
    private static final int REQUEST_CAMEAER_PERMISSION = 2;

    /**
     * Does nothing while isVoicePressed is set. With no active call it sends USER_VOICE_ASK and
     * sets the flag, which this method never clears. During a call with this same peer and
     * identity pair that is not a matching call, it broadcasts a request to dismiss the floating
     * window, carrying a MediaChatTo for the call; any other call only shows a toast.
     */
    public void startVoiceChat() {
        if (!isVoicePressed) {
            if (MyApplication.sMediaObject.firstLine == null) {
                ReqAudioChat reqAudioChat = new ReqAudioChat();
                reqAudioChat.dnDirUserId = chatTo;
                reqAudioChat.dnHostUserId = AppConfig.userBean.dnUserId;
                reqAudioChat.setDnAgainstIdentity(MyApplication.getInstance().otherIdentity);
                reqAudioChat.setDnMyIdentity(MyApplication.getInstance().myIdentity);
                send(reqAudioChat, SocketCommandType.USER_VOICE_ASK);
                isVoicePressed = true;
            } else {
                // The call partner is the side of firstLine that is not the current user.
                int withWho;
                if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                    withWho = MyApplication.sMediaObject.firstLine.getDnDirUserId();
                } else {
                    withWho = MyApplication.sMediaObject.firstLine.getDnHostUserId();
                }

                //通话对方
                if (MyApplication.sMediaChatTo.withWho == chatTo && MyApplication.sMediaChatTo.dnMyIdentity == MyApplication.getInstance().myIdentity
                        && MyApplication.getInstance().otherIdentity == MyApplication.sMediaChatTo.dnAgainstIdentity && !MyApplication.sMediaChatTo.isMatching) {
                    /*发送广播，关闭悬浮框*/
                    Intent intent = new Intent("com.quanomex.dismiss_float_window");
                    // This local chatTo hides the field of the same name for the rest of the
                    // block.
                    MediaChatTo chatTo = new MediaChatTo();
                    chatTo.dnAgainstIdentity = MyApplication.sMediaObject.firstLine.getDnAgainstIdentity();
                    chatTo.dnMyIdentity = MyApplication.sMediaObject.firstLine.getDnMyIdentity();
                    chatTo.withWho = withWho;
                    intent.putExtra("intent_chat_to_id", chatTo);
                    activity.sendBroadcast(intent);
                } else {
                    makeShortToast("通话中，请结束通话后再试");
                }
            }
        }
    }


    private void openVoiceFiles() {
        openActivity(ChatVoiceFileActivity.class);
    }

    /**
     * Flips between voice and keyboard input and stores the choice per peer together with the
     * identity pair. uiCreated restores it only when both identities still match.
     */
    public void switchAudio() {
        isAudioInputOpen = !isAudioInputOpen;
        CacheUserAudioInputStatus cache = MyApplication.audioInputStatusCache.get(chatTo);
        if (cache == null) {
            cache = new CacheUserAudioInputStatus();
            cache.myIdentity = MyApplication.getInstance().myIdentity;
            cache.otherIdentity = MyApplication.getInstance().otherIdentity;
            cache.isAudioOpen = isAudioInputOpen;
            MyApplication.audioInputStatusCache.put(chatTo, cache);
        } else {
            cache.isAudioOpen = isAudioInputOpen;
            MyApplication.audioInputStatusCache.put(chatTo, cache);
        }

        hideInput();
        swichAudioInputStatus();

        if (activity.chatViewMoreAction.getVisibility() == View.VISIBLE) {
            activity.chatViewMoreAction.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the single-picture gallery with request code 1. Results arrive in
     * mOnHanlderResultCallback.
     */
    public void openPhoto() {
        GalleryFinal.openGallerySingle(1, mOnHanlderResultCallback);
        activity.chatViewMoreAction.setVisibility(View.GONE);
    }

    /**
     * Swaps the text layout and the record button, and picks the toggle icon. For guiders,
     * identity 1 always gets plain icons and other identities get green icons while freeChat is
     * on. For other users the red icons follow chatPrivacy.
     */
    protected void swichAudioInputStatus() {
        int keyboardIcon = R.mipmap.chat_bottom_keyboard;
        int audioIcon = R.mipmap.chat_bottom_audio;

        if (AppConfig.userBean.isGuider()) {
            if (isAudioInputOpen) {
                activity.chatTextLayout.setVisibility(View.GONE);
                activity.chatBtnSendAudio.setVisibility(View.VISIBLE);

                if (MyApplication.getInstance().myIdentity == 1)
                    activity.chatBtnShowAudioInput.setImageResource(keyboardIcon);
                else
                    activity.chatBtnShowAudioInput.setImageResource(freeChat ? R.drawable.icon_chat_greenkeyboard : keyboardIcon);
            } else {
                activity.chatTextLayout.setVisibility(View.VISIBLE);
                activity.chatBtnSendAudio.setVisibility(View.GONE);

                if (MyApplication.getInstance().myIdentity == 1)
                    activity.chatBtnShowAudioInput.setImageResource(audioIcon);
                else
                    activity.chatBtnShowAudioInput.setImageResource(freeChat ? R.drawable.icon_chat_greenchat : audioIcon);
            }
        } else {
            if (isAudioInputOpen) {
                activity.chatTextLayout.setVisibility(View.GONE);
                activity.chatBtnSendAudio.setVisibility(View.VISIBLE);
                activity.chatBtnShowAudioInput.setImageResource(chatPrivacy ? R.mipmap.chat_bottom_keyboard_red : keyboardIcon);
            } else {
                activity.chatTextLayout.setVisibility(View.VISIBLE);
                activity.chatBtnSendAudio.setVisibility(View.GONE);
                activity.chatBtnShowAudioInput.setImageResource(chatPrivacy ? R.mipmap.chat_bottom_audio_red : audioIcon);
            }
        }

    }

    /**
     * Hides the soft keyboard only when the input method is active, using the message field's
     * window token.
     */
    private void hideInput() {
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(activity.chatTextEmojiSend.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * startMetered and stopMetered send the same ReqUpdateMetered payload of peer and order id;
     * only the command type differs.
     */
    public void startMetered() {
        send(new ReqUpdateMetered(chatTo, activity.mTOrderBean.dnOrderId), SocketCommandType.METERED_START);
        activity.chatViewMoreAction.setVisibility(View.GONE);
    }

    public void stopMetered() {
        makeShortToast("结束计时");
        send(new ReqUpdateMetered(chatTo, activity.mTOrderBean.dnOrderId), SocketCommandType.METERED_STOP);
        activity.chatViewMoreAction.setVisibility(View.GONE);
    }

    /**
     * Runs once the views exist. It sets the title, asks for the timer if chatting is allowed, and
     * restores the cached input mode. It sends the state requests that fit the user's role and
     * order, wires the popup listeners, and sets the input hint by role pair.
     */
    @Override
    public void uiCreated() {
        if (chatToUser != null) {
            chatToUser.displayMajiaName(activity.txtTitle, MyApplication.getInstance().otherIdentity);


        } else {
            activity.txtTitle.setText(chatToNickName);
        }
        if (canChat) {
            //请求充能时间
            send(new ReqChatTimer(chatTo, activity.mTOrderBean.dnOrderId, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.CHAT_TIMER);
        }
        // The cached mode is used only when both identities match; otherwise isAudioInputOpen
        // keeps its current value.
        CacheUserAudioInputStatus cacheUserAudioInputStatus = MyApplication.audioInputStatusCache.get(chatTo);
        if (cacheUserAudioInputStatus != null && cacheUserAudioInputStatus.myIdentity == MyApplication.getInstance().myIdentity && cacheUserAudioInputStatus.otherIdentity == MyApplication.getInstance().otherIdentity) {
            isAudioInputOpen = cacheUserAudioInputStatus.isAudioOpen;
        }
        if (AppConfig.userBean.isGuider()) {
            activity.chatBtnPrivacy.setImageResource(R.mipmap.free_chat_start);
        }

        // A guider with no order asks for renewal invites, unless either identity is 1, and for
        // free-chat status. Everyone else asks about fuel packages and privacy status instead.
        if (AppConfig.userBean.isGuider() && activity.mTOrderBean.dnOrderId <= 0) {
            if (!(MyApplication.getInstance().myIdentity == 1 || MyApplication.getInstance().otherIdentity == 1)) {
                send(new ReqInviteRenewals(chatTo, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.SHOW_INVITE_RENEWALS);
            }
            //请求免费聊天状态
            send(new ReqFreeChatStatus(chatTo, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.FREE_CHAT_STATUS);
        } else {

            send(new ReqShowBuyFuelPkg(chatTo, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.SHOW_BUY_FUEL_PACKAGE);
            //阅后即焚状态
            send(new ReqChatPrivacyStatus(chatTo, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.CHAT_PRIVACY_STATUS);
        }
        // Free-chat availability is asked only when both sides are guiders and both identities are
        // 1.
        if (AppConfig.userBean.isGuider() && chatToUser.isGuider() && MyApplication.getInstance().myIdentity == 1 && MyApplication.getInstance().otherIdentity == 1) {
            send(new ReqFreeChatAvailableStatus(chatTo), SocketCommandType.FREE_CHAT_AVAILABLE_STATUS);
        }

        activity.popupInviteRenewals.setOnGoonListener(new OnGoonListener() {
            @Override
            public void onGoon(Object object) {
                sendReplyInviteRenewals(2);
            }
        });
        activity.popupInviteRenewals.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(Object object) {
                sendReplyInviteRenewals(0);
            }
        });
        activity.popupInviteRenewals.setOnSaveListener(new OnSaveListener() {
            @Override
            public void onSave(Object object) {
                // 1/续约  0/取消续约 2/续约待结算
                sendReplyInviteRenewals(1);
            }
        });

        // Declining a fuel package sends reply 0 and closes the popup. Accepting sends reply 1 and
        // keeps the popup open; payFulPkg or a payment error closes it later.
        activity.popupBuyFuelPkg.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(Object object) {
                //1/同意  0/取消
                send(new ReqReplyBuyFuelPkg(chatTo, 0, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.REPLY_BUY_FUEL_PACKAGE);
                activity.popupBuyFuelPkg.dismiss();
            }
        });
        activity.popupBuyFuelPkg.setOnSaveListener(new OnSaveListener() {
            @Override
            public void onSave(Object object) {
                // The popup passes the chosen payment channel, which payFulPkg later converts to a
                // string.
                currentChannel = object;
                //1/同意  0/取消
                send(new ReqReplyBuyFuelPkg(chatTo, 1, MyApplication.getInstance().myIdentity, MyApplication.getInstance().otherIdentity), SocketCommandType.REPLY_BUY_FUEL_PACKAGE);
            }
        });
        // The three hint checks run in order, so a guider user always ends with the last hint
        // whatever the peer's role.
        if (AppConfig.userBean.isUser() && chatToUser.isUser())//用户加用户
        {
            activity.chatTextEmojiSend.setHint("向TA打个招呼认识新朋友...");
        }
        if (AppConfig.userBean.isUser() && chatToUser.isGuider())//用户加医生
        {
            activity.chatTextEmojiSend.setHint("向TA免费说说心事...");
        }
        if (AppConfig.userBean.isGuider())//医生加用户
        {
            activity.chatTextEmojiSend.setHint("对TA说点什么抚慰心灵...");
        }
    }

    /**
     * Posts the peer and chosen channel to goontalkingpay. On success, channel "yue" or a missing
     * chargeJson just closes the popup. Otherwise Pingpp opens the payment, and its result returns
     * through onActivityResult. errCode -47 opens the recharge screen; any other error shows the
     * server message.
     */
    public void payFulPkg() {
        ReqBuyFuelPkg req = new ReqBuyFuelPkg();
        req.dnDirUserId = chatTo;
        req.dnChannel = TextUtils.StringValueOf(currentChannel);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "goontalkingpay", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                RespPaymentOrder respPaymentOrder = trans.toJavaObj(RespPaymentOrder.class);
                if (trans.isOk()) {
                    if ("yue".equals(respPaymentOrder.order.dnChannel) || respPaymentOrder.chargeJson == null) {//余额支付 消除dialogue
                        activity.popupBuyFuelPkg.dismiss();
                    } else {
                        Pingpp.createPayment(activity, respPaymentOrder.chargeJson, "qwallet123456789");
                        activity.popupBuyFuelPkg.dismiss();

                    }

                } else {
                    if (trans.errCode == -47) {//余额不足
                        openActivity(RechargeActivity.class);
                    } else {
                        makeShortToast(trans.errMsg);
                    }
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                makeShortToast("订单创建失败,请稍后再试");
                activity.popupBuyFuelPkg.dismiss();
            }
        });
    }

    /**
     * After the chosen action has been sent, the menu is closed and its labels are repainted. The
     * repaint happens before any network reply, so a follow change shows only on the next repaint.
     */
    private class PopupListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_follow:
                    updateMark(chatTo);
                    break;
                case R.id.ll_black:
                    updateBlacklist(chatTo);
                    break;
                case R.id.ll_report:
                    updatejubao(chatTo);
                    break;

                default:
                    break;
            }
            droppyMenu.dismiss();
            initPopupUi();
        }
    }

    //发送emoj表情
    protected void sendEmojiAction() {
        // The emoji panel is hidden even when the field is empty, but nothing is sent then. The
        // text passes through SensitivewordFilter with "*" as replacement, and the raw text is
        // kept if the filter throws or returns empty. The message is sent before replyAgree is set
        // to 1 and before it is saved, so only the stored row carries replyAgree 1.
        activity.chatEmojiFragment.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(activity.chatTextEmojiSend.getText().toString())) {
            if (activity.chatViewMoreAction.getVisibility() == View.VISIBLE) {
                activity.chatViewMoreAction.setVisibility(View.GONE);
            }
            ChatListBean item = new ChatListBean();
            item.from = AppConfig.userBean.dnUserId;
            item.to = chatTo;
            item.mtp = 0;
            item.content = String.valueOf(activity.chatTextEmojiSend.getText());
            item.sendTime = System.currentTimeMillis();
            item.ephemerality = chatPrivacy ? chatPrivacyTimeLen : 0;
            item.orderId = activity.mTOrderBean.dnOrderId;
            // The field is cleared only after its text has been copied into the item.
            activity.chatTextEmojiSend.setText("");

            String content = item.content;
            try {
                content = SensitivewordFilter.getInstance().replaceSensitiveWord(content, 2, "*");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(content))
                item.content = content;


            datas.add(item);
            adapter.notifyDataSetChanged();
            send(item, SocketCommandType.USER_CHAT);
            item.replyAgree = 1;
            item.saveToDB(true);

            updateListPosition();
            Log.i("收到聊天消息", "RespReceiveChat---mtp=" + item.mtp + "content=====" +
                    item.content + "时间----" + item.sendTime);
            // Ephemeral messages start their removal clock when sent, keyed by dnMark.
            if (item.ephemerality > 0) {
                RemThread.getInstance().add(item.dnMark, System.currentTimeMillis());
            }
        }

    }

    /**
     * Each picked photo is compressed through ImageFactory, given a type 0 upload token, and
     * uploaded. An upload whose URL ends in .jpg, .jpeg or .png becomes an mtp 3 message if the
     * status is true, and is silently dropped if not. Any other URL is handed to uploadHandler,
     * which shows a toast on failure.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

            if (resultList != null) {
                for (PhotoInfo info : resultList) {
                    //压缩图片
                    String imgPath = ImageFactory.getImageFile(info.getPhotoPath()).getAbsolutePath();

                    QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, imgPath), new QiNiuUtils.OnTokenHandler() {
                        @Override
                        public void onResult(String token, QiNiuUtils instance) {
                            instance.upload(new QiNiuUtils.OnUploadHandler() {
                                @Override
                                public void onResult(boolean status, String url, int requestCode, QiNiuUtils qn) {
                                    if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")) {
                                        if (status) {
                                            ChatListBean item = new ChatListBean();
                                            item.content = url;
                                            item.from = AppConfig.userBean.dnUserId;
                                            item.to = chatTo;
                                            item.sendTime = System.currentTimeMillis();
                                            item.ephemerality = chatPrivacy ? chatPrivacyTimeLen : 0;
                                            item.orderId = activity.mTOrderBean.dnOrderId;
                                            item.mtp = 3;

                                            // Unlike sendEmojiAction, here the list is refreshed
                                            // and scrolled before the item is saved and sent.
                                            datas.add(item);
                                            adapter.notifyDataSetChanged();
                                            updateListPosition();
                                            item.replyAgree = 1;
                                            item.saveToDB(true);

                                            send(item, SocketCommandType.USER_CHAT);
                                            if (item.ephemerality > 0) {
                                                RemThread.getInstance().add(item.dnMark, System.currentTimeMillis());
                                            }
                                        }
                                    } else {
                                        uploadHandler(status, url);

                                    }
                                }

                                @Override
                                public void onError(int requestCode) {
                                    makeShortToast("上传失败");

                                }
                            });
                        }

                        @Override
                        public void onTokenError() {
                            makeShortToast("上传失败");
                        }

                    });
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            makeShortToast(errorMsg);
        }

    };

    /**
     * Receives what codes posted by ChatItemAdapter rows. 0 opens the tapped image in
     * BigImageActivity with flag "2" and a one-item list. 16 accepts and 17 declines a greeting. 1
     * and 18 play the audio URL in msg.obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ChatListBean item = (ChatListBean) msg.obj;
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(item.content);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "2");
                    bundle.putInt("photoNum", 1);
                    bundle.putStringArrayList("imageUrl", images);
                    openActivity(BigImageActivity.class, bundle);
                    break;
                case 16:
                    activity.chatTime.setText("准备中");
                    // Accepting lets this side chat at once, before any server reply arrives.
                    canChat = true;
                    ReqReplyUserHello respReplyUserHelloYes = new ReqReplyUserHello();//发送请求
                    respReplyUserHelloYes.agree = 1;
                    respReplyUserHelloYes.applyUserId = chatTo;
                    respReplyUserHelloYes.dnMyIdentity = MyApplication.getInstance().myIdentity;
                    respReplyUserHelloYes.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
                    send(respReplyUserHelloYes, SocketCommandType.REPLY_HELLO);
                    // The database is updated before the reload, so the re-read rows already carry
                    // the new replyAgree.
                    updateHelloResponse(chatTo, 1, respReplyUserHelloYes.dnMyIdentity,
                            respReplyUserHelloYes.dnAgainstIdentity);//更新数据库
                    activity.chatTime.setText("准备中");
                    datas.clear();
                    datas.addAll(0, readHistoryMsgFromDb());
                    adapter.notifyDataSetChanged();
                    // The relationship must be set before updateChatPermission, which reads it to
                    // set canChat and the mask.
                    activity.chatRelationship = 1;
                    updateChatPermission();//更新权限
                    updateListPosition();
                    break;
                case 17:
                    ReqReplyUserHello respReplyUserHelloNo = new ReqReplyUserHello();//发送请求
                    respReplyUserHelloNo.agree = 0;
                    respReplyUserHelloNo.applyUserId = chatTo;
                    respReplyUserHelloNo.dnMyIdentity = MyApplication.getInstance().myIdentity;
                    respReplyUserHelloNo.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
                    send(respReplyUserHelloNo, SocketCommandType.REPLY_HELLO);
                    updateHelloResponse(chatTo, 0, respReplyUserHelloNo.dnMyIdentity,
                            respReplyUserHelloNo.dnAgainstIdentity);

                    datas.clear();
                    datas.addAll(0, readHistoryMsgFromDb());
                    adapter.notifyDataSetChanged();
                    // Declining sets relationship 0, so updateChatPermission shows the mask again
                    // unless a temporary relationship is active.
                    activity.chatRelationship = 0;
                    updateChatPermission();//更新权限
                    updateListPosition();
                    break;
                case 1:
                case 18:
                    String dnVoiceUrl = (String) msg.obj;//获取音频地址
                    playAudio(dnVoiceUrl);
                    break;
            }
        }

    };

    private synchronized void updateImageMessageStatus(String content) {
    }

    /**
     * Sends on the keyboard's action key, using the same filter-send-save path as sendEmojiAction,
     * except that replyAgree is left unset and the panels are not touched. Returning false leaves
     * the action unconsumed, so the editor still does its default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!activity.chatTextEmojiSend.getText().toString().equals("")) {
            ChatListBean item = new ChatListBean();
            item.from = AppConfig.userBean.dnUserId;
            item.to = chatTo;
            item.mtp = 0;
            item.content = activity.chatTextEmojiSend.getText().toString();
            item.sendTime = System.currentTimeMillis();
            item.orderId = activity.mTOrderBean.dnOrderId;
            item.ephemerality = chatPrivacy ? chatPrivacyTimeLen : 0;
            activity.chatTextEmojiSend.setText("");
            String content = item.content;
            try {
                content = SensitivewordFilter.getInstance().replaceSensitiveWord(content, 2, "*");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(content))
                item.content = content;
            datas.add(item);
            send(item, SocketCommandType.USER_CHAT);
            item.saveToDB(true);

            adapter.notifyDataSetChanged();
            updateListPosition();
            if (item.ephemerality > 0) {
                RemThread.getInstance().add(item.dnMark, System.currentTimeMillis());
            }
        }

        return false;
    }

    /**
     * Set after a voice call request is sent from startVoiceChat, and checked there to block
     * repeat requests.
     */
    public boolean isVoicePressed;


    /**
     * Hold-to-talk. ACTION_DOWN schedules beginRecord 500 ms later. Because beginRecord nulls
     * timer, ACTION_UP can tell the two cases apart: a still-set timer means the press was too
     * short. For example, releasing after 300 ms cancels with a toast, and releasing after 800 ms
     * stops and uploads. Returning false lets the view run its own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.chat_btn_send_audio:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new task is scheduled unless a timer exists and a recording is already
                        // running; any earlier pending task is cancelled first.
                        if (!(timer != null && RecordUtil.isRecord())) {
                            if (mTimerTask != null) {
                                mTimerTask.cancel();
                            }
                            // 按住超过500毫秒才开始录音
                            mTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "record: 开始录制");
                                    // Runs on the Timer's background thread, not the UI thread.
                                    audioStartTime = System.currentTimeMillis();
                                    beginRecord();
                                }

                            };

                            timer = new Timer();
                            timer.schedule(mTimerTask, 500);
                            Log.i(TAG, "record: 启动timer");
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (timer != null) {
                            mTimerTask.cancel();
                            mTimerTask = null;
                            timer.cancel();
                            timer = null;
                            Log.i(TAG, "record: 终止timer");
                            makeShortToast("按下的时间太短啦");
                        } else {
                            Log.i(TAG, "record: 停止录制");
                            audioStopTime = System.currentTimeMillis();
                            stopRecord();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Payment channel chosen in the fuel-package popup. It stays null until that popup's save
     * listener fires.
     */
    private Object currentChannel;

    private String addZero(String num, int digit) {
        if (digit > 2) {
            if (num.length() < 2) {
                num = "0" + num;
                return num;
            } else if (num.length() >= 2) {
                return num;
            }
        }
        if (num.length() < digit) {
            num = addZero("0" + num, digit);
        }
        return num;
    }

    /**
     * The delayed start-recording task, shared by onTouch and beginRecord.
     */
    private TimerTask mTimerTask; // 录制任务

    /**
     * Recording start and stop times, set when beginRecord runs and when ACTION_UP calls
     * stopRecord.
     */
    private long audioStartTime = 0;
    private long audioStopTime = 0;

    /**
     * Clears the task and timer first, so ACTION_UP knows recording has begun. It then records AMR
     * through RecordUtil and shows a toast when ErrorCode maps the result to a nonzero value.
     */
    private void beginRecord() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;

        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        int result = RecordUtil.record(RecordUtil.FLAG_AMR, activity);
        int errorInfo = ErrorCode.getErrorInfo(result);

        if (errorInfo != 0) {
            makeShortToast(errorInfo);
        }
    }

    /**
     * An empty path from RecordUtil.stop means no file and returns false. Otherwise the file is
     * copied into the audio cache, named by the current time and the truncated getRecordTime() /
     * 1000: 7900 gives "_7" plus the original extension. It is then uploaded as type 2, and a
     * token error shows a toast.
     */
    private boolean stopRecord() {
        boolean flag = true;
        String str = RecordUtil.stop();
        if (str.equals("")) {
            makeShortToast("读取录音文件出错，请重试");
            flag = false;
        } else {
            str = FileUtil.copyFile(str, MyApplication.BASE_CACHE_DIR + "audio/" + System.currentTimeMillis() + "_" + (int) (RecordUtil.getRecordTime() / 1000) + ToolUtils.getExt(str));
            QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, str), new QiNiuUtils.OnTokenHandler() {
                @Override
                public void onResult(String token, QiNiuUtils instance) {
                    instance.upload(new QiNiuUtils.OnUploadHandler() {
                        @Override
                        public void onResult(boolean status, String url, int requestCode, QiNiuUtils qn) {
                            // Audio URLs go through uploadHandler, which builds the mtp 1 message.
                            uploadHandler(status, url);
                        }

                        @Override
                        public void onError(int requestCode) {
                            makeShortToast("上传失败");

                        }
                    });
                }

                @Override
                public void onTokenError() {
                    makeShortToast("上传录音失败");
                }

            });
        }
        return flag;
    }

    /**
     * Static so code holding no instance can scroll the list. It uses the static activity and
     * datas, and selects the last row, at index size minus one.
     */
    public static void updateListPosition() {
        activity.chatList.setSelection(datas.size() - 1);
    }

    /**
     * Returns true, after a toast, while a voice call is active. Any other time it returns false.
     */
    @Override
    public boolean checkMediaStatus() {
        if (MyApplication.sMediaObject.firstLine != null) {
            makeShortToast("正在语音通话中，不能发送语音！");
            return true;
        }
        return false;
    }

    /**
     * Uploads a finished recording from RecordButton as type 2. An empty path only shows a toast,
     * and the result goes to uploadHandler.
     */
    @Override
    public void recordEnd(String recordFilePath) {
        if (recordFilePath.equals("")) {
            makeShortToast("读取录音文件出错，请重试");
        } else {
            QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, recordFilePath), new QiNiuUtils.OnTokenHandler() {
                @Override
                public void onResult(String token, QiNiuUtils instance) {
                    instance.upload(new QiNiuUtils.OnUploadHandler() {
                        @Override
                        public void onResult(boolean status, String url, int requestCode, QiNiuUtils qn) {
                            uploadHandler(status, url);
                        }

                        @Override
                        public void onError(int requestCode) {
                            makeShortToast("上传失败");

                        }
                    });
                }

                @Override
                public void onTokenError() {
                    makeShortToast("上传录音失败");
                }

            });
        }
    }

    /**
     * A successful URL whose "amr" substring sits past index 0 becomes an mtp 1 audio message,
     * with its length taken from the record button. For example, ".../a.amr" qualifies. Any other
     * URL keeps the ChatListBean default mtp. The message is sent, then marked replyAgree 1 and
     * saved. A failed upload only shows a toast.
     */
    private void uploadHandler(boolean status, String url) {

        ChatListBean item = new ChatListBean();
        item.from = AppConfig.userBean.dnUserId;
        item.to = chatTo;
        item.sendTime = System.currentTimeMillis();
        item.ephemerality = chatPrivacy ? chatPrivacyTimeLen : 0;
        item.orderId = activity.mTOrderBean.dnOrderId;
        if (status) {
            if (url.indexOf("amr") > 0) {
                item.mtp = 1;
                item.audioLength = activity.chatBtnSendAudio.getRecodeTime();
            }

            item.content = url;
            datas.add(item);
            send(item, SocketCommandType.USER_CHAT);
            item.replyAgree = 1;
            item.saveToDB(true);
            adapter.notifyDataSetChanged();
            updateListPosition();

            if (item.ephemerality > 0) {
                RemThread.getInstance().add(item.dnMark, System.currentTimeMillis());
            }
        } else {
            makeShortToast("上传失败");
        }
    }

    /**
     * 更新当前用户对应图片消息为已经读取
     *
     * @param item
     */
    private void updateImageMessageReadStatus(ChatListBean item) {
        String sql = "update chat_msg set status='2' where mark LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(item.dnMark));
        SQLiteUtil.getInstance().execSQL(sql);
    }

    /**
     * At most one player exists at a time. playAudio stops and releases any previous player first.
     */
    private MediaPlayer mPlayer;

    /**
     * 播放音频
     *
     * @param src 音频链接
     */
    private void playAudio(String src) {
        // Stops any current playback, then prepares the URL asynchronously. On prepare, playback
        // and the adapter animation start; on completion the player is released and the animation
        // stops. An IOException from setDataSource shows a toast.
        stopPlaying();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置播放流模式
        try {
            mPlayer.setDataSource(src);
            mPlayer.prepareAsync();

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    adapter.startAnimation();
                }
            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                    adapter.stopAnimation();
                }
            });
        } catch (IOException e) {
            makeShortToast("mp3 not found");
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // Stops and releases the player, then nulls it so a second call does nothing.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 从数据库获取和指定用户的聊天记录
     *
     * @return
     */
    private List<ChatListBean> readHistoryMsgFromDb() {

        // Saves the current time under "times", then selects the rows sent by or to the peer under
        // the current identity pair, ordered by sendTime. Column 6 holds the JSON body, and
        // columns 7 to 12 hold replyAgree, sendTime, longId, status, ephemerality and mark. A
        // contact card row is inserted before the first hint row, and time rows mark long gaps.
        // Rows with empty content are skipped, but they still advance the timestamp.
        S.set(MyApplication.getInstance(), "times", System.currentTimeMillis());
        List<ChatListBean> list = new ArrayList<>();
        String sql = String.format("select * from `%s` where (`%s`=%s or `%s`=%s) and `%s`=%s and `%s`=%s  order by `%s`", "chat_msg",
                "fromId", chatTo, "toId", chatTo, "myIdentity",
                MyApplication.getInstance().myIdentity, "otherIdentity", MyApplication.getInstance().otherIdentity, "sendTime"
        );
        Cursor c = SQLiteUtil.getInstance().getResultSet(sql);
        // Reset on each read, so every reload inserts at most one mtp 13 card row.
        notAddUserInfo = true;
        long timestamp = -1;
        if (c != null) {
            while (c.moveToNext()) {
                String text = c.getString(6);
                ChatListBean item = JSON.parseObject(text, ChatListBean.class);

                item.id = c.getInt(0);
                item.replyAgree = c.getInt(7);
                item.sendTime = c.getLong(8);
                item.longId = c.getString(9);
                item.status = c.getInt(10);
                item.ephemerality = c.getInt(11);
                item.dnMark = c.getString(12);

                //在第一条提示语前插入用户名片
                if ((item.mtp == 5
                        || item.mtp == 6) && notAddUserInfo) {
                    ChatListBean user = new ChatListBean();
                    user.from = chatTo;
                    user.to = chatTo;
                    user.mtp = 13;
                    user.content = "要获取用户的名片";
                    user.myIdentity = MyApplication.getInstance().myIdentity;
                    user.otherIdentity = MyApplication.getInstance().otherIdentity;
                    list.add(user);
                    notAddUserInfo = false;
                }
                // 两条消息间隔过长时插入时间提示
                if (timestamp > 0 && (item.sendTime - timestamp) > TIMESTAMP_MAX_GAP) {
                    ChatListBean timeStamp = item.copy(12);
                    timeStamp.content = DateUtils.getIntervalTimeString(item.sendTime);
                    list.add(timeStamp);
                }
                timestamp = item.sendTime;

                if (!TextUtils.isEmpty(item.content)) {
                    list.add(item);
                }
                // Ephemeral text, image and audio rows are registered again with RemThread on
                // every read, with the read time as start.
                if (item.ephemerality > 0 && (item.mtp == 0
                        || item.mtp == 3 || item.mtp == 1)) {
                    RemThread.getInstance().add(item.dnMark, System.currentTimeMillis());
                }

            }

            c.close();

            // This refresh and scroll run before the caller merges the returned list into datas,
            // so they act on the list as it was.
            adapter.notifyDataSetChanged();
            updateListPosition();
            Log.i(TAG, "readHistoryMsgFromDb  : 消息条数  " + list.size());
        }
        return list;
    }

    /**
     * Static and shared with the static updateListPosition. The adapter holds this same object.
     */
    private static List<ChatListBean> datas;
    /**
     * msg.obj is the user id as an Integer. The cached user becomes chatToUser, and the title is
     * drawn only if the view is already bound.
     */
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            chatToUser = UserCache.getInstance().getUser((Integer) msg.obj);
            chatToNickName = chatToUser.dnNickName;
            if (activity.txtTitle != null) {
                chatToUser.displayMajiaName(activity.txtTitle, MyApplication.getInstance().otherIdentity);
            }
        }
    };

    /**
     * Sets replyAgree on chat_msg rows sent by the peer to the current user, and chatRelationship
     * on the peer's msg_box row, both under the given identity pair. All values are ints appended
     * directly into the SQL.
     */
    private void updateHelloResponse(int id, int agree, int mine, int other) {
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append("chat_msg").append(" set ").append("replyAgree")
                .append("=").append(agree).append(" where ").append("fromId").append("=").append(id)
                .append(" and ").append("toId").append("=").append(AppConfig.userBean.dnUserId)
                .append(" and ").append("myIdentity").append("=").append(mine).append(" and ")
                .append("otherIdentity").append("=").append(other);
        SQLiteUtil.getInstance().execSQL(sql.toString());

        StringBuilder sqlMsg = new StringBuilder();
        sqlMsg.append("update ").append("msg_box").append(" set ").append("chatRelationship")
                .append("=").append(agree).append(" where ").append("withWho").append("=").append(id)
                .append(" and ").append("myIdentity").append("=").append(mine).append(" and ")
                .append("otherIdentity").append("=").append(other);
        SQLiteUtil.getInstance().execSQL(sqlMsg.toString());
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = 100;
        int height = 100;
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private PopupWindow droppyMenu;
    private View view;

    /**
     * StringCallback(vid) makes requestCode the peer's id. On success the follow state flips, the
     * count is kept at zero or above (0 minus 1 becomes 0), and the follow cache and the database
     * are updated. The new state is copied to chatToUser, and the history is reloaded.
     */
    private void updateMark(final int vid) {
        RespFriendBean.getFriendBean(vid);
        ReqMark reqMark = new ReqMark(vid);
        TransToJson trans = new TransToJson(reqMark);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/follow", trans, new StringCallback(vid) {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    UserBean user = UserCache.getInstance().getUser(requestCode);
                    if (user.followType == 1) {
                        user.followType = 0;
                        user.dnFollowCount--;
                        if (user.dnFollowCount < 0) {
                            user.dnFollowCount = 0;
                        }
                        Toast.makeText(mContext, "关注已取消", Toast.LENGTH_SHORT).show();
                        UserCache.getInstance().deleteFollow(requestCode);
                    } else {
                        user.followType = 1;
                        user.dnFollowCount++;
                        Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
                        UserCache.getInstance().addFollow(requestCode);
                    }
                    user.deleteAndSaveToDB();
                    chatToUser.followType = user.followType;
                    updateChatHistory();
                } else {
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }

    private void checkBlack(int vid) {
        ReqBlack reqBlack = new ReqBlack();
        reqBlack.dnDirId = vid;
        reqBlack.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
        reqBlack.dnMyIdentity = MyApplication.getInstance().myIdentity;
        reqBlack.dnAction = 2;
        send(reqBlack, SocketCommandType.USER_BLACK);
    }


    /**
     * blStatus 1 sends action 0, which removes the block; anything else sends action 1, which adds
     * it. The toast appears before any reply, and blStatus is not changed here.
     */
    private void updateBlacklist(final int vid) {
        ReqBlack reqBlack = new ReqBlack();
        reqBlack.dnDirId = vid;
        reqBlack.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
        reqBlack.dnMyIdentity = MyApplication.getInstance().myIdentity;
        reqBlack.dnAction = blStatus == 1 ? 0 : 1; //(dnAction) 0， 取消黑名单     1， 加入黑名单
        if (reqBlack.dnAction == 1) {
            Toast.makeText(mContext, "已拉黑", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "拉黑已取消", Toast.LENGTH_SHORT).show();
        }
        send(reqBlack, SocketCommandType.USER_BLACK);
    }

    /**
     * Posts the peer to user/report and shows a success toast or the server's error message.
     */
    private void updatejubao(final int vid) {
        ReqUserReport reqUserReport = new ReqUserReport();
        reqUserReport.dnDirUserId = vid;
        reqUserReport.dnToken = AppConfig.userBean.dnToken;
        reqUserReport.dnUserId = AppConfig.userBean.dnUserId;
        TransToJson trans = new TransToJson(reqUserReport);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "user/report", trans, new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    makeShortToast("举报成功");
                } else {
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }

    /**
     * Integer division gives whole minutes: 119 seconds shows 1.
     */
    private void updateChatTimerText() {
        activity.chatTime.setText(TextUtils.StringValueOf(chatTime / 60) + " 分钟");
    }

    /**
     * Clears the global reference so nothing reaches this model after the screen is gone, and
     * resets the timer seconds.
     */
    @Override
    protected void onDestroy() {
        MyApplication.chatModel = null;
        chatTime = 0;
    }

    /**
     * 上传结果回调
     */
    private class UploadStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            ChatListBean item = new ChatListBean();
            item.from = AppConfig.userBean.dnUserId;
            item.to = chatTo;
            item.sendTime = System.currentTimeMillis();
            item.ephemerality = chatPrivacy ? chatPrivacyTimeLen : 0;
            item.orderId = activity.mTOrderBean.dnOrderId;
            if (trans.isOk()) {
                UploadBean bean = trans.toJavaObj(UploadBean.class);
                if (bean.dnFileUrl.indexOf("amr") > 0) {
                    item.mtp = 1;
                    item.audioLength = activity.chatBtnSendAudio.getRecodeTime();
                } else {
                    item.mtp = 3;
                }
                item.content = bean.dnFileUrl;
                datas.add(item);
                adapter.notifyDataSetChanged();
                updateListPosition();
                send(item, SocketCommandType.USER_CHAT);
                item.replyAgree = 1;
                item.saveToDB(true);
            } else {
                makeShortToast("上传失败");
            }
        }
    }

    private String chatToNickName;
    protected boolean isAudioInputOpen;
    protected ChatItemAdapter adapter;
    protected UserBean chatToUser;
    private int chatTo;
    public static ChatActivity activity;
    private boolean notAddUserInfo;
    private boolean canChat;
    public int blStatus;
    private boolean isStart;
    private Timer timer; // 录制计时器
    private Timer chatTimer;
    private Handler chatTimerHandler;//充能时间Handle
    private FunctionConfig functionConfig; // 图片选择配置功能
    RespReplyInviteRenewals respReplyInvite;

    private Handler handler;
    InputMethodManager imm;


    public boolean freeChat;
    /***
     * 广播接收
     ***/
    private RemoveBroadcastReceiver mRemoveBroadcastReceiver;
    private PinWheelDialog pinwheelDialog;
    Boolean x = false;
    List<String> days = new ArrayList<String>();

    public void stopPlay() {
        adapter.stopPlay();
    }


    /**
     * Finds the last row whose dnMark equals the broadcast mark, removes it, and refreshes and
     * scrolls the list.
     */
    class RemoveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (REMOVE_MSG_ACTION.equals(intent.getAction())) {
                String mark = intent.getStringExtra(REMOVE_INTENT_MARK);
                ChatListBean removeChat = null;
                for (ChatListBean chat : datas) {
                    if (TextUtils.isNotEmpty(chat.dnMark) && chat.dnMark.equals(mark)) {
                        removeChat = chat;
                    }
                }
                datas.remove(removeChat);
                adapter.notifyDataSetChanged();
                updateListPosition();
            }
        }
    }


    /**
     * Registers with the application-wide LocalBroadcastManager. Pair it with unRegister.
     */
    protected void registerReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REMOVE_MSG_ACTION);
        localBroadcastManager.registerReceiver(mRemoveBroadcastReceiver, intentFilter);
    }

    protected void unRegister() {
        //取消注册
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance());
        localBroadcastManager.unregisterReceiver(mRemoveBroadcastReceiver);
    }


    /**
     * Only acts on API 23 and above. Without overlay permission it opens the system settings with
     * request code 100; with it, the floating window starts at once.
     */
    public void askForPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(activity)) {
                makeShortToast("当前无权限，请授权！");
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, 100);
            } else {
                //有悬浮窗权限
                startFloatWindow();
            }
        }
    }

    /**
     * Request code 100 with RESULT_OK checks the overlay permission again and starts the floating
     * window when it has been granted. For Pingpp payments, pay_result "success" maps to 0, "fail"
     * to 1, "cancel" to 2 and anything else to -1, and only 0 and 1 lead to any action.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(activity)) {
                    makeShortToast("权限授予失败，无法开启悬浮窗");
                } else {
                    makeShortToast("权限授予成功！");
                    startFloatWindow();
                }
            }
        }
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                int mPayState;
                if (result.equals("success")) {
                    mPayState = 0;
                } else if (result.equals("cancel")) {
                    mPayState = 2;
                } else if (result.equals("fail")) {
                    mPayState = 1;
                } else {
                    mPayState = -1;
                }
                switch (mPayState) {
                    case 0:
                        //成功提示
                        makeShortToast("支付成功");
                        // pop is the right-now price dialog set in showRightNowPriceDialog. It stays
                        // open while its own payment runs; a fuel package pays with it closed or
                        // never opened.
                        if (pop != null && pop.isPopup()) {
                            setRightNowStatus(false);
                            pop.dismiss();
                        }
                        break;
                    case 1:
                        showFailPop();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A cancellable popup telling the user that the right-now payment failed.
     */
    private void showFailPop() {
        PopuRightNowPayFail payFail = new PopuRightNowPayFail(activity);
        payFail.setCancelable(true);
        payFail.show();
    }
}
