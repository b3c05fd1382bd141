package com.quanomex.Quanomex.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.base.BaseFragmentActivity;
import com.quanomex.Quanomex.chat.ChatVoiceActivity;
import com.quanomex.Quanomex.live.PlayVideoActivity;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.main.fragment.MainChatContactFragment;
import com.quanomex.Quanomex.main.fragment.MainOpenFragment;
import com.quanomex.Quanomex.main.fragment.MainStudyFragment;
import com.gardeno.base.IFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: five tabs over a ViewPager and the "mine" drawer on the left. The socket traffic is
 * routed by MainFragmentModel; VoiceChatService owns the connection and is started here.
 */
public class MainFragmentActivity extends BaseFragmentActivity {

    /** Broadcast of PlayVideoActivity when it closes while still playing (keep playing behind). */
    public static final String ACTION_LIVE_CONTINUE = "com.quanomex.tv.XUANFU";

    public MainFragmentModel model;
    public LeftMineModel mineModel;
    public DrawerLayout mDrawerLayout;
    public RelativeLayout leftMine;
    public FragmentPagerAdapter mPagerAdapter;
    public ViewPager mViewPager;

    public MainChatContactFragment mainChatContactFragment;
    public MainOpenFragment mainOpenFragment;
    public GuiderFragment mainGuiderFragment;
    public MainLiveFragment mainLiveFragment;
    public MainStudyFragment mainStudyFragment;

    public ImageView mainBlackRoomImg, mainOpenImg, mainLiveImg, mainStudyImg;
    public TextView mainBlackRoomTxt, mainOpenTxt, mainLiveTxt, mainStudyTxt;
    private View tabBar;

    /** The live lesson still playing in the background (set by PlayVideoActivity's broadcast). */
    public RespMyLiveList.DnTVlistBean liveInfo;
    /** Whether that lesson asked to go on playing when reopened. */
    public boolean aContinue;

    private IFragment currentFragment;
    private final List<Fragment> fragments = new ArrayList<>();

