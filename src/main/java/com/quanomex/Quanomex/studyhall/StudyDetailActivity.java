/*
 * Shows one blog post with its comment list, and lets the user comment, reply, like, favourite,
 * follow the author, forward the post or swipe right to close. The post id comes from the
 * launching intent; getBlogdetailList posts it to the server, stores the response in result,
 * rebuilds the header through setHeaderValue and refills the list shown by DetailAdapter. Comment
 * and reply sends go through CustomRefresh, which the adapter also holds; it switches between
 * comment and reply mode using the shared type and id fields, and isSubmit blocks a second send
 * until the first one answers. A successful send reloads the whole page.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqBlogDetail;
import com.quanomex.Quanomex.bean.ReqRateBlog;
import com.quanomex.Quanomex.bean.ReqReplyBlograte;
import com.quanomex.Quanomex.bean.ReqReplyBlogratereply;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqMark;
import com.quanomex.Quanomex.photo.ui.BigImageActivity;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.SensitivewordFilter;
import com.quanomex.Quanomex.utils.SpannableStringUtils;
import com.quanomex.Quanomex.views.HorizontalListView;
import com.quanomex.Quanomex.web.WebX5Activity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.AndroidDeprecated;
import com.gardeno.tool.ImageUtils;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in initView, and result is filled only when a detail load succeeds, so
 * handlers that read result must tolerate null until then.
 */
