/*
 * Keeps a Netty socket to the chat server open for the logged-in user and drives voice-call and
 * matching-call state on behalf of the app's screens. Screens send local broadcasts.
 * VoiceChatBroadcastReceiver turns each one into calls that join or leave the RTC channel, play
 * ring and tip sounds, record audio, and show or hide a floating window. VoiceChatTimeHelper
 * instances post ticks to mHandler, which stores the elapsed or remaining time, refreshes the
 * window and enforces the two-hour and matching-wait limits. Finished recordings go into the local
 * recorder table and are queued on UploadVoiceFileThread. The receiver, the handler, the window
 * callbacks and the socket listeners all read and write the same service fields.
 */
package com.quanomex.Quanomex.agora;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.manager.VoiceChatHelper;
import com.quanomex.Quanomex.agora.manager.VoiceChatTimeHelper;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.bean.LocalVoiceFileBean;
import com.quanomex.Quanomex.bean.ReqUserConnect;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.DataTransPacket;
import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;
import com.quanomex.Quanomex.bean.socket.request.CancelMatching;
import com.quanomex.Quanomex.bean.socket.request.HangupMaching;
import com.quanomex.Quanomex.bean.socket.response.RespAudioChat;
import com.quanomex.Quanomex.bean.socket.response.RespMatching;
import com.quanomex.Quanomex.chat.ChatVoiceActivity;
import com.quanomex.Quanomex.line.PopuRocketTip;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.online.MatchingActivity;
import com.quanomex.Quanomex.online.PopuAddFriend;
import com.quanomex.Quanomex.socket.JsonClientInitializer;
import com.quanomex.Quanomex.socket.SocketLoginListener;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.CountDownButtonHelper;
import com.quanomex.Quanomex.utils.DNAppUtil;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.DnAnimationMananger;
import com.quanomex.Quanomex.utils.S;
import com.quanomex.Quanomex.utils.UploadVoiceFileThread;
import com.quanomex.Quanomex.utils.voice.VoiceManager;
import com.quanomex.Quanomex.views.floatwindow.MyWindowManager;
import com.quanomex.Quanomex.views.floatwindow.view.FloatWindowSmallView;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.tool.TextUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs as a started, unbound service, since onBind returns null. It also receives RTC engine
 * callbacks through AGEventHandler, but only between answer(), which adds it as event handler, and
 * doHangUp or doMatchingHangup, which remove it.
 */
public class VoiceChatService extends Service implements AGEventHandler {

	public static final String TAG = VoiceChatService.class.getSimpleName();
	/**
	 * These values travel in the INTENT_VOICE_CHANNEL_CHANGE extra and are dispatched by
	 * handleVoiceChannelChange. Any other value, including the extra's default 0, does nothing.
	 */
	public static final int VOICE_CHANNEL_CHANGE_JY = 1; // 静音
	public static final int VOICE_CHANNEL_CHANGE_NOT_JY = 2; // 非静音
	public static final int VOICE_CHANNEL_CHANGE_YSQ = 3; // 扬声器
	public static final int VOICE_CHANNEL_CHANGE_TT = 4; // 听筒
	// 语音发起挂断语音
	public static final String RECEIVER_ACTION_ON_HANG_UP = "com.quanomex.on_hang_up";
	// 语音发起拒绝语音
	public static final String RECEIVER_ACTION_ON_REFUSE = "com.quanomex.on_refuse";
	// 语音接收方同意语音
	public static final String RECEIVER_ACTION_ON_ANSWER = "com.quanomex.on_answer";
	// 语音接收方等待接听
	public static final String RECEIVER_ACTION_HOLDE_ON = "com.quanomex.holde_on";
	// 语音接收方取消语音
	public static final String RECEIVER_ACTION_ON_CANCEL = "com.quanomex.on_cancel";
	// 显示浮动窗口
	public static final String RECEIVER_ACTION_SHOW_FLOAT_WINDOW = "com.quanomex.show_float_window";
	// 关闭浮动窗口并跳转到页面
	public static final String RECEIVER_ACTION__DISMISS_FLOAT_WINDOW = "com.quanomex.dismiss_float_window";
	// 语音声道改变
	public static final String RECEIVER_ACTION__VOICE_CHANNEL_CHANGE = "com.quanomex.voice_channel_change";
	// 开始录音
	public static final String RECEIVER_ACTION__VOICE_RECORDER_START = "com.quanomex.voice_recorder_start";
	// 停止录音
	public static final String RECEIVER_ACTION__VOICE_RECORDER_STOP = "com.quanomex.voice_recorder_stop";
	// 更新浮动窗口
	public static final String RECEIVER_ACTION__UPDATE_FLOAT_WINDOW = "com.quanomex.update_float_window";
	// 播放保留时间铃声
	public static final String RECEIVER_ACTION_PLAY_RESERVE_TIME_RING = "com.quanomex.voice_play_reserve_time";
	// 停止保留时间铃声
	public static final String RECEIVER_ACTION_STOP_RESERVE_TIME_RING = "com.quanomex.voice_stop_reserve_time";
	// 关闭浮动窗口
	public static final String RECEIVER_ACTION_DIMISS_FLOAT_WINDOW_2 = "com.quanomex.voice_dismiss_float_window2";

	// 对应的到语音到数据
	public static final String INTENT_VOICE_DATA = "intent_voice_data";
	// 对应着拨打过来到时间
	public static final String INTENT_SHOW_TIME = "intent_show_time";
	// 聊天对象
	public static final String INTENT_CHAT_TO = "intent_chat_to_id";
	// 第一条语音
	public static final String INTENT_FIRST_LINE = "intent_first_line";
	// 是否是发起方
	public static final String INTENT_IS_SELF = "intnet_is_self";
	// 语音结束时间
	public static final String INTENT_VOICE_FINISH_TIME = "intent_voice_finish_time";
	// 查看是否有第二条语音
	public static final String INTENT_IS_HAS_SECEND = "intent_has_second";
	// 现在登录的用户
	public static final String INTENT_CURRENT_LOGIN_USER = "intent_current_login_user";
	// 当前录音的时间
	public static final String INTENT_RECORDER_TIME = "intent_recorder_time";
	// 是否有人正在录音
	public static final String INTENT_IS_RECORDER = "intent_is_recorder";
	// 取消语音到类型
	public static final String INTENT_VOICE_CANCEL_TYPE = "intent_voice_cancel_type";

	/**
	 * Int extra read with default 0 by the channel-change branch of the receiver.
	 */
	public static final String INTENT_VOICE_CHANNEL_CHANGE = "intent_voice_channel_change";

	/**
	 * Boolean extra that playTipVoice uses to pick the speaker (true) or the earpiece in
	 * communication mode (false).
	 */
	public static final String INTENT_IS_YSQ = "intent_is_ysq";

	/**
	 * Matching-call actions. They drive isMatching, isMatchingAnswer and matchingWaitTime instead
	 * of the normal-call fields.
	 */
	public static final String RECEIVER_ACTION_MATCHING_ON_ANSWER = "com.quanomex.voice.matching_on_answer";
	public static final String RECEIVER_ACTION_MATCHING_HANG_UP = "com.quanomex.voice.matching_hang_up";
	public static final String RECEIVER_ACTION_SHOW_MATCHING_FLOAT_WINDOW = "com.quanomex.show_matching_float_window";
	public static final String RECEIVER_ACTION_MATCHING_WAIT = "com.quanomex.matching.wait";
	/**
	 * Stops all ringing, reloads the sound pool and clears every pending handler post; see its
	 * branch in onReceive.
	 */
	public static final String RECEIVER_ACTION_RELEASE_SOUND = "com.quanomex.release_sound";

