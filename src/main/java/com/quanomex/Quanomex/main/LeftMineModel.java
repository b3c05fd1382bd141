/*
 * Runs the account side panel of a drawer. It binds the panel's widgets, fills them from a
 * UserBean, and routes taps to screens, dialogs and server calls. initView must run before any
 * other method, because every widget field is looked up there, including the secondary container
 * that doBack and reset use. After that, initData fills the values, and showUnRead, showMyWorkTile
 * and switchIm refresh badges later. A secondary page slides over the list through showSecond and
 * hideSecond. Several actions read or write the shared AppConfig.userBean rather than the bean
 * passed in, and logout is handed to the handler given at construction.
 */
package com.quanomex.Quanomex.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.chat.ChatMessageBoxActivity;
import com.quanomex.Quanomex.main.fragment.RespUserIMSwitch;
import com.quanomex.Quanomex.mine.AccountDetailActivity;
import com.quanomex.Quanomex.mine.GuiderZoneActivity;
import com.quanomex.Quanomex.mine.HelpActivity;
import com.quanomex.Quanomex.mine.OrderActivity;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.mine.UpdateLoginPwdActivity;
import com.quanomex.Quanomex.mine.UpdatePayPwdActivity;
import com.quanomex.Quanomex.mine.VerifyUserActivity;
import com.quanomex.Quanomex.user.UpdateInfoActivity;
import com.quanomex.Quanomex.user.UserInfoActivity;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.CleanMessageUtil;
import com.quanomex.Quanomex.utils.PlaySoundUtils;
import com.quanomex.Quanomex.verify.VerifyGuiderActivity;
import com.quanomex.Quanomex.web.WebActivity;
import com.quanomex.Quanomex.web.WebX5Activity;
import com.quanomex.Quanomex.worktile.IncomeActivity;
import com.quanomex.Quanomex.worktile.ReqWorkTile;
import com.quanomex.Quanomex.worktile.RespWorkTile;
import com.quanomex.Quanomex.worktile.WorkTileActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;

import okhttp3.Response;

/**
 * Handles clicks for every widget registered in initView and picks the action by view id in
 * onClick.
 */
public class LeftMineModel implements View.OnClickListener {

    protected final String TAG = getClass().getName();
    /**
     * The host activity is used for inflating, dialogs, toasts and starting activities, including
     * startActivityForResult, so results come back to this activity.
     */
    private Activity mContext;
    private DrawerLayout mDrawerLayout;
    private View mView;
    /**
     * Gets an empty message with what 0 once the user confirms the exit dialog; the handler's
     * owner performs the logout.
     */
    private Handler mLogoutHandler;

    /**
     * Only stores references; no views are looked up until initView runs, so any other method
     * called first finds null widget fields.
     */
    public LeftMineModel(Activity mContext, DrawerLayout mDrawerLayout, RelativeLayout mView, Handler logoutHandler) {
        this.mContext = mContext;
        this.mDrawerLayout = mDrawerLayout;
        this.mView = mView;
        this.mLogoutHandler = logoutHandler;
    }

    /**
     * @return true-拦截手势, false-不拦截， 给父类处理
     */
    public boolean doBack() {
        // mSecond is assigned in initView, so this must not run before it; a visible container
        // means a secondary page is open, and closing it consumes the back press.
        if (mSecond.getVisibility() == View.VISIBLE) {
            hideSecond();
            return true;
        }
        return false;
    }

    public void reset() {
        // Hides the secondary panel at once, without the animation hideSecond plays;
        // resetMenuSelect has an empty body, so hiding is the whole effect.
        mSecond.setVisibility(View.INVISIBLE);
        resetMenuSelect();
    }


    private TextView mUserId;
    private MoodRing mMoodRing;
    private ImageView mAvatarBg, mAvatar, mUserLevel, mCertificated;
    private TextView mNickname;
    private ImageView mSex;
    private TextView mAge;
    private TextView mLocation;
    private TextView mMoney, mRecharge, mDetail, mOrgMoney;

    private RelativeLayout mine_index;
    private RelativeLayout mineMessages;
    private LinearLayout mLayoutHome, mLayoutSchedule, mLayoutTraining, mLayoutJob;
    private RelativeLayout mRlUserStealth;
    /**
     * Mine
     */
    private LinearLayout mLayoutShop, mLayoutOrder, mLayoutSetting, mLayoutAbout, mLayoutHelp, mineClass;
    private TextView versionName;
    private LinearLayout mLayoutRest;
    private TextView mExit;
    private TextView versionTag, unReadCount;
    private TextView mTvWorktileCount;
    private RelativeLayout mRlAvatar;
    private ImageView mIvPlay, mIvEdit;

