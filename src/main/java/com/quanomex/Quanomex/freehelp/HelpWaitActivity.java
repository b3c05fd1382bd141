/*
 * Shows a waiting screen that counts down five minutes and keeps flashing randomly chosen avatar
 * images until the count ends or the user hangs up. initView binds the views, loads the avatar
 * list and starts two clocks. A CountDownButtonHelper writes into the time view and, when it
 * finishes, shows a toast and closes the screen. A java.util.Timer task posts a message every 200
 * ms, and mHandler answers each one by swapping the ImageSwitcher picture. onDestroy stops both
 * clocks and drops any queued messages.
 */
package com.quanomex.Quanomex.freehelp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.utils.CountDownButtonHelper;
import com.gardeno.weight.MoodRing;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HelpWaitActivity extends BaseActivity implements View.OnClickListener,
		ViewSwitcher.ViewFactory {

	private ImageView page_scale;

	/** 随机头像 */
	private ImageSwitcher random_avatar;
	/** 线条图 */
	private RelativeLayout _avatar_layout;
	/** 头像外围动画 */
	private MoodRing common_mood_ring;
	/** 头像 */
	private ImageView common_avatar;
	/** 头像背景 */
	private ImageView common_avatar_bg;
	/** 等级 */
	private ImageView common_level;
	/** 提示1 */
	private TextView tip;
	/** 提示2 */
	private TextView tip2;
	/** 时间 */
	private TextView time;
	/** 静音 */
	private LinearLayout ll_jingying;
	/** 挂断 */
	private LinearLayout ll_guanduan;
	/** 免提 */
	private LinearLayout ll_mianti;
	/** 接听 */
	private LinearLayout ll_jieting;
	/** 静音 */
	private ImageView iv_jingying;
	/** 免提 */
	private ImageView iv_mianti;
	/** 挂断 */
	private ImageView iv_guaduan;
	private TextView tv_guaduan;
	/** 接听 */
	private ImageView iv_jieting;
	private TextView tv_jieting;

	/**
	 * Replaced each time startRandomAvatars runs and cleared in onDestroy, so at most one
	 * countdown belongs to this screen.
	 */
	private CountDownButtonHelper mCountDownButtonHelper;
	private Timer randomAvatarTimer;
	private TimerTask mTimerTask;

	/** 头像集合 */
	private List<Integer> randomAvatars;
	/** 随机数生成器 */
	private Random mRandom;
	/** 刷新头像MSG */
	private static final int UPDATE_RANDOM_AVATAR = 100;
	/**
	 * 5 * 60 * 1000 = 300000 ms; the countdown below gets 300 from it.
	 */
	private long waitTime = 5 * 60 * 1000;
	/** 为 false 时不再进行头像切换 */
	private boolean isRandomAvatar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_wait);
		initView();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {

		page_scale = (ImageView) findViewById(R.id.page_scale);
		random_avatar = (ImageSwitcher) findViewById(R.id.random_avatar);

		_avatar_layout = (RelativeLayout) findViewById(R.id._avatar_layout);
		common_mood_ring = (MoodRing) findViewById(R.id.common_mood_ring);
		common_avatar = (ImageView) findViewById(R.id.common_avatar);
		common_avatar_bg = (ImageView) findViewById(R.id.common_avatar_bg);
		common_level = (ImageView) findViewById(R.id.common_level);

		tip = (TextView) findViewById(R.id.tip);
		tip2 = (TextView) findViewById(R.id.tip2);
		time = (TextView) findViewById(R.id.time);

		ll_jingying = (LinearLayout) findViewById(R.id.ll_jingying);
		ll_guanduan = (LinearLayout) findViewById(R.id.ll_guanduan);
		ll_mianti = (LinearLayout) findViewById(R.id.ll_mianti);
		ll_jieting = (LinearLayout) findViewById(R.id.ll_jieting);

		iv_jingying = (ImageView) findViewById(R.id.iv_jingying);
		iv_jingying.setOnClickListener(this);
		iv_mianti = (ImageView) findViewById(R.id.iv_mianti);
		iv_mianti.setOnClickListener(this);
		iv_guaduan = (ImageView) findViewById(R.id.iv_guaduan);
		iv_guaduan.setOnClickListener(this);
		tv_guaduan = (TextView) findViewById(R.id.tv_guaduan);
		iv_jieting = (ImageView) findViewById(R.id.iv_jieting);
		iv_jieting.setOnClickListener(this);

		initRandomAvatars();
		startRandomAvatars();
	}

	/**
	 * 初始化随机头像，获取头像数组
	 */
	private void initRandomAvatars() {

		// The list must hold at least one resource id: the handler calls nextInt(size), and
		// nextInt(0) throws IllegalArgumentException.
		randomAvatars = UserInfo.getInstance().getBigAvatarList();
		mRandom = new Random();
		// The switcher builds its child views through makeView, so the factory has to be set
		// before the first setImageResource call.
		random_avatar.setFactory(this);
	}

	/**
	 * 开始倒计时，并定时切换随机头像
	 */
	private void startRandomAvatars() {

		// Stops an earlier countdown first, so calling this again never leaves two countdowns
		// writing into the same view.
		if (mCountDownButtonHelper != null) {
			mCountDownButtonHelper.stop();
			mCountDownButtonHelper = null;
		}
		// The cast applies before the division: (int) 300000 / 1000 = 300, which only works
		// because 300000 fits in an int.
		mCountDownButtonHelper = new CountDownButtonHelper(time,
				(int) waitTime / 1000, 1);
		mCountDownButtonHelper
				.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

					@Override
					public void finish() {

						makeShortToast("未匹配到合适的咨询师，请稍后再试！");
						// Qualified with HelpWaitActivity.this because a bare finish() here would
						// call the listener's own finish() and recurse instead of closing the
						// activity.
						HelpWaitActivity.this.finish();
					}
				});
		mCountDownButtonHelper.start();

		if (randomAvatarTimer != null) {
			randomAvatarTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		randomAvatarTimer = new Timer();
		// TimerTask.run executes on the Timer's background thread, so it touches no views and only
		// posts a message for the handler.
		mTimerTask = new TimerTask() {
			public void run() {

				if (isRandomAvatar) {
					mHandler.sendEmptyMessage(UPDATE_RANDOM_AVATAR);
				}
			}
		};
		// First run after 200 ms, then every 200 ms, which gives about five avatar changes per
		// second.
		randomAvatarTimer.scheduleAtFixedRate(mTimerTask, 200, 200);
	}

	/**
	 * 处理事件
	 */
	@Override
	public void onClick(View view) {

		// Only the hang-up icon does anything; the other three icons register this listener but
		// fall through the switch.
		switch (view.getId()) {
		case R.id.iv_guaduan:
			finish();
			break;
		}
	}

	@Override
	public View makeView() {

		ImageView imageView = new ImageView(this);
		// ImageSwitcher is a FrameLayout, so each child gets FrameLayout params that fill the
		// whole switcher.
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	/**
	 * MSG处理，切换随机头像.
	 */
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built the activity and picks a uniformly random
		// index, so the same avatar can appear twice in a row.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			random_avatar.setImageResource(randomAvatars.get(mRandom
					.nextInt(randomAvatars.size())));
		};
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cancelling the timer stops new posts, removing callbacks drops messages already queued,
		// and stopping the countdown keeps its finish listener from firing after destroy.
		if (randomAvatarTimer != null) {
			randomAvatarTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		if (mCountDownButtonHelper != null) {
			mCountDownButtonHelper.stop();
			mCountDownButtonHelper = null;
		}
	}
}
