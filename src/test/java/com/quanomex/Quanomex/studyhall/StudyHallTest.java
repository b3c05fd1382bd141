package com.quanomex.Quanomex.studyhall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.main.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class StudyHallTest {

    /** Logs in and opens the study hall tab once its first page of posts has come. */
    private static MainFragmentActivity hall(String phone) {
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(Screens.logIn(false, phone, "123456"));
        main.findViewById(R.id.main_study).performClick();
        ListView feed = main.findViewById(R.id.vlistview);
        Screens.await(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 2);
        return main;
    }

    /** The posts the feed shows now. */
    private static ListView feed(Activity main) {
        ListView feed = main.findViewById(R.id.vlistview);
        shadowOf(feed).populateItems();
        return feed;
    }

    private static StudyBlogBean post(ListView feed, int i) {
        return (StudyBlogBean) feed.getAdapter().getItem(i + feed.getHeaderViewsCount());
    }

    @Test
    public void feedShowsPostsByTabAndLikesInline() {
        MainFragmentActivity main = hall("13800000001");
        ListView feed = feed(main);
        StudyBlogBean first = post(feed, 0);
        assertTrue(first.dnPublishTime >= post(feed, 1).dnPublishTime);
        int likes = first.dnAgreeCount;

        feed.getChildAt(feed.getHeaderViewsCount()).findViewById(R.id.zan_icon).performClick();
        Screens.await(() -> post(feed(main), 0).dnAgreeCount == likes + 1);
        assertTrue(!post(feed, 0).dnAgreeStatus);
    }
}
