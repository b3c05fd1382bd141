/*
 * Shows one user's profile and, when the id shown is the signed-in user's own, lets that user edit
 * it. The target id comes from the intent. The own profile binds the shared AppConfig.userBean at
 * once, while another user's bean is fetched through UserCache and reaches mHandler; both paths
 * then run initView and setData. Each edit sets submitType first, may pass through a photo pick,
 * crop and upload chain, and ends in submit. On success, submit copies the value into
 * AppConfig.userBean and redraws. The score string in dnMbtiStr drives the type card, its colour
 * and the radar chart, while other requests fill trend images, the care list, follow state and
 * voice playback.
 */
package com.quanomex.Quanomex.user;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.ReqUpdateUserInfo;
import com.quanomex.Quanomex.bean.ReqUserPhotoAndCare;
import com.quanomex.Quanomex.bean.RespUserPhotoAndCare;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqBlack;
import com.quanomex.Quanomex.bean.socket.request.ReqMark;
import com.quanomex.Quanomex.bean.verify.ReqSigin;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.photo.ui.BigImageActivity;
import com.quanomex.Quanomex.photo.utils.CameraPhoto;
import com.quanomex.Quanomex.photo.utils.Contants;
import com.quanomex.Quanomex.pickerview.listener.OnDismissListener;
import com.quanomex.Quanomex.signin.RespSignin;
import com.quanomex.Quanomex.signin.SigninPopuView;
import com.quanomex.Quanomex.studyhall.StudyInputActivity;
import com.quanomex.Quanomex.studyhall.UserStudyActivity;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.quanomex.Quanomex.utils.SpannableStringUtils;
import com.quanomex.Quanomex.views.GridDivider;
import com.quanomex.Quanomex.views.linerlayout.CommLayoutAdapter;
import com.quanomex.Quanomex.views.linerlayout.DynamicLinearlayout;
import com.quanomex.Quanomex.web.WebX5Activity;
import com.jzxiang.pickerview.TimePickerDialog;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.FileCallback;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.evdanor.swsv.CircularLayout;
import me.evdanor.swsv.SpiderWebScoreView;