	/**
	 * Actions for the rocket-tip floating window, which shares MyWindowManager's single small
	 * window with the call window.
	 */
	public static final String RECEIVER_ACTION_SHOW_ROCKET_TIP = "com.quanomex.show.rocket_tip";
	public static final String RECEIVER_ACTION_DISMISS_ROCKET_TIP = "com.quanomex.dismiss.rocket_tip";
	public static final String RECEIVER_ACTION_CLEAR_ROCKET_TIP = "com.quanomex.clear.rocket_tip";

	/**
	 * The packet comes from INTENT_MESSAGE_DATA as an ISetDataTransPacket, and the command type
	 * from INTENT_MESSAGE_TYPE with default -1; both are forwarded to sendMessage.
	 */
	public static final String RECRIVER_ACTION_SEND_MESSAGE = "com.quanomex.send_message";
	public static final String INTENT_MESSAGE_DATA = "intent_msg_data";
	public static final String INTENT_MESSAGE_TYPE = "intent_msg_type";

	/**
	 * SOCKET_LOGIN_OUT tears down all call state and stops the service. SOCKET_CONNECTED closes
	 * the current socket and reconnects with the user in INTENT_CURRENT_LOGIN_USER.
	 */
	public static final String SOCKET_LOGIN_OUT = "com.quanomex.socket_login_out";
	public static final String SOCKET_CONNECTED = "com.quanomex.socket_connected";

	public static final String INTENT_IS_MATCHING_ANSWER = "intent_is_matching_answer";
	public static final String INTENT_CURRENT_CHAT_TIME = "intent_voice_chat_time";
	public static final String INTENT_MATCHING_WAIT_TIME = "intent_is_matching_wait_time";
	public static final String INTENT_IS_ME_HANGUP_MATCHING = "intent_is_me_hangup_matching";

	/**
	 * Same action string that the hang-up branch broadcasts as a literal when a second call is
	 * waiting.
	 */
	public static final String ANSWER_SECEND_VOICE = "com.quanomex.answer_secend";

	/**
	 * A new instance is built by each regist(). unRegist cancels its Timer and drops it, so at
	 * most one receiver is registered at a time.
	 */
	private VoiceChatBroadcastReceiver mBroadcastReceiver;
	private AudioManager mAudioManager;

	/**
	 * Chat or matching-wait timer. It is replaced by a new instance whenever the counting mode
	 * changes, and mHandler tells the modes apart by msg.what.
	 */
	private VoiceChatTimeHelper mTimeHelper;
	private DnAnimationMananger mDnAnimationMananger;
	/**
	 * Counts recording time. It is created only when the floating window is restored with
	 * recorderTime greater than 0.
	 */
	private VoiceChatTimeHelper mRecorderTimeHelper;
	private CountDownButtonHelper mCountDownButtonHelper;

	private volatile boolean mAudioMuted = false;
	private volatile int mAudioRouting = -1;

	/**
	 * Gives access to the RTC engine, the worker thread that joins and leaves channels, the event
	 * dispatcher and the configured channel and uid.
	 */
	private VoiceChatHelper mVoiceChatHelper;
	/**
	 * RTC channel id, taken from the ON_ANSWER extra or from a matching result. answer() joins it
	 * as a decimal string.
	 */
	private long channel;
	/**
	 * True from answer until hang-up, refuse or cancel. It chooses the floating-window text and
	 * stops AutoHangUp from closing an answered call.
	 */
	private boolean isAnwser;
	/**
	 * Peer of the current call. insertRecoderToDB and queryLocalFile read its fields, so it must
	 * be set before any recording is saved.
	 */
	private MediaChatTo chatTo;
	/**
	 * Elapsed call time in milliseconds. It is written by mHandler on each chat tick and reset to
	 * 0 when the floating window is removed.
	 */
	private long chatPageCurrentTime;
	/**
	 * Recording length in milliseconds. A value above 0 makes doHangUp stop the recording and save
	 * it.
	 */
	private long recorderTime;
	/**
	 * User taken from the start intent. connect() reads its account, token, host and port, and the
	 * HOLDE_ON branch compares its dnUserId with the call's host.
	 */
	private UserBean userBean;
	/**
	 * Set before a reconnect so that loginSuccess shows the reconnected toast. A first connect
	 * leaves it false.
	 */
	private boolean isReconnected;

	/**
	 * Socket set by the connect callback on success. sendMessage writes to it and silently drops
	 * messages while it is null.
	 */
	public Channel mChannel;
	/**
	 * First call line of the current call. Several branches dereference it, and it is cleared when
	 * the call or matching ends without a second call.
	 */
	private RespAudioChat firstLine;
	private boolean isSelf;
	private boolean isRecorder;
	private PopuRocketTip rocketPopu;
	private boolean isMatching;
	private int matchingId;
	private boolean isMatchingAnswer;
	private long matchingWaitTime;
	private boolean isMeHangup;

	private RespMatching curMatching;

	private PopuAddFriend mPopuAddFriend;

