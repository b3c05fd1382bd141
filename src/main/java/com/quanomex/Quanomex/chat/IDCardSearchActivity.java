/*
 * A search screen for user cards that a person can send into the current chat. Each edit of the
 * search box resets to page 1 and posts the text to the server's doctor/search endpoint.
 * Pull-to-refresh reloads page 1, and load-more asks for the next page. Replies go into one shared
 * list that feeds the adapter, and a reply is used only if the `key` and `page` it was sent with
 * are still current, so replies to stale keystrokes are dropped. Tapping send on a row turns that
 * user into a chat message, which is sent over the socket, saved locally and pushed into the chat
 * model before the screen closes.
 */
package com.quanomex.Quanomex.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.UUIDGenerator;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class IDCardSearchActivity extends BaseActivity implements TextWatcher, OnRefreshLoadmoreListener {

    /**
     * Bound to `datas` again through `setItems` after every accepted reply.
     */
    private CommonAdapter<UserBean> mCommonAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Current search text, taken from the box on each edit; `search()` does nothing while it is
     * empty.
     */
    private String key;
    /**
     * 1-based page number: set to 1 on a new text or refresh, raised by load-more, and lowered
     * again when a later page fails or comes back empty.
     */
    private int page = 1;
    /**
     * Rows from every loaded page; cleared only when a page-1 reply is accepted.
     */
    private List<UserBean> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_search);
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDCardSearchActivity.this.finish();
            }
        });
        final EditText et_search = ((EditText) findViewById(R.id.et_search));
        et_search.addTextChangedListener(this);
        refreshLayout = ((SmartRefreshLayout) findViewById(R.id.refreshLayout));
        refreshLayout.setOnRefreshLoadmoreListener(this);
        ListView listView = ((ListView) findViewById(R.id.listView));
        mCommonAdapter = new CommonAdapter<UserBean>(this, R.layout.item_id_search) {
            @Override
            protected void convert(ViewHolder holder, int position, final UserBean item) {
                item.displayAvatar((ImageView) holder.getView(R.id.chat_msg_box_item_avatar), mContext, true);
                item.displayAvatarBg((ImageView) holder.getView(R.id.chat_msg_box_item_avatar_bg));
                item.displayMoodRing((MoodRing) holder.getView(R.id.chat_msg_box_item_mood));
                item.displayLevel((ImageView) holder.getView(R.id.chat_msg_box_item_avatar_level));
                // Rows for guiders show the real name, all others the nickname.
                if (item.isGuider()) {
                    holder.setText(R.id.name, item.dnRealName);
                } else {
                    holder.setText(R.id.name, item.dnNickName);
                }
                TextView send = ((TextView) holder.getView(R.id.send));
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built from the logged-in user and the chat target and identities held in
                        // `MyApplication`, so the card goes to that stored conversation.
                        ChatListBean chat = new ChatListBean();
                        chat.from = AppConfig.userBean.dnUserId;
                        chat.to = MyApplication.chatTo;

                        chat.myIdentity = MyApplication.getInstance().myIdentity;
                        chat.otherIdentity = MyApplication.getInstance().otherIdentity;

                        // The card payload is the tapped `UserBean` serialized by fastjson.
                        chat.content = JSON.toJSONString(item);
                        chat.sendTime = System.currentTimeMillis();
                        // Each send gets a fresh UUID as its mark.
                        chat.dnMark = UUIDGenerator.getUUID();
                        chat.mtp = 62;//发送名片
                        chat.replyAgree = 1;
                        //发送消息
                        ChatUtils.sendMessage(chat, SocketCommandType.USER_CHAT);
                        //保存数据到本地
                        chat.saveToDB(true);
                        //主动调用更新聊天内容和消息盒子
                        MyApplication.chatModel.updateChatData(chat);

                        makeShortToast("发送成功");
                        finish();

                    }
                });
            }
        };
        listView.setAdapter(mCommonAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change starts over from page 1, so typing "ab" sends two requests, one for "a" and
        // one for "ab".
        page = 1;
        key = String.valueOf(s);
        search();
    }

    private void search() {
        if (!TextUtils.isEmpty(key)) {
            ReqSearchUserCard req = new ReqSearchUserCard();
            req.dnContent = key;
            req.dnPageSize = 10;
            req.dnPage = page;
            // Snapshots compared with the live fields when the reply arrives.
            final String reqKey = key;
            final int reqPage = page;
            req.dnUserId = AppConfig.userBean.dnUserId;
            req.dnToken = AppConfig.userBean.dnToken;
            req.dnSearchFor = 1;
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "doctor/search",
                    new TransToJson(req), new StringCallback() {
                        @Override
                        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                            // Both indicators stop on every reply, including replies that are then
                            // dropped, so the spinner never stays stuck.
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                            // A reply is used only if it is OK and still matches the request.
                            // Example: if the reply for "a" comes after the text became "ab", "a"
                            // ≠ "ab" and it is ignored.
                            if (trans.isOk() && reqKey.equals(key) && reqPage == page) {
                                RespUserCardSearch resp = trans.toJavaObj(RespUserCardSearch.class);
                                if (resp != null) {
                                    List<UserBean> tempData = resp.dnOnlineList;
                                    // Page 1 replaces the list, and later pages append to it.
                                    if (reqPage == 1) {
                                        datas.clear();
                                    }
                                    datas.addAll(tempData);
                                    mCommonAdapter.setItems(datas);
                                    // An empty later page steps back, so after an empty page 3 the
                                    // page is 2 again and the next load-more asks for 3.
                                    if (page > 1 && tempData.isEmpty()) {
                                        page--;
                                    }
                                }
                            } else if (page > 1 && reqKey.equals(key) && reqPage == page) {
                                page--;
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // With no key there is nothing to page, so the indicator is closed at once.
        if (TextUtils.isNotEmpty(key)) {
            page++;
            search();
        } else {
            refreshlayout.finishLoadmore();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (TextUtils.isNotEmpty(key)) {
            page = 1;
            search();
        } else {
            refreshlayout.finishRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With `key` null, `reqKey.equals(key)` is false, so replies that arrive late are ignored.
        key = null;
    }
}
