/*
 * Runs a one-to-one chat screen. onCreate reads the order, relationship, order id, origin type and
 * an optional pending voice call from the launching Intent, and publishes the order id and this
 * activity through MyApplication statics. initView binds the views and hands nearly every click,
 * editor action, recording, timer and emoji callback to a ChatModel kept in the inherited model
 * field. The model calls back into the public update methods to recolour the input bar and the
 * timer label. Because the model is created inside initView, every lifecycle and permission
 * callback that casts model depends on initView having run first. The isStart flag is shared by
 * the timer click handler, holderTimeLayout, setMeteredBtnEnabled and the stop dialog.
 */
package com.quanomex.Quanomex.chat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.response.RespAudioChat;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.gardeno.AudioRecorder;
import com.gardeno.weight.RecordButton;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.reflect.Method;

/**
 * 聊天的 Activity
 */
public class ChatActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconActionButtonClickedListener {
    /**
     * Intent extra key for a RespAudioChat call notice. onCreate reads it into rightNowCall, and
     * onStart turns it into a ChatVoiceActivity launch.
     */
    public static final String INTENT_VOICE_BEAN = "intent_voice_bean";
    /**
     * Request code for the photo permission. On a grant onRequestPermissionsResult opens the photo
     * picker through the model; on a denial it shows the settings dialog from
     * UpdatePermissionUtils.
     */
    private static final int REQUEST_CAMEAER_PERMISSION = 2;
    /**
     * 聊天跳转标志
     */
    protected int fromType;
    protected LinearLayout bottomBar;
    protected View bottomBarMark;
    protected ImageView btnMenu;
    protected LinearLayout chatViewMoreAction;
    private LinearLayout chatBtnSendImg, chatBtnSendPhoto;
    protected ListView chatList;
    protected EmojiconEditText chatTextEmojiSend;
    /**
     * Timer label. setMeteredBtnEnabled resets its text and colour, and the timer click handler
     * turns it blue once metering starts.
     */
    public TextView chatTime, textView4;
    private ImageView chatBtnClose;
    protected ImageView chatBtnShowAudioInput, chatBtnSendSmile, chatBtnPrivacy, chatBtnMore;
    protected RecordButton chatBtnSendAudio;
    private LinearLayout mChatTimeLayout;
    protected ImageView mChatTimeLableLeft;
    protected ImageView mChatTimeLableRight;
    protected LinearLayout chatTextLayout;
    protected LinearLayout startMetered;
    protected TextView startMeteredText;
    protected LinearLayout stopMetered;
    /**
     * Popups created in initView. The pay, renewal and fuel-package popups are non-cancelable, and
     * onBackPressed ignores Back while any of them is showing.
     */
    protected PopupPayOrderView payOrderView;
    protected PopupInviteRenewals popupInviteRenewals;
    protected PopupBuyFuelPkg popupBuyFuelPkg;
    protected ChatTimerControlView popupControlView;
    protected View chatEmojiFragment;
    protected LinearLayout chat_top_right_now;                  //立即预定
    protected ImageView yuyue;
    protected TextView tv_right_now;
    protected TextView txtTitle;
    private LinearLayout meteredLayout;
    private LinearLayout btnTopToReservation;                 //导游点击跳转到预约
    private LinearLayout ll_id_card;
    public LinearLayout ll_voice;
    private LinearLayout llVoiceFile;
    private LinearLayout llRecharge;
    private LinearLayout ll_red_package;
    /**
     * Order id from the Intent, 0 when absent. It is copied into mTOrderBean.dnOrderId and
     * MyApplication.currentOrderId.
     */
    private long mOrderId;
    /**
     * Pending call notice from the Intent. onStart consumes it once and then clears it.
     */
    private RespAudioChat rightNowCall;

    /**
     * 聊天关系
     */
    public int chatRelationship;

    /**
     * 语音
     **/
    public static final int VOICE_CALL = 1;
    public static final int VOICE_REC = 2;