public class StudyDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last successful detail response. It stays null until the first ok reply; the menu,
     * forward, favourite and follow handlers check for this before use.
     */
    private RespStudyBlogDetail result;

    HorizontalListView second_tag_view;
    /**
     * The same list object is handed to SecondTagAdapter, so setHeaderValue refills it in place
     * rather than replacing it.
     */
    List<String> tagList=new ArrayList<>();
    LayoutInflater inflater;
    SecondTagAdapter studyTagAdapter;
    ImageView user_avatar_level, user_avatar_bg;
    MoodRing user_mood;
    ImageView user_avatar;
    ListView listview;

    TextView content;
    LinearLayout forward_content_bg;
    TextView forward_feel_txt;
    TextView user_name;
    TextView time;
    LinearLayout grid_img;
    TextView eye_count_txt;

    LinearLayout btn_follow;
    ImageView follow_icon;
    TextView follow_count_txt;

    TextView msg_count_txt;

    LinearLayout btn_forward;
    ImageView go_back;
    TextView forward_count_txt;

    LinearLayout btn_coll;
    ImageView coll_icon;
    TextView coll_count_txt;

    LinearLayout btn_zan;
    TextView zan_count_txt;
    ImageView zan_icon;

    LinearLayout btn_eye;



    RelativeLayout bottom_layout;
    EditText edit_comment;
    TextView btn_send;




    /**
     * Also backs DetailAdapter. getBlogdetailList clears it before each request and appends the
     * new rateList on success, so on a failed load it stays empty.
     */
    private List<RateModel> list = new ArrayList<RateModel>();
    private CustomRefresh customRefresh;
    private DetailAdapter detailAdapter;
    /**
     * Set true just before a comment or reply request starts and cleared in that request's success
     * and error callbacks, so a second tap on send does nothing while a request is in flight.
     */
    private boolean isSubmit;
    private boolean isRefresh;
    /**
     * 1 posts a new comment on the blog, 2 replies to a comment and 3 replies to a reply, matching
     * the cases in CustomRefresh.switchMsg; reset puts it back to 1.
     */
    private int type = 1;// 评论type
    /**
     * Set by CustomRefresh.setType from the tapped row and sent as the rate id (type 2) or reply
     * id (type 3).
     */
    private String id = "";// 被回复评论的Id
    /**
     * Read once from the "dnBlogId" intent extra and sent with every detail, comment and like
     * request.
     */
    private String dnBlogId;
    /**
     * Only a successful top-level comment increments this. The next successful load then scrolls
     * the list to position 1 and sets it back to 0; replies leave the scroll position alone.
     */
    int NewRate=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_detail);

        dnBlogId=getIntent().getStringExtra("dnBlogId");
        // Must be created before initView, because initView passes it to DetailAdapter and then
        // starts a load whose first step calls customRefresh.reset().
        customRefresh = new CustomRefresh();
        isRefresh=false;
        initView();
        initListener();

    }
    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);
        listview = (ListView) findViewById(R.id.listview);

        go_back = (ImageView) findViewById(R.id.go_back);
        go_back.setOnClickListener(this);
        btn_forward= (LinearLayout) findViewById(R.id.btn_forward);
        btn_forward.setOnClickListener(this);

        forward_count_txt = (TextView) findViewById(R.id.forward_count_txt);

        btn_zan= (LinearLayout) findViewById(R.id.btn_zan);
        btn_zan.setOnClickListener(this);
        user_mood = (MoodRing) findViewById(R.id.common_mood_ring);
        user_avatar = (ImageView) findViewById(R.id.common_avatar);
        user_avatar_bg = (ImageView) findViewById(R.id.common_avatar_bg);
        user_avatar_level = (ImageView) findViewById(R.id.common_level);
        user_name = (TextView) findViewById(R.id.user_name);
        content = (TextView) findViewById(R.id.content);
        forward_content_bg= (LinearLayout) findViewById(R.id.forward_content_bg);
        time = (TextView) findViewById(R.id.time);

        grid_img = (LinearLayout) findViewById(R.id.grid_img);

        second_tag_view=(HorizontalListView)findViewById(R.id.second_tag_view);
        studyTagAdapter=new SecondTagAdapter(this,tagList);
        second_tag_view.setAdapter(studyTagAdapter);

        zan_icon = (ImageView) findViewById(R.id.zan_icon);
        zan_count_txt= (TextView) findViewById(R.id.zan_count_txt);

        msg_count_txt=(TextView)findViewById(R.id.msg_count_txt);
        eye_count_txt = (TextView)findViewById(R.id.eye_count_txt);


        bottom_layout= (RelativeLayout) findViewById(R.id.bottom_layout);
        bottom_layout.setVisibility(View.VISIBLE);
        edit_comment= (EditText) findViewById(R.id.edit_comment);
        btn_send= (TextView) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);

        btn_eye=(LinearLayout)findViewById(R.id.btn_eye);
        eye_count_txt = (TextView) findViewById(R.id.eye_count_txt);

        btn_coll =(LinearLayout)findViewById(R.id.btn_coll);
        coll_icon = (ImageView) findViewById(R.id.coll_icon);
        coll_count_txt = (TextView) findViewById(R.id.coll_count_txt);
        btn_coll.setOnClickListener(this);

        btn_follow=(LinearLayout) findViewById(R.id.btn_follow);
        follow_icon = (ImageView) findViewById(R.id.follow_count_img);
        follow_count_txt = (TextView) findViewById(R.id.follow_count_txt);
        btn_follow.setOnClickListener(this);

        forward_feel_txt=(TextView) findViewById(R.id.forward_feel);

        detailAdapter = new DetailAdapter(this, list, bottom_layout, edit_comment, btn_send, customRefresh);
        listview.setAdapter(detailAdapter);
        // Tracks the gesture over the comment list to detect a swipe-back. Returning false from
        // onTouch lets the ListView keep handling scrolling and item taps as normal.
        listview.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each event is fed to the tracker first, so the velocity read during ACTION_MOVE
                // includes the current point.
                createVelocityTracker(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yDown = motionEvent.getRawY();
                        xDown = motionEvent.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xMove = motionEvent.getRawX();
                        yMove = motionEvent.getRawY();
                        // These are signed differences in raw screen pixels, so only a rightward
                        // move makes distanceX positive. Example: down at x=50 and move to x=200
                        // gives distanceX=150, which is above XDISTANCE_MIN of 100.
                        final int distanceX = (int) (xMove - xDown);
                        final int distanceY = (int) (yMove - yDown);

                        // 获取顺时速度
                        int xSpeed = getScrollVelocity();
                        // Both speeds are absolute values in pixels per second. A move at 400 px/s
                        // across and 80 px/s down passes XSPEED_MIN (100) and stays under
                        // YSPEED_MIN (250), so together with the distances it closes the screen.
                        int YSpeed = getScrollYVelocity();
                        // 当滑动的距离大于我们设定的最小距离且滑动的瞬间速度大于我们设定的速度时，返回到上一个activity
                        if (distanceX > XDISTANCE_MIN  &&
                                xSpeed > XSPEED_MIN && YSpeed < YSPEED_MIN
                                && distanceY < YDISTANCE_MIN) {

                            finish();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The tracker is released when the finger lifts and obtained again on the
                        // next event, so each gesture measures its own speed.
                        recycleVelocityTracker();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        btnMenu = (ImageView) findViewById(R.id.activity_menu);
        btnMenu.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing to show before the first successful load, because the popup
                        // needs the blog and its author.
                        if (result == null) {
                            return;
                        }
                        // The popup is built once, on the first tap. Its owner flag compares the
                        // author's id with the logged-in user's id at that moment and is reused on
                        // later taps.
                        if (popupMenu == null) {
                            boolean isOwner =  result.dnBlog.getUserBean().dnUserId == AppConfig.userBean.dnUserId ? true: false;
                            popupMenu = new StudyMorePopupView(StudyDetailActivity.this,isOwner,result.dnBlog);
                            popupMenu.setDnBlogId(dnBlogId);
                            popupMenu.setCancelable(true);
                        }
                        popupMenu.show();
                    }
                }
        );
        // The first load runs here, after the adapter and all header views have been bound.
        getBlogdetailList();
    }

    /**
     * Reloads the post and its comments. The list is emptied and the adapter told right away, so
     * old rows disappear during the request. The comment box is set back to plain comment mode and
     * the keyboard is hidden. If no user is cached and none can be restored, the method returns
     * before sending anything and leaves the list empty.
     */
    private void getBlogdetailList() {
        list.clear();
        detailAdapter.notifyDataSetChanged();
        customRefresh.reset();//重置评论输入框
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_comment.getWindowToken(), 0);
        ReqBlogDetail req=new ReqBlogDetail();
        // The token and user id both come from the cached user. When it is missing, the user is
        // restored from the application and cached again, so later requests in this screen can
        // read AppConfig.userBean directly.
        if(AppConfig.userBean==null){
            UserBean user = AppConfig.initUser(MyApplication.getInstance());
            if(user==null){
                return;
            }
            AppConfig.userBean = user;
        }
        req.dnToken= AppConfig.userBean.dnToken;
        req.dnUserId=AppConfig.userBean.dnUserId;
        req.dnBlogId=dnBlogId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "blogdetail", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Only an ok response replaces the previous result.
                RespStudyBlogDetail resp =trans.toJavaObj(RespStudyBlogDetail.class);
                if(trans.isOk()&&resp!=null){
                    result = resp;
                    // The header must be rebuilt before the comments are added, because
                    // setHeaderValue reads the new result for the author, content, counts and
                    // media.
                    setHeaderValue();
                    list.addAll(result.rateList);
                    Log.e("TAG", ""+list.size());
                    detailAdapter.notifyDataSetChanged();
                    if(NewRate !=0){
                        // Used only right after this screen posted a new comment, as signalled by
                        // NewRate.
                        listview.setSelection(1);
                        NewRate=0;
                    }
                    isRefresh=false;
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(StudyDetailActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                isRefresh=false;
            }
        });
    }
    /**
     * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
     *
     * @param event
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * computeCurrentVelocity(1000) reports the speed in pixels per second. The sign is dropped, so
     * this is the speed of the horizontal movement in either direction.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }
    /**
     * Same as getScrollVelocity, but for the vertical axis. The swipe-back check compares it
     * against YSPEED_MIN.
     */
    private int getScrollYVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(velocity);
    }

    /**
     * Posts a top-level comment with rate type "0". On an ok reply it bumps NewRate and reloads,
     * and the reload resets the input box. isSubmit is cleared on both success and error so the
     * user can send again.
     */
    private void sendMsg(String text) {
        ReqRateBlog req=new ReqRateBlog();
        req.dnToken= AppConfig.userBean.dnToken;
        req.dnUserId=AppConfig.userBean.dnUserId;
        req.dnBlogId=dnBlogId;
        req.dnRateContent=text;
        req.dnRateType="0";
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "rateblog", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if(trans.isOk()){
                    makeShortToast("评论成功");
                    NewRate++;
                    getBlogdetailList();
                }
                isSubmit=false;
            }
            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(StudyDetailActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                isSubmit=false;
            }
        });
    }
    /**
     * Toggles the like on the blog. The shown counter and icon change locally only after an ok
     * reply; nothing is refetched.
     */
    private void sendZan() {
        final ReqBlogDetail req=new ReqBlogDetail();
        req.dnToken= AppConfig.userBean.dnToken;
        req.dnUserId=AppConfig.userBean.dnUserId;
        req.dnBlogId=dnBlogId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "agreeblog", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                try {
                    // 仅校验返回内容是否为合法JSON
                    new JSONObject(s);
                        // If the body fails to parse as JSON, the exception is caught before this
                        // point, so neither the status nor the counter changes.
                        if(trans.isOk()){
                            result.dnBlog.dnAgreeStatus=!result.dnBlog.dnAgreeStatus;

                            if (result.dnBlog.dnAgreeStatus) {
                                zan_count_txt.setTextColor(Color.parseColor("#bdbdbd"));
                                zan_icon.setImageResource(R.mipmap.icon_zxs_like);
                                zan_count_txt.setText(String.valueOf(--result.dnBlog.dnAgreeCount));
                            } else {
                                zan_count_txt.setTextColor(Color.parseColor("#50b4ff"));
                                zan_icon.setImageResource(R.mipmap.icon_zxs_like_pre);
                                zan_count_txt.setText(String.valueOf(++result.dnBlog.dnAgreeCount));
                            }
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(StudyDetailActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a favourite action built from the bean's current state. On an ok reply the local
     * dnFavoStatus flips and the counter, colour and icon are updated; on a not-ok reply the
     * server's error message is shown. There is no error override here, so only the base callback
     * handles network failures.
     */
    private void collBlog(StudyBlogBean bean) {
        final ReqCollBlog req = new ReqCollBlog();
        req.dnFeedId = bean.dnBlogId;
        req.updateAction(bean);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "favo/do", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    result.dnBlog.dnFavoStatus = !result.dnBlog.dnFavoStatus ? true : false;
                    if (result.dnBlog.dnFavoStatus) {
                        coll_count_txt.setTextColor(Color.parseColor("#BDBDBD"));
                        coll_icon.setImageResource(R.mipmap.study_coll);
                        coll_count_txt.setText(String.valueOf(--result.dnBlog.dnFavoriteCount));
                    } else {
                        coll_count_txt.setTextColor(Color.parseColor("#FFDB2D"));
                        coll_icon.setImageResource(R.mipmap.study_coll_s);
                        coll_count_txt.setText(String.valueOf(++result.dnBlog.dnFavoriteCount));
                    }
                } else {
                    Toast.makeText(mContext, trans.errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills every header view from result. It runs only after result has been replaced by a fresh
     * response, so editing result.dnBlog here affects only that response object.
     */
    private void setHeaderValue() {
        result.dnBlog.getUserBean().displayAvatar(user_avatar, this,true);
        result.dnBlog.getUserBean().displayAvatarBg(user_avatar_bg);
        result.dnBlog.getUserBean().displayLevel(user_avatar_level);
        user_mood.setRingArray(UserInfo.getInstance().getUserMoodColor(result.dnBlog.getUserBean().dnArea));

        user_name.setText(result.dnBlog.getUserBean().getStudyDisplayName());
        // Needed so the ClickableSpan on the link name receives taps inside the TextView.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    // A forwarded post shows the original author's name in front of its content and optionally the
    // forwarder's own text. A plain post shows only its content. Both cases add a tappable link
    // name when dnLink is set.
    if (result.dnBlog.isForward()) {
            if (TextUtils.isEmpty(result.dnBlog.getDnForwardFeeling())) {
                forward_feel_txt.setVisibility(View.GONE);
                forward_content_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                forward_feel_txt.setVisibility(View.VISIBLE);
                result.dnBlog.updateForwardFeeling(forward_feel_txt);
                forward_content_bg.setBackgroundColor(Color.parseColor("#F7F8F9"));
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
            if (TextUtils.isEmpty(result.dnBlog.dnLink)) {
                // Both the source name and the content go through htmlText, so markup characters
                // in user text show literally and do not change the coloured @name prefix.
                AndroidDeprecated.Html.fromHtml(content, "<font color='#4EABEB'>@" + htmlText(result.dnBlog.getDnSrcUserInfo().getStudyDisplayName()) + ": </font>" + htmlText(result.dnBlog.dnContent));
            } else {
                // The appended "*" is the character the link icon replaces. For content "abc" the
                // text becomes "abc*", length 4, so the ImageSpan covers the range [3,4), exactly
                // that last character.
                result.dnBlog.dnContent = result.dnBlog.dnContent + "*";//为超链接占一个位置
                SpannableStringBuilder s1 = SpannableStringUtils.getBuilder(result.dnBlog.getDnSrcUserInfo().getStudyDisplayName(), mContext)
                        .setForegroundColor(Color.parseColor("#4EABEB"))
                        .create();
                SpannableStringBuilder s2 = new SpannableStringBuilder(result.dnBlog.dnContent);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_bluelink);
                // The icon is 38 by 38 pixels, not density-scaled, with its top-left corner at the
                // span origin.
                drawable.setBounds(0, 0, 38, 38);//第一0是距左边距离，第二0是距上边距离，38分别是长、宽
                ImageSpan imageSpan = new ImageSpan(drawable);
                s2.setSpan(imageSpan, result.dnBlog.dnContent.length() - 1, result.dnBlog.dnContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder s3 = SpannableStringUtils.getBuilder(TextUtils.isEmpty(result.dnBlog.dnLinkName) ? "网页链接" : result.dnBlog.dnLinkName, mContext)
                        .setForegroundColor(Color.parseColor("#4EABEB"))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                //设置文件里面去掉下划线
                                ds.setUnderlineText(false);
                            }


                            @Override
                            public void onClick(View widget) {
                                // The link opens in the in-app web activity, with the link name as
                                // the title or a fixed fallback title when the name is empty.
                                Intent in = new Intent(mContext, WebX5Activity.class);
                                in.putExtra("intent_url", result.dnBlog.dnLink);
                                in.putExtra("intent_from_type", 1);
                                in.putExtra("intent_title", TextUtils.isEmpty(result.dnBlog.dnLinkName) ? "内容来自第三方" : result.dnBlog.dnLinkName);
                                mContext.startActivity(in);
                            }
                        })
                        .create();
                // Final order: coloured source name, then the content with the trailing icon, then
                // the clickable link name.
                content.setText(s1.append(s2).append(s3));
            }
        } else {
            forward_feel_txt.setVisibility(View.GONE);
            forward_content_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (TextUtils.isNotEmpty(result.dnBlog.dnLink)) {
                // Same placeholder as the forwarded branch: the last character of the new content
                // is drawn as the link icon.
                result.dnBlog.dnContent = result.dnBlog.dnContent + "*";//为超链接占一个位置
                SpannableStringBuilder s2 = new SpannableStringBuilder(result.dnBlog.dnContent);
                Drawable drawable = this.getResources().getDrawable(R.mipmap.icon_bluelink);
                drawable.setBounds(0, 0, 38, 38);//第一0是距左边距离，第二0是距上边距离，38分别是长、宽
                ImageSpan imageSpan = new ImageSpan(drawable);
                s2.setSpan(imageSpan, result.dnBlog.dnContent.length() - 1, result.dnBlog.dnContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder s3 = SpannableStringUtils.getBuilder(TextUtils.isEmpty(result.dnBlog.dnLinkName) ? "网页链接" : result.dnBlog.dnLinkName, this)
                        .setForegroundColor(Color.parseColor("#4EABEB"))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                //设置文件里面去掉下划线
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                Intent in = new Intent(mContext, WebX5Activity.class);
                                in.putExtra("intent_url", result.dnBlog.dnLink);
                                in.putExtra("intent_from_type", 1);
                                in.putExtra("intent_title", TextUtils.isEmpty(result.dnBlog.dnLinkName) ? "内容来自第三方" : result.dnBlog.dnLinkName);
                                startActivity(in);
                            }
                        })
                        .create();
                content.setText(s2.append(s3));
            } else {
                // Without a link the content is set as plain text, so no spans or HTML apply.
                content.setText(result.dnBlog.dnContent);
            }
        }
        time.setText(DateUtils.getIntervalTimeString(result.dnBlog.dnPublishTime));
        // Concatenating with "" always passes a CharSequence, so setText never picks its int
        // resource-id overload for these counters.
        follow_count_txt.setText(""+result.dnBlog.dnFollowCount);
        forward_count_txt.setText(""+result.dnBlog.dnForwardCount);
        eye_count_txt.setText(""+result.dnBlog.dnReadCount);
        coll_count_txt.setText(""+result.dnBlog.dnFavoriteCount);
        zan_count_txt.setText(""+result.dnBlog.dnAgreeCount);
        msg_count_txt.setText(""+result.dnBlog.dnRateCount);

        // Each status picks a colour and icon pair. For the favourite, true gives grey with
        // study_coll and false gives yellow with study_coll_s.
        if (result.dnBlog.dnFavoStatus) {
            coll_count_txt.setTextColor(Color.parseColor("#bdbdbd"));
            coll_icon.setImageResource(R.mipmap.study_coll);
        } else {
            coll_count_txt.setTextColor(Color.parseColor("#FFDB2D"));
            coll_icon.setImageResource(R.mipmap.study_coll_s);
        }

        if (result.dnBlog.dnFollowStatus) {
            follow_count_txt.setTextColor(Color.parseColor("#bdbdbd"));
            follow_icon.setImageResource(R.mipmap.study_follow);
        } else {
            follow_count_txt.setTextColor(Color.parseColor("#F96268"));
            follow_icon.setImageResource(R.mipmap.study_follow_s);
        }

        if (result.dnBlog.dnAgreeStatus) {
            zan_count_txt.setTextColor(Color.parseColor("#bdbdbd"));
            zan_icon.setImageResource(R.mipmap.icon_zxs_like);
        } else {
            zan_count_txt.setTextColor(Color.parseColor("#50b4ff"));
            zan_icon.setImageResource(R.mipmap.icon_zxs_like_pre);
        }

        // Refilled in place because SecondTagAdapter holds this same list. The tag strip is made
        // visible only when the blog has at least one tab.
        tagList.clear();
        if(null!=result.dnBlog.dnTabs&&result.dnBlog.dnTabs.size()>0){
            tagList.addAll(result.dnBlog.dnTabs);
            studyTagAdapter.notifyDataSetChanged();
            second_tag_view.setVisibility(View.VISIBLE);
        }

        // Clears the media area first, so a reload does not stack new rows on top of old ones.
        grid_img.removeAllViews();
        if(TextUtils.isNotEmpty(result.dnBlog.dnVideoUrl)){
            final View imgView = inflater.inflate(R.layout.study_video_item, null);
            ImageView oneImg = (ImageView) imgView.findViewById(R.id.img1);
            ImageView palyer= (ImageView) imgView.findViewById(R.id.palyer);
            oneImg.setTag(result.dnBlog.dnVideoUrl);
            // The thumbnail is fetched from the video URL with a fixed query suffix. The tag keeps
            // the bare video URL, which is what the tap handler passes to VideoActivity.
            String filepath = result.dnBlog.dnVideoUrl + "?vframe/jpg/offset/1/w/200/h/200";
            // Each load is cached under a file name built from the current time, so repeated loads
            // write separate files in the cache directory.
            ImageUtils.displayImage(filepath, MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", oneImg);
            grid_img.setVisibility(View.VISIBLE);
            grid_img.addView(imgView);
            oneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StudyDetailActivity.this, VideoActivity.class);
                    intent.putExtra("url", v.getTag().toString());
                    startActivity(intent);
                }
            });
            palyer.setVisibility(View.VISIBLE);
        }
        // Two or more images go into rows. Counts of 2 and 4 use two per row, every other count
        // uses three per row, and a single image takes the else-if branch below. With zero images
        // nothing is added.
        if (result.dnBlog != null && result.dnBlog.dnImageUrls.size() > 1) {
            int count = result.dnBlog.dnImageUrls.size();
            // Number of three-wide rows, rounded up. With 5 images, ceil(5/3.0) = 2 rows give six
            // slots, and slot index 5 is hidden.
            int step = (int) Math.ceil(count / 3.0f);;
            if (result.dnBlog.dnImageUrls.size() == 2 || result.dnBlog.dnImageUrls.size() == 4) {
                // For 2 or 4 images, two per row: 2 gives 1 row and 4 gives 2 rows. The third
                // ImageView in each row is hidden.
                step = (int) Math.ceil(count / 2.0f);
                for (int i = 0; i < step; i++) {
                    final View imgView = inflater.inflate(R.layout.study_grid_img_item, null);
                    ImageView img1 = (ImageView) imgView.findViewById(R.id.img1);
                    ImageView img2 = (ImageView) imgView.findViewById(R.id.img2);
                    if (i * 2 < count) {
                        ImageUtils.displayImage(result.dnBlog.dnImageUrls.get(i * 2), MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", img1);
                        img1.setVisibility(View.VISIBLE);
                        // The tag stores the image's index in dnImageUrls, so the shared click
                        // handler opens the viewer at the tapped picture.
                        img1.setTag(i * 2);
                        img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startBigImage(result.dnBlog.dnImageUrls, (int) v.getTag());
                            }
                        });
                    } else {
                        // INVISIBLE rather than GONE keeps an empty slot's width, so a partly
                        // filled row lines up with the full rows.
                        img1.setVisibility(View.INVISIBLE);
                    }
                    if (i * 2 + 1 < count) {
                        ImageUtils.displayImage(result.dnBlog.dnImageUrls.get(i * 2 + 1), MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", img2);
                        img2.setVisibility(View.VISIBLE);
                        img2.setTag(i * 2 + 1);
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startBigImage(result.dnBlog.dnImageUrls, (int) v.getTag());
                            }
                        });
                    } else {
                        img2.setVisibility(View.INVISIBLE);
                    }
                    ImageView img3 = (ImageView) imgView.findViewById(R.id.img3);
                    img3.setVisibility(View.INVISIBLE);
                    grid_img.setVisibility(View.VISIBLE);
                    grid_img.addView(imgView);
                }
            } else {
                for (int i = 0; i < step; i++) {
                    final View imgView = inflater.inflate(R.layout.study_grid_img_item, null);
                    ImageView img1 = (ImageView) imgView.findViewById(R.id.img1);
                    ImageView img2 = (ImageView) imgView.findViewById(R.id.img2);
                    ImageView img3 = (ImageView) imgView.findViewById(R.id.img3);
                    // Row i holds the images at indices 3i, 3i+1 and 3i+2. Any index at or past
                    // count leaves its slot invisible.
                    if (i * 3 < count) {
                        ImageUtils.displayImage(result.dnBlog.dnImageUrls.get(i * 3), MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", img1);
                        img1.setVisibility(View.VISIBLE);
                        img1.setTag(i * 3);
                        img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startBigImage(result.dnBlog.dnImageUrls, (int) v.getTag());
                            }
                        });
                    } else {
                        img1.setVisibility(View.INVISIBLE);
                    }
                    if (i * 3 + 1 < count) {
                        ImageUtils.displayImage(result.dnBlog.dnImageUrls.get(i * 3 + 1), MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", img2);
                        img2.setVisibility(View.VISIBLE);
                        img2.setTag(i * 3 + 1);
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startBigImage(result.dnBlog.dnImageUrls, (int) v.getTag());
                            }
                        });
                    } else {
                        img2.setVisibility(View.INVISIBLE);
                    }
                    if (i * 3 + 2 < count) {
                        ImageUtils.displayImage(result.dnBlog.dnImageUrls.get(i * 3 + 2), MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", img3);
                        img3.setVisibility(View.VISIBLE);
                        img3.setTag(i * 3 + 2);
                        img3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startBigImage(result.dnBlog.dnImageUrls, (int) v.getTag());
                            }
                        });
                    } else {
                        img3.setVisibility(View.INVISIBLE);
                    }
                    grid_img.setVisibility(View.VISIBLE);
                    grid_img.addView(imgView);
                }
            }
        } else if (result.dnBlog.dnImageUrls.size() == 1) {
            // A single image uses its own layout and is loaded at the x196 by x261 dimension size
            // instead of the grid size.
            final View imgView = inflater.inflate(R.layout.study_img_item, null);
            ImageView oneImg = (ImageView) imgView.findViewById(R.id.img1);
            oneImg.setVisibility(View.VISIBLE);
            oneImg.setTag(0);
            int width = (int) getResources().getDimension(R.dimen.x196);
            int heigh = (int) getResources().getDimension(R.dimen.x261);
            ImageUtils.displayImage(result.dnBlog.dnImageUrls.get(0), MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", oneImg, width, heigh);
            oneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBigImage(result.dnBlog.dnImageUrls, (int) v.getTag());
                }
            });
            grid_img.addView(imgView);
            grid_img.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Null becomes an empty string, and HTML special characters are escaped, so user text can be
     * placed inside the fromHtml markup.
     */
    private static String htmlText(String text) {
        return text == null ? "" : android.text.TextUtils.htmlEncode(text);
    }

    /**
     * Opens the image viewer with every URL and the index to show first. The cast requires the
     * runtime list to be an ArrayList; any other List type would throw ClassCastException here.
     */
    private void startBigImage(List<String> imgs, int phoneNum) {
        Intent startBigImg = new Intent(StudyDetailActivity.this, BigImageActivity.class);
        String imageUrl = "";
        for (int i = 0; i < imgs.size(); i++) {
            if (i == imgs.size() - 1) {
                imageUrl += imgs.get(i);
            } else {
                imageUrl += imgs.get(i) + ",";
            }
        }
        startBigImg.putExtra("flag", "2");
        startBigImg.putStringArrayListExtra("imageUrl", (ArrayList<String>) imgs);
        startBigImg.putExtra("photoNum", phoneNum);
        startActivity(startBigImg);
    }
    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.go_back:
            finish();
            break;
        case R.id.btn_send:
            // Passes the current mode, so the same send button posts either a comment or a reply,
            // depending on the last setType or reset call.
            customRefresh.switchMsg(type);
            break;
        case R.id.btn_follow:
            followUser();
            break;
            case R.id.btn_forward:
                // Forwarding needs the loaded blog bean, which is serialised into the bundle for
                // ForwardBlogActivity.
                if (result != null && result.dnBlog != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("blogBean", result.dnBlog);
                    openActivity(ForwardBlogActivity.class, bundle);
                } else {
                    makeShortToast("无法转发");
                }
                break;
            case R.id.btn_coll:
                if (result != null) {
                    collBlog(result.dnBlog);
                }
                break;
            case R.id.btn_zan:
                sendZan();
                break;
        default:
            break;
    }
    }
    /**
     * Replies to a top-level comment, identified by dnRateId. On success it reloads, which also
     * returns the input to comment mode; isSubmit is cleared either way.
     */
    private void replyblograte(String dnRateId,String str){
        ReqReplyBlograte req=new ReqReplyBlograte();
        req.dnToken= AppConfig.userBean.dnToken;
        req.dnUserId=AppConfig.userBean.dnUserId;
        req.dnReplyContent=str;
        req.dnRateId=dnRateId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "replyblograte", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if(trans.isOk()){
                    makeShortToast("评论成功");
                    getBlogdetailList();
                }
                isSubmit=false;
            }
            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(StudyDetailActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                isSubmit=false;
            }
        });
    }
    /**
     * Same flow as replyblograte, but the target is an existing reply, identified by dnReplyId.
     */
    private void replyblogratereply(String dnReplyId,String str){
        ReqReplyBlogratereply req=new ReqReplyBlogratereply();
        req.dnToken= AppConfig.userBean.dnToken;
        req.dnUserId=AppConfig.userBean.dnUserId;
        req.dnReplyContent=str;
        req.dnReplyId=dnReplyId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "replyblogratereply", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if(trans.isOk()){
                    makeShortToast("评论成功");
                    getBlogdetailList();
                }
                isSubmit=false;
            }
            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(StudyDetailActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                isSubmit=false;
            }
        });
    }

    /**
     * Follows or unfollows the post's author. Only an ok reply flips dnFollowStatus and updates
     * the counter, colour and icon locally; a not-ok reply shows the server's message.
     */
    private void followUser() {
        if (result == null){
            makeShortToast("获取信息失败");
            return;
        }
        final ReqMark req  = new ReqMark(result.dnBlog.getUserBean().dnUserId);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/follow", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if(trans.isOk()){
                    Toast.makeText(StudyDetailActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                    result.dnBlog.dnFollowStatus=!result.dnBlog.dnFollowStatus?true:false;
                    if (result.dnBlog.dnFollowStatus) {
                        follow_count_txt.setTextColor(Color.parseColor("#bdbdbd"));
                        follow_icon.setImageResource(R.mipmap.study_follow);
                        follow_count_txt.setText(String.valueOf(--result.dnBlog.dnFollowCount));
                    } else {
                        follow_count_txt.setTextColor(Color.parseColor("#F96268"));
                        follow_icon.setImageResource(R.mipmap.study_follow_s);
                        follow_count_txt.setText(String.valueOf(++result.dnBlog.dnFollowCount));
                    }
                }else {
                    makeShortToast(trans.errMsg);
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(StudyDetailActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Created lazily by the menu button and then reused for the life of the activity.
     */
    private StudyMorePopupView popupMenu;
    ImageView btnMenu;
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        new MenuInflater(this).inflate(R.menu.study_detail_more, menu);
        return true;
    }
    /**
     * Kept in a field because onDestroy must pass this exact instance to
     * removePrimaryClipChangedListener.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;
    private void initListener() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Whenever the primary clip changes, the content view is made focusable again.
        clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                content.setFocusable(true);
            }
        };
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);

    }
    @Override
    protected void onDestroy() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Unregisters before the activity goes away, so the system clipboard service holds no
        // reference to this listener afterwards.
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        super.onDestroy();
    }

    /**
     * Hands the comment controls to DetailAdapter. Rows can call setType to reply to a comment,
     * refreshData to reload and reset to return to commenting. The methods read and write the
     * activity's type, id, isSubmit and edit_comment directly.
     */
    public class CustomRefresh {
        public void refreshData() {
            getBlogdetailList();
        }

        /**
         * Switches the input box into reply mode. The type passed in decides which endpoint the
         * next send uses, and the row's id is kept as the reply target. The hint shows the name
         * being replied to and any typed text is cleared.
         */
        public void setType(int type, RateModel rateModel) {
            StudyDetailActivity.this.type = type;
            StudyDetailActivity.this.id = TextUtils.StringValueOf(rateModel.getId());
            edit_comment.setHint("回复：" + rateModel.getDnUserInfo().getStudyDisplayName());
            edit_comment.setText("");
        }

        public void reset() {
            StudyDetailActivity.this.type = 1;
            edit_comment.setHint("评论...");
            edit_comment.setText("");
        }

        /**
         * Empty input only shows a toast. Otherwise the text passes through the sensitive-word
         * filter, with matches replaced by "*", before being sent. Only types 1 to 3 send
         * anything, and each case sends only when no other request is in flight.
         */
        public void switchMsg(int type) {
            String des = edit_comment.getText().toString();
            if (!TextUtils.isEmpty(des)) {
                String str = null;
                try {
                    str = SensitivewordFilter.getInstance().replaceSensitiveWord(des, 1, "*");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (type) {
                    case 1:
                        if (!isSubmit) {
                            isSubmit = true;
                            sendMessage(str);
                        }
                        break;
                    case 2:
                        if (!isSubmit) {
                            isSubmit = true;
                            sendReplyblograte(id, str);
                        }
                        break;
                    case 3:
                        if (!isSubmit) {
                            isSubmit = true;
                            sendReplyblogratereply(id, str);
                        }
                        break;
                }
            } else {
                Toast.makeText(StudyDetailActivity.this, "评论内容不能为空!", Toast.LENGTH_LONG).show();
            }
        }

        public void sendReplyblograte(String dnBlogRateId, String str) {
            replyblograte(dnBlogRateId, str);
        }

        public void sendMessage(String str) {
            sendMsg(str);
        }

        public void sendReplyblogratereply(String dnReplyId, String str) {
            replyblogratereply(dnReplyId, str);
        }
    }

    /**
     * Swipe-back thresholds. Distances are in raw screen pixels and speeds in pixels per second,
     * as produced by computeCurrentVelocity(1000).
     */
    private static final int XDISTANCE_MIN = 100;
    private static final int YDISTANCE_MIN = 1000;
    private static final int XSPEED_MIN = 100;
    private static final int YSPEED_MIN = 250;
    /**
     * Lives only for one gesture: obtained on the first event and recycled and set to null on
     * ACTION_UP.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Raw screen coordinates of the gesture start and the latest move, used to get the swipe
     * distances.
     */
    private float xDown, xMove, yDown, yMove;

}