    private final BroadcastReceiver liveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            liveInfo = (RespMyLiveList.DnTVlistBean) intent.getSerializableExtra("LiveInfo");
            aContinue = intent.getBooleanExtra("continue", false);
        }
    };

    /** LeftMineModel posts message 0 when the user confirms the exit. */
    @SuppressLint("HandlerLeak")
    private final Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                logout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the pager always shows the instances made here, which
        // the model reaches through mPagerAdapter.getItem.
        super.onCreate(null);
        setContentView(R.layout.scr_main_fragment);
        MyApplication.mainFragment = this;
        initView();
        model = new MainFragmentModel(this);
        super.model = model;
        bindListeners();
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(liveReceiver, new IntentFilter(ACTION_LIVE_CONTINUE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(liveReceiver, new IntentFilter(ACTION_LIVE_CONTINUE));
        }
        startVoiceService();
        showByIntent(getIntent());
        model.uiCreated();
    }

    private void initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.scr_main_drawer);
        leftMine = (RelativeLayout) findViewById(R.id.scr_main_left_mine);
        mViewPager = (ViewPager) findViewById(R.id.scr_main_pager);
        tabBar = findViewById(R.id.scr_main_tab_bar);

        mainBlackRoomImg = (ImageView) findViewById(R.id.scr_main_black_room_img);
        mainOpenImg = (ImageView) findViewById(R.id.scr_main_open_img);
        mainLiveImg = (ImageView) findViewById(R.id.scr_main_live_img);
        mainStudyImg = (ImageView) findViewById(R.id.scr_main_study_img);
        mainBlackRoomTxt = (TextView) findViewById(R.id.scr_main_black_room_txt);
        mainOpenTxt = (TextView) findViewById(R.id.scr_main_open_txt);
        mainLiveTxt = (TextView) findViewById(R.id.scr_main_live_txt);
        mainStudyTxt = (TextView) findViewById(R.id.scr_main_study_txt);

        mainChatContactFragment = new MainChatContactFragment();
        mainOpenFragment = new MainOpenFragment();
        mainGuiderFragment = new GuiderFragment();
        mainLiveFragment = new MainLiveFragment();
        mainStudyFragment = new MainStudyFragment();
        fragments.add(mainChatContactFragment);
        fragments.add(mainOpenFragment);
        fragments.add(mainGuiderFragment);
        fragments.add(mainLiveFragment);
        fragments.add(mainStudyFragment);

        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(mPagerAdapter);
        updateCurrentTopFragment(0);

        mineModel = new LeftMineModel(this, mDrawerLayout, leftMine, logoutHandler);
        mineModel.initView();
        if (AppConfig.userBean != null) {
            mineModel.initData(AppConfig.userBean);
        }
    }

    private void bindListeners() {
        findViewById(R.id.main_black_room).setOnClickListener(model);
        findViewById(R.id.main_open).setOnClickListener(model);
        findViewById(R.id.main_guider).setOnClickListener(model);
        findViewById(R.id.main_live).setOnClickListener(model);
        findViewById(R.id.main_study).setOnClickListener(model);
        mViewPager.addOnPageChangeListener(model);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCurrentTopFragment(position);
            }
        });
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (AppConfig.userBean != null) {
                    mineModel.initData(AppConfig.userBean);
                    mineModel.showUnRead();
                    mineModel.showMyWorkTile();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mineModel.reset();
            }
        });
        model.onPageSelected(mViewPager.getCurrentItem());
    }

    /** VoiceChatService owns the socket; it reads the logged-in user from this extra. */
    private void startVoiceService() {
        if (AppConfig.userBean == null) {
            return;
        }
        Intent service = new Intent(this, VoiceChatService.class);
        service.putExtra(VoiceChatService.INTENT_CURRENT_LOGIN_USER, AppConfig.userBean);
        startService(service);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showByIntent(intent);
    }

    /**
     * Extras: isUserInfo (back from the profile), intent_show_type: 1 online users, 2 the question
     * page (with answerId), 3 the study hall.
     */
    private void showByIntent(Intent intent) {
        // Back from the profile finished after the first login: show the edited data.
        if (intent.getBooleanExtra("isUserInfo", false) && AppConfig.userBean != null) {
            mineModel.initData(AppConfig.userBean);
        }
        int showType = intent.getIntExtra("intent_show_type", 0);
        int index;
        switch (showType) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                final String answerId = intent.getStringExtra("answerId");
                if (!TextUtils.isEmpty(answerId)) {
                    loadAnswer(answerId);
                }
                break;
            case 3:
                index = 4;
                break;
            default:
                return;
        }
        updateCurrentTopFragment(index);
        mViewPager.setCurrentItem(index);
    }

    /** Opens the question page on the given answer once the page's WebView exists. */
    private void loadAnswer(final String answerId) {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (mainOpenFragment.getView() == null) {
                    mViewPager.postDelayed(this, 200);
                    return;
                }
                mainOpenFragment.loadJs(Services.SERVER_URL_H5 + "question.html?dnUserId="
                        + AppConfig.userBean.dnUserId + "&dnToken=" + AppConfig.userBean.dnToken
                        + "&selfRote=" + AppConfig.userBean.dnLoginRole + "&dnDiscount="
                        + AppConfig.userBean.dnDiscount + "&answerId=" + answerId);
            }
        });
    }

    /** Remembers the tab on top, which gets the back key first. */
    public void updateCurrentTopFragment(int index) {
        if (index >= 0 && index < fragments.size()) {
            currentFragment = (IFragment) fragments.get(index);
        }
    }

    /** Shows or hides the bottom tab bar (the H5 pages ask for full screen). */
    public void setNativeBarVisibility(boolean visible) {
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Opens the voice-call screen for the given call partner. */
    public void openVoice(MediaChatTo chatTo) {
        MyApplication.sMediaChatTo = chatTo;
        Intent intent = new Intent(this, ChatVoiceActivity.class);
        intent.putExtra(VoiceChatService.INTENT_CHAT_TO, chatTo);
        startActivity(intent);
    }

    /** Stops the live lesson that goes on playing in the background. */
    public void leaveLiveRoom() {
        PlayVideoActivity.stopPlay();
        liveInfo = null;
        aContinue = false;
    }

    /** Leaves the background lesson unless it is the one about to be opened. */
    public void leaveLiveRoom(RespMyLiveList.DnTVlistBean next) {
        if (liveInfo != null && (next == null || next.id != liveInfo.id)) {
            leaveLiveRoom();
        }
    }

    private void logout() {
        sendBroadcast(new Intent(VoiceChatService.SOCKET_LOGIN_OUT));
        stopService(new Intent(this, VoiceChatService.class));
        leaveLiveRoom();
        MyApplication.getInstance().clearUserData();
        MyApplication.cleanNotify();
        MyApplication.reset();
        startActivity(new Intent(this, LoginActivity.class));
        MyApplication.exit();
        MyApplication.activityCach.clear();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (!mineModel.doBack()) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
            return;
        }
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }
        // The main screen stays alive behind other apps so the socket keeps running.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the profile editor opened from the drawer: show the edited data.
        if (requestCode == 1 && AppConfig.userBean != null) {
            mineModel.initData(AppConfig.userBean);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(liveReceiver);
        logoutHandler.removeCallbacksAndMessages(null);
        if (MyApplication.mainFragment == this) {
            MyApplication.mainFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Tab 2 ("guider"): the free-help H5 page, where users reach guiders, with the app's JS bridge.
     * Its tab button is hidden; the page keeps the pager positions of the other tabs.
     */
    public static class GuiderFragment extends com.gardeno.base.BaseFragment {
        private android.webkit.WebView webView;

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
            webView = new android.webkit.WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new com.quanomex.Quanomex.main.fragment.CustomChromeClient("JsInterface",
                    com.quanomex.Quanomex.main.fragment.JsInterface.class));
            webView.loadUrl(Services.SERVER_URL_H5 + "freeHelp/freeHelp.html");
            return webView;
        }

        @Override
        public void scrollToTop() {
            if (webView != null) {
                webView.scrollTo(0, 0);
            }
        }

        @Override
        public boolean onBackPressed() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }

        @Override
        public void refresh() {
            if (webView != null) {
                webView.reload();
            }
        }
    }
}
