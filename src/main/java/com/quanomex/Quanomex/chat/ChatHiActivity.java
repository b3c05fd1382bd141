/*
 * Shows a form for sending a text or audio message to the user stored in MyApplication.chatTo and
 * chatToUser, with all click handling delegated to a ChatHiModel. onCreate reads the intent
 * extras, picks the display name, builds the model, wires views to it in initView, calls
 * model.uiCreated, optionally locks the controls, and then asks for microphone permission. The
 * text box is limited to 50 characters by a TextWatcher that trims overflow and keeps a live
 * counter. A successful reply passed to receiveResponse makes the model save before the screen
 * closes, and denying the microphone permission also closes it.
 */
package com.quanomex.Quanomex.chat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.ui.DNToast;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.FlowLayout;
import com.gardeno.weight.MoodRing;

public class ChatHiActivity extends BaseActivity {

    public static final String INTENT_FROM_TYPE = "intent_from_type";
    public static final String INTENT_CHAT_HI_STATUS = "intent_chathi_status";

    public static final int FROM_MESSAGE_BOX_SEARCH = 1;

    protected static final int RECORD_MAX_LENGTH = 10000;


    public static final String CHAT_HI_RECEIVE_FILTER = "com.quanomex.Quanomex.chathi";

    protected LinearLayout chatHiGroupTxt, chatHiGroupAudio;

    protected ImageView chatHiShowText, chatHiShowAudio, chatHiAudio, chatHiAudioPlay, chatHiAudioStop, chatHiAudioReset;

    protected ImageView chatHiUserAvatarBg, chatHiUserAvatar, chatHiUserLevel, chatHiUserCertificated, chatHiUserSex;
    protected MoodRing chatHiUserMood;

    protected TextView chatTitle, chatHiUserAge,chat_hi_user_city,chat_hi_user_distance,recodeLen;
    protected LinearLayout mLayoutMood;
    protected FlowLayout mLayoutSecondMood;
    protected TextView mUserDesc;
    protected EditText chatHiTxt;
    private TextView fontsize_txt;
    /**
     * Character limit for chatHiTxt; afterTextChanged both shows it in the counter, as in
     * "12/50字", and enforces it.
     */
    private int num = 50;
    private ImageView chatHiBtnClose;
    private TextView chatHiBtnSubmit;
    protected ProgressBar audioProgress;
    protected TextView tvGuiderMood;
    private ChatHiModel model;

    /**
     * Taken from INTENT_FROM_TYPE and 0 when the extra is absent; FROM_MESSAGE_BOX_SEARCH is the
     * value 1.
     */
    protected int fromType;

    /**
     * Only success acts: the model saves first and the activity then finishes; on failure the
     * screen stays open unchanged.
     */
    public void receiveResponse(boolean succeed) {
        if (succeed){
            model.saveAndFinish();
            finish();
        }
    }



  // region life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_hi);
        fromType = getIntent().getIntExtra(INTENT_FROM_TYPE, 0);
        // MyApplication.chatTo and chatToUser must be set before this screen starts, since
        // chatToUser is dereferenced right away and a null would throw.
        int userId=MyApplication.chatTo;
        String name;

        // An otherIdentity of 1 shows the real name, and any other value shows the nickname.
        if(MyApplication.getInstance().otherIdentity==1){
            name=MyApplication.chatToUser.dnRealName;
        }else{
            name=MyApplication.chatToUser.dnNickName;
        }

        // The model must exist before initView, because initView registers it as the click
        // listener of eight views and would otherwise register null.
        model = new ChatHiModel(this, userId, name);

