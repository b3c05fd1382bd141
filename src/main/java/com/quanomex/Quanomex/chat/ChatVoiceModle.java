/*
 * Drives the voice chat screen: it turns taps on the call, mute, speaker, recording, shrink and
 * report controls into socket requests, broadcasts and UI changes, and handles a second call
 * arriving during the first. Call state is shared through static fields on MyApplication
 * (channelId, sMediaObject.firstLine/secondLine, currentTimer, chatVoiceActivity), so each
 * hang-up, refuse or accept path also resets those fields for other components. Recording moves in
 * steps: handleRecord sends a request and blocks further taps, then doStartRecorder starts the
 * timer, and stopRecorder or refreshRecorderStatus ends it. Floating-window mode is entered
 * through doScale or askForPermission, which broadcast the current times before closing.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.agora.manager.VoiceChatTimeHelper;
import com.quanomex.Quanomex.base.BaseSocketModel;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqCancelAudioChat;
import com.quanomex.Quanomex.bean.socket.request.ReqEndAudioChat;
import com.quanomex.Quanomex.bean.socket.request.ReqMoreAudioChat;
import com.quanomex.Quanomex.bean.socket.request.ReqProcAudioChat;
import com.quanomex.Quanomex.bean.socket.request.ReqRecorder;
import com.quanomex.Quanomex.bean.verify.ReqUserReport;
import com.quanomex.Quanomex.utils.ApplyFloatWindowUtils;
import com.quanomex.Quanomex.utils.RomUtils;
import com.quanomex.Quanomex.utils.VoiceChatMessageUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.lang.reflect.Method;

import okhttp3.Response;

/**
 * 聊天页Modle
 */
public class ChatVoiceModle extends BaseSocketModel {

    /**
     * Screen this model drives; most methods read its chat target, timers and handler.
     */
    public ChatVoiceActivity activity;
    /**
     * Single timer shared by recording and, after secondVoice, chat time; each start first stops
     * the running one so two never tick on the same handler.
     */
    private VoiceChatTimeHelper mVRecorderTimeHelper;
    private PopupInviteRecorder pop;

    /**
     * Speaker toggle: false means earpiece, true means loudspeaker; flipped on each iv_mianti tap.
     */
    public Boolean mianti = false;
    /**
     * Set once a recording request is sent so further taps on tv_record are ignored until it is
     * cleared.
     */
    public boolean isRecorderPressed;
    /**
     * True while a recording is running; handleRecord uses it to choose between requesting a start
     * and asking to stop.
     */
    public boolean isStart;
    private volatile boolean mAudioMuted = false;
    private volatile int mAudioRouting = -1;

    /**
     * Registers itself on MyApplication so code elsewhere can reach the current model, then keeps
     * the activity for UI access.
     */
    public ChatVoiceModle(ChatVoiceActivity context) {
        super(context);
        MyApplication.chatVoiceModle = this;
        activity = context;
    }

