/*
 * Handles the buttons of the matching screen: reporting the matched user over HTTP, hanging up,
 * cancelling, switching to a new partner, and shrinking the screen into a floating window. It
 * shares state with the MatchingActivity its context is cast to (isAnswer, matchingId, chatTime
 * and the two timer helpers) and with the app-wide MyApplication.sMediaObject.firstLine and
 * MyApplication.channelId. Socket requests go through send with a SocketCommandType;
 * START_MATCHING is sent once the UI is created and again on every switch. Other components learn
 * of hang-ups and the floating window through broadcasts that carry the chat time and match
 * details. On Android M and later, overlay permission is asked for through the settings screen and
 * resolved in onActivityResult.
 */
package com.quanomex.Quanomex.online;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.base.BaseSocketModel;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.CancelMatching;
import com.quanomex.Quanomex.bean.socket.request.HangupMaching;
import com.quanomex.Quanomex.bean.socket.request.ReqMatching;
import com.quanomex.Quanomex.bean.verify.ReqUserReport;
import com.quanomex.Quanomex.utils.ApplyFloatWindowUtils;
import com.quanomex.Quanomex.utils.RomUtils;
import com.quanomex.Quanomex.utils.VoiceChatMessageUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.lang.reflect.Method;

import okhttp3.Response;

public class MatchingModel extends BaseSocketModel{

	/**
	 * Must be the same code used by startActivityForResult in askForPermission and tested in
	 * onActivityResult.
	 */
	public static final int OVERLAY_PERMISSION_REQ_CODE = 100;
	private MatchingActivity mActivity;