        initView();
        model.uiCreated();
        // Only an explicit status of 0 locks the form, because a missing extra yields -1. This
        // runs after initView on purpose: setting a click listener makes a view clickable, so
        // disabling views any earlier would be undone.
        if(getIntent().getIntExtra(INTENT_CHAT_HI_STATUS,-1)==0){
            showCanChatHiDialog();
            // The colour string is ARGB, giving a half-transparent grey as the disabled look.
            chatHiBtnSubmit.setBackgroundColor(Color.parseColor("#88888888"));
            chatHiBtnSubmit.setClickable(false);
            chatHiAudioPlay.setClickable(false);
            chatHiAudioPlay.setAlpha(0.5f);
            chatHiAudio.setClickable(false);
            chatHiAudio.setAlpha(0.5f);
            chatHiAudioStop.setClickable(false);
            chatHiAudioStop.setAlpha(0.5f);
            // The reset button is made unclickable but, unlike the others, keeps full opacity.
            chatHiAudioReset.setClickable(false);
            chatHiShowText.setClickable(false);
            chatHiShowText.setAlpha(0.5f);
        }
        // Uses request code 0, which onRequestPermissionsResult checks for.
        initPermission();
    }

    private void showCanChatHiDialog() {
        DNToast.makeToast(this,R.layout.dncenter_toast_layout,"您已申请过了，请耐心等待").showCenter();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void initView() {
        chatHiGroupTxt = (LinearLayout) findViewById(R.id.chat_hi_group_txt);
        chatHiGroupAudio = (LinearLayout) findViewById(R.id.chat_hi_group_audio);
        chatHiShowText = (ImageView) findViewById(R.id.chat_hi_show_text);
        chatHiShowAudio = (ImageView) findViewById(R.id.chat_hi_show_audio);
        chatHiAudio = (ImageView) findViewById(R.id.chat_hi_audio);
        chatHiAudioPlay = (ImageView) findViewById(R.id.chat_hi_audio_play);
        chatHiAudioStop = (ImageView) findViewById(R.id.chat_hi_audio_stop);
        chatHiUserCertificated = (ImageView) findViewById(R.id.chat_hi_user_certificated);
        chatHiUserAge = (TextView) findViewById(R.id.chat_hi_user_age);
        chatHiUserSex = (ImageView) findViewById(R.id.chat_hi_user_sex);

        chatHiUserAvatarBg = (ImageView) findViewById(R.id.common_avatar_bg);
        chatHiUserAvatar = (ImageView) findViewById(R.id.common_avatar);
        chatHiUserLevel = (ImageView) findViewById(R.id.common_level);
        chatHiUserMood = (MoodRing) findViewById(R.id.common_mood_ring);
        chatTitle = (TextView) findViewById(R.id.chat_title);

        chatHiBtnClose = (ImageView) findViewById(R.id.chat_hi_btn_close);
        chatHiBtnSubmit = (TextView) findViewById(R.id.chat_hi_btn);
        chatHiTxt = (EditText) findViewById(R.id.chat_hi_txt);
        audioProgress = (ProgressBar) findViewById(R.id.chat_hi_progress);
        recodeLen = (TextView) findViewById(R.id.chat_hi_record_len);
        chatHiAudioReset = (ImageView) findViewById(R.id.chat_hi_audio_reset);

        chat_hi_user_city = (TextView) findViewById(R.id.chat_hi_user_city);
        chat_hi_user_distance = (TextView) findViewById(R.id.chat_hi_user_distance);

        chatHiBtnClose.setOnClickListener(model);
        chatHiShowText.setOnClickListener(model);
        chatHiShowAudio.setOnClickListener(model);
        chatHiBtnSubmit.setOnClickListener(model);
        chatHiAudio.setOnClickListener(model);
        chatHiAudioPlay.setOnClickListener(model);
        chatHiAudioStop.setOnClickListener(model);
        chatHiAudioReset.setOnClickListener(model);

        mLayoutMood= (LinearLayout) findViewById(R.id.mood_layout);
        // Empties the mood container of any children declared in the layout.
        mLayoutMood.removeAllViews();
        mLayoutSecondMood=(FlowLayout) findViewById(R.id.second_mood_layout);
        mUserDesc= (TextView) findViewById(R.id.user_desc);
        fontsize_txt = (TextView) findViewById(R.id.fontsize_txt);
        chatHiTxt.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged and read in afterTextChanged to test whether the limit was
            // exceeded.
            private CharSequence temp;//记录输入框当前的字符串
            private int selectionStart;//记录光标起始位置
            private int selectionEnd;//记录光标结束位置

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is written before any trimming, but the setText below runs this
                // watcher again, so the final count is shown.
                fontsize_txt.setText(s.length()+"/"+num+"字");
                selectionStart = chatHiTxt.getSelectionStart();
                selectionEnd = chatHiTxt.getSelectionEnd();
                // For example, typing a 51st character at the end gives a length of 51 and a
                // cursor at 51, so the range from 50 to 51 is deleted, leaving 50 characters.
                if (temp.length() > num) {
                    //删除多余输入的字（不会显示出来）
                    s.delete(selectionStart - 1, selectionEnd);
                    // The cursor is copied to a local because setText re-enters this watcher and
                    // overwrites the selection fields.
                    int tempSelection = selectionEnd;
                    //设置光标的位置
                    chatHiTxt.setText(s);
                    // Puts the cursor back at the saved position, since replacing the text does
                    // not preserve it.
                    chatHiTxt.setSelection(tempSelection);
                }
            }
        });

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //region Permission

    private void initPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial, or an empty result, closes the screen, so it never stays open without
        // recording permission.
        if (requestCode == 0) {
            // an empty result means the request was cancelled
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    /**
     * Splits a count of seconds into minutes and seconds and passes each through addZero with len,
     * then joins them with a colon. For example, 75 gives 1 and 15. Minutes are not wrapped at 60,
     * so 3600 gives 60 and 0.
     */
    private String formatRecordLen(int second, int len) {
        final int secondsPerMinute = 60;
        int m = second / secondsPerMinute;
        int s = second % secondsPerMinute;
        return addZero(TextUtils.StringValueOf(m), len) + ":" + addZero(TextUtils.StringValueOf(s), len);
    }

  //endregion


}