    /**
     * Never null after onCreate, because a missing extra is replaced by an empty OrderBean.
     */
    public OrderBean mTOrderBean;
    /**
     * True while metering runs. It decides whether a tap on the timer layout starts metering or
     * opens the stop dialog.
     */
    private boolean isStart;
    private static boolean chatPrivacy;


    private static boolean freeChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Reads the extras before initView, because the model built there works with these fields
        // and with the globals set below.
        mTOrderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        chatRelationship = getIntent().getIntExtra("chatRelationship", 0);
        mOrderId = getIntent().getLongExtra("orderId", 0l);
        fromType = getIntent().getIntExtra("fromType", 0);
        //接收通话信息
        rightNowCall = (RespAudioChat) getIntent().getSerializableExtra(INTENT_VOICE_BEAN);
        // Falls back to an empty bean so the dnOrderId assignment below always has a target.
        if (mTOrderBean == null) {
            mTOrderBean = new OrderBean();
        }
        mTOrderBean.dnOrderId = mOrderId;
        MyApplication.currentOrderId = mOrderId;
        // Publishes this instance globally. onDestroy sets it back to null.
        MyApplication.chatActivity = this;

        // After the process is recreated, this restores the chat partner and the current user
        // before initView reads MyApplication.chatToUser.dnNickName and AppConfig.userBean.
        if (savedInstanceState != null) {
            MyApplication.chatToUser = (UserBean) savedInstanceState.getSerializable("chat_user");
            AppConfig.userBean = (UserBean) savedInstanceState.getSerializable("cur_user");
        }