    public void initView() {

        mUserId = (TextView) mView.findViewById(R.id.mine_userid);

        mMoodRing = (MoodRing) mView.findViewById(R.id.common_mood_ring);
        mAvatar = (ImageView) mView.findViewById(R.id.common_avatar);
        mAvatarBg = (ImageView) mView.findViewById(R.id.common_avatar_bg);
        mUserLevel = (ImageView) mView.findViewById(R.id.common_level);

        mCertificated = (ImageView) mView.findViewById(R.id.mine_level);

        mNickname = (TextView) mView.findViewById(R.id.mine_nickname);
        mSex = (ImageView) mView.findViewById(R.id.mine_sex);
        mAge = (TextView) mView.findViewById(R.id.mine_age);
        mLocation = (TextView) mView.findViewById(R.id.mine_location);
        mMoney = (TextView) mView.findViewById(R.id.mine_money);
        mOrgMoney = (TextView) mView.findViewById(R.id.mine_org_money);
        mRecharge = (TextView) mView.findViewById(R.id.mine_recharge);
        mDetail = (TextView) mView.findViewById(R.id.mine_detail);

        mine_index = (RelativeLayout) mView.findViewById(R.id.mine_index);
        mineMessages = (RelativeLayout) mView.findViewById(R.id.mine_message);
        unReadCount = ((TextView) mView.findViewById(R.id.tv_unread_count));
        mLayoutShop = (LinearLayout) mView.findViewById(R.id.mine_shop);
        mLayoutOrder = (LinearLayout) mView.findViewById(R.id.mine_order);
        mLayoutSetting = (LinearLayout) mView.findViewById(R.id.mine_setting);
        mLayoutAbout = (LinearLayout) mView.findViewById(R.id.mine_about);
        mLayoutHelp = (LinearLayout) mView.findViewById(R.id.mine_help);
        mineClass = (LinearLayout) mView.findViewById(R.id.mine_class);
        mLayoutHome = (LinearLayout) mView.findViewById(R.id.mine_home);
        mLayoutSchedule = (LinearLayout) mView.findViewById(R.id.mine_schedule);
        mLayoutTraining = (LinearLayout) mView.findViewById(R.id.mine_training);
        mLayoutJob = (LinearLayout) mView.findViewById(R.id.mine_job);
        versionName = (TextView) mView.findViewById(R.id.textView3);
        // Fills the version label as soon as the view is found, using the host activity's package
        // info.
        versionName.setText(getVersionName());

        mLayoutRest = (LinearLayout) mView.findViewById(R.id.mine_layout_rest);

        mExit = (TextView) mView.findViewById(R.id.mine_exit);

        versionTag = (TextView) mView.findViewById(R.id.mine_beta_tag);

        mTvWorktileCount = (TextView) mView.findViewById(R.id.tv_worktile_count);
        mRlAvatar = (RelativeLayout) mView.findViewById(R.id.rl_avatar);
        mIvPlay = (ImageView) mView.findViewById(R.id.iv_play);
        mIvEdit = (ImageView) mView.findViewById(R.id.iv_edit);
        mRlUserStealth = (RelativeLayout) mView.findViewById(R.id.rl_user_stealth);

        mine_index.setOnClickListener(this);
        mineMessages.setOnClickListener(this);
        mRecharge.setOnClickListener(this);
        mDetail.setOnClickListener(this);
        mOrgMoney.setOnClickListener(this);
        mExit.setOnClickListener(this);

        mLayoutShop.setOnClickListener(this);
        mLayoutAbout.setOnClickListener(this);
        mLayoutHelp.setOnClickListener(this);
        mLayoutSetting.setOnClickListener(this);
        mineClass.setOnClickListener(this);
        mLayoutOrder.setOnClickListener(this);
        mLayoutHome.setOnClickListener(this);
        mLayoutSchedule.setOnClickListener(this);
        mLayoutTraining.setOnClickListener(this);
        mLayoutJob.setOnClickListener(this);
        mRlAvatar.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        // Assigned last, but doBack, reset and showSecond all depend on it.
        mSecond = (RelativeLayout) mView.findViewById(R.id.mine_second);
    }