	/**
	 * Returning null means clients cannot bind. The service is driven only by startService intents
	 * and broadcasts.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Starts the shared upload thread here, and onDestroy calls its destory(), so the upload
		// thread's lifetime follows the service.
		super.onCreate();
		mVoiceChatHelper = new VoiceChatHelper(MyApplication.getInstance());
		MyApplication.getInstance().initWorkerThread();
		UploadVoiceFileThread.getInstance().start();
		mVoiceManager = VoiceManager.getInstance(this);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		initSoundPool();
		if (chatTo != null) {
			queryLocalFile();
		}
	}

	private void initSoundPool() {
		// The pool holds up to 10 streams on the music stream. musicId maps keys 1 (hang-up), 2
		// (click-time) and 3 (matching success) to the sound ids that load() returns. Every
		// release() of the pool is followed by a call here, because released ids can no longer be
		// played; each reload overwrites the map entries with fresh ids.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		musicId.put(1, soundPool.load(this, R.raw.hangup, 1));
		musicId.put(2, soundPool.load(this, R.raw.clicktime, 1));
		musicId.put(3, soundPool.load(this, R.raw.matching_success, 1));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start builds a new animation manager and chat timer and swaps in a fresh receiver,
		// unRegist before regist, so repeated starts never register twice. A null intent, such as
		// a system restart, registers the receiver but reads no user and does not connect.
		initIntentVavle(intent);
		mDnAnimationMananger = new DnAnimationMananger(this);
		mTimeHelper = new VoiceChatTimeHelper(mHandler, VoiceChatTimeHelper.TIME_TYPE_CHAT);
		unRegist();
		regist();
		if (intent != null) {
			userBean = (UserBean) intent.getSerializableExtra(INTENT_CURRENT_LOGIN_USER);
			isReconnected = false;
			connect(this, mHandler, userBean, mSocketLoginListener);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initIntentVavle(Intent intent) {
	}

	@Override
	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

	}

	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		// uid & 0xFFFFFFFFL prints the uid as unsigned, so -1 is logged as 4294967295.
		String msg = "onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed;
		Log.i("onJoinChannelSuccess", msg);
	}

	@Override
	public void onUserOffline(int uid, int reason) {
		Log.i("onUserOffline", "reason==" + reason);
		// Only reason 0 stops and saves an active recording, and only when a recording path is
		// still set. Other reasons just log.
		if (reason == 0) {
			if (TextUtils.isNotEmpty(recorderFilePath)) {
				mVoiceChatHelper.rtcEngine().stopAudioRecording();
				insertRecoderToDB();
			}
		}
	}

	@Override
	public void onExtraCallback(final int type, final Object... data) {
		doHandleExtraCallback(type, data);
	}

	private void doHandleExtraCallback(int type, Object... data) {
		// data is cast by position, so a payload of the wrong type or length throws
		// ClassCastException or ArrayIndexOutOfBoundsException. Cases 9 and 13 write to the log.
		int peerUid;
		boolean muted;

		switch (type) {
		case AGEventHandler.EVENT_TYPE_ON_USER_AUDIO_MUTED:
			peerUid = (Integer) data[0];
			muted = (boolean) data[1];
			break;

		case 8: // 音量回调

			IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
			if (infos.length == 1 && infos[0].uid == 0) {
				// local guy, ignore it
				break;
			}

			StringBuilder volumeCache = new StringBuilder();
			for (IRtcEngineEventHandler.AudioVolumeInfo each : infos) {
				peerUid = each.uid;
				int volume = each.volume;
			}

			if (volumeCache.length() > 0) {
				String vol = volumeCache.substring(0, volumeCache.length() - 1);
				if (System.currentTimeMillis() / 1000 % 10 == 0) {
				}
			}
			break;
		case 9: // 错误回调
			int errorCode = (int) data[0];
			String msg1 = (String) data[1];
			Log.d(TAG, "errorCode==" + errorCode + "--description==" + msg1);
			break;

		case 13: // state==3，网络连接失败
			int state = (int) data[0];
			if (state == 3) {
				Log.d(TAG, "网络连接失败");
			}
			break;
		}
	}

	// ----------------------------------------Socket操作-----------------------------------------
	// 连接成功监听
	private SocketLoginListener mSocketLoginListener = new SocketLoginListener() {

		@Override
		public void loginSuccess(Channel channel) {
			// Publishes the socket on MyApplication.chatChannel so that other code can write to
			// it, then broadcasts login_success.
			MyApplication.getInstance().chatChannel = channel;
			if (isReconnected) {
				Toast.makeText(VoiceChatService.this, "网络连接成功", Toast.LENGTH_SHORT).show();
			}
			Intent intent = new Intent();
			intent.setAction("com.quanomex.Quanomex.socket.login_success");
			sendBroadcast(intent);
		}

		@Override
		public void loginFail() {
			// Broadcasts login_fail. mChannel keeps whatever value it had before the attempt.
			Intent intent = new Intent();
			intent.setAction("com.quanomex.Quanomex.socket.login_fail");
			sendBroadcast(intent);
		}
	};

	private void autoHangUp() {
		// Starts a one-second tick. AutoHangUp posts itself again until count reaches 60, which is
		// about 60 seconds, because HOLDE_ON resets count to 0 first.
		task = new AutoHangUp();
		mHandler.postDelayed(task, 1000);
	}

	private void startPlayRing(String ringName) {
		// Picks the audio mode before ringing. On the receiving side, when no first line exists or
		// the current user is not its host, it uses ringtone mode. Otherwise it uses communication
		// mode with the speaker off, so the host hears the ring in the earpiece. Any playback
		// already running is stopped first so that only one ring plays.
		AssetManager manager = getAssets();
		if (!isSelf) {
			if (MyApplication.sMediaObject.firstLine == null
					|| !(MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId)) {
				mAudioManager.setMode(AudioManager.MODE_RINGTONE);
			} else {
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} else {
			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		if (mVoiceManager.isPlaying()) {
			mVoiceManager.stopPlay();
		}
		mVoiceManager.startPlayRing(manager, ringName);
	}

	private VoiceManager mVoiceManager;

	private void startPlayMatchingRing(String name) {
		AssetManager manager = getAssets();
		// Matching rings always use ringtone mode, whichever side is ringing.
		mAudioManager.setMode(AudioManager.MODE_RINGTONE);
		if (mVoiceManager.isPlaying()) {
			mVoiceManager.stopPlay();
		}
		mVoiceManager.startPlayRing(manager, name);
	}

	private void playTipVoice(int ringId, boolean ysq, int isLoop) {
		// ysq true gives normal mode and speaker, false gives communication mode and earpiece.
		// isLoop is passed as SoundPool's loop count: 0 plays once, -1 repeats until stopped, as
		// with the click-time ring.
		if (ysq) {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		mAudioManager.setSpeakerphoneOn(ysq);
		soundPool.play(ringId, 1, 1, 0, isLoop, 1);
	}

	private void stopTipVoice(int ringId) {
		// Releasing the whole pool ends every playing stream, including a looping click-time ring.
		// initSoundPool then reloads the sounds so that later play calls get valid ids.
		soundPool.stop(ringId);
		soundPool.release();
		initSoundPool();
	}

	private void doHangUp() {
		// Leaves the channel first, then removes this event handler so later RTC callbacks no
		// longer reach the service. If recorderTime is above 0, it stops the recording and saves
		// it.
		doLeaveChannel();
		mVoiceChatHelper.event().removeEventHandler(this);
		if (recorderTime > 0) {
			mVoiceChatHelper.rtcEngine().stopAudioRecording();
			insertRecoderToDB();
		}
	}

	private void doLeaveChannel() {
		mVoiceChatHelper.worker().leaveChannel(mVoiceChatHelper.config().mChannel);
	}

	private void doMatchingHangup() {
		// Same teardown as doHangUp but without saving a recording.
		doLeaveChannel();
		mVoiceChatHelper.event().removeEventHandler(this);
	}

	private void startVoiceActivity() {
		// The extras are captured before disMissFloatWindow zeroes chatPageCurrentTime, so the
		// page resumes from the current time. The launch goes through a PendingIntent with
		// FLAG_ACTIVITY_NEW_TASK because it starts from a service context.
		Intent it = new Intent(VoiceChatService.this, ChatVoiceActivity.class);
		it.putExtra(INTENT_SHOW_TIME, chatPageCurrentTime);
		it.putExtra(INTENT_CHAT_TO, chatTo);
		it.putExtra(INTENT_IS_RECORDER, isRecorder);
		it.putExtra(INTENT_RECORDER_TIME, recorderTime);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(VoiceChatService.this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		mDnAnimationMananger.stopFrameAnimation(1);
		disMissFloatWindow();
	}

	private void startMatchActivity(int matchingId) {
		// As in startVoiceActivity, the wait time and elapsed time go into the intent before
		// disMissFloatWindow resets them to 0.
		Intent it = new Intent(VoiceChatService.this, MatchingActivity.class);
		it.putExtra(INTENT_SHOW_TIME, chatPageCurrentTime);
		it.putExtra("intent_matching_id", matchingId);
		it.putExtra("intent_matching_is_answer", isMatchingAnswer);
		it.putExtra(INTENT_MATCHING_WAIT_TIME, matchingWaitTime);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(VoiceChatService.this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		disMissFloatWindow();
	}

	private void showFloatWindow(final long time) {
		// Does nothing while any small window is showing, including the rocket tip. That is why
		// the matching path removes the rocket tip before calling this.
		if (!MyWindowManager.isWindowShowing()) {
			MyWindowManager.createSmallWindow(this, R.layout.float_window_small, new FloatWindowSmallView.SmallWindowEvent() {

				@Override
				public void onClick(View view) {
					if (!isMatching) {
						startVoiceActivity();
					} else {
						startMatchActivity(matchingId);
					}
				}

				@Override
				public void updateViewData(View view) {
					ImageView voice_animation = ((ImageView) view.findViewById(R.id.Voice_animation));
					TextView tv = ((TextView) view.findViewById(R.id.percent));
					TextView recorderStatus = (TextView) view.findViewById(R.id.recorder_status);
					// Normal call: shows elapsed time once answered, otherwise a waiting label.
					// Answered matching: shows elapsed time. Waiting matching: shows the remaining
					// wait time with the matching animation in slot 2.
					if (!isMatching) {
						if (isAnwser) {
							tv.setText(DateUtils.convertTime(chatPageCurrentTime));
						} else {
							tv.setText("等待接听");
						}
						mDnAnimationMananger.stopFrameAnimation(1);
						mDnAnimationMananger.startFrameAnimation(voice_animation, R.drawable.audio_play_voice, 1);
					} else if (isMatchingAnswer) {
						tv.setText(DateUtils.convertTime(chatPageCurrentTime));
						mDnAnimationMananger.stopFrameAnimation(1);
						mDnAnimationMananger.startFrameAnimation(voice_animation, R.drawable.matching_voice_ani, 1);
					} else {
						tv.setText(DateUtils.convertTime(matchingWaitTime));
						mDnAnimationMananger.stopFrameAnimation(2);
						mDnAnimationMananger.startFrameAnimation(voice_animation, R.drawable.matching_floatwindow, 2);
					}
					recorderStatus.setVisibility(isRecorder ? View.VISIBLE : View.GONE);

				}
			});
			// Normal calls keep counting on the current timer from chatPageCurrentTime. Matching
			// stops that timer and replaces it with a wait countdown or a chat timer, depending on
			// isMatchingAnswer.
			if (!isMatching) {
				mTimeHelper.startCountTime(chatPageCurrentTime);
			} else {
				mTimeHelper.stopCountTime();
				if (!isMatchingAnswer) {
					mTimeHelper = new VoiceChatTimeHelper(mHandler, VoiceChatTimeHelper.TIME_TYPE_MATCHING_WAIT);
					mTimeHelper.startCountTime(matchingWaitTime);
				} else {
					mTimeHelper = new VoiceChatTimeHelper(mHandler, VoiceChatTimeHelper.TIME_TYPE_CHAT);
					mTimeHelper.startCountTime(chatPageCurrentTime);
				}
			}
		}
	}

	private void disMissFloatWindow() {
		// Acts only while a window is showing. It then stops the timer and zeroes both times, so
		// with no window visible the timer keeps running.
		if (MyWindowManager.isWindowShowing()) {
			MyWindowManager.removeSmallWindow(MyApplication.getInstance());
			mTimeHelper.stopCountTime();
			chatPageCurrentTime = 0;
			matchingWaitTime = 0;
		}
	}

	private void answer() {
		// Routes audio to the earpiece by default, then joins the channel named by the decimal
		// form of channel with the configured uid (channel 12345 joins "12345"). Finally it adds
		// this service as event handler so the callbacks above start arriving.
		mVoiceChatHelper.rtcEngine().setDefaultAudioRoutetoSpeakerphone(false);
		mVoiceChatHelper.worker().joinChannel(String.valueOf(channel), mVoiceChatHelper.config().mUid);
		mVoiceChatHelper.event().addEventHandler(this);
	}

	private void regist() {
		// Lists every action handled in onReceive. An action missing here never reaches the
		// receiver.
		mBroadcastReceiver = new VoiceChatBroadcastReceiver(new WeakReference<>(this));
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER_ACTION_ON_ANSWER);
		filter.addAction(RECEIVER_ACTION_HOLDE_ON);
		filter.addAction(RECEIVER_ACTION_ON_HANG_UP);
		filter.addAction(RECEIVER_ACTION_ON_REFUSE);
		filter.addAction(RECEIVER_ACTION_ON_CANCEL);
		filter.addAction(RECEIVER_ACTION_SHOW_FLOAT_WINDOW);
		filter.addAction(RECEIVER_ACTION__DISMISS_FLOAT_WINDOW);
		filter.addAction(RECEIVER_ACTION__VOICE_CHANNEL_CHANGE);
		filter.addAction(RECEIVER_ACTION__VOICE_RECORDER_START);
		filter.addAction(RECEIVER_ACTION__VOICE_RECORDER_STOP);
		filter.addAction(RECEIVER_ACTION__UPDATE_FLOAT_WINDOW);
		filter.addAction(RECEIVER_ACTION_PLAY_RESERVE_TIME_RING);
		filter.addAction(RECEIVER_ACTION_STOP_RESERVE_TIME_RING);
		filter.addAction(RECEIVER_ACTION_DIMISS_FLOAT_WINDOW_2);

		filter.addAction(RECEIVER_ACTION_MATCHING_ON_ANSWER);
		filter.addAction(RECEIVER_ACTION_MATCHING_HANG_UP);
		filter.addAction(RECEIVER_ACTION_SHOW_MATCHING_FLOAT_WINDOW);
		filter.addAction(RECEIVER_ACTION_MATCHING_WAIT);
		filter.addAction(RECEIVER_ACTION_RELEASE_SOUND);

		filter.addAction(RECEIVER_ACTION_SHOW_ROCKET_TIP);
		filter.addAction(RECEIVER_ACTION_DISMISS_ROCKET_TIP);
		filter.addAction(RECEIVER_ACTION_CLEAR_ROCKET_TIP);

		filter.addAction(RECRIVER_ACTION_SEND_MESSAGE);

		filter.addAction(SOCKET_LOGIN_OUT);
		filter.addAction(SOCKET_CONNECTED);
		// From API 33 on, a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from being delivered.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}
	}

	private void unRegist() {
		// The null check makes a second call a no-op. Cancelling the Timer discards its pending
		// tasks, and a cancelled Timer cannot take new ones, which is why regist always builds a
		// new receiver.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver.mTimer.cancel();
			mBroadcastReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		// Releases the receiver, every pending handler post, the sound pool and the socket. The
		// upload thread is stopped as well.
		super.onDestroy();
		unRegist();
		mHandler.removeCallbacksAndMessages(null);
		soundPool.release();
		if (mChannel != null) {
			mChannel.close();
			mChannel = null;
		}
		rocketPopu = null;
		UploadVoiceFileThread.getInstance().destory();
	}

	private void handleVoiceChannelChange(int changeType) {
		// Values 1 and 2 mute or unmute the local microphone stream. Values 3 and 4 turn the
		// speakerphone on or off.
		switch (changeType) {
		case VOICE_CHANNEL_CHANGE_JY:
			mVoiceChatHelper.rtcEngine().muteLocalAudioStream(true);
			break;
		case VOICE_CHANNEL_CHANGE_NOT_JY:
			mVoiceChatHelper.rtcEngine().muteLocalAudioStream(false);
			break;
		case VOICE_CHANNEL_CHANGE_YSQ:
			mVoiceChatHelper.rtcEngine().setEnableSpeakerphone(true);
			break;
		case VOICE_CHANNEL_CHANGE_TT:
			mVoiceChatHelper.rtcEngine().setEnableSpeakerphone(false);
			break;
		}
	}

	/**
	 * Built on the thread that creates the service, the main thread, so timer ticks and posted
	 * connect results all run there and can touch the views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VoiceChatTimeHelper.TIME_TYPE_CHAT: // 通话计时
				// msg.obj is the elapsed time in milliseconds, boxed as a Long.
				chatPageCurrentTime = (long) msg.obj;

				MyWindowManager.updateSmallWindow(MyApplication.getInstance()); // 更新浮动窗口内容
				// 7,200,000 ms is the two-hour limit. Every tick at or past it repeats the host
				// hang-up, and for a matching call it sends HangupMaching for
				// MyApplication.channelId and clears the matching flags.
				if (chatPageCurrentTime >= 7200000 && MyApplication.sMediaObject.firstLine != null) { // 两小时主动挂断
					if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId && MyApplication.chatVoiceModle != null) {
						MyApplication.chatVoiceModle.doHangUp();
					}
					if (MyApplication.sMediaObject.firstLine.isMatching) {
						HangupMaching hangupMaching = new HangupMaching();
						hangupMaching.dnAudioChatId = MyApplication.channelId;
						hangupMaching.dnAgUserId = MyApplication.sMediaObject.firstLine.getDnDirUserId();
						ChatUtils.sendMessage(hangupMaching, SocketCommandType.HANGUP_MATCHING_CALL);
						disMissFloatWindow();
						isMatchingAnswer = false;
						isMatching = false;
					}
				}
				// Uses exact equality with 300,000 ms, so the add-friend prompt appears only on a
				// tick that reports exactly that value, and only for matching calls.
				if (chatPageCurrentTime == 5 * 60 * 1000) { // 五分钟后询问是否加好友
					if (firstLine != null) {
						if (firstLine.isMatching) {
							Intent intent = new Intent();
							intent.setAction("show_add_friend_dialog");
							sendBroadcast(intent);
						}
					}
				}
				break;
			case VoiceChatTimeHelper.TIME_TYPE_RECORDER: // 录音计时
				recorderTime = (long) msg.obj;
				break;
			case VoiceChatTimeHelper.TIME_TYPE_MATCHING_WAIT: // 匹配等待倒计时
				// msg.obj is the remaining wait in milliseconds. When it reaches 0 or less before
				// anyone answers, the service cancels matching on the server, hides the window,
				// silences rings and clears firstLine.
				matchingWaitTime = (long) msg.obj;
				if (!isMatchingAnswer) {
					if (matchingWaitTime <= 0) {
						ChatUtils.sendMessage(new CancelMatching(), SocketCommandType.CANCEL_MATCHING);
						VoiceChatService.this.disMissFloatWindow();
						mVoiceManager.stopPlay();
						soundPool.release();
						initSoundPool();
						firstLine = null;
					}
				}
				MyWindowManager.updateSmallWindow(MyApplication.getInstance()); // 更新浮动窗口内容
				break;
			}
		}
	};

	/**
	 * Ticks once per second. At count 60 it either broadcasts close_voice_chat with close_type 4
	 * when the call is still unanswered, or simply stops reposting when it was answered.
	 */
	private class AutoHangUp implements Runnable {

