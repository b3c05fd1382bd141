/*
 * A profile-editing screen: it reads launch flags from the intent, builds an UpdateInfoModel,
 * binds either the guider or the regular-user layout, and routes clicks, sex changes, nickname
 * edits and avatar carousel events to that model. AppConfig.userBean is global state shared with
 * the model; the guider avatar toggle writes to it directly. The order of calls matters: the model
 * must exist before initView registers it as a listener, and views must be bound before the
 * model's uiCreated and updateInfo run. Back navigation and destruction both stop any audio the
 * model is playing.
 */
package com.quanomex.Quanomex.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.utils.ChineseUtils;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.wheelview.WheelView;
import com.gardeno.weight.ToggleButton;
import com.gardeno.weight.picture.coverflow.CoverFlowView;

import java.util.List;

public class UpdateInfoActivity extends BaseActivity {

	protected  EditText etMood;

	protected LinearLayout layoutGuider;
	protected LinearLayout layoutUser;

	public ImageView userRandomName;
	protected FrameLayout flCommit;

	/**
	 * Set from the "isFirstLogin" extra; when true the stored nickname is not prefilled and back
	 * navigation goes to LoginActivity instead of simply finishing.
	 */
	boolean isFirstLogin = false;

	private boolean notAllowClose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info);

		// With no extras at all, every flag keeps its false default.
		boolean byOther = false;
		if (getIntent().getExtras() != null) {
			byOther = getIntent().getBooleanExtra("openByOther", false);
			notAllowClose = getIntent().getBooleanExtra("notAllowClose", false);
			isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
		}
		// Created before initView because initView passes model to setOnClickListener and
		// setCoverFlowListener; creating it afterwards would register null listeners.
		model = new UpdateInfoModel(this, byOther, isFirstLogin);
		initView();
		// initView returns before binding any view when the stored user cannot be loaded, so the
		// screen finishes here rather than touching unbound view fields below.
		if (AppConfig.userBean == null) {
			finish();
			return;
		}
		// Only returning users with a non-empty stored nickname get it prefilled. The
		// length-limiting watcher from initView is already attached, so the prefill is trimmed to
		// 5 or 10 characters too.
		if (!TextUtils.isEmpty(AppConfig.userBean.dnNickName) && !isFirstLogin) {
			userUpdateNickName.setText(AppConfig.userBean.dnNickName);
		}
		model.uiCreated();
		((UpdateInfoModel) model).updateInfo();

		// The carousel starts on the boy or girl avatar set, matching whichever sex button is
		// checked once the model has populated the form.
		if (userUpdateSexBoy.isChecked()) {
			adapter.showUserBoy();
		} else {
			adapter.showUserGirl();
		}
		// The model's sex and nickname listeners are attached only after the initial values are
		// set, so the setup itself, including the prefill above, does not reach them.
		userUpdateSex.setOnCheckedChangeListener((UpdateInfoModel) model);// 性别监听
		userUpdateNickName.addTextChangedListener((UpdateInfoModel) model);
	}

	@Override
	protected void initView() {

		// Falls back to the user stored on disk when the global is empty; if that also fails, a
		// toast is shown and no view is bound.
		if (AppConfig.userBean == null) {
			UserBean user = AppConfig.initUser(MyApplication.getInstance());
			if (user == null) {
				makeShortToast("数据异常，请重新登录");
				return;
			}
			AppConfig.userBean = user;
		}

		layoutGuider = (LinearLayout) findViewById(R.id.layout_guider);
		layoutUser = (LinearLayout) findViewById(R.id.layout_user);
		// Guiders and regular users have separate layouts with their own nickname field and
		// random-name button; the shared fields are pointed at whichever layout is made visible.
		if (AppConfig.userBean.isGuider()) {
			layoutGuider.setVisibility(View.VISIBLE);
			layoutUser.setVisibility(View.GONE);

			userUpdateNickName = (EditText) findViewById(R.id.guider_update_nickname);
			userRandomName = (ImageView) findViewById(R.id.guider_update_random_nickname);
			guiderUseSysAvatar = (ToggleButton) findViewById(R.id.guider_use_sys_avatar);
			// The toggle is on when dnHeadSwitch is 0; sliding it open writes 0 and closing writes
			// 1 straight into the global user object.
			guiderUseSysAvatar.setState(AppConfig.userBean.dnHeadSwitch == 0);
			guiderUseSysAvatar.setSlideListener(new ToggleButton.SlideListener() {

				@Override
				public void open() {
					AppConfig.userBean.dnHeadSwitch = 0;
				}

				@Override
				public void close() {
					AppConfig.userBean.dnHeadSwitch = 1;

				}
			});

		} else {
			layoutGuider.setVisibility(View.GONE);
			layoutUser.setVisibility(View.VISIBLE);

			userUpdateNickName = (EditText) findViewById(R.id.user_update_nickname);
			userRandomName = (ImageView) findViewById(R.id.user_update_random_nickname);
		}
		etMood = (EditText) findViewById(R.id.et_mood);
		etMood.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {//软键盘监听
				// An Enter key event is reported as handled, while
				// IME actions that arrive with no key event fall through to default handling.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					return true;
				}
				return false;
			}
		});
		etMood.setHint("请说点什么介绍自己");

		userHeart = (EditText) findViewById(R.id.user_heart);
		// Same Enter-key handling as the mood field.
		userHeart.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {// 软键盘监听
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		// Submit, random name and close buttons all report clicks to the model, which tells them
		// apart.
		userUpdateSubmit = (TextView) findViewById(R.id.user_update_submit);
		userUpdateSubmit.setOnClickListener(model);
		userUpdateSex = (RadioGroup) findViewById(R.id.user_update_sex);

		userUpdateSexBoy = (RadioButton) findViewById(R.id.user_update_sex_boy);
		userUpdateSexGirl = (RadioButton) findViewById(R.id.user_update_sex_girl);
		userUpdateAvatar = (CoverFlowView) findViewById(R.id.user_update_avatar);

		userRandomName.setOnClickListener(model);
		btnClose = (ImageView) findViewById(R.id.user_update_close);
		btnClose.setOnClickListener(model);

		ageWheelView = (WheelView) findViewById(R.id.user_update_age);
		moodWheelView = (WheelView) findViewById(R.id.user_update_mood);
		// Age and mood wheels are filled from the UserInfo singleton lists; the empty center mark
		// adds no label beside the selected item.
		List<String> ageArray = UserInfo.getInstance().ageList();
		ageWheelView.setItems(ageArray);
		ageWheelView.setAdditionCenterMark("");
		List<String> moodArray = UserInfo.getInstance().moodList();
		UserInfo.getInstance().moodColorList();
		moodWheelView.setItems(moodArray);
		moodWheelView.setAdditionCenterMark("");

		// The new adapter starts out showing all twelve avatars until onCreate switches it to the
		// set for the checked sex.
		adapter = new UserAvatarAdapter(this);
		userUpdateAvatar.setAdapter(adapter);
		userUpdateAvatar.setCoverFlowListener((UpdateInfoModel) model);

		flCommit = (FrameLayout) findViewById(R.id.fl_commit);

		// 录音相关
		initRecord();
		initGuiderRecord();


		// Caps the nickname at 5 characters when ChineseUtils judges the trimmed text Chinese,
		// otherwise at 10. For example, typing "abcdefghijkl" (12 Latin letters) is cut to
		// "abcdefghij" with the cursor at 10. The setText call fires this watcher again, but the
		// text is then within the limit, so it stops. The length is tested on trimmed text while
		// the cut keeps the untrimmed prefix, so leading spaces count toward the kept characters.
		userUpdateNickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(ChineseUtils.isChinese(s.toString().trim())){
					if(s.toString().trim().length() > 5){
						userUpdateNickName.setText(s.toString().substring(0, 5));
						userUpdateNickName.setSelection(5);
					}
				}else if(s.toString().trim().length() > 10){
					userUpdateNickName.setText(s.toString().substring(0, 10));
					userUpdateNickName.setSelection(10);
				}
			}
		});

		heart_count = (TextView) findViewById(R.id.heart_count);
		userHeart.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the untrimmed character count against 15, e.g. "hello" gives "5/15"; this
				// watcher only displays the count and never shortens the text.
				heart_count.setText(s.length() + "/15");
			}
		});
	}

	/**
	 * Binds the guider copy of the recording controls; the six buttons send clicks to the model,
	 * while the group layout, length label and progress bar get no listener here.
	 */
	private void initGuiderRecord() {
		ivRecordToggleGuider = (ImageView) findViewById(R.id.iv_record_toggle_guider);
		chatHiAudioGuider = (ImageView) findViewById(R.id.chat_hi_audio_guider);
		chatHiShowTextGuider = (ImageView) findViewById(R.id.chat_hi_show_text_guider);
		chatHiGroupAduioGuider = (LinearLayout) findViewById(R.id.chat_hi_group_audio_guider);
		chatHiAudioStopGuider = (ImageView) findViewById(R.id.chat_hi_audio_stop_guider);
		recodeLenGuider = (TextView) findViewById(R.id.chat_hi_record_len_guider);
		audioProgressGuider = (ProgressBar) findViewById(R.id.chat_hi_progress_guider);
		chatHiAudioPlayGuider = (ImageView) findViewById(R.id.chat_hi_audio_play_guider);
		chatHiAudioResetGuider = (ImageView) findViewById(R.id.chat_hi_audio_reset_guider);

		chatHiAudioGuider.setOnClickListener(model);
		chatHiShowTextGuider.setOnClickListener(model);
		ivRecordToggleGuider.setOnClickListener(model);
		chatHiAudioPlayGuider.setOnClickListener(model);
		chatHiAudioResetGuider.setOnClickListener(model);
		chatHiAudioStopGuider.setOnClickListener(model);
	}

	/**
	 * The regular-user counterpart of initGuiderRecord, with the same split between clickable
	 * buttons and display-only views.
	 */
	private void initRecord() {
		ivRecordToggle = (ImageView) findViewById(R.id.iv_record_toggle);
		chatHiAudio = (ImageView) findViewById(R.id.chat_hi_audio);
		chatHiShowText = (ImageView) findViewById(R.id.chat_hi_show_text);
		chatHiGroupAduio = (LinearLayout) findViewById(R.id.chat_hi_group_audio);
		chatHiAudioStop = (ImageView) findViewById(R.id.chat_hi_audio_stop);
		recodeLen = (TextView) findViewById(R.id.chat_hi_record_len);
		audioProgress = (ProgressBar) findViewById(R.id.chat_hi_progress);
		chatHiAudioPlay = (ImageView) findViewById(R.id.chat_hi_audio_play);
		chatHiAudioReset = (ImageView) findViewById(R.id.chat_hi_audio_reset);

		chatHiAudio.setOnClickListener(model);
		chatHiShowText.setOnClickListener(model);
		ivRecordToggle.setOnClickListener(model);
		chatHiAudioPlay.setOnClickListener(model);
		chatHiAudioReset.setOnClickListener(model);
		chatHiAudioStop.setOnClickListener(model);
	}

	protected UserAvatarAdapter adapter;
	protected ImageView btnClose;
	protected RadioButton userUpdateSexGirl;
	protected RadioButton userUpdateSexBoy;
	protected RadioGroup userUpdateSex;
	protected CoverFlowView userUpdateAvatar;
	protected TextView userUpdateSubmit;
	protected WheelView ageWheelView;
	protected WheelView moodWheelView;
	protected EditText userUpdateNickName;
	protected EditText userHeart;
	protected TextView heart_count;

	// 录音相关
	protected ImageView ivRecordToggle;
	protected ImageView chatHiAudio;
	protected ImageView chatHiShowText;
	protected LinearLayout chatHiGroupAduio;
	protected ProgressBar audioProgress;
	protected TextView recodeLen;
	protected ImageView chatHiAudioPlay;
	protected ImageView chatHiAudioStop;
	protected ImageView chatHiAudioReset;

	protected ImageView ivRecordToggleGuider;
	protected ImageView chatHiAudioGuider;
	protected ImageView chatHiShowTextGuider;
	protected LinearLayout chatHiGroupAduioGuider;
	protected ProgressBar audioProgressGuider;
	protected TextView recodeLenGuider;
	protected ImageView chatHiAudioPlayGuider;
	protected ImageView chatHiAudioStopGuider;
	protected ImageView chatHiAudioResetGuider;

	private ToggleButton guiderUseSysAvatar;

	/**
	 * Stops playback before leaving; a first-login user is sent to LoginActivity, others finish,
	 * and the default back handling still runs afterwards.
	 */
	@Override
	public void onBackPressed() {
		if(model != null){
			((UpdateInfoModel)model).stopPlaying();
		}
		if (isFirstLogin) {
			jumpActivity(LoginActivity.class);
		} else {
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Also stops playback here, covering exits that do not go through the back button.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(model != null){
			((UpdateInfoModel)model).stopPlaying();
		}
	}

}