    public void initData(final UserBean userBean) {
        // Concatenating an empty string makes sure the String overload of setText is called.
        mUserId.setText(userBean.dnUserId + "");
        // Falls back to the city held by the application when the bean's city is empty.
        mLocation.setText(TextUtils.isEmpty(userBean.dnCity) ? MyApplication.getInstance().locationCity : userBean.dnCity);
        // Plain users get the profile entry, orders, and the regular exit button and tag style.
        // Everyone else gets the home, schedule and job entries, green styling, and the
        // organization balance when linked to one. Entries a branch does not set keep their
        // current visibility: messages in the first branch; help, training and class in the
        // second.
        if (userBean.isUser()) {
            mine_index.setVisibility(View.VISIBLE);
            mLayoutHome.setVisibility(View.GONE);
            mLayoutSchedule.setVisibility(View.GONE);
            mLayoutTraining.setVisibility(View.GONE);
            mLayoutJob.setVisibility(View.GONE);
            mLayoutHelp.setVisibility(View.GONE);
            mLayoutOrder.setVisibility(View.VISIBLE);
            mineClass.setVisibility(View.GONE);
            mExit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.login_btn));
            versionTag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.version_type_fill_3r));
            versionTag.setText("普通版");

            mOrgMoney.setVisibility(View.GONE);
        } else {
            mine_index.setVisibility(View.GONE);
            mineMessages.setVisibility(View.GONE);
            mLayoutOrder.setVisibility(View.GONE);
            mLayoutSchedule.setVisibility(View.VISIBLE);
            mLayoutHome.setVisibility(View.VISIBLE);
            mLayoutJob.setVisibility(View.VISIBLE);
            mExit.setBackground(ContextCompat.getDrawable(mContext, R.drawable.login_btn_green));
            versionTag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.version_type_fill_green_3r));
            versionTag.setText("专业版");
            // A positive organ id means the account belongs to an organization; its amount is
            // formatted to two digits and suffixed to mark it as the organization balance.
            if (userBean.dnOrganId > 0) {
                mOrgMoney.setVisibility(View.VISIBLE);
                mOrgMoney.setText(com.gardeno.tool.TextUtils.get2Digits(userBean.dnCountAmount) + "（企）");
            } else {
                mOrgMoney.setVisibility(View.GONE);
            }

        }
        userBean.displayAvatarBg(mAvatarBg);
        // The avatar switch flag comes from the global AppConfig.userBean, not from the bean
        // passed in.
        userBean.displayAvatar(mAvatar, mContext, AppConfig.userBean.dnHeadSwitch == 1);
        userBean.displayLevel(mUserLevel);
        userBean.displayMoodRing(mMoodRing);
        userBean.displayUserName(mNickname, false);
        userBean.displayCertificated(mCertificated);
        userBean.displayPlayIcon(mIvPlay);
        userBean.displayStealth(mRlUserStealth);
        mSex.setImageResource(UserInfo.getInstance().getUserInfoSex(userBean));
        mAge.setText(UserInfo.getInstance().getUserAge(userBean));
        // amount is in cents; keep at most two decimals
        String money = userBean.dnAmount / 100F + "0";
        // Worked example: 1234 gives 12.34, so the text is "12.340"; the dot's index 2 plus 3 is
        // 5, which is below length 6, so one character is cut, giving "12.34". 1230 gives 12.3, so
        // the text is "12.30"; 5 is not below 5, so it stays as is.
        if ((money.indexOf(".") + 3) < money.length()) {
            money = money.substring(0, money.length() - 1);
        }
        mMoney.setText(money);
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id registered in initView; any id without a case is ignored.
        switch (v.getId()) {
            case R.id.rl_avatar:
                switchStealth(v);
                break;
            case R.id.iv_play:
                // Plays the global user's heart audio and passes the tapped icon to the sound
                // helper.
                PlaySoundUtils.playsound(AppConfig.userBean.dnHeartAudio, (ImageView) v);
                break;
            case R.id.iv_edit:
                Intent intent = new Intent(mContext, UpdateInfoActivity.class);
                Bundle bundle = new Bundle();
                // Marks the edit screen as opened from elsewhere; request code 1 lets the host
                // activity recognize this result in onActivityResult.
                bundle.putBoolean("openByOther",true);
                intent.putExtras(bundle);
                mContext.startActivityForResult(intent, 1);
                break;
            case R.id.mine_recharge:
                openActivity(RechargeActivity.class);
                break;
            case R.id.mine_detail:
                openActivity(AccountDetailActivity.class);
                break;
            case R.id.mine_org_money:
                Bundle orgBundle = new Bundle();
                // Hands the global user's organization id to the income screen.
                orgBundle.putInt(IncomeActivity.INTENT_ORG_ID, AppConfig.userBean.dnOrganId);
                openActivity(IncomeActivity.class, orgBundle);
                break;
            case R.id.mine_shop:
                // The shop entry opens no screen; it only shows a short centered toast.
                Toast shopToast = Toast.makeText(mContext, "敬请期待", Toast.LENGTH_SHORT);
                shopToast.setGravity(Gravity.CENTER, 0, 0);
                shopToast.show();
                break;
            case R.id.mine_index:
                Intent mInfo = new Intent(mContext, UserInfoActivity.class);
                mInfo.putExtra("userId", AppConfig.userBean.dnUserId);
                mContext.startActivity(mInfo);
                break;
            case R.id.mine_message:
                openActivity(ChatMessageBoxActivity.class);
                break;
            case R.id.mine_order:
                openActivity(OrderActivity.class);
                break;
            case R.id.mine_schedule:
                openActivity(WorkTileActivity.class);
                break;
            case R.id.mine_home:
                openActivity(GuiderZoneActivity.class);
                break;
            case R.id.mine_job:
                // The application-wide flag is set before startActivity, so it is already in place
                // when the next screen is created.
                MyApplication.fromUserZone = true;
                openActivity(VerifyGuiderActivity.class);
                break;
            case R.id.mine_class:
                Bundle myClassBundle = new Bundle();
                myClassBundle.putString("intent_url", Services.SERVER_URL_MY_CLASS);
                openActivity(WebX5Activity.class,myClassBundle);
                break;
            case R.id.mine_training:
                Bundle trainBundle = new Bundle();
                trainBundle.putString("url", "http://www.training.example:8080/peixun/index.html");
                openActivity(WebActivity.class, trainBundle);
                break;
            case R.id.mine_setting:
                // Replaces any previous secondary content with the settings layout and wires its
                // buttons; mSecondView keeps the container that showSecond returns.
                mSecondView = showSecond(R.layout.main_left_mine_setting);
                initSettingView(mSecondView);
                break;
            case R.id.mine_about:
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", "http://mp.weixin.qq.com/s/JvF7fzIh3r7DK5GJ_7rp_g");
                openActivity(WebActivity.class, bundle1);
                break;
            case R.id.mine_help:
                openActivity(HelpActivity.class);
                break;

            case R.id.mine_exit:
                // The dialog cannot be dismissed by back or an outside touch, so the user must
                // pick one of its two buttons.
                new AlertDialog.Builder(mContext).setMessage("确认退出吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // This panel clears nothing itself; the logout is left to the handler's
                        // owner.
                        mLogoutHandler.sendEmptyMessage(0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
                break;
        }
    }

    /**
     * Asks the server to toggle stealth using an empty base request, then shows the state the
     * server returns instead of flipping the marker locally.
     */
    private void switchStealth(final View v) {
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "onofftoggle", new TransToJson(new ReqBase()), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans t, int id, Response response) {
                if (t.isOk()) {
                    RespUserIMSwitch respUserIMSwitch = t.toJavaObj(RespUserIMSwitch.class);
                    // Writes the new state into the global bean, where switchIm and other readers
                    // pick it up.
                    AppConfig.userBean.dnImSwitch = respUserIMSwitch.dnImSwitch;
                    // Searches inside the tapped avatar container v for the stealth marker; a
                    // non-ok response leaves both the marker and the global state unchanged.
                    v.findViewById(R.id.rl_user_stealth).setVisibility(respUserIMSwitch.dnImSwitch == UserBean.IM_SWITCH_OPEN ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * view is the secondary container, so these lookups find the buttons of the settings layout
     * inflated into it.
     */
    private void initSettingView(View view) {
        view.findViewById(R.id.mine_pay_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UpdatePayPwdActivity.class);
            }
        });
        view.findViewById(R.id.mine_login_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accounts signed in through a third party cannot change their login password
                // here; they see a toast instead.
                if (MyApplication.oauthLogin) {
                    makeShortToast("第三方登录不支持修改登录密码!");
                } else {
                    openActivity(UpdateLoginPwdActivity.class);
                }
            }
        });
        view.findViewById(R.id.mine_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the caches and the base cache directory first, then reports the size
                // still counted afterwards. If computing that size throws, the stack trace is
                // printed and no toast appears.
                CleanMessageUtil.clearAllCache(MyApplication.getInstance());
                CleanMessageUtil.cleanApplicationData(MyApplication.getInstance(), MyApplication.BASE_CACHE_DIR);
                try {
                    makeShortToast("已清除" + CleanMessageUtil.getTotalCacheSize(MyApplication.getInstance()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        view.findViewById(R.id.mine_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(VerifyUserActivity.class);
            }
        });
    }

    /**
     * Container that overlays the main list; its visibility is the only open-or-closed state that
     * doBack checks.
     */
    private ViewGroup mSecond;
    /**
     * Holds what showSecond returned for the page now shown.
     */
    private View mSecondView;

    private void resetMenuSelect() {
    }

    /*********
     * 2级界面---start
     *********/
    private View showSecond(int layoutId) {
        // Removing the old children first keeps a single page in the container.
        mSecond.removeAllViews();
        // With a parent given, inflate attaches the layout to mSecond and returns mSecond itself,
        // so the returned view is the container, not the layout's root.
        View view = mContext.getLayoutInflater().inflate(layoutId, mSecond);
        mSecond.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mine_second_to_show));
        mSecond.setVisibility(View.VISIBLE);
        // Any layout shown this way must contain a view with id mine_second_back, or findViewById
        // returns null here.
        view.findViewById(R.id.mine_second_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSecond();
            }
        });
        return view;

    }

    private void hideSecond() {
        // The container is hidden but not cleared; its children stay until the next showSecond
        // removes them.
        mSecond.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mine_second_to_hide));
        mSecond.setVisibility(View.INVISIBLE);
    }

    private void makeShortToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private void openActivity(Class openActivity) {
        openActivity(openActivity, null);
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    private void openActivity(Class openActivity, Bundle bundle) {
        Intent intent = new Intent(mContext, openActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mContext.startActivity(intent);
    }

    /**
     * 获取版本名称
     * @return
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 requests basic package info only, which is enough for versionName.
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

    /*********
     * 2级界面---end
     *********/

    public void showUnRead() {
        // The chat helper writes the unread chat count into this badge.
        ChatUtils.showMsgUnReadCount(unReadCount);
    }

    public void showMyWorkTile() {
        // Only guiders request work counts; for anyone else the badge is left as it is.
        if (AppConfig.userBean.isGuider()){
            ReqWorkTile reqWorkTile = new ReqWorkTile();
            reqWorkTile.dnUserId = AppConfig.userBean.dnUserId;
            reqWorkTile.dnToken = AppConfig.userBean.dnToken;
            // The soul id is set to the user's own id, so the counts are requested for the current
            // user.
            reqWorkTile.dnSoulId = AppConfig.userBean.dnUserId;

            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "count/orget", new TransToJson(reqWorkTile),
                                               new StringCallback() {
                                                   @Override
                                                   public void onSuccessL(String s, RespTrans t, int requestCode, Response response) {
                                                       if (t.isOk()) {
                                                           RespWorkTile respWorkTile = t.toJavaObj(RespWorkTile.class);
                                                           int unReadMsgCount =  ChatUtils.showMsgUnReadCount();
                                                           // Adds two server counts to the local unread message
                                                           // count; for example 2 + 0 + 3 shows "5". A total of
                                                           // 0 hides the badge but keeps its space in the
                                                           // layout.
                                                           int total = respWorkTile.dnVaCount + respWorkTile.dnRbCount + unReadMsgCount;
                                                           if (total > 0) {
                                                               mTvWorktileCount.setText(total + "");
                                                               mTvWorktileCount.setVisibility(View.VISIBLE);
                                                           } else {
                                                               mTvWorktileCount.setVisibility(View.INVISIBLE);
                                                           }
                                                       }
                                                   }

                                                   @Override
                                                   public void onErrorL(int requestCode, Response response) {
                                                       super.onErrorL(requestCode, response);
                                                       // The failure is reported by toast, and the badge
                                                       // keeps its last value.
                                                       makeShortToast("请求服务器失败");
                                                   }
                                               });
        }
    }

    public void switchIm() {
        // Reads the state from the global bean, for example after switchStealth has updated it,
        // without calling the server.
        mRlUserStealth.setVisibility(AppConfig.userBean.dnImSwitch == UserBean.IM_SWITCH_OPEN ? View.VISIBLE : View.GONE);
    }
}
