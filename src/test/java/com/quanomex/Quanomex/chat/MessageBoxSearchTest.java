package com.quanomex.Quanomex.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.user.ProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Store;

@RunWith(AppRunner.class)
public class MessageBoxSearchTest {

    @Test
    public void searchesContactsAndStrangersAndOpensAChat() throws Exception {
        int guider = ProfileTest.card(ProfileTest.device("13900000001", Store.ROLE_GUIDER)).getIntValue("dnUserId");
        Activity main = ProfileTest.logIn();
        ProfileTest.startSocket();
        main.findViewById(R.id.mine_message).performClick();
        Activity box = Screens.next(main);
        box.findViewById(R.id.search_btn).performClick();
        Activity search = Screens.next(box);
        assertEquals(MessageBoxSearchActivity.class, search.getClass());

        // the hot tags of the user's trouble area; a tag searches the contacts, who hold none of it
        android.view.ViewGroup hot = search.findViewById(R.id.hot_layout);
        Screens.await(() -> hot.getChildCount() > 1);
        assertEquals("热搜", ((TextView) hot.getChildAt(0)).getText().toString());
        hot.getChildAt(1).performClick();
        ListView list = search.findViewById(R.id.vlistview);
        Screens.await(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_empty).getVisibility());

        search.findViewById(R.id.iv_clean).performClick();
        search.findViewById(R.id.tv_search_stranger).performClick();
        EditText key = search.findViewById(R.id.et_search);
        key.setText("失恋");
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.await(() -> list.getVisibility() == View.VISIBLE);
        UserBean found = (UserBean) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("林老师", found.dnNickName);

        // a stranger: the server's can-say-hi answer opens the chat
        list.performItemClick(null, 1, 0);
        Screens.await(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(search).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(guider, MyApplication.chatTo);

        // a name holding regex signs is found, and the text typed is marked in it as it is
        Screens.server().store().addUser("13800030001", "123456", Store.ROLE_USER, "小(C++)");
        key.setText("(C++");
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListAdapter users = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Screens.await(() -> users.getCount() > 0 && "小(C++)".equals(((UserBean) users.getItem(0)).dnNickName));
        Spanned name = (Spanned) ((TextView) users.getView(0, null, list).findViewById(R.id.chat_msg_box_item_nickname)).getText();
        ForegroundColorSpan mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("(C++", name.subSequence(name.getSpanStart(mark), name.getSpanEnd(mark)).toString());
    }
}