		@Override
		public void run() {
			count++;
			if (count >= 60) {
				if (!isAnwser) {
					mVoiceManager.stopPlay();
					Intent intent = new Intent();
					intent.setAction("close_voice_chat");
					intent.putExtra("close_type", 4);
					sendBroadcast(intent);
					disMissFloatWindow();
					mHandler.removeCallbacks(this);
					count = 0;
				}
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}

	}

	private List<LocalVoiceFileBean> files = new ArrayList<LocalVoiceFileBean>();
	/**
	 * Current ticker. Hang-up, refuse and cancel remove it from mHandler.
	 */
	private AutoHangUp task;
	private int count;

	private void showRocketTip() {
		// Unlike showFloatWindow, this does not check for an existing window first. A click opens
		// the rocket dialog through a broadcast when the app is in the foreground, and otherwise
		// launches the main activity.
		MyWindowManager.createSmallWindow(MyApplication.getInstance(), R.layout.float_rocket_tip, new FloatWindowSmallView.SmallWindowEvent() {

			@Override
			public void onClick(View view) {
				if (DNAppUtil.isForeground(VoiceChatService.this)) {
					Intent intent = new Intent();
					intent.setAction("show_rocket_dialog");
					sendBroadcast(intent);
				} else {
					Intent it = new Intent(VoiceChatService.this, MainFragmentActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pi = PendingIntent.getActivity(VoiceChatService.this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
					try {
						pi.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void updateViewData(View view) {
				ImageView animation = (ImageView) view.findViewById(R.id.animation);
				mDnAnimationMananger.startFrameAnimation(animation, R.drawable.rocket_tip, 1);
			}
		});
		MyWindowManager.updateSmallWindow(MyApplication.getInstance()); // 更新浮动窗口内容
	}

	private void dismissRocketTip() {
		if (MyWindowManager.isWindowShowing()) {
			// Removes the window only when it is the rocket tip, so an active call window is left
			// in place.
			if (MyWindowManager.isIsRocket()) {
				MyWindowManager.removeSmallWindow(MyApplication.getInstance());
			}
		}
	}

	/**
	 * Set when recording starts and cleared by insertRecoderToDB after a successful insert. Its
	 * presence also gates the save in onUserOffline.
	 */
	private String recorderFilePath;
	/**
	 * Sound-pool ids keyed 1 to 3, refilled by initSoundPool after every release.
	 */
	Map<Integer, Integer> musicId = new HashMap<>();
	private SoundPool soundPool;
	private int currentPlayId;

	/**
	 * Static so that it does not capture the service implicitly. The service comes from the
	 * WeakReference once, in the constructor. mTimer runs delayed matching tasks on its own
	 * thread. isClose marks a matching session that was closed on this side, so a later
	 * MATCHING_HANG_UP skips the tip sound and the restart.
	 */
	static class VoiceChatBroadcastReceiver extends BroadcastReceiver {
		private VoiceChatService mService;
		private TimerTask mTimerTask;
		private Timer mTimer;
		private boolean isClose;

		public VoiceChatBroadcastReceiver(WeakReference<VoiceChatService> reference) {
			mService = reference.get();
			mTimer = new Timer();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcast receivers run on the main thread, so each branch below runs in order with
			// mHandler's messages.
			if (mService != null) {
				String action = intent.getAction();
				if (RECEIVER_ACTION_SHOW_FLOAT_WINDOW.equals(action)) {
					// Restores the elapsed and recording times from the extras. A recording above
					// 0 gets its own counting timer before the window is shown.
					mService.chatPageCurrentTime = intent.getLongExtra(INTENT_CURRENT_CHAT_TIME, 0);
					mService.recorderTime = intent.getLongExtra(INTENT_RECORDER_TIME, 0);
					if (mService.recorderTime > 0) {
						mService.mRecorderTimeHelper = new VoiceChatTimeHelper(mService.mHandler, VoiceChatTimeHelper.TIME_TYPE_RECORDER);
						mService.mRecorderTimeHelper.startCountTime(mService.recorderTime);
					}
					mService.showFloatWindow(mService.chatPageCurrentTime);
				} else if (RECEIVER_ACTION_HOLDE_ON.equals(action)) { // 获取数据 并播放铃声
					this.mService.isSelf = intent.getBooleanExtra(INTENT_IS_SELF, false);
					mService.chatTo = (MediaChatTo) intent.getSerializableExtra(INTENT_CHAT_TO);
					mService.firstLine = (RespAudioChat) intent.getSerializableExtra(INTENT_FIRST_LINE);
					mService.startPlayRing("ring.mp3");
					mService.count = 0;
					// firstLine must be in the intent, because it is dereferenced here. Only the
					// caller, the host of the line, gets the 60-second auto hang-up.
					if (mService.firstLine.getDnHostUserId() == mService.userBean.dnUserId) {
						mService.autoHangUp();
					}
					mService.isAnwser = false;
				} else if (RECEIVER_ACTION__DISMISS_FLOAT_WINDOW.equals(action)) {
					mService.chatTo = (MediaChatTo) intent.getSerializableExtra(INTENT_CHAT_TO);
					// chatPageCurrentTime is read into the intent before disMissFloatWindow resets
					// it.
					Intent i = new Intent(mService.getApplicationContext(), ChatVoiceActivity.class);
					i.putExtra(INTENT_SHOW_TIME, mService.chatPageCurrentTime);
					i.putExtra(INTENT_CHAT_TO, mService.chatTo);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mService.startActivity(i);
					mService.disMissFloatWindow();
				} else if (RECEIVER_ACTION_ON_ANSWER.equals(action)) {
					// The channel extra defaults to 0 when missing. The chat timer is restarted
					// from 0 after joining.
					mService.channel = intent.getLongExtra("channel", 0);
					mService.chatTo = (MediaChatTo) intent.getSerializableExtra(INTENT_CHAT_TO);
					mService.chatPageCurrentTime = 0;
					mService.mVoiceManager.stopPlay();
					mService.isAnwser = true;
					mService.answer();
					if (mService.mTimeHelper != null) {
						mService.mTimeHelper.stopCountTime();
					}
					mService.mTimeHelper = new VoiceChatTimeHelper(mService.mHandler, VoiceChatTimeHelper.TIME_TYPE_CHAT);
					mService.mTimeHelper.startCountTime(mService.chatPageCurrentTime);
				} else if (RECEIVER_ACTION_ON_HANG_UP.equals(action)) {
					mService.mVoiceManager.stopPlay();
					// A finish time of 0 or less falls back to the elapsed time: with no extra and
					// chatPageCurrentTime 42000, the report sends 42000.
					long time = intent.getLongExtra(INTENT_VOICE_FINISH_TIME, 0);
					if (time <= 0) {
						time = mService.chatPageCurrentTime;
					}
					mService.isRecorder = false;
					boolean hasSecond = intent.getBooleanExtra(INTENT_IS_HAS_SECEND, false);
					boolean isYSQ = intent.getBooleanExtra(INTENT_IS_YSQ, false);
					// The recording time from the extra decides whether doHangUp stops and saves a
					// recording. The extra defaults to 0, which skips the save.
					mService.recorderTime = intent.getLongExtra(INTENT_RECORDER_TIME, 0);
					mService.doHangUp();
					mService.isAnwser = false;
					mService.mHandler.removeCallbacks(mService.task);
					if (mService.firstLine != null && !hasSecond) {
						Intent intent2 = new Intent();
						intent2.setAction("update_chat_data");
						intent2.putExtra("chat_time", time);
						intent2.putExtra("type", 1);

						mService.sendBroadcast(intent2);
					}
					// With a second call waiting, the window stays and answer_secend is broadcast.
					// Otherwise the window closes, the hang-up tip plays once, and firstLine is
					// cleared.
					if (hasSecond) {
						Intent it = new Intent();
						it.setAction("com.quanomex.answer_secend");
						mService.sendBroadcast(it);
					} else {
						mService.disMissFloatWindow();
					}
					if (!hasSecond) {
						mService.playTipVoice(mService.musicId.get(1), isYSQ, 0);
						mService.firstLine = null;
					}
				} else if (RECEIVER_ACTION_ON_REFUSE.equals(action)) {
					mService.mVoiceManager.stopPlay();
					mService.isAnwser = false;
					mService.disMissFloatWindow();
					mService.mHandler.removeCallbacks(mService.task);
					long time = intent.getLongExtra(INTENT_VOICE_FINISH_TIME, 0);
					// Without a received second call, the refusal is reported as type 5. Otherwise
					// the second call is started for the first line's host and the flag is reset.
					if (!MyApplication.isReciveSecond) {
						Intent intent2 = new Intent();
						intent2.setAction("update_chat_data");
						intent2.putExtra("chat_time", time);
						intent2.putExtra("type", 5);
						mService.sendBroadcast(intent2);
					} else if (MyApplication.sMediaObject.secondLine != null && MyApplication.chatVoiceModle != null) {
						MyApplication.chatVoiceModle.secondVoice(MyApplication.sMediaObject.firstLine.getDnHostUserId());
						MyApplication.isReciveSecond = false;
					}
				} else if (RECEIVER_ACTION_ON_CANCEL.equals(action)) {
					mService.mVoiceManager.stopPlay();
					mService.isAnwser = false;
					mService.disMissFloatWindow();
					mService.mHandler.removeCallbacks(mService.task);
					long time = intent.getLongExtra(INTENT_VOICE_FINISH_TIME, 0);
					// The cancel type from the extra, 0 by default, is passed straight into the
					// update_chat_data broadcast.
					int type = intent.getIntExtra(INTENT_VOICE_CANCEL_TYPE, 0);
					if (mService.firstLine != null && !MyApplication.isReciveSecond) {
						Intent intent2 = new Intent();
						intent2.setAction("update_chat_data");
						intent2.putExtra("chat_time", time);
						intent2.putExtra("type", type);

						mService.sendBroadcast(intent2);
					}
					if (MyApplication.isReciveSecond) {
						if (MyApplication.sMediaObject.secondLine != null) {
							if (MyApplication.chatVoiceModle != null) {
								MyApplication.chatVoiceModle.secondVoice(MyApplication.sMediaObject.firstLine.getDnHostUserId());
								MyApplication.isReciveSecond = false;
							}
						}
					}
				} else if (RECEIVER_ACTION__VOICE_CHANNEL_CHANGE.equals(action)) {
					int type = intent.getIntExtra(INTENT_VOICE_CHANNEL_CHANGE, 0);
					mService.handleVoiceChannelChange(type);
				} else if (RECEIVER_ACTION__VOICE_RECORDER_START.equals(action)) {
					// Records at 48000 Hz on 2 channels with 1024 samples per callback. The file
					// is a .wav under quanomexCache in external storage, named from the current
					// time formatted yyyyMMddHHmmss.
					mService.mVoiceChatHelper.rtcEngine().setRecordingAudioFrameParameters(48000, 2, 0, 1024);
					mService.recorderFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "quanomexCache" + File.separator
						+ DateUtils.convertTime2yyyyMMddHHmmss(System.currentTimeMillis()) + ".wav";
					mService.mVoiceChatHelper.rtcEngine().startAudioRecording(mService.recorderFilePath, 0);
					mService.isRecorder = true;
				} else if (RECEIVER_ACTION__VOICE_RECORDER_STOP.equals(action)) {
					// The recording time comes from the sender's extra, so the saved length is
					// what the page reports, in milliseconds before division by 1000.
					mService.recorderTime = intent.getLongExtra(INTENT_RECORDER_TIME, 0);
					mService.mVoiceChatHelper.rtcEngine().stopAudioRecording();
					Toast.makeText(mService, "录音已结束", Toast.LENGTH_SHORT).show();
					mService.insertRecoderToDB();
					mService.isRecorder = false;
				} else if (RECEIVER_ACTION__UPDATE_FLOAT_WINDOW.equals(action)) {
					// Answers and opens the chat page in one step, from a floating window that was
					// showing an unanswered call.
					mService.chatTo = (MediaChatTo) intent.getSerializableExtra(INTENT_CHAT_TO);
					mService.mVoiceManager.stopPlay();
					mService.isAnwser = true;
					mService.answer();
					mService.startVoiceActivity();
				} else if (RECEIVER_ACTION_PLAY_RESERVE_TIME_RING.equals(action)) {
					boolean isYSQ = intent.getBooleanExtra(INTENT_IS_YSQ, false);
					// Loop -1 keeps the click-time ring going until STOP_RESERVE_TIME_RING
					// releases the pool.
					mService.playTipVoice(mService.musicId.get(2), isYSQ, -1);
				} else if (RECEIVER_ACTION_STOP_RESERVE_TIME_RING.equals(action)) {
					mService.stopTipVoice(mService.musicId.get(2));
				} else if (RECEIVER_ACTION_DIMISS_FLOAT_WINDOW_2.equals(action)) {
					mService.disMissFloatWindow();
				} else if (RECEIVER_ACTION_MATCHING_ON_ANSWER.equals(action)) { // 匹配语音接收方同意
					mService.isMatchingAnswer = true;
					isClose = false;
					mService.mVoiceManager.stopPlay();
					// The success sound plays one second later on the Timer's thread. The pending
					// wait-ring task is cancelled so it cannot restart the waiting ring after the
					// answer.
					mTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							mService.playTipVoice(mService.musicId.get(3), false, 0);
						}
					}, 1000);
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
					if (mService.mTimeHelper != null) {
						mService.mTimeHelper.stopCountTime();
					}
					// Resets the wait budget to 600,000 ms, which is ten minutes, for the next
					// round.
					mService.matchingWaitTime = 10 * 60 * 1000;
					mService.chatPageCurrentTime = 0;
					answerMatching(intent);
				} else if (RECEIVER_ACTION_MATCHING_HANG_UP.equals(action)) {
					Intent intent3 = new Intent();
					intent3.setAction("dis_add_friend_dialog");
					mService.sendBroadcast(intent3);
					mService.doMatchingHangup();
					// If this side hung up, the reported time is the service's remaining wait
					// time. Otherwise it comes from the extra with default 0.
					mService.isMeHangup = intent.getBooleanExtra(INTENT_IS_ME_HANGUP_MATCHING, false);
					boolean isThirdVoice = intent.getBooleanExtra("intent_is_third_voice", false);
					long time = intent.getLongExtra(INTENT_MATCHING_WAIT_TIME, 0);
					if (mService.isMeHangup) {
						time = mService.matchingWaitTime;
					}
					if (!mService.isMeHangup) {
						Intent intent2 = new Intent();
						intent2.setAction("update_chat_data");
						intent2.putExtra("chat_time", time);
						intent2.putExtra("type", 1);
						intent2.putExtra("isMatching", true);
						mService.sendBroadcast(intent2);
					} else {
						Intent intent2 = new Intent();
						intent2.setAction("update_chat_data");
						intent2.putExtra("chat_time", time);
						intent2.putExtra("type", 1);
						intent2.putExtra("isMatching", true);
						mService.sendBroadcast(intent2);
					}
					mService.isMatchingAnswer = false;
					mService.matchingWaitTime = 10 * 60 * 1000;
					mService.chatPageCurrentTime = 0;
					// A third voice only silences the ring and the timer. The else path plays the
					// hang-up tip on the speaker and, unless isClose is set, decides between
					// continuing matching and ending it.
					if (isThirdVoice) {
						mService.mVoiceManager.stopPlay();
						if (mService.mTimeHelper != null) {
							mService.mTimeHelper.stopCountTime();
						}
					} else {
						if (!isClose) {
							mService.playTipVoice(mService.musicId.get(1), true, 0);
							if (!mService.isMatchingAnswer) {
								if (!mService.isMeHangup) { // 发起方若不是主动挂断那么继续匹配
									mService.isMatching = true;
									Intent intent2 = new Intent();
									intent2.setAction("matching_continue");
									mService.sendBroadcast(intent2);
								} else {
									mService.isMatching = false;
								}
							}
							if (mTimerTask != null) {
								mTimerTask.cancel();
							}
							// Runs 2.5 seconds later on the Timer thread and rechecks the flags at
							// that time. A call answered in between, which sets isMatchingAnswer,
							// makes the task do nothing.
							mTimerTask = new TimerTask() {

								@Override
								public void run() {
									if (!mService.isMatchingAnswer) {
										if (!mService.isMeHangup) {
											isClose = false;
											mService.startPlayMatchingRing("matchingwati.mp3");
										} else {
											isClose = true;
											mService.mVoiceManager.stopPlay();
											mService.disMissFloatWindow();
											Intent intent = new Intent();
											intent.setAction("matching_over");
											mService.sendBroadcast(intent);
										}
									}
								}
							};
							mTimer.schedule(mTimerTask, 2500);
							// The wait countdown restarts from matchingWaitTime, 600,000 ms here,
							// only when a timer already exists.
							if (!mService.isMeHangup) {
								if (mService.mTimeHelper != null) {
									mService.mTimeHelper.stopCountTime();
									mService.mTimeHelper = new VoiceChatTimeHelper(mService.mHandler, VoiceChatTimeHelper.TIME_TYPE_MATCHING_WAIT);
									mService.mTimeHelper.startCountTime(mService.matchingWaitTime);
								}
							}
							if (mService.isMeHangup) {
								if (mService.mTimeHelper != null) {
									mService.mTimeHelper.stopCountTime();
								}
								mService.mVoiceManager.stopPlay();
								mService.disMissFloatWindow();
							}

						}
					}
				} else if (RECEIVER_ACTION_SHOW_MATCHING_FLOAT_WINDOW.equals(action)) {
					// Reads the matching state from the extras. The rocket tip is removed first,
					// because showFloatWindow refuses to open while any window is showing.
					mService.isMatching = true;
					mService.isMatchingAnswer = intent.getBooleanExtra(INTENT_IS_MATCHING_ANSWER, false);
					mService.chatPageCurrentTime = intent.getLongExtra(INTENT_CURRENT_CHAT_TIME, 0);
					mService.matchingId = intent.getIntExtra("intent_matching_id", 0);
					mService.matchingWaitTime = intent.getLongExtra(INTENT_MATCHING_WAIT_TIME, 0);
					mService.dismissRocketTip();
					mService.showFloatWindow(mService.chatPageCurrentTime);
				} else if (RECEIVER_ACTION_MATCHING_WAIT.equals(action)) {
					// Stores the first line and clears isClose so the next hang-up can play tips
					// again. Then it starts the waiting ring.
					mService.firstLine = (RespAudioChat) intent.getSerializableExtra(INTENT_FIRST_LINE);
					isClose = false;
					mService.startPlayMatchingRing("matchingwati.mp3");
				} else if (RECEIVER_ACTION_RELEASE_SOUND.equals(action)) {
					// Marks the session as closed on this side, reloads the sound pool to silence
					// tips, and drops every pending handler post, including AutoHangUp ticks and
					// queued timer messages.
					mService.isMeHangup = true;
					mService.mVoiceManager.stopPlay();
					mService.soundPool.release();
					mService.initSoundPool();
					isClose = true;
					mService.chatPageCurrentTime = 0;
					if (mService.mTimeHelper != null) {
						mService.mTimeHelper.stopCountTime();
					}
					mService.mHandler.removeCallbacksAndMessages(null);
				} else if (RECEIVER_ACTION_SHOW_ROCKET_TIP.equals(action)) {
					mService.showRocketTip();
				} else if (RECEIVER_ACTION_DISMISS_ROCKET_TIP.equals(action)) {
					mService.dismissRocketTip();
				} else if (RECEIVER_ACTION_CLEAR_ROCKET_TIP.equals(action)) {
					mService.rocketPopu = null;
				} else if (RECRIVER_ACTION_SEND_MESSAGE.equals(action)) {
					ISetDataTransPacket packet = (ISetDataTransPacket) intent.getSerializableExtra(INTENT_MESSAGE_DATA);
					int msgType = intent.getIntExtra(INTENT_MESSAGE_TYPE, -1);
					// Forwards the packet. It is dropped when no socket is open.
					mService.sendMessage(packet, msgType);
				} else if (SOCKET_LOGIN_OUT.equals(action)) {
					// 停止匹配计时
					if (mService.isMatching) {
						// Matching ends through doMatchingHangup with its fields reset. A normal
						// call goes through doHangUp, which saves any active recording.
						mService.doMatchingHangup();
						mService.isMatchingAnswer = false;
						mService.matchingWaitTime = 10 * 60 * 1000;
						mService.chatPageCurrentTime = 0;
					} else {
						mService.doHangUp();
					}
					// Teardown continues here. unRegist runs after stopSelf, so onDestroy later
					// finds the receiver already null and skips it.
					mService.mVoiceManager.stopPlay();
					mService.chatTo = null;
					mService.chatPageCurrentTime = 0;
					mService.disMissFloatWindow();
					mService.stopSelf();
					mService.unRegist();
					if (mService.mChannel != null) {
						mService.mChannel.close();
					}
					mService.mChannel = null;
					mService.mHandler.removeCallbacksAndMessages(null);
					mService.chatPageCurrentTime = 0;
					mService.firstLine = null;
				} else if (SOCKET_CONNECTED.equals(action)) {

					// The old socket is closed before connecting, because connect() does nothing
					// while mChannel is still active. The receiver is rebuilt, which also cancels
					// its Timer and any pending matching tasks.
					mService.isReconnected = true;
					if (mService.mChannel != null) {
						mService.mChannel.close();
						mService.mChannel = null;
					}
					mService.mHandler.removeCallbacksAndMessages(null);
					UserBean userBean = (UserBean) intent.getSerializableExtra(INTENT_CURRENT_LOGIN_USER);
					mService.unRegist();
					mService.regist();
					mService.connect(mService, mService.mHandler, userBean, mService.mSocketLoginListener);
				}
			}
		}

		private void answerMatching(Intent intent) {
			// With a result present, the service uses its dnAudioChatId as the channel and passes
			// dnAgUserId as the matching id to the page. answer() runs either way, joining
			// whatever channel value is current.
			mService.curMatching = (RespMatching) intent.getSerializableExtra("intent_matching_result");
			if (mService.curMatching != null) {
				mService.channel = mService.curMatching.dnAudioChatId;
				mService.chatPageCurrentTime = 0;
				mService.startMatchActivity(mService.curMatching.dnAgUserId);
				mService.disMissFloatWindow();
			}

			if (mService.mTimeHelper != null) {
				mService.mTimeHelper.stopCountTime();
			}
			mService.answer();
		}

	}

	// --------------------------------------缓存的本地的语音文件-----------------------------------------
	private void insertRecoderToDB() {
		// Saves only when a path is set and no row already has this file name. The length is
		// stored in whole seconds, so 65,400 ms becomes 65. After the insert, the service rereads
		// this peer's rows for upload and clears the path and time so the same file is not saved
		// twice.
		if (TextUtils.isNotEmpty(recorderFilePath)) {
			ContentValues values = new ContentValues();
			File file = new File(recorderFilePath);
			// 存入文件数据库
			if (!hasThisFile(file)) {
				values.put("filename", file.getName());
				values.put("filepath", file.getAbsolutePath());
				values.put("withWho", chatTo.withWho);
				values.put("myIdentity", chatTo.dnMyIdentity);
				values.put("otherIdentity", chatTo.dnAgainstIdentity);
				values.put("time", System.currentTimeMillis());
				values.put("length", recorderTime / 1000);
				SQLiteUtil.getInstance().execInsert("recorder", values);
				queryLocalFile();
				recorderTime = 0;
				recorderFilePath = null;
			}
		}
	}

	private boolean hasThisFile(File file) {
		// 转义单引号，避免文件名破坏SQL语句
		String sql = "select count(id) from recorder where filename LIKE '" + file.getName().replace("'", "''") + "'";
		Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count > 0 ? true : false;
	}

	private void queryLocalFile() {
		// The peer ids are joined into the SQL as numbers. Columns are read by position in the
		// order id, withWho, filename, myIdentity, otherIdentity, filepath, time, length, so the
		// table's column order must match. Every stored row for this peer is queued again, not
		// only the new one.
		String sql = "select * from recorder where withWho=" + chatTo.withWho + " and myIdentity=" + chatTo.dnMyIdentity + " and otherIdentity="
			+ chatTo.dnAgainstIdentity;
		Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
		if (cursor != null) {
			List<LocalVoiceFileBean> temp = new ArrayList<>();
			while (cursor.moveToNext()) {
				LocalVoiceFileBean bean = new LocalVoiceFileBean();
				bean.id = cursor.getInt(0);
				bean.withWho = cursor.getInt(1);
				bean.fileName = cursor.getString(2);
				bean.myIdentity = cursor.getInt(3);
				bean.otherIdentity = cursor.getInt(4);
				bean.filePath = cursor.getString(5);
				bean.time = cursor.getLong(6);
				bean.length = cursor.getLong(7);
				temp.add(bean);
				Log.i("UploadVoiceFileThread", "本地保存的录音文件==" + bean.filePath);
			}
			if (temp.size() > 0) {
				UploadVoiceFileThread.getInstance().addALl(temp);
			}
			cursor.close();
		}
	}

	// --------------------------关于socket的操作------------------------------------------
	private void connect(final Context context, final Handler handler, UserBean userBean, final SocketLoginListener loginListener) {
		// Runs only when no socket is open or the current one is inactive. Otherwise it returns
		// without calling the listener.
		if (mChannel == null || !mChannel.isActive()) {
			final ReqUserConnect cp = new ReqUserConnect();
			cp.dnAccountId = userBean.dnAccountId;
			cp.dnUserId = userBean.dnUserId;
			// A stored btnRoleUser above 2 sends role 1 and anything else sends 0: 3 gives 1, 2
			// gives 0.
			cp.dnRole = S.getInt(this, "btnRoleUser") > 2 ? 1 : 0;
			cp.dnToken = userBean.dnToken;
			final DataTransPacket message = new DataTransPacket(cp);
			message.pid = SocketCommandType.USER_CONNECT;
			message.seq = 1;
			Log.d("socketInit ", "socketInit dnUserId=" + cp.dnUserId);
			// A missing host or port 0 shows a toast and calls neither loginSuccess nor loginFail.
			if (userBean.dnIp != null && userBean.dnPort != 0) {
				// Each attempt gets its own event loop group. It is shut down on failure, or when
				// the connected socket later closes.
				final NioEventLoopGroup mGroup = new NioEventLoopGroup();
				try {
					Bootstrap bootstrap = new Bootstrap();
					bootstrap.group(mGroup);
					bootstrap.channel(NioSocketChannel.class);
					bootstrap.handler(new JsonClientInitializer(message, context, handler));
					bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
					bootstrap.option(ChannelOption.TCP_NODELAY, true);
					// Keep-alive on, Nagle's algorithm off, and the connect attempt fails after 15
					// seconds.
					bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 15 * 1000);
					// 客户端连接服务器; the main thread does not wait for it, the outcome comes back on handler
					bootstrap.connect(new InetSocketAddress(userBean.dnIp, userBean.dnPort)).addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(final ChannelFuture cf) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (!cf.isSuccess()) {
										mGroup.shutdownGracefully();
										loginListener.loginFail();
									} else {
										Channel mChannel = cf.channel();
										// The field is set before loginSuccess runs, so listeners
										// can already send through sendMessage.
										VoiceChatService.this.mChannel = mChannel;
										mChannel.closeFuture().addListener(new ChannelFutureListener() {
											@Override
											public void operationComplete(ChannelFuture future) {
												mGroup.shutdownGracefully();
											}
										});
										Log.i("socketInit", "socketInit: 连接成功！");
										loginListener.loginSuccess(mChannel);
									}
								}
							});
						}
					});
				} catch (Exception e) {
					// Covers exceptions thrown while setting up the connect. Failures that happen
					// later arrive through the future as isSuccess() false.
					mGroup.shutdownGracefully();
					loginListener.loginFail();
				}
			} else {
				MyApplication.makeShortToast("无法连接到服务器！");
			}
		}
	}

	/**
	 * 发送数据
	 */
	private void sendMessage(ISetDataTransPacket packet, int socketCommandType) {
		// Each packet is sent with seq 1 and logged as JSON before writing. It goes through this
		// service's socket, not MyApplication.chatChannel.
		final DataTransPacket message = new DataTransPacket(packet);
		message.pid = socketCommandType;
		message.seq = 1;
		Log.e("发送消息", "向服务器发送消息" + JSON.toJSONString(message));
		if (mChannel != null) {
			mChannel.writeAndFlush(message);
		}
	}
}
