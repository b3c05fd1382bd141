/*
 * Shows a centered popup card for one user, with the mood ring, avatar background, avatar, level
 * and nickname taken from a UserBean. The card also has a mute toggle and a user-info button. The
 * toggle's state lives in isShutp, which starts from the constructor argument. Each tap either
 * calls shutup() or onSpeak() on the listener, then flips the state and the label. The listeners
 * are attached through setters after construction, and a tap does nothing until one is set.
 * showUserInfo and showBan let the caller remove either button.
 */
package com.quanomex.Quanomex.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.gardeno.ui.PopupView;
import com.gardeno.weight.MoodRing;

class BanPopView extends PopupView {

    private ImageView mIv_close_card;
    private RelativeLayout mRl_avatar;
    private MoodRing mCommon_mood_ring;
    private ImageView mCommon_avatar_bg;
    private ImageView mCommon_avatar;
    private TextView mTv_card_name;
    private TextView mTv_card_ban;
    public onShutUpListener shutUpListener;
    /**
     * Current mute state as the toggle shows it; it is flipped locally on each handled tap.
     */
    private boolean isShutp;
    private Context context;
    private TextView mTv_userinfo;
    private OnUserInfoOnClickListener onUserInfoOnClickListener;
    private ImageView mCommon_level;

    public interface OnUserInfoOnClickListener{
        void onUserInfoClick();
    }

    /**
     * The layout is inflated before bindViews, because the lookups search the inflated popup
     * content.
     */
    public BanPopView(Context context,UserBean userBean,boolean shutup) {
        super(context);
        this.isShutp=shutup;
        inflate(R.layout.popup_ban_view);
        params.gravity = Gravity.CENTER;
        bindViews();
        userBean.displayMoodRing(mCommon_mood_ring);
        userBean.displayAvatarBg(mCommon_avatar_bg);
        // The last argument is true only when dnHeadSwitch equals 1.
        userBean.displayAvatar(mCommon_avatar, context,userBean.dnHeadSwitch==1);
        userBean.displayLevel(mCommon_level);
        mTv_card_name.setText(""+userBean.dnNickName);
        initListener();
        // Only the muted case changes the label here; otherwise the label comes from the layout.
        if(shutup){
            mTv_card_ban.setText("解禁");
        }

        mTv_card_ban.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The state and label flip as soon as the listener call returns, without waiting
                // for any outcome. With a null listener neither branch runs and nothing changes.
                if (shutUpListener != null&&!isShutp) {
                    shutUpListener.shutup();
                    isShutp=true;
                    mTv_card_ban.setText("解禁");
                }else if(shutUpListener != null&&isShutp){
                    shutUpListener.onSpeak();
                    isShutp=false;
                    mTv_card_ban.setText("禁言");
                }
            }
        });

        mTv_userinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserInfoOnClickListener!=null){
                    onUserInfoOnClickListener.onUserInfoClick();
                }
            }
        });
    }

    /**
     * The close icon simply dismisses the popup and fires neither listener.
     */
    private void initListener() {
        mIv_close_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindViews() {
        mIv_close_card = (ImageView) findViewById(R.id.iv_close_card);
        mRl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        mCommon_mood_ring = (MoodRing) findViewById(R.id.common_mood_ring);
        mCommon_avatar_bg = (ImageView) findViewById(R.id.common_avatar_bg);
        mCommon_avatar = (ImageView) findViewById(R.id.common_avatar);
        mTv_card_name = (TextView) findViewById(R.id.tv_card_name);
        mTv_card_ban = (TextView) findViewById(R.id.tv_card_ban);
        mTv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
        mCommon_level = (ImageView) findViewById(R.id.common_level);
    }

    public void showUserInfo(boolean showUserInfo){
        // GONE also frees the button's space in the card, unlike INVISIBLE.
        mTv_userinfo.setVisibility(showUserInfo?View.VISIBLE:View.GONE);
    }

    public void showBan(boolean showBan){
        mTv_card_ban.setVisibility(showBan?View.VISIBLE:View.GONE);
    }

    /**
     * shutup() is called when muting the shown user and onSpeak() when lifting the mute.
     */
    public interface onShutUpListener {
        public void shutup();
        public void onSpeak();
    }
    
    public void setShutUpListener(onShutUpListener shutUpListener){
        this.shutUpListener=shutUpListener;
    }

    public void setOnUserInfoOnClickListener(OnUserInfoOnClickListener onUserInfoOnClickListener) {
        this.onUserInfoOnClickListener = onUserInfoOnClickListener;
    }
}
