/*
 * Plays audio from a local path or from a URL, first downloading a remote file to the external
 * storage root. One MediaPlayer is held at a time: each new request releases the previous one
 * through stopPlaying. An optional progress bar is driven by a polling thread through playHandler,
 * and the completion listener runs after the player is released.
 */
package com.quanomex.Quanomex.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gardeno.okhttputils.callback.FileCallback;
import com.gardeno.okhttputils.callback.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class PlayAudioUtils {
	private Context context;
	private MediaPlayer mPlayer;
	private ProgressBar progressBar;
	private OnCompleteListener completeListener;

	public PlayAudioUtils(Context context, ProgressBar progressBar) {
		this.context = context;
		this.progressBar = progressBar;
	}

	/**
	 * Any src containing "http" counts as remote. The file name is its last "/" segment, so a path
	 * ending in ".../voice/abc.amr" is saved as "abc.amr".
	 */
	public void palySound(String src) {
		stopPlaying();
		mPlayer = new MediaPlayer();
		mPlayer.setVolume(1, 1);
		final MediaPlayer requestPlayer = mPlayer;
		if (src.contains("http")) {// 网络上的音频文件
			String[] strings = src.split("/");
			File directory = Environment.getExternalStorageDirectory();
			OkHttpUtils.getInstance().dowloadFile(src, new FileCallback(
					directory.getAbsolutePath(),
					strings[strings.length - 1]) {
				@Override
				public void onSuccessL(File file, int requestCode,
						Response response) {
					String audio_path = file.getAbsolutePath();
					// Plays the download only if no stopPlaying or newer request has replaced the
					// player since this one began; otherwise the file is kept but ignored.
					if (mPlayer == requestPlayer) {
						playSound(audio_path);
					}
				}
			});
		} else {
			playSound(src);
		}

	}

	public void stopPlaying() {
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

	private void playSound(String audio_path) {
		try {
			mPlayer.setDataSource(audio_path);
			mPlayer.prepare();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					mPlayer.start();
					// The progress thread starts only when a bar was supplied, so playHandler
					// never touches a null bar.
					if (progressBar != null) {
						progressBar.setMax(mPlayer.getDuration());
						new Thread() {
							public void run() {
								super.run();
								try {
									while (mPlayer != null
											&& mPlayer.isPlaying()) {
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
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released before the listener runs, so the listener sees no
					// active player.
					stopPlaying();
					if (completeListener != null) {
						completeListener.onComplete();
					}
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(context, "发生了错误", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		} catch (IOException e) {
			Toast.makeText(context, "mp3 not found", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private Handler playHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressBar.setProgress(msg.what);
		};
	};

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.completeListener = onCompleteListener;
	}

	public interface OnCompleteListener {
		public void onComplete();
	}
}
