/*
 * Searches message-box contacts. It reads the key, search type and page from the view and asks the
 * business layer for results. It filters and caches the returned users, then pushes the
 * accumulated list back to the view. Tapping a result fills the static chat target and both
 * identity flags. It then either opens the chat screen directly or sends a socket request and
 * opens the chat when a status broadcast arrives. start registers the broadcast receiver and pause
 * unregisters it, so the pair must bracket the time a reply is expected; destory drops the view
 * and business references.
 */
package com.quanomex.Quanomex.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.chat.RespMessageBoxSearch;
import com.quanomex.Quanomex.bean.socket.request.ReqCheckChatHi;
import com.quanomex.Quanomex.bean.socket.response.RespCanChatHi;
import com.quanomex.Quanomex.biz.MessageBoxSearchBizImp;
import com.quanomex.Quanomex.biz.i.IMessageBoxSearchBiz;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.presenter.i.IBasePresenter;
import com.quanomex.Quanomex.presenter.i.IMessageBoxSearchPresenter;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.view.IMessageBoxSearchView;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxSearchPresenterImp implements IMessageBoxSearchPresenter {
    private IMessageBoxSearchView mSearchView;
    private IMessageBoxSearchBiz mSearchBiz;

    /**
     * Accumulates results across pages and is indexed by onResultItemClick. It is cleared on an
     * empty key or when page 1 arrives, and appended to otherwise.
     */
    private ArrayList<UserBean> mUserSearchDatas = new ArrayList<>();
    private UserBean userBean;
    /**
     * Created in start and nulled in pause; unRegistReceiver skips unregistering while it is null.
     */
    private ChatHiReceiver mReceiver;

    public MessageBoxSearchPresenterImp(IMessageBoxSearchView searchView) {
        this.mSearchView = searchView;
        this.mSearchBiz = new MessageBoxSearchBizImp();
        // Hands itself to the view so the view can drive searches and clicks.
        this.mSearchView.setPresenter(this);
    }

    @Override
    public void start() {
        mReceiver = new ChatHiReceiver();
        // API 33 added the exported flag for runtime registration; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering can_chathi_filter to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mSearchView.getContext().registerReceiver(mReceiver, new IntentFilter("can_chathi_filter"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mSearchView.getContext().registerReceiver(mReceiver, new IntentFilter("can_chathi_filter"));
        }
    }

    @Override
    public void pause() {
        unRegistReceiver();
        mReceiver = null;
    }

    @Override
    public void destory() {
        mSearchView = null;
        mSearchBiz = null;
    }

    @Override
    public void postSearchMostRecentContact() {
        // An empty key skips the request and clears the list, so the view shows no results.
        if (TextUtils.isEmpty(mSearchView.getKey())) {
            mUserSearchDatas.clear();
            mSearchView.updateMostRecentContactResult(mUserSearchDatas);
        } else {
            mSearchBiz.postSearchMostRecentContact(mSearchView.getKey(), mSearchView.getSearchType(), mSearchView.getPage(), new IBasePresenter.HttpResultListener() {
                @Override
                public void onSuccess(String okString, RespTrans respTrans) {
                    // The view may have been dropped by destory before the response arrives.
                    if (mSearchView == null) return;
                    mSearchView.stopLoading();
                    mSearchView.hideHotTag();
                    RespMessageBoxSearch respMessageBoxSearch = respTrans.toJavaObj(RespMessageBoxSearch.class);
                    // A null list, or one with fewer than 20 users, is taken as the last page and
                    // turns load-more off. For example, 12 users disable it and 20 keep it on.
                    if (respMessageBoxSearch.dnOnlineList == null
                            || respMessageBoxSearch.dnOnlineList.size() == 0
                            || respMessageBoxSearch.dnOnlineList.size() < 20) {
                        mSearchView.enableLoadMore(false);
                    } else {
                        mSearchView.enableLoadMore(true);
                    }
                    // Page 1 replaces the list; later pages append to it.
                    if (mSearchView.getPage() == 1) mUserSearchDatas.clear();
                    // Only filtered users are kept, and each of them is also added to the user
                    // cache.
                    mUserSearchDatas.addAll(handleSearchResult(respMessageBoxSearch.dnOnlineList));
                    if (mSearchView != null)
                        mSearchView.updateMostRecentContactResult(mUserSearchDatas);
                    // Checks the whole accumulated list, so a later page with no users still
                    // leaves earlier results visible.
                    if (mUserSearchDatas.size() == 0) {
                        mSearchView.showEmptyView(true);
                    } else {
                        mSearchView.showEmptyView(false);
                    }
                }

                @Override
                public void onFail(String erroMsg) {
                    mSearchView.stopLoading();
                    mSearchView.enableRefresh(true);
                }
            });
        }
    }

    @Override
    public void postSearchStranger() {
        mSearchBiz.postSearchStranger(mSearchView.getKey(), mSearchView.getSearchType(), mSearchView.getPage(), new IBasePresenter.HttpResultListener() {
            @Override
            public void onSuccess(String okString, RespTrans respTrans) {
            }

            @Override
            public void onFail(String erroMsg) {
            }
        });
    }

    @Override
    public void onResultItemClick(int position) {
        // The click position is offset by one from the list, so position 1 selects the first
        // stored user.
        userBean = mUserSearchDatas.get(position - 1);
        // Stores the chat target in application-wide static fields; both identity flags are
        // derived below from the tapped user.
        MyApplication.chatTo = userBean.dnUserId;
        MyApplication.chatToUser = userBean;
        // 设置身份
        // 当前用户是导游
        if (AppConfig.userBean.isGuider()) {
            if (userBean.dnRole == UserBean.role_user && userBean.dnWbType == 1) {
                MyApplication.getInstance().myIdentity = 1;
                MyApplication.getInstance().otherIdentity = 0;
            } else if (userBean.dnRole == UserBean.role_guider && userBean.dnWbType == 1) {
                MyApplication.getInstance().myIdentity = 1;
                MyApplication.getInstance().otherIdentity = 1;
            } else if (userBean.dnRole == UserBean.role_user && userBean.dnWbType == 0) {
                MyApplication.getInstance().myIdentity = 0;
                MyApplication.getInstance().otherIdentity = 0;
            } else if (userBean.dnRole == UserBean.role_guider && userBean.dnWbType == 0) {
                MyApplication.getInstance().myIdentity = 0;
                MyApplication.getInstance().otherIdentity = 0;
            }
        } else {
            // For a non-guide, only a guide with dnWbType 1 sets otherIdentity to 1; every other
            // user resets both flags to 0.
            if (userBean.dnRole == UserBean.role_guider && userBean.dnWbType == 1) {
                MyApplication.getInstance().myIdentity = 0;
                MyApplication.getInstance().otherIdentity = 1;
            } else {
                MyApplication.getInstance().myIdentity = 0;
                MyApplication.getInstance().otherIdentity = 0;
            }
        }

        // Search type 0 opens the chat screen at once. Any other type sends a check request over
        // the socket, and ChatHiReceiver opens the chat when a can_chathi_filter broadcast
        // arrives.
        if (mSearchView.getSearchType() == 0) {
            Intent goChat = new Intent(mSearchView.getContext(), ChatActivity.class);
        /* 聊天页面：1--保存，0--不保存 */
            goChat.putExtra("chatRelationship", 1);
        /* 判断是从哪个页面进入到聊天的，100=> 消息盒子中搜索 */
            goChat.putExtra("fromType", 100);
            mSearchView.getContext().startActivity(goChat);
        } else {
            checkChat(userBean);
        }

    }

    private void checkChat(UserBean userBean) {
        // Carries the target user id and both identity flags computed in onResultItemClick, so it
        // must run after them.
        ReqCheckChatHi req = new ReqCheckChatHi();
        req.dnDirUserId = userBean.dnUserId;
        req.dnMyIdentity = MyApplication.getInstance().myIdentity;
        req.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
        ChatUtils.sendMessage(req, SocketCommandType.CHAT_HI_NEW);
    }

    private void intoChat(int status) {
        // Every status opens the chat; only STATE_SAYHI_YES also runs the user-card check first.
        Intent intent = new Intent(mSearchView.getContext(), ChatActivity.class);
        if (status == RespCanChatHi.STATE_SAYHI_YES) {
            ChatUtils.checkUserCard();
        }
        /*
         * 聊天页面：1--保存，0--不保存
         */
        intent.putExtra("chatRelationship", 1);
        mSearchView.getContext().startActivity(intent);
    }

    private void unRegistReceiver() {
        // Avoids unregistering when pause runs without a prior start, or twice in a row.
        if (mReceiver != null)
            mSearchView.getContext().unregisterReceiver(mReceiver);
    }

    class ChatHiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("can_chathi_filter".equals(action)) {
                // A missing status reads as -1 and is still passed on, so the chat opens
                // regardless.
                int status = intent.getIntExtra("chathi_status", -1);
                intoChat(status);
            }
        }
    }

    /**
     * Returns an empty list for null input. Each user whose dnWbType is 0 or 1 and whose role is
     * guide or user is kept in order and added to the user cache. Any other combination is
     * dropped.
     */
    private List<UserBean> handleSearchResult(ArrayList<UserBean> sourecResult) {
        List<UserBean> result = new ArrayList<>();
        if (sourecResult == null) {
            return result;
        }
        for (UserBean userBean : sourecResult) {
            if (userBean.dnWbType == 1 && userBean.dnRole == UserBean.role_guider) {
                result.add(userBean);
                UserCache.getInstance().addUser(userBean);
            } else if (userBean.dnWbType == 0 && userBean.dnRole == UserBean.role_guider) {
                result.add(userBean);
                UserCache.getInstance().addUser(userBean);
            } else if (userBean.dnWbType == 0 && userBean.dnRole == UserBean.role_user) {
                result.add(userBean);
                UserCache.getInstance().addUser(userBean);
            } else if (userBean.dnWbType == 1 && userBean.dnRole == UserBean.role_user) {
                result.add(userBean);
                UserCache.getInstance().addUser(userBean);
            }
        }
        return result;
    }

}