    @Override
    public void uiCreated() {
        // Only an established call (channelId above zero) shows recording controls; when the
        // screen is rebuilt mid-recording, the stop icon and a fresh timer resume from
        // activity.recouderTime.
        if (MyApplication.channelId > 0) {
            displayRecorder();
            if (isStart) {

                Drawable img_on = activity.getResources().getDrawable(R.mipmap.icon__record_stop);
                img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                activity.tv_record.setCompoundDrawables(img_on, null, null, null);

                if (mVRecorderTimeHelper != null) {
                    mVRecorderTimeHelper.stopCountTime();
                }
                mVRecorderTimeHelper = new VoiceChatTimeHelper(activity.mHandler, VoiceChatTimeHelper.TIME_TYPE_RECORDER);
                mVRecorderTimeHelper.startCountTime(activity.recouderTime); // 录音时间

            } else {
                activity.tv_record.setText("录音");
                Drawable img_on = activity.getResources().getDrawable(R.mipmap.icon__record_start);
                img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                activity.tv_record.setCompoundDrawables(img_on, null, null, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guaduan: // 通话挂机
                // A non-zero channelId means a call is connected, so hanging up ends it; zero
                // means the call is still ringing and is cancelled or refused instead.
                if (MyApplication.channelId != 0) {
                    // When the current timer belongs to this user and the media target matches
                    // chatTo, a notice is shown instead, and the break skips activity.finish();
                    // the dialog's button hangs up and finishes.
                    if (MyApplication.currentTimer.dnSoulId == AppConfig.userBean.dnUserId && MyApplication.sMediaChatTo.withWho == MyApplication.chatTo) {
                        showDialog(true);
                        break;
                    } else {
                        doHangUp();
                    }
                } else {
                    if (MyApplication.sMediaObject.firstLine != null) {
                        // The host of the first line placed the call, so hanging up cancels it;
                        // any other user is the callee and sends a refusal (dnAction 0) instead.
                        if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                            sendVoiceCancel(VoiceChatMessageUtils.TYPE_USER_CANCEL);
                        } else {
                            ReqProcAudioChat reqProcAudioChat = new ReqProcAudioChat();
                            reqProcAudioChat.dnReqUserId = MyApplication.sMediaObject.firstLine.getDnHostUserId();
                            reqProcAudioChat.dnAction = 0;
                            reqProcAudioChat.setDnAgainstIdentity(MyApplication.sMediaObject.firstLine.getDnAgainstIdentity());
                            reqProcAudioChat.setDnMyIdentity(MyApplication.sMediaObject.firstLine.getDnMyIdentity());
                            send(reqProcAudioChat, SocketCommandType.USER_VOICE_ACTION);
                            // Clearing channelId and the static activity reference keeps later
                            // checks from treating this as a live call once the screen closes.
                            MyApplication.channelId = 0;
                            activity.chatToUser = null;
                            Intent intent = new Intent("com.quanomex.on_refuse");
                            activity.sendBroadcast(intent);
                            MyApplication.chatVoiceActivity = null;
                        }
                    }
                }
                activity.finish();
                break;
            case R.id.iv_jingying: // 打开或关闭静音
                activity.Updatejingyin();

                break;
            case R.id.iv_mianti: // false 表示接听 ture 表示免提
                mianti = !mianti;
                activity.UpdateMiantiUi(mianti);
                break;
            case R.id.iv_jieting: // 接听电话
                // Accepting sends dnAction 1 to the caller; it needs
                // MyApplication.chatVoiceActivity and its chatToUser to be set, and identities are
                // only added when a first line exists.
                ReqProcAudioChat reqSecondProcAudioChat = new ReqProcAudioChat();
                reqSecondProcAudioChat.dnReqUserId = MyApplication.chatVoiceActivity.chatToUser.dnUserId;
                reqSecondProcAudioChat.dnAction = 1;
                if (MyApplication.sMediaObject.firstLine != null) {
                    reqSecondProcAudioChat.setDnAgainstIdentity(MyApplication.sMediaObject.firstLine.getDnAgainstIdentity());
                    reqSecondProcAudioChat.setDnMyIdentity(MyApplication.sMediaObject.firstLine.getDnMyIdentity());
                }
                send(reqSecondProcAudioChat, SocketCommandType.USER_VOICE_ACTION);
                break;
            case R.id.iv_shousuo:
                doScale();
                break;
            case R.id.tv_record:
                // Ignored while a recording request is pending.
                if (!isRecorderPressed)
                    handleRecord();
                break;
            case R.id.report:
                report();
                break;
        }
    }

    /**
     * 举报
     */
    private void report() {
        // Posts the other party's id as JSON to user/report and shows the server's errMsg when the
        // response is not ok.
        ReqUserReport req = new ReqUserReport();
        req.dnDirUserId = activity.chatTo.withWho;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "user/report", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans resp, int requestId, Response response) {
                if (resp.isOk()) {
                    makeShortToast("举报成功");
                } else {
                    makeShortToast(resp.errMsg);
                }
            }
        });

    }

    /**
     * 弹出提示框
     */
    private void showDialog(final boolean isFinish) {
        // The dialog attaches to the voice screen when it is in front, otherwise to the current
        // activity, so it shows on whichever window is visible.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MyApplication.lifecycle.isVoiceActivityForeground() ? activity : MyApplication.currentActivity);
        mBuilder.setTitle("提示").setMessage("如需结束预约并结算请点击聊天页面中部结束按钮。结束前您还可以继续聊天沟通。").setNegativeButton("知道啦", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // isFinish true ends the call and closes the screen after the user acknowledges;
                // false only informs.
                if (isFinish) {
                    doHangUp();
                    activity.finish();
                }
            }
        }).create().show();
    }

    /**
     * 结束本次通话
     */
    public void doHangUp() {
        ReqEndAudioChat reqEndAudioChat = new ReqEndAudioChat();
        // channelId is copied into the request before it is reset to zero below, so this order
        // must stay.
        reqEndAudioChat.dnAudioChatId = MyApplication.channelId;
        reqEndAudioChat.setDnAgainstIdentity(MyApplication.getInstance().otherIdentity);
        reqEndAudioChat.setDnMyIdentity(MyApplication.getInstance().myIdentity);

        send(reqEndAudioChat, SocketCommandType.USER_VOICE_CLOSE);
        MyApplication.channelId = 0;
        // The hang-up broadcast carries recording time, call time and a true flag so listeners can
        // settle the finished chat.
        Intent intent = new Intent("com.quanomex.on_hang_up");
        intent.putExtra("intent_recorder_time", activity.recouderTime);
        intent.putExtra("intent_voice_finish_time", activity.time);
        intent.putExtra("intent_is_ysq", true);
        activity.sendBroadcast(intent);
        MyApplication.chatVoiceActivity = null;
        // Resetting the timer owner means the notice condition in onClick no longer matches after
        // hanging up.
        MyApplication.currentTimer.dnSoulId = 0;
    }

    /**
     * 打开悬浮窗
     */
    public void doScale() {
        // On KitKat and later the floating window opens directly; earlier versions first ask for
        // the vendor-specific permission, except OPPO, which also opens directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            startFloatWindow();
        } else {
            // Each vendor check is independent, so a ROM that matches several tests runs each
            // matching branch.
            if (RomUtils.isMeizuRom())
                ApplyFloatWindowUtils.applyMeizuPermission(activity);

            if (RomUtils.isHuaweiRom())
                ApplyFloatWindowUtils.applyHuaweiPermission(activity);

            if (RomUtils.isMiuiRom())
                ApplyFloatWindowUtils.applyMiuiPermission(activity);

            if (RomUtils.isOppoRom())
                startFloatWindow();

            if (RomUtils.isVivoRom())
                ApplyFloatWindowUtils.applyVivoPermission(activity);
        }
    }

    /**
     * 启动悬浮窗
     */
    private void startFloatWindow() {
        // Hands the running call and recording times to the floating window so its counters
        // continue from the same values, then calls the base finish().
        Intent intent = new Intent("com.quanomex.show_float_window");
        intent.putExtra("intent_voice_chat_time", activity.time);
        intent.putExtra("intent_recorder_time", activity.recouderTime);
        activity.sendBroadcast(intent);
        finish();
    }

    public void displayRecorder() {
        // The record button is only made visible for users whose profile reports isGuider().
        if (AppConfig.userBean.isGuider()) {
            activity.tv_record.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理录音
     */
    private void handleRecord() {
        // Not recording: ask the server for permission to record using the chat's identities; the
        // start itself happens later in doStartRecorder. Recording: confirm before stopping.
        if (!isStart) {
            ReqRecorder req = new ReqRecorder();
            req.dnDirUserId = activity.chatTo.withWho;
            req.dnAgainstIdentity = activity.chatTo.dnAgainstIdentity;
            req.dnMyIdentity = activity.chatTo.dnMyIdentity;
            send(req, SocketCommandType.REQUEST_RECORDER);
            isRecorderPressed = true;
        } else {
            showStopRecordDialog();
        }
    }

    /**
     * 停止录音的提示框
     */
    private void showStopRecordDialog() {

        new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定结束此次录音吗？").setPositiveButton("结束", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopRecorder();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * 广播结束录音并刷新录音状态
     */
    private void stopRecorder() {
        // Listeners get the elapsed recording time before the local state is reset.
        Intent intent = new Intent("com.quanomex.voice_recorder_stop");
        intent.putExtra("intent_recorder_time", activity.recouderTime);
        activity.sendBroadcast(intent);
        refreshRecorderStatus();
    }

    /**
     * 结束计时
     */
    public void refreshRecorderStatus() {
        // Puts the button back to its idle label and icon and stops the timer; isRecorderPressed
        // is left unchanged here.
        isStart = false;
        activity.tv_record.setText("录音");
        Drawable img_on = activity.getResources().getDrawable(R.mipmap.icon__record_start);
        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
        activity.tv_record.setCompoundDrawables(img_on, null, null, null);
        if (mVRecorderTimeHelper != null) {
            mVRecorderTimeHelper.stopCountTime();
        }
    }

    /**
     * 开始计时
     */
    public void doStartRecorder() {
        // isStart is set before the broadcast so the extra carries true.
        isStart = true;
        Intent intent = new Intent("com.quanomex.voice_recorder_start");
        intent.putExtra("intent_is_recorder", isStart);
        activity.sendBroadcast(intent);
        Drawable img_on = activity.getResources().getDrawable(R.mipmap.icon__record_stop);
        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
        activity.tv_record.setCompoundDrawables(img_on, null, null, null);
        // The previous timer is stopped before a new one is created from activity.recouderTime, so
        // the count continues instead of restarting.
        if (mVRecorderTimeHelper != null) {
            mVRecorderTimeHelper.stopCountTime();
        }
        mVRecorderTimeHelper = new VoiceChatTimeHelper(activity.mHandler, VoiceChatTimeHelper.TIME_TYPE_RECORDER);
        mVRecorderTimeHelper.startCountTime(activity.recouderTime); // 录音时间
    }

    /**
     * 拒绝第二通电话
     */
    public void sendVoiceRefuse(int dnDirUserId) {
        // Refuses a waiting second caller (dnAction 0) and forgets the second line.
        ReqProcAudioChat reqProcAudioChat = new ReqProcAudioChat();
        reqProcAudioChat.dnReqUserId = dnDirUserId;
        reqProcAudioChat.dnAction = 0;
        send(reqProcAudioChat, SocketCommandType.USER_VOICE_ACTION);
        MyApplication.sMediaObject.secondLine = null;
    }

    /**
     * 取消呼叫
     */
    public void sendVoiceCancel(int type) {
        // Cancels the outgoing call using the first line's identities, so sMediaObject.firstLine
        // and activity.chatToUser must be set; the type extra tells listeners why it was
        // cancelled.
        ReqCancelAudioChat reqCancelAudioChat = new ReqCancelAudioChat();
        reqCancelAudioChat.dnHostUserId = AppConfig.userBean.dnUserId;
        reqCancelAudioChat.dnDirUserId = activity.chatToUser.dnUserId;
        reqCancelAudioChat.setDnMyIdentity(MyApplication.sMediaObject.firstLine.getDnMyIdentity());
        reqCancelAudioChat.setDnAgainstIdentity(MyApplication.sMediaObject.firstLine.getDnAgainstIdentity());
        send(reqCancelAudioChat, SocketCommandType.USER_VOICE_CANCEL);
        Intent intent = new Intent("com.quanomex.on_cancel");
        intent.putExtra("intent_voice_cancel_type", type);
        activity.sendBroadcast(intent);
    }

    /**
     * 接听电话
     */
    public void sendVoiceReceive(int dnHostUserId, int dnDirUserId) {
        // Marks that a second call is being taken before either the ringing or the connected path
        // runs.
        MyApplication.isReciveSecond = true;
        if (MyApplication.channelId == 0) {
            // Still ringing: the first call is dropped (cancelled if this user placed it, refused
            // otherwise), and the first line is rewritten so the second caller becomes its host
            // and this user its callee.
            if (AppConfig.userBean.dnUserId == MyApplication.sMediaObject.firstLine.getDnHostUserId()) {
                ReqCancelAudioChat req = new ReqCancelAudioChat();
                req.dnDirUserId = dnDirUserId;
                send(req, SocketCommandType.USER_VOICE_CANCEL);

                MyApplication.sMediaObject.firstLine.setDnHostUserId(dnHostUserId);
                MyApplication.sMediaObject.firstLine.setDnDirUserId(AppConfig.userBean.dnUserId);
                Intent intent = new Intent("com.quanomex.on_cancel");
                activity.sendBroadcast(intent);

            } else {
                ReqProcAudioChat reqProcAudioChat = new ReqProcAudioChat();
                reqProcAudioChat.dnReqUserId = dnDirUserId;
                reqProcAudioChat.dnAction = 0;
                send(reqProcAudioChat, SocketCommandType.USER_VOICE_ACTION);

                MyApplication.sMediaObject.firstLine.setDnHostUserId(dnHostUserId);
                MyApplication.sMediaObject.firstLine.setDnDirUserId(AppConfig.userBean.dnUserId);
                Intent intent = new Intent("com.quanomex.on_refuse");
                activity.sendBroadcast(intent);
            }

        } else {
            // Connected: the current chat is closed with the old first line's identities, which
            // must be read before the second line is promoted below.
            ReqEndAudioChat reqEndAudioChat = new ReqEndAudioChat();
            reqEndAudioChat.dnAudioChatId = MyApplication.channelId;
            reqEndAudioChat.setDnAgainstIdentity(MyApplication.sMediaObject.firstLine.getDnAgainstIdentity());
            reqEndAudioChat.setDnMyIdentity(MyApplication.sMediaObject.firstLine.getDnMyIdentity());
            send(reqEndAudioChat, SocketCommandType.USER_VOICE_CLOSE);
            // The waiting call becomes the first line; secondVoice later clears the second line.
            MyApplication.sMediaObject.firstLine = MyApplication.sMediaObject.secondLine;
            Intent intent = new Intent("com.quanomex.on_hang_up");
            intent.putExtra("intent_voice_finish_time", activity.time);
            intent.putExtra("intent_recorder_time", activity.recouderTime);
            // The extra tells listeners a second call follows, so they can treat this hang-up
            // differently from a plain one.
            intent.putExtra(VoiceChatService.INTENT_IS_HAS_SECEND, true);
            refreshRecorderStatus();
            // Clearing the pending flag lets the record button work again in the next call.
            isRecorderPressed = false;
            activity.sendBroadcast(intent);
            // The notice is shown without finishing, since the screen stays open for the new call.
            if (MyApplication.currentTimer.dnSoulId == AppConfig.userBean.dnUserId && MyApplication.sMediaChatTo.withWho == MyApplication.chatTo) {
                showDialog(false);
            }
        }
    }

    /**
     * 接听第二通电话
     */
    public void secondVoice(int postId) {
        // Accepts the call from postId (dnAction 1) with the identities now on the first line.
        ReqProcAudioChat reqSecondProcAudioChat = new ReqProcAudioChat();
        reqSecondProcAudioChat.dnReqUserId = postId;
        reqSecondProcAudioChat.dnAction = 1;
        reqSecondProcAudioChat.setDnMyIdentity(MyApplication.sMediaObject.firstLine.getDnMyIdentity());
        reqSecondProcAudioChat.setDnAgainstIdentity(MyApplication.sMediaObject.firstLine.getDnAgainstIdentity());
        send(reqSecondProcAudioChat, SocketCommandType.USER_VOICE_ACTION);
        // Call time restarts at zero and the shared timer switches to chat mode; for example,
        // after a 90 second first call the new call counts from 0, not 90.
        activity.time = 0;
        if (mVRecorderTimeHelper != null) {
            mVRecorderTimeHelper.stopCountTime();
        }
        mVRecorderTimeHelper = new VoiceChatTimeHelper(activity.mHandler, VoiceChatTimeHelper.TIME_TYPE_CHAT);
        mVRecorderTimeHelper.startCountTime(activity.time); // 通话时间
        MyApplication.sMediaObject.secondLine = null;
    }

    /**
     * 拒绝接听第二通电话
     */
    public void sendVoiceBusy(int dnHostUserId) {
        // Tells the caller this user is busy; unlike sendVoiceRefuse it does not clear the second
        // line.
        ReqMoreAudioChat req = new ReqMoreAudioChat();
        req.dnReqUserId = dnHostUserId;
        send(req, SocketCommandType.USER_VOICE_BUSY);
    }


    public void askForPermission() { //检查是否獲取SYSTEM_ALERT_WINDOW运行时权限
        // Only Android M and later have the overlay runtime check; on earlier versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                makeShortToast("当前无权限，请授权！");
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                // The settings screen returns through onActivityResult with this request code.
                activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                startFloatWindow();
            }
        }
    }

    /**
     * Ties the overlay settings request in askForPermission to its result in onActivityResult.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 100;//悬浮窗权限请求码


    public void showRecorderPop() {
        // Shows a recording invitation for the current chat target; setCancelable(false) blocks
        // dismissing it with back or an outside touch.
        PopupInviteRecorder pop = new PopupInviteRecorder(activity, activity.chatTo);
        pop.setCancelable(false);
        pop.show();
    }

    /**
     * Only the overlay request is handled, on RESULT_OK or RESULT_CANCELED. The permission is checked again
     * because the result code alone does not show it was granted.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                // Below Android M nothing happens, so there is no toast and no floating window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        makeShortToast("权限授予失败，无法开启悬浮窗");
                    } else {
                        makeShortToast("权限授予成功！");
                        startFloatWindow();
                    }
                }
            }
        }
    }

    /**
     * 检查是否拥有特殊权限
     */
    private boolean checkOps() {
        try {
            Object object = MyApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            Object[] arrayOfObject1 = new Object[3];
            arrayOfObject1[0] = 24;
            arrayOfObject1[1] = Binder.getCallingUid();
            arrayOfObject1[2] = MyApplication.getInstance().getPackageName();
            int mode = (Integer) method.invoke(object, arrayOfObject1);
            return mode == AppOpsManager.MODE_ALLOWED || !RomUtils.isDomesticSpecialRom();
        } catch (Exception ex) {
        }
        return false;
    }

}