	public MatchingModel(BaseActivity context) {
		super(context);
		// The cast means only a MatchingActivity may be passed; any other BaseActivity throws
		// ClassCastException here.
		mActivity = (MatchingActivity) context;
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report:
                // A report needs a matched partner; while isAnswer is false only a toast is shown
                // and nothing is sent.
                if(!mActivity.isAnswer){
                   makeShortToast("暂未匹配到神秘人");
                }else{
                    report();
                }
                break;
            case R.id.page_scale:
                doScale();
                break;
            case R.id.matching_switch:
                doChange();
                // The matching UI is reset only after doChange has already sent the new
                // START_MATCHING request.
                mActivity.changeMatchStatus(false);
                break;
            case R.id.matching_cancel:
                doCancel();
                break;
            case R.id.matching_hangup:
                doHangUp();
                break;
        }
    }

	/**
	 * Posts matchingId as dnDirUserId to user/report, then toasts either a success text or the
	 * server's errMsg.
	 */
	private void report() {
		ReqUserReport userReport = new ReqUserReport();
        userReport.dnDirUserId = mActivity.matchingId;
        OkHttpUtils
                .getInstance()
                .postJson(
                        Services.SERVER_URL
                                + "user/report",
                        new TransToJson(userReport),
                        new StringCallback(){
                            @Override
                            public void onSuccessL(String msg, RespTrans trans, int id, Response response) {
                                if(trans.isOk()){
                                    makeShortToast("举报成功");
                                }else{
                                    makeShortToast(trans.errMsg);
                                }
                            }
                        });
	}
	
	private void doHangUp(){//挂断
		HangupMaching hangupMaching = new HangupMaching();
        // With no firstLine, the hang-up goes out without dnAgUserId and no chat status message is
        // stored.
        if (MyApplication.sMediaObject.firstLine != null){
            hangupMaching.dnAgUserId = MyApplication.sMediaObject.firstLine.getDnDirUserId();
            VoiceChatMessageUtils.insertMatchingChatStatusMessage(1,AppConfig.userBean.dnUserId,MyApplication.sMediaObject.firstLine.getDnDirUserId(),0,0,mActivity.chatTime);
        }
        send(hangupMaching, SocketCommandType.HANGUP_MATCHING_CALL);

        // The broadcast tells listeners that this side hung up and for how long, and it is sent
        // through the application context.
        Intent intent = new Intent("com.quanomex.voice.matching_hang_up");
        intent.putExtra("intent_is_me_hangup_matching", true);
        intent.putExtra("intent_voice_chat_time", mActivity.chatTime);
        MyApplication.getInstance().sendBroadcast(intent);
        // CANCEL_MATCHING follows the hang-up, and channelId is cleared before the screen closes,
        // so no new match is requested here.
        send(new CancelMatching(), SocketCommandType.CANCEL_MATCHING);
        MyApplication.channelId = 0;
        mActivity.finish();
	}
	
	/**
	 * Leaves the queue without a partner: cancel on the socket, broadcast release_sound, then
	 * clear firstLine, which also stops PopuAddFriend's agree button from acting.
	 */
	private void doCancel(){
		send(new CancelMatching(), SocketCommandType.CANCEL_MATCHING);
        Intent intent = new Intent("com.quanomex.release_sound");
        mActivity.sendBroadcast(intent);
        MyApplication.sMediaObject.firstLine = null;
        mActivity.finish();
	}
	
	/**
	 * Drops the current partner but keeps the screen open: hang up, broadcast with no extras,
	 * reset chat time, timer and channel, then ask for a new match; firstLine is left as it is.
	 */
	private void doChange(){
		HangupMaching hangupMaching = new HangupMaching();
        if (MyApplication.sMediaObject.firstLine != null){
            hangupMaching.dnAgUserId = MyApplication.sMediaObject.firstLine.getDnDirUserId();
        }
        send(hangupMaching, SocketCommandType.HANGUP_MATCHING_CALL);
        Intent intent = new Intent("com.quanomex.voice.matching_hang_up");
        mActivity.sendBroadcast(intent);
        mActivity.chatTime = 0;
        mActivity.mVoiceChatTimeHelper.stopCountTime();
        MyApplication.channelId = 0;
        send(new ReqMatching(),
                SocketCommandType.START_MATCHING);
	}
	
	/**
     * UI创建完成
     */
    @Override
    public void uiCreated() {
        // The first matching request goes out only after the UI exists.
        send(new ReqMatching(),
                SocketCommandType.START_MATCHING);
    }
    
    /**
     * From Android M on, overlay permission is asked for first; on KitKat up to M, the float window
     * opens with no permission check. Below KitKat, each ROM check is
     * a separate if, so more than one can fire. A ROM matching none of them leaves the tap with no
     * effect.
     */
    private void doScale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askForPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startFloatWindow();
        } else {
            if (RomUtils.isMeizuRom()) {
                ApplyFloatWindowUtils.applyMeizuPermission(mActivity);
            }
            if (RomUtils.isHuaweiRom()) {
                ApplyFloatWindowUtils.applyHuaweiPermission(mActivity);
            }
            if (RomUtils.isMiuiRom()) {
                ApplyFloatWindowUtils.applyMiuiPermission(mActivity);
            }
            if (RomUtils.isOppoRom()) {
                startFloatWindow();
            }
            if (RomUtils.isVivoRom()) {
                ApplyFloatWindowUtils.applyVivoPermission(mActivity);
            }
        }
    }

    private boolean checkOps() {
        boolean canShow = false;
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
            arrayOfObject1[0] = Integer.valueOf(24);
            arrayOfObject1[1] = Binder.getCallingUid();
            arrayOfObject1[2] = MyApplication.getInstance().getPackageName();
            int mode = (Integer) method.invoke(object, arrayOfObject1);
            canShow = (mode == AppOpsManager.MODE_ALLOWED) || !RomUtils.isDomesticSpecialRom();
        } catch (Exception e) {
        }
        return canShow;
    }

    /**
     * When overlay drawing is not allowed, shows a toast and opens this package's overlay settings
     * page, whose result comes back to onActivityResult; when it is allowed, the floating window
     * opens at once.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mActivity)) {
                makeShortToast("当前无权限，请授权！");
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                startFloatWindow();
            }
        }
    }

    /**
     * Hands the session to the floating window by broadcast: chat time, whether it was answered,
     * the match id and, if a wait countdown exists, its current time, which is read before the
     * countdown is stopped. Chat time is then zeroed, the chat timer stopped, and the model's
     * finish() is called.
     */
    private void startFloatWindow() {
        Intent intent = new Intent("com.quanomex.show_matching_float_window");
        intent.putExtra("intent_voice_chat_time", mActivity.chatTime);
        intent.putExtra("intent_is_matching_answer", mActivity.isAnswer);
        intent.putExtra("intent_matching_id", mActivity.matchingId);
        if (mActivity.mCountDownButtonHelper != null){
            intent.putExtra("intent_is_matching_wait_time", mActivity.mCountDownButtonHelper.getCurrentTime());
            mActivity.mCountDownButtonHelper.stop();
        }
        mActivity.sendBroadcast(intent);
        mActivity.chatTime = 0;
        if (mActivity.mVoiceChatTimeHelper != null){
            mActivity.mVoiceChatTimeHelper.stopCountTime();
        }
        finish();
    }

    /**
     * Re-checks canDrawOverlays instead of relying on the result code alone. Other request codes
     * and, below Android M, non-OK results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (resultCode != Activity.RESULT_OK && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The result code is not relied on here; on M and later only the current
                // canDrawOverlays value decides between the failure toast and opening the window.
                if (!Settings.canDrawOverlays(mActivity)) {
                    makeShortToast("权限授予失败，无法开启悬浮窗");
                } else {
                    makeShortToast("权限授予成功！");
                    startFloatWindow();
                }
            }
        }
    }
}
