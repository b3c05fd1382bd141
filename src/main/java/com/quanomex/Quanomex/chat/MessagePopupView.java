/*
 * Shows one message-board entry in a centered popup that cannot be cancelled, lets the user record
 * a voice reply, play it back and send it. show() fills the view from a MessageBoardBean and
 * stores the order and user ids that sendReply needs later. onClick is the control logic: it
 * toggles the record, stop, play, pause and reset icons so only the controls valid for the current
 * state are visible. Sending runs uploadAudio (token, then upload), then sendReply (server post,
 * then a local chat entry). mPlayer is shared by playAudio, stopPlaying and a progress-polling
 * thread that feeds playHandler, which moves mPb_record.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.allaysorrow.MessageBoardBean;
import com.quanomex.Quanomex.allaysorrow.ReqReplyMessage;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.utils.UUIDGenerator;
import com.quanomex.Quanomex.views.XWEditText;
import com.gardeno.QiNiuUtils;
import com.gardeno.core.record.RecordUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;

import java.io.IOException;

import okhttp3.Response;

public class MessagePopupView extends PopupView implements View.OnClickListener {
	private View record_ui;
	private LinearLayout mLl_leave_message;
	private TextView mTv_message_type;
	private XWEditText mTv_leave_message;
	private Button mBtn_reply;
	private ImageView mIv_dismiss;

	private TextView mTv_price;
	private TextView mTv_huifu;

	private LinearLayout mLl_record;
	private ImageView mIv_play;
	private ImageView mIv_record;
	private ImageView mIv_pause;
	private ImageView mIv_stop;
	private ProgressBar mPb_record;
	private ImageView mIv_reset;

	private LinearLayout mLl_reply;
	private Button mBtn_cancle;
	private Button mBtn_send;
	private ChatListBean listBean;
	private RecordUtils recordUtils;
	private MediaPlayer mPlayer;

	/**
	 * Needs the layout inflated first; the constructor calls it right after inflate and before
	 * initData, which hands mPb_record to RecordUtils.
	 */
	private void bindViews() {
		record_ui = this.findViewById(R.id.record_ui);
		mLl_leave_message = (LinearLayout) this
				.findViewById(R.id.ll_leave_message);
		mTv_message_type = (TextView) this.findViewById(R.id.tv_message_type);
		mTv_leave_message = (XWEditText) this
				.findViewById(R.id.tv_leave_message);
		mBtn_reply = (Button) this.findViewById(R.id.btn_reply);
		mIv_dismiss = (ImageView) this.findViewById(R.id.iv_dismiss);

		mTv_price = (TextView) this.findViewById(R.id.tv_price);
		mTv_huifu = (TextView) this.findViewById(R.id.tv_huifu);

		mLl_record = (LinearLayout) this.findViewById(R.id.ll_record);
		mIv_play = (ImageView) this.findViewById(R.id.iv_play);
		mIv_record = (ImageView) this.findViewById(R.id.iv_record);
		mIv_pause = (ImageView) this.findViewById(R.id.iv_pause);
		mIv_stop = (ImageView) this.findViewById(R.id.iv_stop);
		mPb_record = (ProgressBar) this.findViewById(R.id.pb_record);
		mIv_reset = (ImageView) this.findViewById(R.id.iv_reset);

		mLl_reply = (LinearLayout) this.findViewById(R.id.ll_reply);
		mBtn_cancle = (Button) this.findViewById(R.id.btn_cancel);
		mBtn_send = (Button) this.findViewById(R.id.btn_send);
	}

	/**
	 * The constructor casts the Context it receives to Activity, so passing a non-Activity context
	 * throws ClassCastException.
	 */
	private Activity context;

	public MessagePopupView(Context context) {
		super(context);
		this.context = (Activity) context;
		inflate(R.layout.leave_message);
		params.gravity = Gravity.CENTER;
		setCancelable(false);
		bindViews();
		// Must follow bindViews, otherwise RecordUtils would be built with a null progress bar.
		initData();
		initListener();
	}

	private MessageBoardBean mMessageBoardBean;
	private boolean isReply;
	private String audioUrl;

	/**
	 * msgTp 1 picks the golden style and shows the price and reply labels; any other value picks
	 * the blue style. tp 0 shows msg as text; any other tp treats msg as an audio source, which
	 * the play button uses through audioUrl.
	 */
	private void update(MessageBoardBean boardBean) {
		if (boardBean.msgTp == 1) {
			mLl_leave_message
					.setBackgroundResource(R.drawable.bg_leave_message_golden);
			mTv_message_type.setText("解忧手信");
			mTv_message_type.setTextColor(Color.parseColor("#c79952"));
			mTv_price.setVisibility(View.VISIBLE);
			mTv_huifu.setVisibility(View.VISIBLE);
			mTv_leave_message
					.setBackgroundResource(R.drawable.bg_tv_leave_messgae_golden);
			mBtn_reply
					.setBackgroundResource(R.drawable.bg_send_reply_golden);
			mBtn_send
					.setBackgroundResource(R.drawable.bg_send_reply_golden);
		} else {
			mLl_leave_message.setBackgroundResource(R.drawable.bg_leave_message_blue);
			mTv_message_type.setText("免费留言");
			mTv_price.setVisibility(View.GONE);
			mTv_huifu.setVisibility(View.GONE);
			mTv_leave_message.setBackgroundResource(R.drawable.bg_tv_leave_messgae);
			mBtn_reply.setBackgroundResource(R.drawable.bg_send_reply);
			mBtn_send.setBackgroundResource(R.drawable.bg_send_reply);
		}
		if (boardBean.tp == 0) {
			record_ui.setVisibility(View.GONE);
			mTv_leave_message.setVisibility(View.VISIBLE);
			mTv_leave_message.setText(boardBean.msg);
		} else {
			mTv_leave_message.setVisibility(View.GONE);
			record_ui.setVisibility(View.VISIBLE);
			audioUrl = boardBean.msg;
		}

	}

	private void initData() {
		// The recorder gets 5 * 60 * 1000 = 300000 and the same mPb_record that playback drives,
		// so recording and playback share one progress bar.
		recordUtils = new RecordUtils(context, 5 * 60 * 1000, mPb_record, null);
		recordUtils.setOnRecordFinshListener(new RecordUtils.OnRecordFinshListener() {

			// Called by the recorder when it finishes on its own; it switches to the same play and
			// reset controls that pressing stop shows.
			@Override
			public void showPlay() {
				mIv_play.setVisibility(View.VISIBLE);
				mIv_stop.setVisibility(View.GONE);
				mIv_record.setVisibility(View.GONE);
				mIv_reset.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initListener() {
		mIv_dismiss.setOnClickListener(this);
		mBtn_reply.setOnClickListener(this);
		mIv_play.setOnClickListener(this);
		mIv_record.setOnClickListener(this);
		mIv_reset.setOnClickListener(this);
		mIv_stop.setOnClickListener(this);
		mIv_pause.setOnClickListener(this);

		mBtn_cancle.setOnClickListener(this);
		mBtn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dismiss:
			recordUtils.stopRecord();
			stopPlaying();
			dismiss();
			break;
		// Enters reply mode by hiding the text, resetting progress and showing only the record
		// icon. isReply = true makes a later pause show the reset icon.
		case R.id.btn_reply:
			stopPlaying();
			mPb_record.setProgress(0);
			mTv_leave_message.setVisibility(View.GONE);
			record_ui.setVisibility(View.VISIBLE);
			mBtn_reply.setVisibility(View.GONE);
			mLl_reply.setVisibility(View.VISIBLE);
			mIv_play.setVisibility(View.GONE);
			mIv_reset.setVisibility(View.INVISIBLE);
			mIv_pause.setVisibility(View.GONE);
			mIv_stop.setVisibility(View.GONE);
			mIv_record.setVisibility(View.VISIBLE);
			isReply = true;
			break;
		case R.id.iv_play:
			// A local recording takes priority over the received audio. Only the recording gets a
			// visible reset icon, so the received message cannot be reset.
			if (!TextUtils.isEmpty(recordUtils.getFilePath())) {
				playAudio(recordUtils.getFilePath());
				// playAudio leaves mPlayer null when the source fails to load, and this check then
				// keeps the icons unchanged.
				if (mPlayer == null) break;
				mIv_pause.setVisibility(View.VISIBLE);
				mIv_stop.setVisibility(View.GONE);
				mIv_play.setVisibility(View.GONE);
				mIv_record.setVisibility(View.GONE);
				mIv_reset.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(audioUrl)) {
				playAudio(audioUrl);
				if (mPlayer == null) break;
				mIv_pause.setVisibility(View.VISIBLE);
				mIv_stop.setVisibility(View.GONE);
				mIv_play.setVisibility(View.GONE);
				mIv_record.setVisibility(View.GONE);
				mIv_reset.setVisibility(View.INVISIBLE);
			}

			break;
		case R.id.iv_record:
			recordUtils.record();
			mIv_record.setVisibility(View.GONE);
			mIv_stop.setVisibility(View.VISIBLE);
			mIv_pause.setVisibility(View.GONE);
			mIv_play.setVisibility(View.GONE);
			break;
		case R.id.iv_stop:
			recordUtils.stopRecord();
			mIv_play.setVisibility(View.VISIBLE);
			mIv_record.setVisibility(View.GONE);
			mIv_stop.setVisibility(View.GONE);
			mIv_reset.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_pause:
			stopPlaying();
			mIv_pause.setVisibility(View.GONE);
			mIv_play.setVisibility(View.VISIBLE);
			mIv_record.setVisibility(View.GONE);
			mIv_stop.setVisibility(View.GONE);
			// Reset is offered after a pause only in reply mode, where a recording exists to
			// discard.
			if (isReply) {
				mIv_reset.setVisibility(View.VISIBLE);
			} else {
				mIv_reset.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.iv_reset:
			recordUtils.resetRecord();
			mIv_record.setVisibility(View.VISIBLE);
			mIv_play.setVisibility(View.GONE);
			mIv_pause.setVisibility(View.GONE);
			mIv_stop.setVisibility(View.GONE);
			mIv_reset.setVisibility(View.INVISIBLE);
			break;
		// Like iv_dismiss, this stops recording and playback.
		case R.id.btn_cancel:
			recordUtils.stopRecord();
			stopPlaying();
			dismiss();
			isReply = false;
			break;
		case R.id.btn_send:
			// A reply needs a recorded file. With none, the user gets a toast and nothing is
			// uploaded.
			if (TextUtils.isEmpty(recordUtils.getFilePath())) {
				makeShortToast("请录音");
				return;
			}
			uploadAudio();
			break;

		}
	}

	/**
	 * Runs in two asynchronous steps: first fetch an upload token for the recorded file, then
	 * upload it. The resulting url goes to sendReply. A token failure and an upload failure both
	 * show the same toast and leave the popup open.
	 */
	private void uploadAudio() {
		// 2 requests an audio upload token
		final ReqQiniuToken reqQiniuToken = new ReqQiniuToken(2, recordUtils.getFilePath());
		QiNiuUtils.getInstance().getUploadToken(reqQiniuToken, new QiNiuUtils.OnTokenHandler() {
			@Override
			public void onResult(String token, QiNiuUtils instance) {
				instance.upload(new QiNiuUtils.OnUploadHandler() {
					@Override
					public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
						sendReply(url);
					}

					@Override
					public void onError(int requestCode) {
						makeShortToast("录音上传失败");
					}
				});
			}

			@Override
			public void onTokenError() {
				makeShortToast("录音上传失败");
			}
		});

	}

	/**
	 * Needs show() to have run first, because mMessageBoardBean supplies the order id; with it
	 * null this throws. The user token and id come from the logged-in AppConfig.userBean.
	 */
	private void sendReply(final String url) {
		ReqReplyMessage req = new ReqReplyMessage();
		req.dnToken = AppConfig.userBean.dnToken;
		req.dnUserId = AppConfig.userBean.dnUserId;
		req.dnMsgUrl = url;
		req.dnOrderId = mMessageBoardBean.orderId;
		req.dnSrcId = srcUserId;
		// Length in whole seconds by integer division before rounding: for example 65400 ms /
		// 1000L = 65, so Math.round returns 65 and the fraction is dropped.
		req.dnAudioLength = Math.round(recordUtils.getLength() / 1000L);
		OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "msg/replay", new TransToJson(req), new StringCallback() {
			@Override
			public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
				// On success the reply is stored locally as an audio chat entry from this user to
				// srcUserId with a fresh UUID mark, pushed to chatModel, and the popup closes. On
				// failure the server's errMsg is shown and the popup stays open.
				if (trans.isOk()) {
					ChatListBean listBean = new ChatListBean();
					listBean.from = AppConfig.userBean.dnUserId;
					listBean.to = srcUserId;
					listBean.mtp = 1;
					listBean.content = url;
					listBean.audioLength = Math.round(recordUtils.getLength() / 1000L);
					listBean.dnMark = UUIDGenerator.getUUID();
					listBean.myIdentity = 1;
					listBean.otherIdentity = otherIdf;
					listBean.replyAgree = 1;
					listBean.sendTime = System.currentTimeMillis();
					listBean.saveToDB(true);

					MyApplication.chatModel.updateChatData(listBean);
					MessagePopupView.this.dismiss();
				} else {
					MessagePopupView.this.makeShortToast(trans.errMsg);
				}
			}
		});
	}

	private void playAudio(String src) {
		// Releases any earlier player first so only one MediaPlayer is alive.
		stopPlaying();
		mPlayer = new MediaPlayer();
		mPlayer.setVolume(1, 1);
		try {
			mPlayer.setDataSource(src);
			mPlayer.prepare();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					mPlayer.start();
					mPb_record.setMax(mPlayer.getDuration());
					// Polls the position in a loop while playing and posts each value to
					// playHandler, because the progress bar must be updated on the handler's
					// thread. The loop ends once stopPlaying nulls mPlayer or playback stops.
					new Thread() {
						public void run() {
							super.run();
							try {
								while (mPlayer != null && mPlayer.isPlaying()) {
									Message m = Message.obtain();
									m.what = mPlayer.getCurrentPosition();
									playHandler.sendMessage(m);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}.start();
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released on completion, so pressing play again creates a new
					// one.
					stopPlaying();
					mIv_stop.setVisibility(View.GONE);
					mIv_record.setVisibility(View.GONE);
					mIv_pause.setVisibility(View.GONE);
					mIv_play.setVisibility(View.VISIBLE);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					makeShortToast("发生了错误");

					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			// Clears mPlayer so the onClick null check sees the failure.
			stopPlaying();
			makeShortToast("发生了错误");
		}
	}

	/**
	 * Created at field initialisation, so it runs messages on the looper of the thread that built
	 * the popup.
	 */
	private Handler playHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			mPb_record.setProgress(msg.what);
		};
	};

	/**
	 * Both are set by show() and read in sendReply for the request and the saved chat entry.
	 */
	private int otherIdf;
	private int srcUserId;

	/**
	 * Does nothing when no player exists, so it can be called repeatedly. Nulling the field also
	 * ends the polling thread's loop.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			// 释放资源
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Use this rather than the plain show(): it stores the ids and bean that sendReply reads, and
	 * it styles the view before showing it.
	 */
	public void show(MessageBoardBean boardBean, int srcUserId, int otherIdf) {
		this.otherIdf = otherIdf;
		this.srcUserId = srcUserId;
		this.mMessageBoardBean = boardBean;
		update(boardBean);
		super.show();
	}

}