import okhttp3.Response;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the score string. It is read both from the intent that opens this screen and
     * from the REQ_TEST result, and its presence in the data is how a finished test is told apart
     * from a gallery pick that shares the same request code.
     */
    public static final String TEST_RESULT = "result";
    /**
     * Request codes for this screen's own startActivityForResult calls. Camera, gallery and crop
     * results come back under the codes 1, 1003 and 100 that onActivityResult checks separately,
     * so 1003 collides with REQ_TEST on purpose.
     */
    private static final int REQ_JOB = 1000;
    private static final int REQ_LOVE = 1001;
    private static final int REQ_BIG_IMG = 1002;
    private static final int REQ_TEST = 1003;
    /**
     * Extra key under which the job and relationship pickers return their chosen text.
     */
    public static final String DATA = "data";
    /**
     * Profile being shown. For the own profile this is the same object as AppConfig.userBean, so
     * writes to either are seen by both.
     */
    private UserBean mUserBean;
    private UserInfoPhotoPopup mPhotoPopup;
    /**
     * Selects which field a pending edit targets, read later by onActivityResult, the upload chain
     * and submit's callback: 1 dnSeat, 2 dnJob, 3 dnSentiment, 4 dnPhotoIdStr, 5 dnLifePhoto, 6
     * dnPhotoUrl. It must be set before the picker or request that uses it starts.
     */
    private int submitType;
    /**
     * Last value received by BlackRecive, passed to the "more" popup; it stays 0 until such a
     * broadcast arrives.
     */
    private int blackStatus;
    private ImageView back;
    private ImageView more;
    private ImageView avatar;
    private TextView title;
    private ImageView title_bg;
    private ImageView title_bg_shadow;
    private MoodRing mood;
    private ImageView avatar_bg;
    private ImageView level;
    private ImageView sex;
    private ImageView face;
    private TextView age;
    private TextView location;
    private TextView tv_start;
    private TextView tv_job;
    private TextView tv_love;
    private TextView tv_custom;
    private TextView tv_because;
    private TextView tv_topic;
    private DynamicLinearlayout dl_tag;
    private DynamicLinearlayout dl_because;
    private DynamicLinearlayout dl_topic;
    /**
     * Read from the "from_type" extra; 3 makes back() return to MainFragmentActivity, and a
     * finished test sets it to 2.
     */
    private int fromType;
    private List<CustomTag> tags = new ArrayList<>();
    private TextView history_count;
    private TextView photo_count;
    private RecyclerView photo_recycler;
    private PhotoAdapter mPhotoAdapter;
    private TextView trends_count;
    private RecyclerView trends_recycler;
    /**
     * Gates progress updates in mHandler; the playback thread sets it to false while audio is
     * playing.
     */
    private boolean isStop;

    /**
     * Holds one photo tile; the root view is kept so the adapter can attach the click handler to
     * the whole tile.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;
        public View itemView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            this.itemView = itemView;
        }
    }

    /**
     * Grid of up to twelve profile photos. While the owner has fewer than twelve, one extra "add"
     * tile sits after the last photo; other viewers never get that tile.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        private List<String> photos = new ArrayList<>();

        public PhotoAdapter(List<String> photos) {
            this.photos = photos;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the tile's root layout parameters from the XML are
            // not applied by the inflater.
            View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.item_user_photo, null);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, final int position) {

            // With fewer than twelve photos and the owner viewing, the last position is the add
            // tile; for example 5 photos give 6 items and position 5 shows the add icon. Other
            // viewers get no extra item, so their last position is a real photo.
            if (photos.size() < 12) {
                if (position == getItemCount() - 1) {
                    if (AppConfig.userBean.dnUserId == dirUserId) {
                        holder.iv.setImageResource(R.mipmap.icon_add_picture);
                    } else {
                        // The query suffix asks the image host for a 108 by 108 thumbnail instead
                        // of the full image.
                        Glide.with(UserInfoActivity.this).load(photos.get(position) + "?imageView2/1/w/108/h/108").into(holder.iv);
                    }
                } else {
                    Glide.with(UserInfoActivity.this).load(photos.get(position) + "?imageView2/1/w/108/h/108").into(holder.iv);
                }
            } else {
                // At twelve photos there is no add tile, so every position is a photo, and
                // centerCrop is applied only in this branch.
                Glide.with(UserInfoActivity.this).load(photos.get(position) + "?imageView2/1/w/108/h/108").centerCrop().into(holder.iv);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile opens the photo popup with the remaining slots as the limit;
                    // for example 9 photos allow 12 - 9 = 3 more. submitType 4 routes the later
                    // upload to dnPhotoIdStr.
                    if (photos.size() < 12) {
                        if (position == getItemCount() - 1 && dirUserId == AppConfig.userBean.dnUserId) {
                            int count = 12 - photos.size();
                            submitType = 4;
                            mPhotoPopup.show(false, count);
                            return;
                        }
                    }
                    // Any real photo opens the full-size viewer at that index; the list is passed
                    // by reference as an ArrayList, which the outer photos field is.
                    Intent intent = new Intent(UserInfoActivity.this, BigImageActivity.class);
                    intent.putStringArrayListExtra("imageUrl", (ArrayList<String>) photos);
                    intent.putExtra("photoNum", position);
                    intent.putExtra("flag", "2");
                    // Only the owner may delete; a deletion comes back as REQ_BIG_IMG with
                    // "delete_url" and is handled by removeUrl.
                    intent.putExtra("isDelete", dirUserId == AppConfig.userBean.dnUserId);
                    startActivityForResult(intent, REQ_BIG_IMG);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Item count is photos + 1 only for the owner below twelve photos, matching the
            // add-tile rule used in binding and clicks.
            return photos.size() < 12 ? (AppConfig.userBean.dnUserId == dirUserId ? (photos.size() + 1) : photos.size()) : photos.size();
        }
    }

    private TextView tv_quanomexId;
    /**
     * At most four trend image URLs, filled by getInfo and shared with the trends adapter by
     * reference.
     */
    private List<String> trendsImages = new ArrayList<>();
    private UserInfoTrendsImageAdapter mUserInfoTrendsImageAdapter;
    private TextView tv_classx;
    private TextView tv_match_pre;
    private View shadow;
    private RecyclerView history_recycler;
    private TextView cancel_follow;
    private TextView btn;
    private LinearLayout ll_other;
    private TextView chat;
    private ImageView card;
    private CircularLayout layout_circular;
    private FrameLayout radar_view;
    private LinearLayout ll_custom_tag;

    /**
     * Layout is set before initIntentData because the own-profile path calls initView, which looks
     * up views at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initIntentData(getIntent());
        // Sends a socket request about the block relation with the shown user; the answer is
        // expected back through the ADD_BLACK_ACTION broadcast that BlackRecive stores in
        // blackStatus.
        reqBlack();
    }

    /**
     * Id of the profile shown; 0 or a negative extra is replaced by the signed-in user's id, so it
     * is always a usable id.
     */
    private int dirUserId;

    /**
     * Chooses between the two load paths. The own profile binds immediately from
     * AppConfig.userBean; another user's profile waits for message 1 on mHandler, so views stay
     * unbound until that arrives.
     */
    private void initIntentData(Intent intent) {
        dirUserId = intent.getIntExtra("userId", 0);
        dirUserId = dirUserId <= 0 ? AppConfig.userBean.dnUserId : dirUserId;
        String testResult = intent.getStringExtra(TEST_RESULT);
        fromType = intent.getIntExtra("from_type", 0);
        if (dirUserId == AppConfig.userBean.dnUserId) {
            mUserBean = AppConfig.userBean;
            // A test result passed in the intent overwrites the score string on the shared bean
            // before the first bind.
            if (TextUtils.isNotEmpty(testResult)) {
                mUserBean.dnMbtiStr = testResult;
            }
            initView();
        } else {
            UserCache.getInstance().getUserByNetwork(dirUserId, mHandler);
        }
    }

    /**
     * A new intent on an existing instance reruns the whole load, so the same screen can switch to
     * a different user.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntentData(intent);
    }

    private BlackRecive mBlackRecive;
    public static final String ADD_BLACK_ACTION = "com.quanomex.Quanomex.add_black";
    public static final String BLACK_STATUS = "black_status";

    /**
     * Stores the block status carried by ADD_BLACK_ACTION broadcasts; other actions are ignored.
     */
    class BlackRecive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ADD_BLACK_ACTION.equals(action)) {
                // A missing extra yields 0.
                blackStatus = intent.getIntExtra(BLACK_STATUS, 0);
            }
        }
    }

    private void reqBlack() {
        ReqBlack reqBlack = new ReqBlack();
        reqBlack.dnDirId = dirUserId;
        reqBlack.dnAgainstIdentity = 0;
        reqBlack.dnMyIdentity = 0;
        // The action and identity values are fixed; the request targets dirUserId.
        reqBlack.dnAction = 2;
        ChatUtils.sendMessage(reqBlack, SocketCommandType.USER_BLACK);
    }

    private TextView tv_sign;
    private RelativeLayout rl_audio;
    private ImageView play;
    private ProgressBar progress;

    /**
     * Binds every view and adapter; called again after a user fetch and after a test result, so it
     * must tolerate running more than once.
     */
    @Override
    protected void initView() {
        // Dismissing the photo popup redraws the profile so any saved change shows.
        mPhotoPopup = new UserInfoPhotoPopup(this);
        mPhotoPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                setData();
            }
        });
        more = (ImageView) findViewById(R.id.more);
        // The "more" menu is only offered on other users' profiles.
        if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
        }
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        test_default = (ImageView) findViewById(R.id.test_default);
        radar_view = (FrameLayout) findViewById(R.id.radar_view);
        radar_view.setOnClickListener(this);
        spiderWeb = (SpiderWebScoreView) findViewById(R.id.spiderWeb);
        layout_circular = (CircularLayout) findViewById(R.id.layout_circular);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
        title = (TextView) findViewById(R.id.title);
        title_bg = (ImageView) findViewById(R.id.title_bg);
        title_bg_shadow = (ImageView) findViewById(R.id.title_bg_shadow);
        card = (ImageView) findViewById(R.id.card);
        card.setOnClickListener(this);
        info_count = (TextView) findViewById(R.id.info_count);
        rl_audio = (RelativeLayout) findViewById(R.id.rl_audio);
        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(this);
        progress = (ProgressBar) findViewById(R.id.progress);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        mood = (MoodRing) findViewById(R.id.mood);
        avatar_bg = (ImageView) findViewById(R.id.avatar_bg);
        avatar = (ImageView) findViewById(R.id.avatar);
        level = (ImageView) findViewById(R.id.level);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        sex = (ImageView) findViewById(R.id.sex);
        age = (TextView) findViewById(R.id.age);
        location = (TextView) findViewById(R.id.location);
        face = (ImageView) findViewById(R.id.face);
        tv_quanomexId = (TextView) findViewById(R.id.tv_quanomexId);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_love = (TextView) findViewById(R.id.tv_love);
        tv_custom = (TextView) findViewById(R.id.tv_custom);
        tv_because = (TextView) findViewById(R.id.tv_because);
        tv_topic = (TextView) findViewById(R.id.tv_topic);
        history_count = (TextView) findViewById(R.id.history_count);
        photo_count = (TextView) findViewById(R.id.photo_count);
        photo_recycler = (RecyclerView) findViewById(R.id.photo_recycler);
        trends_recycler = (RecyclerView) findViewById(R.id.trends_recycler);
        trends_count = (TextView) findViewById(R.id.trends_count);
        ll_custom_tag = (LinearLayout) findViewById(R.id.ll_custom_tag);
        dl_tag = (DynamicLinearlayout) findViewById(R.id.dl_tag);
        dl_because = (DynamicLinearlayout) findViewById(R.id.dl_because);
        dl_topic = (DynamicLinearlayout) findViewById(R.id.dl_topic);
        shadow = findViewById(R.id.shadow);
        history_recycler = (RecyclerView) findViewById(R.id.history_recycler);
        btn = (TextView) findViewById(R.id.btn);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        chat = (TextView) findViewById(R.id.chat);
        cancel_follow = (TextView) findViewById(R.id.cancel_follow);
        tv_classx = (TextView) findViewById(R.id.tv_classx);
        tv_match_pre = (TextView) findViewById(R.id.tv_match_pre);
        trends_shadow = findViewById(R.id.trends_shadow);
        // The owner sees the single study button; other viewers see chat and follow instead.
        if (dirUserId == AppConfig.userBean.dnUserId) {
            ll_other.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
        } else {
            ll_other.setVisibility(View.VISIBLE);
            btn.setVisibility(View.GONE);
            // Follow text depends on the cached status, where 1 means already followed.
            if (UserCache.getInstance().getFollowStatus(mUserBean) == 1) {
                cancel_follow.setText("取消关注");
            } else {
                cancel_follow.setText("关注");
            }
        }
        // The adapter wraps the outer photos list itself, so setData's clear and refill are
        // visible after notifyDataSetChanged.
        mPhotoAdapter = new PhotoAdapter(photos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // Dividers are added only while the recycler has no adapter, which keeps repeated initView
        // calls from stacking extra decorations.
        if (photo_recycler.getAdapter() == null) {
            photo_recycler.addItemDecoration(new GridDivider(this));
        }
        photo_recycler.setLayoutManager(gridLayoutManager);
        photo_recycler.setAdapter(mPhotoAdapter);

        mUserInfoTrendsImageAdapter = new UserInfoTrendsImageAdapter(this, trendsImages, dirUserId);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (trends_recycler.getAdapter() == null) {
            trends_recycler.addItemDecoration(new GridDivider(this));
        }
        trends_recycler.setLayoutManager(manager);
        trends_recycler.setAdapter(mUserInfoTrendsImageAdapter);

        // Care list is shown in a horizontal row; getInfo later replaces its data through update.
        mSwaMeAdapter = new SwaMeAdapter(this, swaData, dirUserId);
        LinearLayoutManager historyGrid = new LinearLayoutManager(this);
        historyGrid.setOrientation(LinearLayoutManager.HORIZONTAL);
        history_recycler.setLayoutManager(historyGrid);
        history_recycler.setAdapter(mSwaMeAdapter);
        history_recycler.setOnClickListener(this);

        // Edit listeners are attached only for the owner, so on another user's profile those cases
        // in onClick never fire. Other viewers get only chat, follow and more.
        if (dirUserId == AppConfig.userBean.dnUserId) {
            trends_recycler.setOnClickListener(this);
            avatar.setOnClickListener(this);
            title_bg.setOnClickListener(this);
            title_bg_shadow.setOnClickListener(this);
            tv_start.setOnClickListener(this);
            tv_job.setOnClickListener(this);
            tv_love.setOnClickListener(this);
            tv_custom.setOnClickListener(this);
            tv_because.setOnClickListener(this);
            tv_topic.setOnClickListener(this);
            test_default.setOnClickListener(this);
            btn.setOnClickListener(this);
            face.setOnClickListener(this);
            tv_sign.setOnClickListener(this);
        } else {
            chat.setOnClickListener(this);
            cancel_follow.setOnClickListener(this);
            more.setOnClickListener(this);
        }
        shadow.setOnClickListener(this);
        trends_shadow.setOnClickListener(this);
        // The chart is drawn from the bean before getInfo starts its request for photos of trends
        // and care data.
        initScore();
        getInfo();

    }

    /**
     * Four cases by viewer and test state. Without a score string, a default image and text
     * replace the chart. With one, the card image, type name and radar are drawn; another user's
     * profile also gets a match line and, when the viewer has a score string too, a second radar
     * series.
     */
    private void initScore() {
        if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
            if (TextUtils.isEmpty(mUserBean.dnMbtiStr)) {
                test_default.setVisibility(View.VISIBLE);
                test_default.setImageResource(R.mipmap.self_default_test);
                radar_view.setVisibility(View.GONE);
                tv_classx.setText("心理社交性格类型测试");
                tv_match_pre.setVisibility(View.GONE);
                card.setImageResource(R.mipmap.img_default_card);
            } else {
                test_default.setVisibility(View.GONE);
                radar_view.setVisibility(View.VISIBLE);
                final String key = getMtbClassStr(mUserBean.dnMbtiStr);
                // The card is downloaded to a file, decoded and given rounded corners of 10 before
                // display.
                Glide.with(this).load(getCardUrl(key)).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                        card.setImageBitmap(ImageFactory.toRoundCornerImage(bitmap, 10));
                    }
                });
                // Label is the type name followed by the four-letter key, for example name +
                // "(INFP)".
                tv_classx.setText(UserInfo.getInstance().getTestResultName(key) + "(" + key + ")");
                tv_match_pre.setVisibility(View.GONE);

                // One series: each score in the fixed axis order from getScores, coloured by the
                // type group.
                String[] mtbArr = mUserBean.dnMbtiStr.split(",");
                Score[] scores = getScores(mtbArr);
                float[] scoreArray = new float[scores.length];
                for (int w = 0; w < scores.length; w++) {
                    scoreArray[w] = scores[w].score;
                }
                List<float[]> scoresList = new ArrayList<>();
                scoresList.add(scoreArray);
                spiderWeb.setScores(7, scoresList);
                List<Integer> scoreColors = new ArrayList<>();
                int color = getMtbColor(mUserBean.dnMbtiStr);
                scoreColors.add(color);
                spiderWeb.setScoreColors(scoreColors);
                // Labels are rebuilt from scratch so repeated calls do not duplicate them; one
                // label view is added per score, in the same order as the radar values.
                layout_circular.removeAllViews();
                for (Score score : scores) {
                    View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_score, layout_circular, false);
                    TextView title = (TextView) view.findViewById(R.id.name);
                    TextView letter = (TextView) view.findViewById(R.id.letter);
                    title.setText(score.title);
                    letter.setText(score.letter);
                    layout_circular.addView(view);
                }
            }
        } else {
            if (TextUtils.isEmpty(mUserBean.dnMbtiStr)) {
                test_default.setVisibility(View.VISIBLE);
                test_default.setImageResource(R.mipmap.icon_notest);
                radar_view.setVisibility(View.GONE);
                tv_classx.setText("属性未知");
                tv_match_pre.setVisibility(View.GONE);
                card.setImageResource(R.mipmap.img_default_card);
            } else {
                test_default.setVisibility(View.GONE);
                radar_view.setVisibility(View.VISIBLE);
                final String key = getMtbClassStr(mUserBean.dnMbtiStr);
                // Same card flow as the owner branch, but loaded with the application context.
                Glide.with(MyApplication.getInstance()).load(getCardUrl(key)).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                        card.setImageBitmap(ImageFactory.toRoundCornerImage(bitmap, 10));
                    }
                });
                tv_classx.setText(UserInfo.getInstance().getTestResultName(key) + "(" + key + ")");
                tv_match_pre.setVisibility(View.VISIBLE);
                // Empty when dnMatchPer is 0 or less; otherwise a grey label then a red percent,
                // for example 85 gives "匹配指数 85%".
                tv_match_pre.setText(mUserBean.dnMatchPer <= 0 ? "" : SpannableStringUtils.getBuilder("匹配指数 ", this).setForegroundColor(Color.parseColor("#bdbdbd")).append(mUserBean.dnMatchPer + "%").setForegroundColor(Color.parseColor("#f96268")).create());

                Score[] scores;
                // When the viewer has also taken the test, both score sets are drawn: the viewed
                // user's in their type colour first, then the viewer's in a fixed red, so the two
                // shapes can be compared.
                if (!TextUtils.isEmpty(AppConfig.userBean.dnMbtiStr)) {
                    String[] mtbArr1 = mUserBean.dnMbtiStr.split(",");
                    scores = getScores(mtbArr1);
                    List<float[]> scoresList = new ArrayList<>();
                    float[] scoreArray1 = new float[scores.length];
                    for (int w = 0; w < scores.length; w++) {
                        scoreArray1[w] = scores[w].score;
                    }
                    scoresList.add(scoreArray1);
                    List<Integer> scoreColors = new ArrayList<>();
                    scoreColors.add(getMtbColor(mUserBean.dnMbtiStr));

                    String[] mtbArr2 = AppConfig.userBean.dnMbtiStr.split(",");
                    Score[] scores2 = getScores(mtbArr2);
                    float[] scoreArray2 = new float[scores2.length];
                    for (int w = 0; w < scores2.length; w++) {
                        scoreArray2[w] = scores2[w].score;
                    }
                    scoreColors.add(Color.parseColor("#EB4C5A"));
                    scoresList.add(scoreArray2);
                    spiderWeb.setScores(7, scoresList);
                    spiderWeb.setScoreColors(scoreColors);
                } else {
                    String[] mtbArr1 = mUserBean.dnMbtiStr.split(",");
                    scores = getScores(mtbArr1);
                    float[] scoreArray = new float[scores.length];
                    for (int w = 0; w < scores.length; w++) {
                        scoreArray[w] = scores[w].score;
                    }
                    List<Integer> scoreColors = new ArrayList<>();
                    scoreColors.add(getMtbColor(mUserBean.dnMbtiStr));
                    List<float[]> scoresList = new ArrayList<>();
                    scoresList.add(scoreArray);
                    spiderWeb.setScores(7, scoresList);
                    spiderWeb.setScoreColors(scoreColors);
                }
                // Axis labels always come from the viewed user's scores, even when the viewer's
                // series is overlaid.
                layout_circular.removeAllViews();
                for (Score score : scores) {
                    View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_score, layout_circular, false);
                    TextView title = (TextView) view.findViewById(R.id.name);
                    TextView letter = (TextView) view.findViewById(R.id.letter);
                    title.setText(score.title);
                    letter.setText(score.letter);
                    layout_circular.addView(view);
                }
            }
        }
    }

    /**
     * The card image name is the four-letter type plus a suffix chosen by sex: dnSex 0 gives "ff"
     * and any other value "mm". For example "INFP" with dnSex 1 ends in "INFP_mm.png". The system
     * property "quanomex.host" stands in for the host.
     */
    private String getCardUrl(String key) {
        String url = System.getProperty("quanomex.host", "http://images.cardhost.example/") + key + "_" + (mUserBean.dnSex == 0 ? "ff" : "mm") + ".png";
        return url;
    }

    /**
     * Derives the four-letter type the same way as getMtbClassStr and maps it to one of four
     * colours by group: N with T, S with J, S with P, and N with F.
     */
    private int getMtbColor(String dnMbtiStr) {
        StringBuilder rt = new StringBuilder();
        Map<String, Integer> map = getMapFromStr(dnMbtiStr);
        String E = "E";
        String I = "I";
        String S = "S";
        String N = "N";
        String T = "T";
        String F = "F";
        String J = "J";
        String P = "P";
        // Each pair keeps the higher score, and a tie goes to the second letter; for example E-10
        // and I-10 give I, E-12 and I-10 give E.
        E = map.get(E) <= map.get(I) ? I : E;
        rt.append(E);
        S = map.get(S) <= map.get(N) ? N : S;
        rt.append(S);
        T = map.get(T) <= map.get(F) ? F : T;
        rt.append(T);
        J = map.get(J) <= map.get(P) ? P : J;
        rt.append(J);
        String result = rt.toString();
        int color = 0;
        switch (result) {
            case "INTJ":
            case "INTP":
            case "ENTJ":
            case "ENTP":
                color = Color.parseColor("#84caff");
                break;
            case "ISTJ":
            case "ISFJ":
            case "ESTJ":
            case "ESFJ":
                color = Color.parseColor("#ffde90");
                break;
            case "ISTP":
            case "ISFP":
            case "ESTP":
            case "ESFP":
                color = Color.parseColor("#d7b7ff");
                break;
            case "INFJ":
            case "INFP":
            case "ENFJ":
            case "ENFP":
                color = Color.parseColor("#96e78d");
                break;
        }
        return color;
    }

    /**
     * Builds the four-letter type from the score string, one letter per pair in the order E/I,
     * S/N, T/F, J/P. For example "E-12,I-8,S-5,N-9,T-7,F-7,J-3,P-11" gives "ENFP".
     */
    private String getMtbClassStr(String dnMbtiStr) {
        StringBuilder rt = new StringBuilder();
        Map<String, Integer> map = getMapFromStr(dnMbtiStr);
        String E = "E";
        String I = "I";
        String S = "S";
        String N = "N";
        String T = "T";
        String F = "F";
        String J = "J";
        String P = "P";
        E = map.get(E) <= map.get(I) ? I : E;
        rt.append(E);
        S = map.get(S) <= map.get(N) ? N : S;
        rt.append(S);
        T = map.get(T) <= map.get(F) ? F : T;
        rt.append(T);
        J = map.get(J) <= map.get(P) ? P : J;
        rt.append(J);
        String result = rt.toString();
        return result;
    }

    @NonNull
    private Map<String, Integer> getMapFromStr(String dnMbtiStr) {
        Map<String, Integer> map = new HashMap<>();
        String[] mtbArr = dnMbtiStr.split(",");
        for (int i = 0; i < mtbArr.length; i++) {
            String[] mtb = mtbArr[i].split("-");
            map.put(mtb[0], Integer.valueOf(mtb[1]));
        }
        return map;
    }

    /**
     * Turns each "letter-number" pair into a Score with its numeric value, Chinese label and
     * letter, then puts them in the fixed chart order.
     */
    private Score[] getScores(String[] mtbArr) {
        Score[] scores = new Score[mtbArr.length];
        for (int i = 0; i < mtbArr.length; i++) {
            String[] arr = mtbArr[i].split("-");
            Score score = new Score(Float.valueOf(arr[1]), getName(arr[0]), arr[0]);
            scores[i] = score;
        }
        return sortScores(scores);
    }

    /**
     * Places each score in a fixed slot by its letter, E, P, F, N, I, J, T, S, so the radar axes
     * keep the same order whatever order the string used.
     */
    private Score[] sortScores(Score[] scores) {
        Score[] newScores = new Score[scores.length];
        for (int i = 0; i < scores.length; i++) {
            Score score = scores[i];
            if ("E".equals(score.letter)) {
                newScores[0] = score;
            }
            if ("P".equals(score.letter)) {
                newScores[1] = score;
            }
            if ("F".equals(score.letter)) {
                newScores[2] = score;
            }
            if ("N".equals(score.letter)) {
                newScores[3] = score;
            }
            if ("I".equals(score.letter)) {
                newScores[4] = score;
            }
            if ("J".equals(score.letter)) {
                newScores[5] = score;
            }
            if ("T".equals(score.letter)) {
                newScores[6] = score;
            }
            if ("S".equals(score.letter)) {
                newScores[7] = score;
            }
        }
        return newScores;
    }

    /**
     * Chinese label for one letter; a letter not in the map yields null.
     */
    private String getName(String s) {
        Map<String, String> nameMap = new HashMap<>();
        nameMap.put("I", "内倾");
        nameMap.put("N", "直觉");
        nameMap.put("F", "情感");
        nameMap.put("P", "理解");
        nameMap.put("E", "外倾");
        nameMap.put("S", "感觉");
        nameMap.put("T", "思维");
        nameMap.put("J", "判断");
        return nameMap.get(s);
    }


    /**
     * Redraws and refetches on every return to the screen, after edits in other screens. Before
     * the user bean has arrived, both steps are skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mUserBean != null) {
            setData();
            getInfo();
        }
        // A new receiver is registered on each resume and unregistered in onPause, so broadcasts
        // are only seen while the screen is in front.
        mBlackRecive = new BlackRecive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADD_BLACK_ACTION);
        // From SDK 33 on the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBlackRecive, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBlackRecive, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBlackRecive != null) {
            unregisterReceiver(mBlackRecive);
        }
    }

    /**
     * Releases the media player and clears pending handler messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlaying();
    }

    private TextView info_count;
    private SpiderWebScoreView spiderWeb;
    private ImageView test_default;
    private NestedScrollView scrollView;
    private RelativeLayout bottom;

    /**
     * Writes every bean field into the views. It can be called many times: it rebuilds adapters
     * and refills the photo list each time. Owner and other viewers get different placeholder text
     * and colours for empty fields.
     */
    private void setData() {
        title.setText(mUserBean.dnNickName);
        if (TextUtils.isNotEmpty(mUserBean.dnFeeling)) {
            // The feeling text is split on "_" and its second part read as a face id; ids below
            // 100 are shown as face 102. For example a second part of 5 gives 102, and 105 stays
            // 105.
            String[] ar = mUserBean.dnFeeling.split("_");
            Integer faceId = Integer.valueOf(ar[1]);
            face.setImageResource(UserInfo.getInstance().getUserFace(faceId < 100 ? 102 : faceId));
        }
        tv_quanomexId.setText(String.valueOf(mUserBean.dnUserId));
        // The head switch flag is passed as 1 or not; a successful avatar upload sets it to 1.
        mUserBean.displayAvatar(avatar, this, mUserBean.dnHeadSwitch == 1);
        mUserBean.displayMoodRing(mood);
        mUserBean.displayLevel(level);
        mUserBean.displayAvatarBg(avatar_bg);
        info_count.setText(getInfoCount());
        // Sex 1 shows the male icon; any other value, including 0, shows the female icon.
        if (mUserBean.dnSex == 1) {
            sex.setImageResource(R.mipmap.icon_male);
        } else {
            sex.setImageResource(R.mipmap.icon_female);
        }
        age.setText(UserInfo.getInstance().getUserAge(mUserBean.dnAge));
        location.setText(mUserBean.dnCity);
        if (TextUtils.isEmpty(mUserBean.dnLifePhoto)) {
            title_bg.setImageResource(R.mipmap.img_default);
        } else {
            // 生活照单独显示处理
            Glide.with(this).load(mUserBean.dnLifePhoto).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                    // The header image is resized to full width and a height of 60 percent of the
                    // screen width; a 1080-pixel-wide screen gives 648.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title_bg.getLayoutParams();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int w_screen = dm.widthPixels;
                    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lp.height = (int) (w_screen * 0.6);
                    title_bg.setLayoutParams(lp);
                    title_bg.setImageBitmap(bitmap);
                }
            });
        }
        // Heart switch 1 shows the voice row instead of the text signature.
        if (mUserBean.dnHeartSwitch == 1) {
            tv_sign.setVisibility(View.GONE);
            rl_audio.setVisibility(View.VISIBLE);
        } else {
            tv_sign.setVisibility(View.VISIBLE);
            tv_sign.setText(mUserBean.dnHeart.trim());
            rl_audio.setVisibility(View.GONE);
        }
        // For the owner an empty field shows a blue add prompt; for other viewers it shows a grey
        // "not chosen" text.
        if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
            if (TextUtils.isEmpty(mUserBean.dnSeat)) {
                tv_start.setText("添加");
                tv_start.setTextColor(Color.parseColor("#4694F5"));
            } else {
                tv_start.setText(mUserBean.dnSeat);
                tv_start.setTextColor(Color.parseColor("#707070"));
            }
            if (TextUtils.isEmpty(mUserBean.dnJob)) {
                tv_job.setText("添加");
                tv_job.setTextColor(Color.parseColor("#4694F5"));
            } else {
                tv_job.setText(mUserBean.dnJob);
                tv_job.setTextColor(Color.parseColor("#707070"));
            }
            if (TextUtils.isEmpty(mUserBean.dnSentiment)) {
                tv_love.setText("添加");
                tv_love.setTextColor(Color.parseColor("#4694F5"));
            } else {
                tv_love.setText(mUserBean.dnSentiment);
                tv_love.setTextColor(Color.parseColor("#707070"));
            }
        } else {
            if (TextUtils.isEmpty(mUserBean.dnSeat)) {
                tv_start.setText("未选择");
                tv_start.setTextColor(Color.parseColor("#707070"));
            } else {
                tv_start.setText(mUserBean.dnSeat);
                tv_start.setTextColor(Color.parseColor("#707070"));
            }
            if (TextUtils.isEmpty(mUserBean.dnJob)) {
                tv_job.setText("未选择");
                tv_job.setTextColor(Color.parseColor("#707070"));
            } else {
                tv_job.setText(mUserBean.dnJob);
                tv_job.setTextColor(Color.parseColor("#707070"));
            }
            if (TextUtils.isEmpty(mUserBean.dnSentiment)) {
                tv_love.setText("未选择");
                tv_love.setTextColor(Color.parseColor("#707070"));
            } else {
                tv_love.setText(mUserBean.dnSentiment);
                tv_love.setTextColor(Color.parseColor("#707070"));
            }
        }
        // A non-empty dnExtrKv shows the custom tag list; otherwise the owner gets an add row and
        // others see nothing.
        if (!TextUtils.isEmpty(mUserBean.dnExtrKv)) {
            dl_tag.setVisibility(View.VISIBLE);
            ll_custom_tag.setVisibility(View.GONE);
            tags = mUserBean.getUserCustomTag();
            CommLayoutAdapter<CustomTag> commLayoutAdapter = new CommLayoutAdapter<CustomTag>(tags) {
                @Override
                public View getView(ViewGroup parent, int position, CustomTag customTag) {
                    View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.item_user_custom_tag, null);
                    TextView key = (TextView) view.findViewById(R.id.key);
                    TextView value = (TextView) view.findViewById(R.id.value);
                    key.setText(customTag.key);
                    value.setText(customTag.value);
                    return view;
                }
            };
            dl_tag.setAdapter(commLayoutAdapter);
        } else {
            dl_tag.setVisibility(View.GONE);
            if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
                tv_custom.setText("添加");
                tv_custom.setTextColor(Color.parseColor("#4694F5"));
                ll_custom_tag.setVisibility(View.VISIBLE);
            } else {
                ll_custom_tag.setVisibility(View.GONE);
            }
        }
        // Tag, purpose and topic items open their editors only for the owner; for others the click
        // does nothing.
        dl_tag.setOnItemClickListener(new DynamicLinearlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ViewGroup parent) {
                if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
                    Intent intent = new Intent(UserInfoActivity.this, CustomTagActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Purposes and topics follow the same rule: a list when non-empty, otherwise a placeholder
        // that the owner can tap to add.
        if (mUserBean.getUserPurpose() != null && mUserBean.getUserPurpose().size() > 0) {
            dl_because.setVisibility(View.VISIBLE);
            tv_because.setVisibility(View.GONE);
            CommLayoutAdapter<Topic> purposeAdapter = new CommLayoutAdapter<Topic>(mUserBean.getUserPurpose()) {
                @Override
                public View getView(ViewGroup parent, int position, Topic topic) {
                    TextView tv = (TextView) LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.item_userinfo_topic, null);
                    tv.setText(topic.content);
                    return tv;
                }
            };
            dl_because.setAdapter(purposeAdapter);
        } else {
            dl_because.setVisibility(View.GONE);
            tv_because.setVisibility(View.VISIBLE);
            if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
                tv_because.setText("添加");
                tv_because.setTextColor(Color.parseColor("#4694F5"));
            } else {
                tv_because.setText("未选择");
                tv_because.setTextColor(Color.parseColor("#707070"));
            }
        }
        dl_because.setOnItemClickListener(new DynamicLinearlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ViewGroup parent) {
                if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
                    Intent intent = new Intent(UserInfoActivity.this, CustomTopicActivity.class);
                    intent.putExtra("from_type", CustomTopicInputActivity.FROM_BECAUSE);
                    startActivity(intent);
                }
            }
        });
        if (mUserBean.getUserTopic() != null && mUserBean.getUserTopic().size() > 0) {
            dl_topic.setVisibility(View.VISIBLE);
            tv_topic.setVisibility(View.GONE);
            CommLayoutAdapter<Topic> topicAdapter = new CommLayoutAdapter<Topic>(mUserBean.getUserTopic()) {
                @Override
                public View getView(ViewGroup parent, int position, Topic topic) {
                    TextView tv = (TextView) LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.item_userinfo_topic, null);
                    tv.setTextColor(Color.parseColor("#4694F5"));
                    tv.setText(topic.content);
                    return tv;
                }
            };
            dl_topic.setAdapter(topicAdapter);
        } else {
            dl_topic.setVisibility(View.GONE);
            tv_topic.setVisibility(View.VISIBLE);
            if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
                tv_topic.setText("添加");
                tv_topic.setTextColor(Color.parseColor("#4694F5"));
            } else {
                tv_topic.setText("未选择");
                tv_topic.setTextColor(Color.parseColor("#707070"));
            }
        }
        dl_topic.setOnItemClickListener(new DynamicLinearlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ViewGroup parent) {
                if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
                    Intent intent = new Intent(UserInfoActivity.this, CustomTopicActivity.class);
                    intent.putExtra("from_type", CustomTopicInputActivity.FROM_TOPIC);
                    startActivity(intent);
                }
            }
        });
        // Photo URLs are stored as one string joined by "|", which is escaped because split takes
        // a regex. For example "a|b|c" gives three photos, one URL without "|" gives one, and an
        // empty string gives zero.
        photos.clear();
        if (TextUtils.isEmpty(mUserBean.dnPhotoIdStr)) {
            photo_count.setText("0");
        } else {
            if (mUserBean.dnPhotoIdStr.contains("|")) {
                String[] arr = mUserBean.dnPhotoIdStr.split("\\|");
                for (int i = 0; i < arr.length; i++) {
                    photos.add(arr[i]);
                }
            } else {
                photos.add(mUserBean.dnPhotoIdStr);
            }
            photo_count.setText(String.valueOf(photos.size()));
            if (photos.size() < 12) {
            }
        }
        // The adapter holds the same list, so this notify shows the refill and the add tile.
        mPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Completion percent over six profile items, cut to the whole part. For example 1 of 6 gives
     * 16.666... and "16%", 3 of 6 gives "50%", 0 gives "0%", and 6 gives "100%".
     */
    private String getInfoCount() {
        double max = 6;
        int count = 0;
        if (TextUtils.isNotEmpty(mUserBean.dnSeat)) {
            count++;
        }
        if (TextUtils.isNotEmpty(mUserBean.dnJob)) {
            count++;
        }
        if (TextUtils.isNotEmpty(mUserBean.dnSentiment)) {
            count++;
        }
        if (mUserBean.getUserPurpose() != null && mUserBean.getUserPurpose().size() > 0) {
            count++;
        }
        if (TextUtils.isNotEmpty(mUserBean.dnExtrKv)) {
            count++;
        }
        if (mUserBean.getUserTopic() != null && mUserBean.getUserTopic().size() > 0) {
            count++;
        }
        double result = (double) count / max;
        // String.valueOf of a double always contains a decimal point, so cutting at it leaves the
        // integer digits.
        String c = String.valueOf(result * 100);
        c = c.substring(0, c.indexOf("."));
        return c + "%";
    }

    private View trends_shadow;

    /**
     * Click dispatch for this screen. Many cases set submitType or start a screen whose result
     * returns in onActivityResult, so any new edit here needs a matching branch there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            // The avatar path uses submitType 6 and one image; the header photo uses 5. Both crop
            // the picked image before upload.
            case R.id.avatar:
                submitType = 6;
                mPhotoPopup.show(true, 1);
                break;
            case R.id.title_bg:
            case R.id.title_bg_shadow:
                submitType = 5;
                mPhotoPopup.show(false, 1);
                break;
            case R.id.more:
                showMore();
                break;
            case R.id.tv_sign: {
                Intent intent = new Intent(this, UpdateInfoActivity.class);
                intent.putExtra("openByOther", true);
                startActivity(intent);
                break;
            }
            case R.id.play:
                // Play toggles: a playing player is stopped and the progress reset; otherwise
                // storage permission is checked, and a request with code 3 resumes playback in
                // onRequestPermissionsResult.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    stopPlaying();
                    play.setImageResource(R.mipmap.icon_xq_play);
                    progress.setProgress(0);
                } else {
                    if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        downloadAudio();
                        play.setImageResource(R.mipmap.icon_xq_pause);
                    } else {
                        requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    }
                }
                break;
            // Opens the sign-in popup, which redraws the profile when closed.
            case R.id.face:
                getSign();
                break;
            case R.id.card:
            case R.id.radar_view:
                // The owner without a score string goes to the lead page; the owner with one goes
                // to the result page with flag2=1, the type and the raw string. Another user's
                // result page uses flag2=2 with the viewer's credentials; another user without a
                // score string gets no action. All use REQ_TEST.
                if (mUserBean.dnUserId == AppConfig.userBean.dnUserId) {
                    if (TextUtils.isEmpty(mUserBean.dnMbtiStr)) {
                        String url = Services.SERVER_URL_H5 + "MBTItest/MBTIlead.html?dnUserId=" + AppConfig.userBean.dnUserId + "&dnToken=" + AppConfig.userBean.dnToken + "&sex=" + mUserBean.dnSex;
                        Intent intent1 = new Intent(UserInfoActivity.this, WebX5Activity.class);
                        intent1.putExtra("intent_url", url);
                        intent1.putExtra("intent_from_type", 2);
                        startActivityForResult(intent1, REQ_TEST);
                    } else {
                        String url = Services.SERVER_URL_H5 + "MBTItest/MBTIresult.html?dnUserId=" + mUserBean.dnUserId + "&dnToken=" + mUserBean.dnToken + "&sex=" + mUserBean.dnSex +"&flag2=1&str2="+getMtbClassStr(mUserBean.dnMbtiStr)+"&str4="+mUserBean.dnMbtiStr;
                        Intent intent1 = new Intent(UserInfoActivity.this, WebX5Activity.class);
                        intent1.putExtra("intent_url", url);
                        intent1.putExtra("intent_from_type", 2);
                        startActivityForResult(intent1, REQ_TEST);
                    }
                } else {
                    if (TextUtils.isNotEmpty(mUserBean.dnMbtiStr)) {
                        String url = Services.SERVER_URL_H5 + "MBTItest/MBTIresult.html?dnUserId=" + AppConfig.userBean.dnUserId + "&dnToken=" + AppConfig.userBean.dnToken + "&sex=" + mUserBean.dnSex +"&flag2=2&str2="+getMtbClassStr(mUserBean.dnMbtiStr)+"&str4="+mUserBean.dnMbtiStr;
                        Intent intent1 = new Intent(UserInfoActivity.this, WebX5Activity.class);
                        intent1.putExtra("intent_url", url);
                        intent1.putExtra("intent_from_type", 2);
                        startActivityForResult(intent1, REQ_TEST);
                    }
                }
                break;
            // This case is only reachable on the owner profile, where its listener is set, and
            // always starts a new test with the viewer's own id and sex.
            case R.id.test_default: {
                String url = Services.SERVER_URL_H5 + "MBTItest/MBTIlead.html?dnUserId=" + AppConfig.userBean.dnUserId + "&dnToken=" + AppConfig.userBean.dnToken + "&sex=" + AppConfig.userBean.dnSex;
                Intent intent = new Intent(this, WebX5Activity.class);
                intent.putExtra("intent_url", url);
                intent.putExtra("intent_from_type", 2);
                startActivityForResult(intent, REQ_TEST);
                break;
            }
            // Both the care row and its overlay open the full care list for the profile being
            // shown.
            case R.id.history_recycler:
            case R.id.shadow:
                Intent h = new Intent(this, CareActivity.class);
                h.putExtra("dirUserId", dirUserId);
                startActivity(h);
                break;
            case R.id.tv_start:
                showTimePicker();
                break;
            // Job and relationship share one picker screen chosen by from_type; the chosen text
            // returns under DATA.
            case R.id.tv_job:
                Intent intent2 = new Intent(this, JobActivity.class);
                intent2.putExtra("from_type", JobActivity.FROM_JOB);
                startActivityForResult(intent2, REQ_JOB);
                break;
            case R.id.tv_love:
                Intent intent3 = new Intent(this, JobActivity.class);
                intent3.putExtra("from_type", JobActivity.FROM_LOVE);
                startActivityForResult(intent3, REQ_LOVE);
                break;
            case R.id.tv_custom:
                Intent t = new Intent(this, CustomTagActivity.class);
                startActivity(t);
                break;
            case R.id.tv_because:
                Intent t1 = new Intent(this, CustomTopicActivity.class);
                t1.putExtra("from_type", CustomTopicInputActivity.FROM_BECAUSE);
                startActivity(t1);
                break;
            case R.id.tv_topic:
                Intent t2 = new Intent(this, CustomTopicActivity.class);
                t2.putExtra("from_type", CustomTopicInputActivity.FROM_TOPIC);
                startActivity(t2);
                break;
            case R.id.trends_shadow:
                Intent u = new Intent(this, UserStudyActivity.class);
                u.putExtra("userId", mUserBean.dnUserId);
                startActivity(u);
                break;
            case R.id.btn:
                Intent j = new Intent(this, StudyInputActivity.class);
                j.putExtra("from_type", StudyInputActivity.FROM_USERINFO);
                startActivity(j);
                break;
            case R.id.chat:
                openChat();
                break;
            case R.id.cancel_follow:
                follow();
                break;
        }
    }

    /**
     * Plays the voice note from a cache file named after the last URL segment, downloading it
     * first when absent. For example a URL ending in "/v/heart.mp3" uses "heart.mp3" in the
     * external cache folder.
     */
    private void downloadAudio() {
        String audioName = mUserBean.dnHeartAudio.substring(mUserBean.dnHeartAudio.lastIndexOf("/") + 1, mUserBean.dnHeartAudio.length());
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/" + audioName);
        if (file.exists()) {
            playAudio(file.getAbsolutePath());
        } else {
            OkHttpUtils.getInstance().dowloadFile(mUserBean.dnHeartAudio, new FileCallback(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/", audioName) {
                @Override
                public void onSuccessL(File file, int requestCode, Response response) {
                    playAudio(file.getAbsolutePath());
                }
            });
        }
    }

    /**
     * Requests sign-in data for the signed-in user. On an OK reply it shows the popup in the app's
     * current activity, whose dismissal redraws this profile.
     */
    private void getSign() {
        ReqSigin req = new ReqSigin();
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnPt = 1;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "lrget", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    RespSignin resp = trans.toJavaObj(RespSignin.class);
                    if (resp != null) {
                        SigninPopuView mPopuView = new SigninPopuView(MyApplication.currentActivity);
                        mPopuView.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(Object o) {
                                setData();
                            }
                        });
                        mPopuView.show(resp);
                    }
                }
            }
        });
    }

    /**
     * One request is used for both follow and unfollow. The user id is passed as the callback's
     * request code and read back to find the cached user. The cached status, not the reply,
     * decides which way the local state flips.
     */
    private void follow() {
        ReqMark req = new ReqMark(dirUserId);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/follow", new TransToJson(req), new StringCallback(dirUserId) {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    UserBean user = UserCache.getInstance().getUser(requestCode);
                    if (UserCache.getInstance().getFollowStatus(user) == 1) {
                        user.followType = 0;
                        user.dnFollowCount -= 1;
                        // The count is clamped so unfollowing at 0 leaves 0 instead of -1.
                        if (user.dnFollowCount < 0) {
                            user.dnFollowCount = 0;
                        }
                        makeShortToast("关注已取消");
                        cancel_follow.setText("关注");
                        UserCache.getInstance().deleteFollow(requestCode);
                    } else {
                        user.followType = 1;
                        user.dnFollowCount += 1;
                        makeShortToast("已关注");
                        cancel_follow.setText("取消关注");
                        UserCache.getInstance().addFollow(requestCode);
                    }
                    // The changed follow type and count are written back to storage.
                    user.deleteAndSaveToDB();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
            }
        });
    }

    /**
     * The popup is created once and reused, and gets the current block status each time it opens.
     */
    private void showMore() {
        if (mUserInfoMorePopu == null) {
            mUserInfoMorePopu = new UserInfoMorePopu(this);
        }
        mUserInfoMorePopu.show(mUserBean.dnUserId, blackStatus);
    }

    /**
     * Sets the application-wide chat target and relationship fields before opening the chat, then
     * finishes this screen so back does not return to the profile.
     */
    private void openChat() {
        MyApplication.chatTo = mUserBean.dnUserId;
        MyApplication.chatToUser = mUserBean;
        MyApplication.tempRelationship = true;
        MyApplication.getInstance().myIdentity = 0;
        MyApplication.getInstance().otherIdentity = 0;
        ChatUtils.checkUserCard();
        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("orderId", 0L);
        i.putExtra("chatRelationship", 1);
        startActivity(i);
        finish();
    }

    private UserInfoMorePopu mUserInfoMorePopu;
    private TimePickerDialog mDialogAll;

    /**
     * 显示时间选择器
     */
    private void showTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        // The chosen month and day are turned into a constellation name, shown at once, then saved
        // as dnSeat with submitType 1.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                String star = DateUtils.getConstellation(calendar);
                tv_start.setText(star);
                submitType = 1;
                submit("dnSeat", star);
            }
        }).setType(new boolean[]{false, true, true, false, false, false})
                .setLabel("", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setContentSize(16)
                .setDate(selectedDate)
                .setTitleColor(Color.parseColor("#bdbdbd"))
                .setTitleText("选择日期")
                .setCancelText("取消")
                .setCancelColor(Color.parseColor("#50b4ff"))
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#50b4ff"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBackgroundId(0x66000000)
                .build();

        pvTime.show();
    }

    /**
     * Each request code is checked in its own if, not else-if. Codes 1, 1003 and 100 belong to the
     * photo flow, while REQ_TEST also equals 1003, which the guard on TEST_RESULT separates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_JOB) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String job = data.getStringExtra(DATA);
                    tv_job.setText(job);
                    submitType = 2;
                    submit("dnJob", job);
                }
            }
        }
        if (requestCode == REQ_LOVE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String love = data.getStringExtra(DATA);
                    tv_love.setText(love);
                    submitType = 3;
                    submit("dnSentiment", love);
                }
            }
        }
        // A deletion in the viewer removes that URL and saves the shorter photo string.
        if (requestCode == REQ_BIG_IMG) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String del = data.getStringExtra("delete_url");
                    removeUrl(del);
                }
            }
        }
        // A camera shot is read from the fixed temp file and compressed under a timestamp name. It
        // then goes to a crop with result code 100 for the header or avatar, or straight to upload
        // for gallery photos.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String str = System.currentTimeMillis() + "_camera";
            int degree = CameraPhoto.readPictureDegree(CameraPhoto.uphandpath + "temp.png");
            String convertFilename = CameraPhoto.compressPhoto(this, str, CameraPhoto.uphandpath + "temp.png");
            if (degree != 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(convertFilename);
                CameraPhoto.rotaingImageView(degree, bitmap);
            }
            if (submitType == 5) {
                ImageFactory.Image53CROP(this, convertFilename, 100);
                return;
            }
            if (submitType == 6) {
                ImageFactory.ImageSquareCROP(this, convertFilename, 100);
                return;
            }
            // The shared catch list and chooseImgList are both reset so only this shot is
            // uploaded.
            Contants.catchList.clear();
            Contants.catchList.add(convertFilename);
            chooseImgList.clear();
            chooseImgList.addAll(Contants.catchList);
            uploadImage();
        }
        // 1003 is also REQ_TEST, so a gallery pick and a finished test share this code. Picked
        // images are read from Contants.catchList. A finished test returns TEST_RESULT and skips
        // this block for the test-result block below.
        if (requestCode == 1003 && (data == null || !data.hasExtra(TEST_RESULT))) {
            if (submitType == 5) {
                if (Contants.catchList != null && Contants.catchList.size() > 0) {
                    ImageFactory.Image53CROP(this, Contants.catchList.get(0), 100);
                }
                return;
            }
            if (submitType == 6) {
                if (Contants.catchList != null && Contants.catchList.size() > 0) {
                    ImageFactory.ImageSquareCROP(this, Contants.catchList.get(0), 100);
                }
                return;
            }
            if (!Contants.catchList.isEmpty()) {
                if (Contants.catchList != null && Contants.catchList.size() > 0) {
                    chooseImgList.clear();
                    chooseImgList.addAll(Contants.catchList);
                    uploadImage();
                }
            }
        }
        // A finished test stores the new string on the bean and rebuilds the views so the chart
        // appears. fromType becomes 2, so back only finishes.
        if (requestCode == REQ_TEST && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra(TEST_RESULT);
                mUserBean.dnMbtiStr = result;
                initView();
                setData();
                fromType = 2;
            }
        }
        // Result code 100 is the crop screen; the cropped file in ImageFactory.cacheFile is
        // uploaded, and submitType still picks header or avatar.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && ImageFactory.cacheFile != null) {
                Contants.catchList.clear();
                Contants.catchList.add(ImageFactory.cacheFile.getAbsolutePath());
                chooseImgList.clear();
                chooseImgList.addAll(Contants.catchList);
                uploadImage();
            }
        }
    }

    /**
     * Finds the last index whose URL equals del, removes it and saves the joined string of the
     * rest; if nothing matches, nothing is sent.
     */
    private void removeUrl(String del) {
        int delIndex = -1;
        for (int i = 0; i < photos.size(); i++) {
            String url = photos.get(i);
            if (del.equals(url)) {
                delIndex = i;
            }
        }
        if (delIndex >= 0) {
            photos.remove(delIndex);
            String itemValue = getPhotoStr();
            submit("dnPhotoIdStr", itemValue);
            submitType = 4;
        }
    }

    /**
     * Position in chooseImgList of the file being uploaded, shared by the chained callbacks.
     */
    private int uploadImage_index;

    /**
     * Starts the upload chain at the first file; an empty list sends nothing.
     */
    private void uploadImage() {
        if (chooseImgList != null && chooseImgList.size() > 0) {
            uploadImage_index = 0;
            uploadImage_Photo(uploadImage_index);
        }
    }

    /**
     * Uploads chooseImgList one file at a time, taking the file at uploadImage_index. Each success
     * appends its URL to photos and starts the next file. After the last file, type 4 stores the
     * whole photo string, while 5 and 6 store only the last URL. An upload error shows a toast and
     * ends the chain, with the earlier URLs already in photos. A token error shows the same toast.
     */
    private void uploadImage_Photo(int i) {
        String tempFilePath = chooseImgList.get(uploadImage_index);
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, tempFilePath), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                instance.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                        // Every uploaded URL is appended to photos, including header and avatar
                        // uploads. The next setData rebuilds photos from dnPhotoIdStr.
                        photos.add(url);
                        uploadImage_index++;
                        if (uploadImage_index < chooseImgList.size()) {
                            uploadImage_Photo(uploadImage_index);
                        } else {
                            if (submitType == 4) {
                                submit("dnPhotoIdStr", getPhotoStr());
                            } else if (submitType == 5) {
                                submit("dnLifePhoto", url);
                            } else if (submitType == 6) {
                                submit("dnPhotoUrl", url);
                            }
                        }
                    }

                    @Override
                    public void onError(int requestCode) {
                        makeShortToast("上传失败");
                    }
                });
            }

            @Override
            public void onTokenError() {
                makeShortToast("上传失败");
            }
        });
    }

    /**
     * Shared with PhotoAdapter by reference; setData, uploads and removeUrl all change it in
     * place.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Local copy of the files to upload, filled from Contants.catchList before each chain starts.
     */
    private ArrayList<String> chooseImgList = new ArrayList<>();
    private SwaMeAdapter mSwaMeAdapter;
    /**
     * Up to five care-list users shown in the row, replaced by getInfo.
     */
    private List<UserBean> swaData = new ArrayList<>();
    /**
     * Runs on the main thread. Message 1 carries a user id whose cached bean becomes the profile
     * before the first bind, and message 100 carries a playback position for the progress bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int userId = (int) msg.obj;
                mUserBean = UserCache.getInstance().getUser(userId);
                initView();
                setData();
            }
            if (msg.what == 100) {
                if (!isStop) {
                    progress.setProgress(((int) msg.obj));
                }
            }
        }
    };

    /**
     * Fetches the first page of ten trend and care entries for the shown user and fills the two
     * rows and their totals; a failed or empty reply leaves the views unchanged.
     */
    private void getInfo() {
        ReqUserPhotoAndCare req = new ReqUserPhotoAndCare();
        req.dnPage = 1;
        req.dnPageSize = 10;
        req.dnDirUserId = dirUserId <= 0 ? AppConfig.userBean.dnUserId : dirUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "user/customize", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (!trans.isOk()) {
                    return;
                }
                RespUserPhotoAndCare resp = trans.toJavaObj(RespUserPhotoAndCare.class);
                if (resp == null) {
                    return;
                }
                //动态封面
                if (resp.dnFeedImgJsonList != null && resp.dnFeedImgJsonList.size() > 0) {
                    trendsImages.clear();
                    for (String str : resp.dnFeedImgJsonList) {
                        // Each entry is itself a JSON array of image URLs. Images are taken in
                        // order until four are collected, so arrays [a,b] and [c,d,e] give a, b,
                        // c, d.
                        JSONArray array = JSON.parseArray(str);
                        if (array != null && array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                if (trendsImages.size() < 4) {
                                    trendsImages.add(array.getString(i));
                                }
                            }
                        }
                    }
                    if (mUserInfoTrendsImageAdapter != null) {
                        mUserInfoTrendsImageAdapter.notifyDataSetChanged();
                    }
                }
                if (trends_count != null) {
                    trends_count.setText(String.valueOf(resp.dnBlogTotal));
                }
                //头像
                if (resp.dnCareList != null && resp.dnCareList.size() > 0) {
                    // Only the first five care users are kept; five or fewer are used as they are.
                    swaData = resp.dnCareList;
                    List<UserBean> temp = null;
                    if (swaData.size() > 5) {
                        temp = new ArrayList<>();
                        for (int i = 0; i < 5; i++) {
                            temp.add(swaData.get(i));
                        }
                    }
                    if (temp != null && temp.size() > 0) {
                        swaData = temp;
                    }
                    if (mSwaMeAdapter != null) {
                        mSwaMeAdapter.update(swaData);
                    }
                }
                if (history_count != null) {
                    history_count.setText(String.valueOf(resp.dnCareTotal));
                }
            }
        });
    }


    /**
     * Saves one profile field by key and value. The callback reads submitType when the reply
     * arrives, not when the request is sent, to decide which AppConfig.userBean field to update,
     * then dismisses the photo popup and redraws. A failed reply only shows the server message.
     */
    private void submit(String itemKey, final String itemValue) {
        ReqUpdateUserInfo req = new ReqUpdateUserInfo();
        req.dnItem = itemKey;
        req.dnItemStr = itemValue;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "user/subitem", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    if (submitType == 1) {
                        AppConfig.userBean.dnSeat = itemValue;
                    }
                    if (submitType == 2) {
                        AppConfig.userBean.dnJob = itemValue;
                    }
                    if (submitType == 3) {
                        AppConfig.userBean.dnSentiment = itemValue;
                    }
                    if (submitType == 4) {
                        AppConfig.userBean.dnPhotoIdStr = itemValue;
                    }
                    if (submitType == 5) {
                        AppConfig.userBean.dnLifePhoto = itemValue;
                    }
                    // A new avatar also sets the head switch to 1, which setData passes to
                    // displayAvatar.
                    if (submitType == 6) {
                        AppConfig.userBean.dnPhotoUrl = itemValue;
                        AppConfig.userBean.dnHeadSwitch = 1;
                        Log.i("dnAvatarSwitchPPpppp", AppConfig.userBean.dnHeadSwitch + "111");
                    }
                    if (mPhotoPopup != null) {
                        if (mPhotoPopup.isPopup()) {
                            mPhotoPopup.dismiss();
                        }
                    }
                    // For the own profile mUserBean is AppConfig.userBean, so the value just
                    // copied is what setData draws.
                    setData();
                } else {
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }

    /**
     * Joins photos with "|" in the format setData splits. Empty entries before the last are
     * skipped, so ["a","","c"] gives "a|c"; one photo gives itself, and none gives "".
     */
    public String getPhotoStr() {
        String urls = "";
        if (photos.size() == 1) {
            urls = photos.get(0);
        } else {
            for (int i = 0; i < photos.size(); i++) {
                String str = photos.get(i);
                if (i < photos.size() - 1) {
                    if (TextUtils.isNotEmpty(str)) {
                        urls = urls + str + "|";
                    }
                } else {
                    urls = urls + str;
                }
            }
        }
        return urls;
    }

    /**
     * Back first closes an open popup, photo before more; only when neither is open does it leave
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (mPhotoPopup != null && mPhotoPopup.isPopup()) {
            mPhotoPopup.dismiss();
        } else if (mUserInfoMorePopu != null && mUserInfoMorePopu.isPopup()) {
            mUserInfoMorePopu.dismiss();
        } else {
            back();
            super.onBackPressed();
        }
    }

    /**
     * fromType 3 reopens the main screen with the "isUserInfo" flag before finishing; any other
     * value just finishes.
     */
    private void back() {
        if (fromType == 3) {
            Intent intent1 = new Intent(this, MainFragmentActivity.class);
            intent1.putExtra("isUserInfo", true);
            startActivity(intent1);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Code 1 continues to taking a photo, 2 to the gallery and 3 to audio playback. A denial for 1
     * or 2 shows a hint to enable the permission in settings, while a denial for 3 is silent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPhotoPopup.takePhoto();
                } else {
                    makeShortToast("请前往设置界面开启权限");
                }
            }
        }
        if (requestCode == 2) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPhotoPopup.openPhotoes();
                } else {
                    makeShortToast("请前往设置界面开启权限");
                }
            }
        }
        if (requestCode == 3) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAudio();
                    play.setImageResource(R.mipmap.icon_xq_pause);
                }
            }
        }
    }

    private MediaPlayer mPlayer = new MediaPlayer();

    /**
     * Always starts from a fresh player, since stopPlaying releases and clears the old one.
     * Preparation is synchronous, and an IO failure on the file shows a toast instead of playing.
     */
    private void playAudio(final String src) {
        stopPlaying();
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        mPlayer.setVolume(1f, 1f);
        try {
            mPlayer.setDataSource(src);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mMediaPlayer) {
                    // On prepare, playback starts, the progress maximum is set to the duration in
                    // milliseconds, and a thread posts the current position as message 100 for as
                    // long as the player is playing.
                    mPlayer.start();
                    progress.setMax(mPlayer.getDuration());
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                while (mPlayer != null && mPlayer.isPlaying()) {
                                    isStop = false;
                                    Message m = Message.obtain();
                                    m.what = 100;
                                    m.obj = mPlayer.getCurrentPosition();
                                    mHandler.sendMessage(m);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                }
            });
            // On completion the icon and progress reset and the player is released.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mHandler.removeCallbacksAndMessages(null);
                    play.setImageResource(R.mipmap.icon_xq_play);
                    progress.setProgress(0);
                    stopPlaying();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    makeShortToast("发生了错误");
                    return true;
                }
            });
        } catch (IOException e) {
            makeShortToast("mp3 not found");
            e.printStackTrace();
        }
    }

    /**
     * Stops if playing, then resets and releases the player and clears all pending handler
     * messages. The field is nulled so later calls skip it and playAudio builds a new player.
     */
    public void stopPlaying() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mHandler.removeCallbacksAndMessages(null);
            mPlayer = null;
        }
    }

    /**
     * One radar axis: its value, the Chinese label shown on the circle and the letter it came
     * from.
     */
    public static class Score {
        public float score;
        public String title;
        public String letter;

        /**
         * Leaves title and letter null; getScores always uses the three-argument form.
         */
        public Score(float score) {
            this.score = score;
        }

        public Score(float score, String title, String letter) {
            this.score = score;
            this.title = title;
            this.letter = letter;
        }
    }
}
