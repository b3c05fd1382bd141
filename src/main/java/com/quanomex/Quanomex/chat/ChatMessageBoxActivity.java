package com.quanomex.Quanomex.chat;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.utils.S;
import com.gardeno.core.ui.persistentsearch.SearchBox;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.tool.SizeUtil;
import com.gardeno.weight.swipemenulistview.SwipeMenu;
import com.gardeno.weight.swipemenulistview.SwipeMenuCreator;
import com.gardeno.weight.swipemenulistview.SwipeMenuItem;
import com.gardeno.weight.swipemenulistview.SwipeMenuListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Message box: the conversation list, split into the "virtual" (anonymous identity) and "real"
 * tabs. The list, its loading and its actions live in ChatMessageBoxModel.
 */
public class ChatMessageBoxActivity extends BaseActivity {

    public SearchBox search;
    public SmartRefreshLayout refreshLayout;
    public SwipeMenuListView chatMsgBoxList;

    private TextView tabVirtual, tabReal;
    private TextView badgeVirtual, badgeReal;
    private View msgTip;
    private ChatMessageBoxModel boxModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_chat_message_box);
        boxModel = new ChatMessageBoxModel(this);
        model = boxModel;
        initView();
        boxModel.uiCreated();
        selectTab(S.getInt(MyApplication.getInstance(), "topTabVirtual") == 0);
        if (AppConfig.userBean != null && AppConfig.userBean.isGuider()) {
            updateBadgeCount();
            updateBadgeCount1();
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.chat_msg_box_back).setOnClickListener(boxModel);
        findViewById(R.id.search_btn).setOnClickListener(boxModel);
        search = (SearchBox) findViewById(R.id.scr_msg_box_search);
        msgTip = findViewById(R.id.scr_msg_box_tip);
        msgTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

        tabVirtual = (TextView) findViewById(R.id.scr_msg_box_tab_virtual);
        tabReal = (TextView) findViewById(R.id.scr_msg_box_tab_real);
        badgeVirtual = (TextView) findViewById(R.id.scr_msg_box_badge_virtual);
        badgeReal = (TextView) findViewById(R.id.scr_msg_box_badge_real);
        tabVirtual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(true);
            }
        });
        tabReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false);
            }
        });

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.scr_msg_box_refresh);
        refreshLayout.setOnRefreshListener(boxModel);
        refreshLayout.setOnLoadmoreListener(boxModel);

        chatMsgBoxList = (SwipeMenuListView) findViewById(R.id.scr_msg_box_list);
        chatMsgBoxList.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(ChatMessageBoxActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F96268")));
                deleteItem.setWidth(SizeUtil.dp2px(68));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        chatMsgBoxList.setOnMenuItemClickListener(boxModel);
        chatMsgBoxList.setOnSwipeListener(boxModel);
        chatMsgBoxList.setOnItemClickListener(boxModel);
        chatMsgBoxList.setOnItemLongClickListener(boxModel);
    }

    /** Switches between the virtual and the real conversations and remembers the choice. */
    private void selectTab(boolean virtual) {
        S.set(MyApplication.getInstance(), "topTabVirtual", virtual ? 0 : 1);
        tabVirtual.setTextColor(Color.parseColor(virtual ? "#4EABEB" : "#B9B9B9"));
        tabReal.setTextColor(Color.parseColor(virtual ? "#B9B9B9" : "#4EABEB"));
        msgTip.setVisibility(View.GONE);
        boxModel.refreashLatestMsg(virtual);
    }

    /** Unread count of the virtual-identity conversations (guiders). */
    public void updateBadgeCount() {
        showBadge(badgeVirtual, countUnread(0));
    }

    /** Unread count of the real-identity conversations (guiders). */
    public void updateBadgeCount1() {
        showBadge(badgeReal, countUnread(1));
    }

    /** A new message arrived while the box is open. */
    public void showMsgTip() {
        msgTip.setVisibility(View.VISIBLE);
    }

    private void showBadge(TextView badge, int count) {
        if (count > 0) {
            badge.setText(count > 99 ? "99" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /** Unread messages sent to me under the given identity (counted here, no values in the SQL). */
    private int countUnread(int myIdentity) {
        if (AppConfig.userBean == null) {
            return 0;
        }
        Cursor cursor = SQLiteUtil.getInstance().getResultSet("select toId, myIdentity from chat_msg where status=1");
        if (cursor == null) {
            return 0;
        }
        int count = 0;
        while (cursor.moveToNext()) {
            if (cursor.getInt(0) == AppConfig.userBean.dnUserId && cursor.getInt(1) == myIdentity) {
                count++;
            }
        }
        cursor.close();
        return count;
    }
}