        // Runs last, so the extras and the restored globals above are already in place.
        initView();
    }


    /**
     * 界面发生销毁时保存数据
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back. The partner is taken from the model
        // rather than from MyApplication.
        outState.putSerializable("chat_user", ((ChatModel) model).chatToUser);
        outState.putSerializable("cur_user", AppConfig.userBean);
    }

    /**
     * Binds views, installs the emoji picker, wires listeners to the model, creates the popups and
     * finally calls model.uiCreated. The model has to exist before any setOnClickListener(model)
     * call.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        chatBtnClose = (ImageView) findViewById(R.id.chat_btn_close);
        txtTitle = (TextView) findViewById(R.id.chat_title);
        btnMenu = (ImageView) findViewById(R.id.chat_btn_menu);
        textView4 = (TextView) findViewById(R.id.textView4);
        btnTopToReservation = (LinearLayout) findViewById(R.id.chat_top_reserve);
        chatTime = (TextView) findViewById(R.id.chat_time);
        chatList = (ListView) findViewById(R.id.chat_list);

        chatBtnShowAudioInput = (ImageView) findViewById(R.id.chat_btn_show_audio_input);
        chatTextEmojiSend = (EmojiconEditText) findViewById(R.id.chat_text_emoji_send);

        chatTextEmojiSend.setUseSystemDefault(false);//如果要开启系统自带的表情图，改为true
        // Loads the emoji picker into the chat_emojicons container with the bundled images,
        // matching setUseSystemDefault(false) above.
        setEmojiconFragment(false);

        // Switches chatBtnMore between a "more" icon for empty input and a "send" icon for
        // non-empty input. Users get the red set when model.chatPrivacy is on; other roles get the
        // green set when model.freeChat is on.
        chatTextEmojiSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                if (AppConfig.userBean.isUser()) {
                    // Example for a user with privacy on: typing "a" gives length 1 and shows
                    // chat_bar_send_red; deleting it gives length 0 and shows chat_bar_more_red.
                    if (edt.length() > 0) {
                        chatBtnMore.setImageResource(((ChatModel) model).chatPrivacy ? R.mipmap.chat_bar_send_red : R.mipmap.chat_bar_send);
                    } else {
                        chatBtnMore.setImageResource(((ChatModel) model).chatPrivacy ? R.mipmap.chat_bar_more_red : R.mipmap.chat_bar_more);
                    }
                } else {
                    if (edt.length() > 0) {
                        chatBtnMore.setImageResource(((ChatModel) model).freeChat ? R.drawable.icon_chat_greenfasong : R.mipmap.chat_bar_send);
                    } else {
                        chatBtnMore.setImageResource(((ChatModel) model).freeChat ? R.drawable.icon_chat_greenplusgreen : R.mipmap.chat_bar_more);
                    }
                }
            }
        });
        // Enter key down goes through the same path as tapping the send/more button. Returning
        // true consumes the key, so no newline is inserted. Key-up and other keys return false and
        // keep their default handling.
        chatTextEmojiSend.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean onKey = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // chatBtnMore is looked up further down in initView. Key events only
                        // arrive after initView has returned, so it is bound by then.
                        chatBtnMore.callOnClick();
                        onKey = true;
                    }
                }
                return onKey;
            }
        });

        chatBtnSendAudio = (RecordButton) findViewById(R.id.chat_btn_send_audio);

        chatBtnSendSmile = (ImageView) findViewById(R.id.chat_btn_smile);
        chatBtnPrivacy = (ImageView) findViewById(R.id.chat_btn_privacy);
        chatBtnMore = (ImageView) findViewById(R.id.chat_btn_more);

        chatTextLayout = (LinearLayout) findViewById(R.id.chat_text_layout);

        chatViewMoreAction = (LinearLayout) findViewById(R.id.chat_view_more_action);
        chatBtnSendImg = (LinearLayout) findViewById(R.id.chat_btn_send_img);
        chatBtnSendPhoto = (LinearLayout) findViewById(R.id.chat_btn_send_photo);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);

        bottomBar = (LinearLayout) findViewById(R.id.chat_bottom_bar);
        bottomBarMark = findViewById(R.id.chat_bottom_bar_mark);
        chatEmojiFragment = findViewById(R.id.chat_emojicons);


        meteredLayout = (LinearLayout) findViewById(R.id.chat_bottom_metered);
        startMetered = (LinearLayout) findViewById(R.id.chat_btn_start_metered);
        startMeteredText = (TextView) findViewById(R.id.chat_btn_start_metered_text);
        stopMetered = (LinearLayout) findViewById(R.id.chat_btn_stop_metered);
        llRecharge = (LinearLayout) findViewById(R.id.ll_recharge);
        ll_red_package = (LinearLayout) findViewById(R.id.ll_red_package);
        ll_id_card = (LinearLayout) findViewById(R.id.ll_id_card);

        // 软键盘弹出时隐藏更多操作栏
        chatTextLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Detects the soft keyboard by comparing the visible window frame with the root
                // view height. A gap above 200 px counts as the keyboard being open. Example: root
                // 1920 and visible bottom 1100 give 820, so the more-actions panel is hidden.
                Rect r = new Rect();
                chatTextLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = chatTextLayout.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 200) {
                    if (chatViewMoreAction.getVisibility() == View.VISIBLE) {
                        chatViewMoreAction.setVisibility(View.GONE);
                    }
                }
            }
        });
        chat_top_right_now = (LinearLayout) findViewById(R.id.chat_top_right_now);
        tv_right_now = (TextView) findViewById(R.id.tv_right_now);
        llVoiceFile = (LinearLayout) findViewById(R.id.ll_voice_file);
        // When userBean is null, the voice-file entry keeps the visibility set in the layout.
        // Otherwise it is shown only to guiders.
        if (AppConfig.userBean != null) {
            if (!AppConfig.userBean.isGuider()) {
                llVoiceFile.setVisibility(View.GONE);
            } else {
                llVoiceFile.setVisibility(View.VISIBLE);
            }
        }

        // From here on the model is the shared listener. The casts to ChatModel throughout the
        // class rely on this assignment.
        model = new ChatModel(this);
        // The title comes from the global chat partner, set before launch or restored in onCreate.
        setTitle(MyApplication.chatToUser.dnNickName);
        llVoiceFile.setOnClickListener(model);
        //充值
        llRecharge.setOnClickListener(model);
        btnTopToReservation.setOnClickListener(model);   //导游点击，进入预约
        chat_top_right_now.setOnClickListener(model);
        chatBtnPrivacy.setOnClickListener(model);
        chatBtnSendSmile.setOnClickListener(model);
        chatBtnMore.setOnClickListener(model);
        chatBtnSendImg.setOnClickListener(model);
        chatBtnSendPhoto.setOnClickListener(model);
        ll_voice.setOnClickListener(model);
        chatBtnClose.setOnClickListener(model);

        /** 录制语音 */
        chatBtnSendAudio.setAudioRecord(new AudioRecorder(this, chatBtnSendAudio));
        // The model receives the recording callbacks, and the AudioRecorder is tied to the same
        // button.
        chatBtnSendAudio.setRecordListener((ChatModel) model);
        chatBtnShowAudioInput.setOnClickListener(model);
        ll_red_package.setOnClickListener(model);

        // The model handles IME actions as well as clicks on the input field.
        chatTextEmojiSend.setOnEditorActionListener((ChatModel) model);
        chatTextEmojiSend.setOnClickListener(model);

        // Any touch on the input hides the emoji panel. Returning false lets the field still place
        // the cursor and raise the keyboard.
        chatTextEmojiSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatEmojiFragment.setVisibility(View.GONE);
                return false;
            }
        });
        // Gaining focus hides the emoji panel too, which covers focus changes made without a
        // touch.
        chatTextEmojiSend.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    chatEmojiFragment.setVisibility(View.GONE);
                }
            }
        });

        /** 菜单 */
        btnMenu.setOnClickListener(model);
        bottomBarMark.setOnClickListener(model);
        startMetered.setOnClickListener(model);
        stopMetered.setOnClickListener(model);

        // 付款界面
        payOrderView = new PopupPayOrderView(this);
        // Exposes the pay popup globally. onDestroy clears the reference only if it still points
        // to this instance.
        MyApplication.sPayOrderView = payOrderView;
        payOrderView.setCancelable(false);
        // 邀请续单
        popupInviteRenewals = new PopupInviteRenewals(this);
        popupInviteRenewals.setCancelable(false);

        // 购买流量包
        popupBuyFuelPkg = new PopupBuyFuelPkg(this);
        popupBuyFuelPkg.setCancelable(false);
        //计时器
        popupControlView = new ChatTimerControlView(this);
        popupControlView.setOnStartListener(model);
        popupControlView.setOnStopListener(model);

        ll_id_card.setOnClickListener(model);

        mChatTimeLayout = (LinearLayout) findViewById(R.id.layout_chat_time);
        mChatTimeLableLeft = (ImageView) findViewById(R.id.iv_lable_left);
        mChatTimeLableRight = (ImageView) findViewById(R.id.iv_lable_right);
        // The timer label stays inert until updateChatTimeClick(true) attaches a handler.
        mChatTimeLayout.setClickable(false);


        ((ChatModel) model).uiCreated();

        // When the keyboard appears, the cursor moves to the end of the current text.
        new KeyBoardShowListener(this).setKeyboardListener(new KeyBoardShowListener.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visibility) {
                if (visibility) {
                    chatTextEmojiSend.setSelection(chatTextEmojiSend.length());
                }
            }
        }, this);
    }

    /**
     * 更新计时按钮的点击状态
     *
     * @param status 是否可点击
     */
    public void updateChatTimeClick(boolean status) {
        // With false, the layout is only made unclickable and any listener attached earlier stays
        // in place. A new listener is attached only when status is true.
        mChatTimeLayout.setClickable(status);
        if (status) {
            mChatTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The first tap starts metering through the model and switches to the
                    // right-hand label and blue text. Later taps, while isStart is true, go to the
                    // stop confirmation.
                    if (isStart) {
                        //请求关闭对话
                        showStopDialog();
                    } else {
                        //开始计时
                        ((ChatModel) model).startMetered();
                        mChatTimeLableLeft.setVisibility(View.GONE);
                        chatTime.setTextColor(Color.parseColor("#4EABEB"));//蓝色
                        mChatTimeLableRight.setVisibility(View.VISIBLE);
                        isStart = true;
                    }
                }
            });
        }
    }

    /**
     * 设置按钮状态
     */
    public void holderTimeLayout() {
        // Shows the running state and sets isStart without calling startMetered, so the next tap
        // on the timer opens the stop dialog.
        mChatTimeLableLeft.setVisibility(View.GONE);
        mChatTimeLableRight.setVisibility(View.VISIBLE);
        isStart = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the chat menu, then uses reflection to force its item icons to show.
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.activity_chat_menu, menu);
        // 强制显示菜单图标
        setIconEnable(menu, true);
        return true;
    }

    /**
     * Confirm stops metering through the model, makes the timer inert and clears isStart. Cancel,
     * or dismissing the dialog, leaves metering running.
     */
    private void showStopDialog() {
        new AlertDialog.Builder(mContext).setMessage("确定要结束此次预约吗？").setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //请求关闭对话
                        ((ChatModel) model).stopMetered();
                        // Locks the timer after stopping, so it cannot restart until
                        // setMeteredBtnEnabled or updateChatTimeClick re-enables it.
                        mChatTimeLayout.setClickable(false);
                        isStart = false;
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * 更新聊天记录
     */
    public void updateChatHistory() {
        ((ChatModel) model).updateChatHistory();
    }

    public void setMeteredBtnEnabled(boolean privacy) {
        // Resets the timer to its idle prompt in red. The argument decides whether it is
        // clickable, and clearing isStart makes the next tap start metering.
        chatTime.setText("点击计时");
        chatTime.setTextColor(Color.parseColor("#ff0000"));
        mChatTimeLableLeft.setImageResource(R.drawable.icon_chat_shijianred);
        updateChatTimeClick(privacy);
        isStart = false;
    }

    /**
     * 策略变更,（用户隐私）
     *
     * @param privacy true为隐私
     */
    public void updatePrivacy(boolean privacy) {
        // Only user accounts react here; other roles leave the bar unchanged. Privacy on means the
        // red icon set and red input background, otherwise the default set.
        if (AppConfig.userBean.isUser()) {
            if (privacy) {
                chatBtnShowAudioInput.setImageResource(R.mipmap.chat_bottom_audio_red);
                chatBtnSendSmile.setImageResource(R.mipmap.chat_bar_smile_red);
                chatBtnPrivacy.setImageResource(R.mipmap.chat_bar_timer_red);
                // Applies the same empty/non-empty rule as afterTextChanged, so the more/send icon
                // matches the text already typed.
                if (com.gardeno.tool.TextUtils.isEmpty(chatTextEmojiSend.getText())) {
                    chatBtnMore.setImageResource(R.mipmap.chat_bar_more_red);
                } else {
                    chatBtnMore.setImageResource(R.mipmap.chat_bar_send_red);
                }
                chatTextLayout.setBackgroundResource(R.drawable.chat_edittext_red);
            } else {
                chatBtnShowAudioInput.setImageResource(R.mipmap.chat_bottom_audio);
                chatBtnSendSmile.setImageResource(R.mipmap.chat_bar_smile);
                chatBtnPrivacy.setImageResource(R.mipmap.chat_bar_timer);
                if (com.gardeno.tool.TextUtils.isEmpty(chatTextEmojiSend.getText())) {
                    chatBtnMore.setImageResource(R.mipmap.chat_bar_more);
                } else {
                    chatBtnMore.setImageResource(R.mipmap.chat_bar_send);
                }
                chatTextLayout.setBackgroundResource(R.drawable.chat_edittext);
            }
            ((ChatModel) model).swichAudioInputStatus();
        }
    }

    public void updateFreeChatAvailable(boolean available) {
        // When free chat is unavailable, the model listener on the privacy button is replaced by a
        // toast saying only the other side can start it, and the bar returns to default icons.
        // Passing true changes nothing here.
        if (!available) {
            chatBtnPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeShortToast("只能由对方开启");
                }
            });
            chatBtnShowAudioInput.setImageResource(R.mipmap.chat_bottom_audio);
            chatBtnSendSmile.setImageResource(R.mipmap.chat_bar_smile);
            chatBtnPrivacy.setImageResource(R.mipmap.free_chat_start);
            if (com.gardeno.tool.TextUtils.isEmpty(chatTextEmojiSend.getText())) {
                chatBtnMore.setImageResource(R.mipmap.chat_bar_more);
            } else {
                chatBtnMore.setImageResource(R.mipmap.chat_bar_send);
            }
            chatTextLayout.setBackgroundResource(R.drawable.chat_edittext);
        }
    }

    /**
     * 导游的免费聊天
     *
     * @param status    聊天状态
     * @param available 可用状态
     */
    public void updateFreeChat(boolean status, boolean available) {
        // Only guiders react. Status true shows the green set and the stop icon; false shows the
        // default set and the start icon. The privacy button is then enabled or disabled from
        // available.
        if (AppConfig.userBean.isGuider()) {
            ((ChatModel) model).swichAudioInputStatus();
            if (status) {
                chatBtnShowAudioInput.setImageResource(R.drawable.icon_chat_greenchat);
                chatBtnSendSmile.setImageResource(R.drawable.icon_chat_greensmill);
                chatBtnPrivacy.setImageResource(R.mipmap.free_chat_stop);
                if (com.gardeno.tool.TextUtils.isEmpty(chatTextEmojiSend.getText())) {
                    chatBtnMore.setImageResource(R.drawable.icon_chat_greenplusgreen);
                } else {
                    chatBtnMore.setImageResource(R.drawable.icon_chat_greenfasong);
                }
                chatTextLayout.setBackgroundResource(R.drawable.chat_edittext_green);
            } else {
                chatBtnShowAudioInput.setImageResource(R.mipmap.chat_bottom_audio);
                chatBtnSendSmile.setImageResource(R.mipmap.chat_bar_smile);
                chatBtnPrivacy.setImageResource(R.mipmap.free_chat_start);
                if (com.gardeno.tool.TextUtils.isEmpty(chatTextEmojiSend.getText())) {
                    chatBtnMore.setImageResource(R.mipmap.chat_bar_more);
                } else {
                    chatBtnMore.setImageResource(R.mipmap.chat_bar_send);
                }
                chatTextLayout.setBackgroundResource(R.drawable.chat_edittext);
            }
            chatBtnPrivacy.setEnabled(available);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while any of the three non-cancelable popups is showing, so they
        // behave as modal.
        if (payOrderView != null && payOrderView.isPopup()) {
            return;
        }
        if (popupBuyFuelPkg != null && popupBuyFuelPkg.isPopup()) {
            return;
        }
        if (popupInviteRenewals != null && popupInviteRenewals.isPopup()) {
            return;
        }

        // The first Back closes an open emoji panel. Otherwise playback stops and the screen
        // leaves: fromType 100 finishes directly, and any other value first opens
        // ChatMessageBoxActivity.
        if (chatEmojiFragment.getVisibility() == View.VISIBLE) {
            chatEmojiFragment.setVisibility(View.GONE);
        } else {
            ((ChatModel) model).stopPlaying();
            if (fromType == 100) {
                finish();
            } else {
                jumpActivity(ChatMessageBoxActivity.class);
            }
            // Still reached on both leave paths, so the default back handling also runs.
            super.onBackPressed();
        }
    }

    // 强制显示menu图片
    private void setIconEnable(Menu menu, boolean enable) {
        // Calls the framework's internal MenuBuilder.setOptionalIconsVisible through reflection.
        // If the class or method is missing, the exception is caught and printed, and the menu
        // shows without icons.
        try {
            Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
            m.setAccessible(true);

            m.invoke(menu, enable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initVoicePermission() {
        // A voice call needs both recording and storage access. With both granted the call starts
        // at once; otherwise request code 3 defers it to onRequestPermissionsResult.
        if (checkPermission(android.Manifest.permission.RECORD_AUDIO)
                && checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((ChatModel) model).startVoiceChat();
        } else {
            requestPermission(new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * 动态权限请求
     */
    protected void initPermission() {
        // Switching to voice input needs only recording. Code 0 retries switchAudio after a grant,
        // or shows the settings dialog after a denial.
        if (checkPermission(android.Manifest.permission.RECORD_AUDIO)) {
            ((ChatModel) model).switchAudio();
        } else {
            requestPermission(new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes: 0 = record audio for voice messages, 1 = storage, 2 = photo
        // (REQUEST_CAMEAER_PERMISSION), 3 = voice call. An empty grantResults array is treated as
        // a denial for codes 0, 2 and 3.
        if (requestCode == 0) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            } else {
                // granted
                ((ChatModel) model).switchAudio();
            }
        }
        if (requestCode == 1) {
            // Code 1 toasts only when a result exists and is a denial. An empty result array is
            // ignored.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                makeShortToast("您拒绝了读写SD卡权限，将不能正常使用语音功能，请前往应用设置界面开启");
            }
        }
        if (requestCode == REQUEST_CAMEAER_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((ChatModel) model).openPhoto();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        if (requestCode == 3){
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                makeShortToast("您拒绝了语音权限，将不能进行免费语音通话，请前往应用设置界面开启");
            } else {
                // granted
                ((ChatModel) model).startVoiceChat();
            }
        }
        // Passes the result on after local handling, so the base activity sees every code too.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void showPermissionDialog() {
        // The dialog is built on MyApplication.currentActivity, not on this instance. "Go to
        // settings" opens the general system settings screen in a new task.
        new AlertDialog.Builder(MyApplication.currentActivity).setMessage("您拒绝了录音权限，将不能正常发送语音消息，请前往应用设置界面开启").setTitle("系统提示")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent localIntent = new Intent("android.settings.SETTINGS");
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    // ===========================================================
    // 表情
    // ===========================================================

    private void setEmojiconFragment(boolean useSystemDefault) {
        // Replaces the emoji container's content, so calling this again swaps the fragment instead
        // of stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into the chat input through the library helper.
        EmojiconsFragment.input(chatTextEmojiSend, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes backward in the chat input as the keyboard Backspace would.
        EmojiconsFragment.backspace(chatTextEmojiSend);
    }

    @Override
    public void onEmojiconSendClicked(View v) {
        ((ChatModel) model).sendEmojiAction();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A pending call opens ChatVoiceActivity once. rightNowCall is cleared afterwards, so
        // later onStart calls do not reopen it.
        if (rightNowCall != null) {
            MediaChatTo chatTo = new MediaChatTo();
            // The peer is whichever of the director and host ids is not the current user. Example:
            // with current id 7, director 7 and host 9, withWho is 9; with director 9, withWho is
            // also 9.
            chatTo.withWho = rightNowCall.getDnDirUserId() == AppConfig.userBean.dnUserId ? rightNowCall.getDnHostUserId() : rightNowCall.getDnDirUserId();
            chatTo.dnAgainstIdentity = rightNowCall.getDnAgainstIdentity();
            chatTo.dnMyIdentity = rightNowCall.getDnMyIdentity();
            chatTo.serviceType = rightNowCall.getDnServiceType();
            Intent intent = new Intent(this, ChatVoiceActivity.class);
            intent.putExtra("intent_chat_to_id", chatTo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        rightNowCall = null;
    }

    private void callRightNow() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the global close flag is set, the activity finishes. The model calls below still
        // run during this resume.
        if (MyApplication.closeFromReserveResult) {
            finish();
        }
        ((ChatModel) model).registerReceiver();
        ((ChatModel) model).checkRightNowStatus();
        ((ChatModel) model).isVoicePressed = false;
    }

    @Override
    protected void onPause() {
        // Stops playback and unregisters the model's receiver, pairing with registerReceiver in
        // onResume.
        super.onPause();
        if (model != null) {
            // 离开当前界面时停止播放
            ((ChatModel) model).stopPlay();
        }
        ((ChatModel) model).stopPlaying();
        ((ChatModel) model).unRegister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global state this screen set. The pay popup reference is dropped only if it
        // is still this instance's, so a newer chat screen keeps its own.
        MyApplication.tempRelationship = false;
        MyApplication.chatActivity = null;
        if (MyApplication.sPayOrderView == payOrderView) {
            MyApplication.sPayOrderView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the model after the base class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
        ((ChatModel) model).onActivityResult(requestCode, resultCode, data);
    }

}
