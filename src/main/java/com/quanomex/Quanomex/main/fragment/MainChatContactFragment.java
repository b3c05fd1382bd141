package com.quanomex.Quanomex.main.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.line.LineActivity;
import com.quanomex.Quanomex.line.LineReceiver;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.main.RespOnLineList;
import com.gardeno.base.BaseFragment;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.weight.MoodRing;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Tab 0 ("black room"): the users online now, in a three-column grid, with a filter bar, the
 * message-box entry and the floating entrance of the "line" page. Clicks go to MainChatContactModel.
 */
public class MainChatContactFragment extends BaseFragment {

    private static final int FILTER_ALL = 0;
    private static final int FILTER_GUIDER = 1;
    private static final int FILTER_USER = 2;

    private View mView;
    private MainChatContactModel model;
    private SmartRefreshLayout refreshLayout;
    private GridView gridView;
    private View msgTip;
    private boolean showTip;
    private LineReceiver lineReceiver;

    public ImageView ivEntranceLine;
    public ImageView ivExitLine;
    public Handler animatorHandler = new Handler();
    public ObjectAnimator upAnimator;
    public ObjectAnimator downAnimator;
    public boolean isPressd;
    public FilterMenu mDropDownMenu;

    /** Users shown in the grid (after the filter); mAllDatas holds every loaded user. */
    public List<UserBean> mDatas = new ArrayList<>();
    private final List<UserBean> mAllDatas = new ArrayList<>();
    public BaseAdapter mCommAdapter;
    private int filter = FILTER_ALL;
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.scr_chat_contact, container, false);
        model = new MainChatContactModel(this);
        initView();
        loadOnline();
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.fragment_contant_menu).setOnClickListener(model);
        mView.findViewById(R.id.fragment_contant_logo).setOnClickListener(model);
        mView.findViewById(R.id.fragment_contant_filter).setOnClickListener(model);
        mView.findViewById(R.id.fragment_contant_msgbox).setOnClickListener(model);
        msgTip = mView.findViewById(R.id.scr_contact_msg_tip);
        msgTip.setVisibility(showTip ? View.VISIBLE : View.GONE);

        mDropDownMenu = new FilterMenu(mView.findViewById(R.id.scr_contact_filter_bar));
        int[] options = {R.id.scr_contact_filter_all, R.id.scr_contact_filter_guider, R.id.scr_contact_filter_user};
        for (int i = 0; i < options.length; i++) {
            final int which = i;
            mView.findViewById(options[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = which;
                    applyFilter();
                    mDropDownMenu.setTabsVisible(false);
                }
            });
        }

        ivEntranceLine = (ImageView) mView.findViewById(R.id.iv_entrance_line);
        ivExitLine = (ImageView) mView.findViewById(R.id.scr_contact_exit_line);
        ivEntranceLine.setImageResource(R.mipmap.line_in);
        ivExitLine.setImageResource(R.mipmap.line_in);
        ivEntranceLine.setOnClickListener(model);
        startEntranceAnimation();

        mCommAdapter = new OnlineAdapter();
        gridView = (GridView) mView.findViewById(R.id.scr_contact_grid);
        gridView.setAdapter(mCommAdapter);
        gridView.setOnItemClickListener(model);

        refreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.scr_contact_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
                loadOnline();
            }
        });

        lineReceiver = new LineReceiver(this);
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(lineReceiver, new IntentFilter(LineActivity.DESTORY_LINE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(lineReceiver, new IntentFilter(LineActivity.DESTORY_LINE));
        }
    }

    /** The line entrance bobs up and down: one animator each way, chained through the handler. */
    private void startEntranceAnimation() {
        upAnimator = ObjectAnimator.ofFloat(ivEntranceLine, "translationY", 0f, -20f).setDuration(800);
        downAnimator = ObjectAnimator.ofFloat(ivEntranceLine, "translationY", -20f, 0f).setDuration(800);
        animatorHandler.post(new Runnable() {
            private boolean up = true;

            @Override
            public void run() {
                (up ? upAnimator : downAnimator).start();
                up = !up;
                animatorHandler.postDelayed(this, 800);
            }
        });
    }

    /** Loads one page of the users online now (page 1 replaces the list). */
    private void loadOnline() {
        if (AppConfig.userBean == null) {
            return;
        }
        ReqBlackRoomOnline req = new ReqBlackRoomOnline();
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnPage = page;
        final int requestPage = page;
        req.dnPageSize = 30;
        req.dnLat = MyApplication.getInstance().latitude;
        req.dnLng = MyApplication.getInstance().longitude;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + Services.blackRoom.onLineList, new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                finishRefresh();
                if (!trans.isOk()) {
                    if (page > 1) {
                        page--;
                    }
                    makeShortToast(trans.errMsg);
                    return;
                }
                RespOnLineList resp = trans.toJavaObj(RespOnLineList.class);
                if (requestPage == 1) {
                    mAllDatas.clear();
                }
                if (resp != null && resp.dnOnlineList != null) {
                    for (UserBean user : resp.dnOnlineList) {
                        if (indexOf(user.dnUserId) < 0) {
                            mAllDatas.add(user);
                        }
                    }
                }
                applyFilter();
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                if (page > 1) {
                    page--;
                }
                finishRefresh();
            }
        });
    }

    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
        }
    }

    private int indexOf(int userId) {
        for (int i = 0; i < mAllDatas.size(); i++) {
            if (mAllDatas.get(i).dnUserId == userId) {
                return i;
            }
        }
        return -1;
    }

    private void applyFilter() {
        mDatas.clear();
        for (UserBean user : mAllDatas) {
            if (filter == FILTER_ALL || (filter == FILTER_GUIDER && user.isGuider()) || (filter == FILTER_USER && !user.isGuider())) {
                mDatas.add(user);
            }
        }
        if (mCommAdapter != null) {
            mCommAdapter.notifyDataSetChanged();
        }
    }

    /** A user who just came online (socket 10003) goes to the top of the grid. */
    public void addOnlineUser(UserBean user) {
        if (user == null) {
            return;
        }
        int index = indexOf(user.dnUserId);
        if (index >= 0) {
            mAllDatas.remove(index);
        }
        mAllDatas.add(0, user);
        applyFilter();
    }

    /** Red dot on the message-box button. */
    public void showMsgTip() {
        showTip = true;
        if (msgTip != null) {
            msgTip.setVisibility(View.VISIBLE);
        }
    }

    public void hideMsgTip() {
        showTip = false;
        if (msgTip != null) {
            msgTip.setVisibility(View.GONE);
        }
    }

    public DrawerLayout get_mDrawerLayout() {
        return ((MainFragmentActivity) getActivity()).mDrawerLayout;
    }

    @Override
    public void scrollToTop() {
        if (gridView != null) {
            gridView.smoothScrollToPosition(0);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mDropDownMenu != null && mDropDownMenu.getTabsVisible()) {
            mDropDownMenu.setTabsVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        page = 1;
        loadOnline();
    }

    @Override
    public void onDestroyView() {
        animatorHandler.removeCallbacksAndMessages(null);
        if (upAnimator != null) {
            upAnimator.end();
            downAnimator.end();
        }
        if (lineReceiver != null) {
            getActivity().unregisterReceiver(lineReceiver);
            lineReceiver = null;
        }
        super.onDestroyView();
    }

    /** The filter bar under the title: shown and hidden by the filter button. */
    public static class FilterMenu {
        private final View tabs;

        FilterMenu(View tabs) {
            this.tabs = tabs;
        }

        public boolean getTabsVisible() {
            return tabs.getVisibility() == View.VISIBLE;
        }

        public void setTabsVisible(boolean visible) {
            tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private class OnlineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scr_chat_contact_item, parent, false);
            }
            UserBean user = mDatas.get(position);
            user.displayMoodRing((MoodRing) convertView.findViewById(R.id.common_mood_ring));
            user.displayAvatarBg((ImageView) convertView.findViewById(R.id.common_avatar_bg));
            user.displayAvatar((ImageView) convertView.findViewById(R.id.common_avatar), parent.getContext(), user.dnHeadSwitch == 1);
            user.displayLevel((ImageView) convertView.findViewById(R.id.common_level));
            user.displayUserName((TextView) convertView.findViewById(R.id.scr_contact_item_name));
            convertView.findViewById(R.id.scr_contact_item_stealth).setVisibility(
                    user.dnUserId == AppConfig.userBean.dnUserId && AppConfig.userBean.dnImSwitch == UserBean.IM_SWITCH_OPEN ? View.VISIBLE : View.GONE);
            TextView distance = (TextView) convertView.findViewById(R.id.scr_contact_item_distance);
            distance.setText(user.dnDistance >= 1000 ? (user.dnDistance / 1000) + "km" : user.dnDistance + "m");
            return convertView;
        }
    }
}
