/*
 * Shows the user's favorited blog posts in a swipe-menu list, loading pages from the server's
 * "favo/list" endpoint and removing entries through "favo/do". onCreate builds the row adapter,
 * the swipe delete menu and the click handlers, then calls initData for the first page. Each
 * successful response is appended to mData, the list that both the adapter and the click handlers
 * index by position. The index field holds the current page number and is moved by onRefresh,
 * onLoadMore and the response handlers. delBean carries the row chosen for removal from the swipe
 * click to the collBlog response, which removes it from mData.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.views.listviews.VListView;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.ImageUtils;
import com.gardeno.tool.SizeUtil;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.swipemenulistview.SwipeMenu;
import com.gardeno.weight.swipemenulistview.SwipeMenuCreator;
import com.gardeno.weight.swipemenulistview.SwipeMenuItem;
import com.gardeno.weight.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class StudyFavoritesActivity extends BaseActivity implements  VListView.IXListViewListener{

    private SwipeMenuListView mListView;
    /**
     * Backing list shared by the adapter and the listeners; a list position maps straight into it,
     * so it must stay in the same order as the adapter items.
     */
    private List<StudyBlogBean> mData;
    private CommonAdapter mAdapter;
    private AlertDialog delDialog;
    /**
     * Row waiting for removal; it is set before collBlog runs and reset to null on every response,
     * success or error.
     */
    private StudyBlogBean delBean;
    /**
     * 1-based page number sent as dnPage; the step-back code only decrements when it is at least
     * 2, so it stays at 1 or above.
     */
    private int index = 1;
    /**
     * Page size sent as dnPageSize and compared with the count returned.
     */
    private int pageNum = 8;
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    private MyVideoThumbLoader myVideoThumbLoader = new MyVideoThumbLoader();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_favorites);

        mData = new ArrayList<StudyBlogBean>();

        // Each row takes one of three layouts (video, images, text only), and every branch sets
        // the visibility of the same views so a recycled row keeps nothing from the item it showed
        // before.
        mAdapter = new CommonAdapter<StudyBlogBean>(this,R.layout.study_favorites_item) {
            @Override
            protected void convert(ViewHolder holder, int position, StudyBlogBean item) {
                if (TextUtils.isNotEmpty(item.dnVideoUrl)) {
                    // The tag holds this item's video URL, so the click listener reads the URL of
                    // whatever item is bound when tapped.
                    holder.getView(R.id.content_header).setTag(item.dnVideoUrl);
                    //缓存缩略图信息
                    String filepath = item.dnVideoUrl +"?vframe/jpg/offset/1/w/" + 200 + "/h/" + 200;
                    // The cache file name is built from the current time, so every bind passes a
                    // new name even for the same thumbnail.
                    ImageUtils.displayImage(filepath,MyApplication.BASE_CACHE_DIR,System.currentTimeMillis()+".gif",(ImageView) holder.getView(R.id.content_header));
                    holder.getView(R.id.content_header).setVisibility(View.VISIBLE);
                    holder.getView(R.id.mood_layout).setVisibility(View.VISIBLE);
                    holder.getView(R.id.content_header).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent start = new Intent(mContext, VideoActivity.class);
                            start.putExtra("url", view.getTag().toString());
                            mContext.startActivity(start);
                        }
                    });
                    holder.getView(R.id.palyer).setVisibility(View.VISIBLE);
                } else if (item.dnImageUrls !=null && item.dnImageUrls.size() >0) {
                    holder.getView(R.id.mood_layout).setVisibility(View.VISIBLE);
                    holder.getView(R.id.palyer).setVisibility(View.GONE);
                    holder.getView(R.id.content_header).setVisibility(View.VISIBLE);
                    holder.getView(R.id.content_header).setTag(item.dnImageUrls);
                    // Drops any video click listener left on a recycled row.
                    holder.getView(R.id.content_header).setOnClickListener(null);
                    holder.getView(R.id.content_header).setClickable(false);
                    // The tag was just set to dnImageUrls, so this check passes, and only the
                    // first image of the list is shown.
                    if (holder.getView(R.id.content_header).getTag() != null) {
                        if (holder.getView(R.id.content_header).getTag().equals(item.dnImageUrls) ) {
                            ImageUtils.displayImage(item.dnImageUrls.get(0),MyApplication.BASE_CACHE_DIR,System.currentTimeMillis()+".gif",(ImageView) holder.getView(R.id.content_header));
                        }
                    }
                }else {
                    holder.getView(R.id.mood_layout).setVisibility(View.GONE);
                    holder.getView(R.id.palyer).setVisibility(View.GONE);
                    holder.getView(R.id.content_header).setVisibility(View.GONE);
                }

                // The publish time is shown as an interval string built by DateUtils.
                holder.setText(R.id.blog_content,item.dnContent)
                        .setText(R.id.blog_publish_time,DateUtils.getIntervalTimeString(item.dnPublishTime));
                holder.getView(R.id.layout_click).setTag(item);
            }


        };
        mTimeFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        initView();
        mAdapter.setItems(mData);
        mListView.setAdapter(mAdapter);
        // The swipe menu gets a single item, which arrives as index 0 in the menu click handler.
        mListView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem1 = new SwipeMenuItem(
                        StudyFavoritesActivity.this);
                deleteItem1.setBackground(new ColorDrawable(Color.parseColor("#f7f8f9")));
                // 68 dp converted to pixels for the item width.
                deleteItem1.setWidth(SizeUtil.dp2px(68));
                deleteItem1.setTitle("删除");
                deleteItem1.setTitleSize(16);
                deleteItem1.setTxtPaddingTop(5);
                deleteItem1.setTitleColor(Color.parseColor("#ffffff"));
                deleteItem1.setBackground(R.color.cmbkb_dark_red);
                menu.addMenuItem(deleteItem1);
            }
        });

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The bean is stored before the request, so the success handler removes
                        // this exact object from mData.
                        delBean = mData.get(position);
                        collBlog(mData.get(position).dnBlogId);
                        break;
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Concatenating with an empty string turns the long id into the String the detail
                // screen expects.
                showBlogDetail(mData.get(position).dnBlogId+"");
            }
        });
        initData();
    }



    /**
     * Builds the confirmation dialog once and reuses it; Cancel clears delBean, OK sends the
     * removal for delBean, so delBean must be set before the dialog is shown.
     */
    private void delBlogDetail(){
        if(delDialog == null){
            delDialog = new AlertDialog.Builder(this)
                    .setTitle("是否要取消收藏？")
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    delBean = null;
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            collBlog(delBean.dnBlogId);
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false).create();
        }
        // Avoids calling show on a dialog that is already on screen.
        if(!delDialog.isShowing()) {
            delDialog.show();
        }
    }

    private void showBlogDetail(String blogId){
        Bundle bundle = new Bundle();
        bundle.putString("dnBlogId",blogId);
        openActivity(StudyDetailActivity.class,bundle);
    }
    /**
     * Posts dnFeedId with dnAction 0 to "favo/do"; on an ok reply the stored row leaves mData and
     * the adapter is given the list again, otherwise the server's errMsg is shown.
     */
    private void collBlog(long blogId) {
        ReqCollBlog req = new ReqCollBlog();
        req.dnFeedId = blogId;
        req.dnAction = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "favo/do", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int id, Response response) {
                if (respTrans.isOk()) {
                    makeShortToast("取消收藏成功");
                    // remove(Object) drops the first element equal to delBean; if delBean is null,
                    // mData is left unchanged.
                    mData.remove(delBean);
                    mAdapter.setItems(mData);
                } else {
                    makeShortToast(respTrans.errMsg);
                }
                delBean = null;
            }
            @Override
            public void onErrorL(int id, Response response) {
                super.onErrorL(id, response);
                delBean = null;
            }
        });

    }
    /**
     * 加载数据
     */
    private void initData() {
        // Requests page index with pageNum items per page.
        ReqFavoritesList req = new ReqFavoritesList();
        req.dnPage = index;
        req.dnPageSize = pageNum;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "favo/list", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int id, Response response) {
                onLoad();
                if (respTrans.isOk()) {
                    RespFavoritesList res = respTrans.toJavaObj(RespFavoritesList.class);
                    // A short page steps the page number back one, never below 1, so the next
                    // load-more asks for the same page again; for example index 3 with 5 items
                    // returned becomes 2, and onLoadMore then requests page 3.
                    if ( res.dnBlogList.size() < pageNum) {
                        if (index < 2) {
                            index = 1;
                        }else {
                            index --;
                        }
                    }else {
                        Toast.makeText(StudyFavoritesActivity.this,"没有更多数据",Toast.LENGTH_SHORT);
                    }
                    // Results are appended rather than replacing the list; onRefresh clears mData
                    // before its reload.
                    mData.addAll(res.dnBlogList);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorL(int id, Response response) {
                super.onErrorL(id, response);
                onLoad();
                // On failure the same step back undoes the increment from onLoadMore: index 2
                // returns to 1, and index 1 stays 1.
                if (index < 2) {
                    index = 1;
                }else {
                    index --;
                }
                Toast.makeText(StudyFavoritesActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initView() {
        mListView = (SwipeMenuListView) findViewById(R.id.favorites_list);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onLoad() {
    }


    @Override
    public void onRefresh() {
        // Resets to the first page and clears the rows before the request, since initData only
        // appends.
        index = 1;
        mData.clear();
        initData();
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request; the response handlers step it back when a
        // page is short or the request fails.
        index++;
        initData();
    }
}
