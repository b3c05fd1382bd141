/*
 * Lets a guide edit and submit their profile zone: a background image, a life photo, a
 * one-sentence intro (text or audio), service prices, a service address, a personal introduction
 * and an open-day schedule. On start it loads the saved profile, the schedule and the price lists
 * from the server; these requests run in parallel and meet through the shared reqZone object and
 * the serviceViewDataStatus flag. Edits come back through popups, gallery, crop and upload
 * callbacks, and onActivityResult, and each writes into reqZone. Saving runs checkInput, may ask
 * about an empty schedule, and then posts reqZone to the "subzone" endpoint.
 */
package com.quanomex.Quanomex.mine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqApply;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.ReqServicePrice;
import com.quanomex.Quanomex.bean.ReqVerifyGuiderDetailBean;
import com.quanomex.Quanomex.bean.UploadBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.verify.GuiderVerifyBean;
import com.quanomex.Quanomex.photo.ui.BigImageActivity;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.OnSaveListener;
import com.gardeno.weight.MoodRing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

/**
 * The activity handles the taps on the row layouts itself through onClick, while the back arrow,
 * the daka button, the save button, the background image, the life image and the audio play view
 * have their own listeners.
 */
public class GuiderZoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views of the header block: the editable background image, the avatar with its ring and level
     * badge, and the certification, sex, age, location, experience and position items, filled from
     * AppConfig.userBean.
     */
    private ImageView mUserBg, mAvatar, mAvatarBg, mAvatarLevel, mUserLevel, mUserSex;
    private TextView mUserName, mUserBgTip, mUserBgTip1, mUserAge, mUserLocation, mUserExp, mUserPosition, mTxtWord,
            mTxtCity, mTxtServices, mLayoutServicesDetailTitle, mLayoutServicesDetailPrice, mTxtAddress, mBtnDaka,
            mBtnSave, mTextDesc, mTextSchedule, mLayoutServicesDetailTitlezixun, mLayoutServicesDetailPricezixun,
            mLayoutServicesDetailTitlemian, mLayoutServicesDetailPricemian, mLayoutServicesDetailTitlewenda, mLayoutServicesDetailPricewenda;
    /**
     * Plays the audio intro; created on demand, and released and nulled when playback completes,
     * fails or the activity is destroyed, so a null value means nothing is playing.
     */
    private MediaPlayer mPlayer;
    private LinearLayout mLayoutWord, mLayoutCity, mLayoutServices, mLayoutAddress, mLayoutServicesDetail,
            mLayoutServicesDetailzixun, mLayoutServicesDetailmian, mLayoutServicesDetailwenda;
    private View mImgWord, mLifeTip, mLayoutLife, mLayoutSchedule, mLayoutDesc;
    private ImageView mLifeImage;
    private ProgressBar mUserExpBar;
    private MoodRing mMoodRing;
    /**
     * Request code shared by the audio permission request and one onActivityResult branch; it is
     * distinct from REQUEST_CAMEAER_PERMISSION (2).
     */
    public static final int REQUEST_AUDIO = 1;
    private UserBean mUser;
    /**
     * Working copy of everything that will be submitted; it starts empty and is replaced by the
     * server copy once the detail request succeeds.
     */
    private ReqSubZone reqZone;
    private PopupOneWordView oneWordView;
    private PopupServiceView serviceView;
    private FunctionConfig functionConfig;
    /**
     * Gallery slot of the last picked photo (1 background, 2 life photo), kept so that the crop
     * result, which returns under code 100, can still be uploaded to the right slot.
     */
    private int requestCode;
    /**
     * Gallery slot to open once the camera permission is granted; set before each permission
     * request.
     */
    private int permissionGalleryCode = 1;
    /**
     * Id of the guide whose zone is shown; 0 or less means the signed-in user, which every request
     * resolves with the same soulId <= 0 check.
     */
    private int soulId;
    private AlertDialog mExitDialog;
    /**
     * Month key for the schedule request: a four-digit year, a hyphen and a two-digit month.
     */
    private SimpleDateFormat mMonthDateFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Handshake between the price popup's load and the profile load: 0 means the popup has not
     * reported yet, 1 means it reported before reqZone was complete, and 2 means it reported
     * afterwards and was already filled. updateData refills the popup only in state 1.
     */
    private int serviceViewDataStatus = 0;
    /**
     * When true the back arrow is hidden and the back key is refused, so the activity can only be
     * left by a successful save.
     */
    private boolean notAllowClose = false;
    /**
     * One day in milliseconds: 1000 * 24 * 60 * 60 = 86,400,000. The schedule filter uses it as
     * the cutoff.
     */
    private long times = 1000 * 24 * 60 * 60;
    /**
     * Last price list response; its priceData map supplies the four price lists for the service
     * rows.
     */
    ServicePriceBean mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider_zone);
        // Read the extras before initView, because initView reads notAllowClose to hide the back
        // arrow.
        soulId = getIntent().getIntExtra("intent_soulid", 0);
        mUser = AppConfig.userBean;
        reqZone = new ReqSubZone();
        notAllowClose = getIntent().getBooleanExtra("notAllowClose", false);
        // Single-pick configuration with editing, camera, preview and a forced 740 x 440
        // non-square crop that leaves the source file unchanged.
        functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(1)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(false)
                .setEnableCamera(true)
                .setCropWidth(740)
                .setCropHeight(440)
                .setCropSquare(false)
                .setCropReplaceSource(false)
                .setForceCrop(true)
                .setEnablePreview(true)
                .build();
        // initView must run first: initData's callbacks write into the views and popups that it
        // creates.
        initView();
        initData();
    }

    /**
     * Opens the price popup automatically when the caller passed showPrice; updateData calls it at
     * its end, so the popup opens only after the profile has loaded.
     */
    private void initShow() {
        boolean showPrice = getIntent().getBooleanExtra("showPrice", false);
        if (showPrice) {
            serviceView.show();
        }
    }

    @Override
    protected void initView() {
        // The back arrow takes the same path as the back key: the save-or-quit dialog.
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        if (notAllowClose) {
            findViewById(R.id.activity_back).setVisibility(View.GONE);
        }
        mUserBg = (ImageView) findViewById(R.id.guider_home_bg);
        mUserBgTip = (TextView) findViewById(R.id.guider_home_bg_tip);
        mUserBgTip1 = (TextView) findViewById(R.id.guider_home_bg_tip_1);

        mUserName = (TextView) findViewById(R.id.guider_home_name);

        mAvatar = (ImageView) findViewById(R.id.common_avatar);
        mAvatarBg = (ImageView) findViewById(R.id.common_avatar_bg);
        mMoodRing = (MoodRing) findViewById(R.id.common_mood_ring);
        mAvatarLevel = (ImageView) findViewById(R.id.common_level);
        mUserLevel = (ImageView) findViewById(R.id.guider_home_level);
        mUserSex = (ImageView) findViewById(R.id.guider_home_sex);
        mUserAge = (TextView) findViewById(R.id.guider_home_age);
        mUserLocation = (TextView) findViewById(R.id.guider_home_location);
        mUserExp = (TextView) findViewById(R.id.guider_home_exp);
        mUserExpBar = (ProgressBar) findViewById(R.id.guider_home_exp_bar);
        mUserPosition = (TextView) findViewById(R.id.guider_home_position);
        mLayoutWord = (LinearLayout) findViewById(R.id.guider_home_layout_word);
        mTxtWord = (TextView) findViewById(R.id.guider_home_txt_word);
        mImgWord = findViewById(R.id.guider_home_word_play);

        mImgWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is refused while MyApplication.sMediaObject.firstLine is set, which the
                // toast ties to an ongoing voice call.
                if (MyApplication.sMediaObject.firstLine != null) {
                    makeShortToast("正在语音通话中，不能发送语音消息");
                    return;
                }
                // A new player is made only when none exists, so a tap during playback does
                // nothing; after completion or an error the field is null again and the next tap
                // starts over.
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                    mPlayer.setVolume(1, 1);
                    try {
                        mPlayer.setDataSource(AppConfig.OneWord.wordUploadUrl);
                        // prepareAsync returns at once, and the listeners set just below are in
                        // place before preparation can finish on the main thread; onPrepared then
                        // starts playback.
                        mPlayer.prepareAsync();
                        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                player.start();
                            }
                        });
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mPlayer != null) {
                                    mPlayer.stop();
                                    mPlayer.release();
                                    mPlayer = null;
                                }
                            }
                        });
                        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                mp.release();
                                mPlayer = null;
                                return true;
                            }
                        });
                    } catch (IOException e) {
                        // setDataSource failed, so the half-built player is released and cleared
                        // so that the next tap can retry.
                        makeShortToast("mp3 not found");
                        e.printStackTrace();
                        mPlayer.release();
                        mPlayer = null;
                    }
                }
            }
        });
        mLayoutCity = (LinearLayout) findViewById(R.id.guider_home_layout_city);
        mTxtCity = (TextView) findViewById(R.id.guider_home_txt_city);
        mLayoutServices = (LinearLayout) findViewById(R.id.guider_home_layout_services);
        mTxtServices = (TextView) findViewById(R.id.guider_home_txt_services);
        mLayoutServicesDetail = (LinearLayout) findViewById(R.id.guider_home_layout_services_detail);
        mLayoutServicesDetailTitle = (TextView) findViewById(R.id.guider_home_layout_services_detail_title);
        mLayoutServicesDetailPrice = (TextView) findViewById(R.id.guider_home_layout_services_detail_price);

        mLayoutServicesDetailzixun = (LinearLayout) findViewById(R.id.guider_home_layout_services_detail_zixun);
        mLayoutServicesDetailTitlezixun = (TextView) findViewById(R.id.guider_home_layout_services_detail_title_zixun);
        mLayoutServicesDetailPricezixun = (TextView) findViewById(R.id.guider_home_layout_services_detail_price_zixun);

        mLayoutServicesDetailmian = (LinearLayout) findViewById(R.id.guider_home_layout_services_detail_mianduimian);
        mLayoutServicesDetailTitlemian = (TextView) findViewById(R.id.guider_home_layout_services_detail_title_mianduimian);
        mLayoutServicesDetailPricemian = (TextView) findViewById(R.id.guider_home_layout_services_detail_price_mianduimian);

        mLayoutServicesDetailwenda = (LinearLayout) findViewById(R.id.guider_home_layout_services_detail_wenda);
        mLayoutServicesDetailTitlewenda =  (TextView) findViewById(R.id.guider_home_layout_services_detail_title_wenda);
        mLayoutServicesDetailPricewenda =  (TextView) findViewById(R.id.guider_home_layout_services_detail_price_wenda);
        mLayoutAddress = (LinearLayout) findViewById(R.id.guider_home_layout_address);
        mTxtAddress = (TextView) findViewById(R.id.guider_home_txt_address);
        mBtnDaka = (TextView) findViewById(R.id.guider_home_btn_daka);
        mBtnDaka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request so a second tap cannot send a
                // duplicate application. On success it stays disabled and shows the new status; on
                // a rejected or failed request it is enabled again.
                mBtnDaka.setEnabled(false);
                // canGetLeader on reqZone decides whether an application may still be sent; if
                // not, a toast is shown instead.
                if (reqZone.canGetLeader()) {
                    ReqApply req = new ReqApply();
                    req.dnDoctorType = ReqApply.DOCTOR_TYPE_EXPERT;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "/doctor/applydaka",
                            new TransToJson(req), new StringCallback() {
                                @Override
                                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                                    if (trans.isOk()) {
                                        makeShortToast("申请已提交");
                                        // Status 1 is set locally so that the label from
                                        // getLeaderStringStatus changes at once without reloading
                                        // the profile.
                                        reqZone.dnLeaderStatus = 1;
                                        mBtnDaka.setText(reqZone.getLeaderStringStatus());
                                    } else {
                                        mBtnDaka.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onErrorL(int requestCode, Response response) {
                                    super.onErrorL(requestCode, response);
                                    makeShortToast("未提交成功，请再次尝试");
                                    mBtnDaka.setEnabled(true);
                                }
                            });
                } else {
                    makeShortToast("无需重复申请");
                }
            }
        });

        mUserBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the camera permission the gallery opens at once under slot 1 (background).
                // Otherwise the slot is stored first, because onRequestPermissionsResult reopens
                // the gallery with permissionGalleryCode after a grant.
                if (checkPermission(Manifest.permission.CAMERA)) {
                    GalleryFinal.openGallerySingle(1, mOnHandlerResultCallback);
                } else {
                    permissionGalleryCode = 1;
                    requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMEAER_PERMISSION);
                }

            }
        });

        mLayoutWord.setOnClickListener(this);
        mLayoutCity.setOnClickListener(this);
        mLayoutServices.setOnClickListener(this);
        mLayoutAddress.setOnClickListener(this);

        mBtnSave = (TextView) findViewById(R.id.guider_zone_save);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        oneWordView = new PopupOneWordView(this);
        oneWordView.setOnSaveListener(new OnSaveListener() {
            @Override
            public void onSave(Object o) {
                // After the intro popup saves, its result is read back from the shared
                // AppConfig.OneWord state: pointer 1 with an uploaded URL shows the play view,
                // pointer 0 with text shows the text, and anything else shows an empty hint.
                if (AppConfig.OneWord.introPointer == 1 && TextUtils.isNotEmpty(AppConfig.OneWord.wordUploadUrl)) {
                    mTxtWord.setVisibility(View.GONE);
                    mImgWord.setVisibility(View.VISIBLE);
                } else if (AppConfig.OneWord.introPointer == 0 && TextUtils.isNotEmpty(AppConfig.OneWord.wordText)){
                    mTxtWord.setText(AppConfig.OneWord.wordText);
                    mTxtWord.setTextColor(getResources().getColor(R.color.bd_wallet_black));
                    mTxtWord.setVisibility(View.VISIBLE);
                    mImgWord.setVisibility(View.GONE);
                } else {
                    mTxtWord.setHint("请提交您的一句话");
                    mTxtWord.setVisibility(View.VISIBLE);
                    mImgWord.setVisibility(View.GONE);
                }
                // All three intro fields are copied into reqZone whichever branch ran, so the
                // submitted request matches the popup state.
                reqZone.dnIntroSentence = AppConfig.OneWord.wordText;
                reqZone.dnIntroAudioUrl = AppConfig.OneWord.wordUploadUrl;
                reqZone.dnIntroPointer = AppConfig.OneWord.introPointer;
            }
        });
        // The popup signals through this Handler when its own data is ready. If the profile is
        // already complete the popup is filled now (state 2); otherwise state 1 asks updateData to
        // fill it later.
        serviceView = new PopupServiceView(this, soulId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (reqZone.completed()) {
                    updateServiceView();
                    serviceViewDataStatus = 2;
                } else {
                    serviceViewDataStatus = 1;
                }
            }
        });
        serviceView.setOnSaveListener(new OnSaveListener() {
            @Override
            public void onSave(Object o) {
                // The service map is rebuilt from scratch on each save, so a service whose price
                // was cleared drops out. A key is added only when its selected price is above 0
                // and its option list is not empty; for example selectPrice2 = 0 leaves "zx" out.
                reqZone.dnServiceList.clear();
                reqZone.dnServiceAddress = serviceView.getServiceAddress();
                if (serviceView.selectPrice1 > 0 && serviceView.mData1.size() > 0) {
                    reqZone.dnServiceList.put("qt", new ReqServicePriceControl(serviceView.selectPrice1));
                    reqZone.mData1 = serviceView.mData1;
                }
                if (serviceView.selectPrice2 > 0 && serviceView.mData2.size() > 0) {
                    reqZone.dnServiceList.put("zx", new ReqServicePriceControl(serviceView.selectPrice2));
                    reqZone.mData2 = serviceView.mData2;
                }
                if (serviceView.selectPrice3 > 0 && serviceView.mData3.size() > 0) {
                    reqZone.dnServiceList.put("mx", new ReqServicePriceControl(serviceView.selectPrice3));
                    reqZone.mData3 = serviceView.mData3;
                }
                if (serviceView.selectPrice4 > 0 && serviceView.mData4.size() > 0) {
                    reqZone.dnServiceList.put("wd", new ReqServicePriceControl(serviceView.selectPrice4));
                    reqZone.mData4 = serviceView.mData4;
                }
                updateServiceDetail(reqZone);
            }
        });
        // This reads the leader flag from the still-empty reqZone made in onCreate;
        // updateServiceView sets it again from the loaded profile.
        serviceView.isLeader = reqZone.isLeader();

        mLayoutLife = findViewById(R.id.guider_home_layout_life);
        mLayoutLife.setOnClickListener(this);
        mLifeTip = findViewById(R.id.guider_home_life);
        mLifeImage = (ImageView) findViewById(R.id.guider_home_life_img);
        mLifeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the big image viewer with the single life photo URL as a one-item list.
                ArrayList<String> images = new ArrayList<String>();
                images.add(reqZone.dnLifePhoto);
                Bundle bundle = new Bundle();
                bundle.putString("flag", "2");
                bundle.putInt("photoNum", 1);
                bundle.putStringArrayList("imageUrl", images);
                openActivity(BigImageActivity.class, bundle);
            }
        });
        mLayoutDesc = findViewById(R.id.guider_home_layout_desc);
        mTextDesc = (TextView) findViewById(R.id.guider_home_text_desc);
        mLayoutDesc.setOnClickListener(this);
        mLayoutSchedule = findViewById(R.id.guider_home_layout_schedule);
        mTextSchedule = (TextView) findViewById(R.id.guider_home_text_schedule);
        mLayoutSchedule.setOnClickListener(this);
    }


    private void initData() {
        ReqVerifyGuiderDetailBean reqBean = new ReqVerifyGuiderDetailBean();
        reqBean.dnUserId = AppConfig.userBean.dnUserId;
        reqBean.dnToken = AppConfig.userBean.dnToken;
        // A non-positive soulId means the signed-in user's own zone, so their user id is sent as
        // the doctor id.
        reqBean.dnDoctorId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "doctordetail",
                new TransToJson(reqBean), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        // The body is parsed again from the raw string rather than from trans; a
                        // null result skips the update entirely.
                        RespTrans respBean = JSON.parseObject(s, RespTrans.class);
                        if (respBean != null) {
                            GuiderVerifyBean bean = respBean.toJavaObj(GuiderVerifyBean.class);
                            // The server copy replaces the empty reqZone, and marking it completed
                            // lets the price popup's Handler fill the popup directly from then on.
                            reqZone = bean.getGuiderZone();
                            reqZone.setCompleted(true);
                            updateData();
                        }
                    }
                });
        // 日程
        initSchedule();
        // 个人信息
        AppConfig.userBean.displayUserName(mUserName, true);
        // The header is filled from the cached AppConfig.userBean right away, without waiting for
        // the server.
        AppConfig.userBean.displayAvatar(mAvatar, mContext);
        AppConfig.userBean.displayAvatarBg(mAvatarBg);
        AppConfig.userBean.displayMoodRing(mMoodRing);
        AppConfig.userBean.displayCertificated(mUserLevel);
        AppConfig.userBean.displayLevel(mAvatarLevel);
        mUserSex.setImageResource(UserInfo.getInstance().getUserInfoSex(AppConfig.userBean));
        mUserAge.setText(UserInfo.getInstance().getUserAge(AppConfig.userBean));
        mUserExp.setText("" + AppConfig.userBean.dnExpr);
        mUserExpBar.setProgress(AppConfig.userBean.dnExpr);
    }

    private void initSchedule() {
        ReqOpenTimeMonth req = new ReqOpenTimeMonth();
        // The month key comes from the current time, so only the current month's open days are
        // requested.
        req.dnMonth = mMonthDateFormat.format(System.currentTimeMillis());
        req.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId; //自己
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "daily/monthdays",
                new TransToJson(req), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            RespOpenTimeMonth resp = trans.toJavaObj(RespOpenTimeMonth.class);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // The result text starts with the current month number and a hyphen
                            // (Calendar.MONTH is zero-based, hence the + 1), and then lists kept
                            // days separated by commas; for example month index 2 and days "05"
                            // and "12" give "3-5,12". commit treats a hyphen in this text as
                            // "schedule set".
                            if (resp.dnMonthDays.size() > 0) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(Calendar.getInstance().get(Calendar.MONTH) + 1).append("-");
                                int index = 0;
                                // Each entry rewrites mTextSchedule, so the text finally shown is
                                // the one set by the last entry in the list.
                                for (MonthScheduleBean bean : resp.dnMonthDays) {
                                    try {
                                        long date = sdf.parse(bean.dnDate).getTime();
                                        Date now = new Date();
                                        long today = now.getTime();
                                        // A parsed day falls at midnight, so comparing it with now
                                        // minus one day keeps today and later days: at 10:00 the
                                        // cutoff is 10:00 yesterday, which excludes yesterday's
                                        // midnight but includes today's.
                                        if (date >= (today - times)){
                                            String day = bean.getDay();
                                            if (!TextUtils.isEmpty(day)) {
                                                // A leading zero digit is dropped, so "05" becomes
                                                // "5" while "12" stays as it is.
                                                String day1 = day.substring(0,1);
                                                int today1 = 0;
                                                today1 = Integer.parseInt(day1);
                                                if (today1 == 0) {
                                                    day = day.substring(1);
                                                }
                                                // A comma separates each kept day from the one
                                                // before it.
                                                if (TextUtils.isNotEmpty(day)) {
                                                    if (index > 0) {
                                                        sb.append(",");
                                                    }
                                                    sb.append(day);
                                                    index++;
                                                }
                                                mTextSchedule.setText(sb.toString());
                                            }
                                        } else {
                                            mTextSchedule.setText("请设置您的日程");
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // An empty month shows the prompt text, which holds no hyphen, so
                                // commit will ask for confirmation.
                                mTextSchedule.setText("请设置您的日程");
                            }
                        }
                    }
                });
    }

    private void updateData() {

        // Pushes the loaded intro pointer into the shared OneWord state that the intro popup and
        // its save listener read.
        AppConfig.OneWord.introPointer = reqZone.dnIntroPointer;
        // The server images replace the placeholders only when their URLs are present; otherwise
        // the tips stay visible.
        if (TextUtils.isNotEmpty(reqZone.dnRealHeadImg)) {
            ImageLoader.getInstance().displayImage(reqZone.dnRealHeadImg, mUserBg);
            mUserBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mUserBgTip.setVisibility(View.GONE);
            mUserBgTip1.setVisibility(View.GONE);
        }
        // 生活照片
        if (TextUtils.isNotEmpty(reqZone.dnLifePhoto)) {
            mLifeImage.setVisibility(View.VISIBLE);
            mLifeTip.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(reqZone.dnLifePhoto, mLifeImage);
        }
        // 进入个人介绍 选择语音还是文本
        if (reqZone.dnIntroPointer == 1 && TextUtils.isNotEmpty(reqZone.dnIntroAudioUrl)) {
            mTxtWord.setVisibility(View.GONE);
            mImgWord.setVisibility(View.VISIBLE);
            // Pointer 1 with a URL selects audio, and resetAudio loads that URL into the shared
            // state used by the play button.
            AppConfig.OneWord.resetAudio(reqZone.dnIntroAudioUrl);
        } else if (reqZone.dnIntroPointer == 0 && TextUtils.isNotEmpty(reqZone.dnIntroSentence)) {
            mTxtWord.setText(reqZone.dnIntroSentence);
            mTxtWord.setVisibility(View.VISIBLE);
            mImgWord.setVisibility(View.GONE);
            // Pointer 0 with text clears every audio field and persists the state, so a stale
            // recording from an earlier session cannot be played.
            AppConfig.OneWord.wordText = reqZone.dnIntroSentence;
            AppConfig.OneWord.wordUrl = "";
            AppConfig.OneWord.wordUploadUrl = "";
            AppConfig.OneWord.wordLen = 0;
            AppConfig.OneWord.save(this);
        } else {
            // With neither a usable audio nor a sentence, the shared state is cleared and saved,
            // and an empty hint is shown.
            mTxtWord.setHint("请填写一句话简介");
            mTxtWord.setVisibility(View.VISIBLE);
            mImgWord.setVisibility(View.GONE);
            AppConfig.OneWord.wordText = "";
            AppConfig.OneWord.wordUrl = "";
            AppConfig.OneWord.wordUploadUrl = "";
            AppConfig.OneWord.wordLen = 0;
            AppConfig.OneWord.save(this);
        }
        // The popup is initialised only after the shared OneWord state above has been settled.
        oneWordView.initData();
        mTxtAddress.setText(reqZone.dnServiceAddress);
        mBtnDaka.setText(reqZone.getLeaderStringStatus());
        // 服务价格
        ReqServicePrice req = new ReqServicePrice();
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        // Prices are requested only after the profile arrives, because the callback writes into
        // the reqZone that this method has just received.
        req.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId;
        TransToJson transToJson = new TransToJson(req);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "servicepricelist",
                transToJson.toString(), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            mBean = trans.toJavaObj(ServicePriceBean.class);
                            // All four price lists are read from priceData by key without a null
                            // check, so the response must contain "qt", "zx", "mx" and "wd".
                            reqZone.mData1 = mBean.priceData.get("qt").dnPriceList;
                            reqZone.mData2 = mBean.priceData.get("zx").dnPriceList;
                            reqZone.mData3 = mBean.priceData.get("mx").dnPriceList;
                            reqZone.mData4 = mBean.priceData.get("wd").dnPriceList;
                            updateServiceDetail(reqZone);
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        makeShortToast("获取价格列表失败");
                    }
                });
        if (TextUtils.isNotEmpty(reqZone.dnPersonalIntroduction)) {
            mTextDesc.setText(reqZone.dnPersonalIntroduction);
            mTextDesc.setTextColor(getResources().getColor(R.color.bd_wallet_black));
        }
        // State 1 means the popup reported before reqZone was complete, so it is filled now that
        // the profile is in.
        if (serviceViewDataStatus == 1) {
            updateServiceView();
        }
        initShow();
    }

    /**
     * The method returns true only when data was sent right away. A missing schedule (no hyphen in
     * the schedule text) opens a confirm dialog that sends later, so false is returned both for
     * that and for failed validation.
     */
    private boolean commit() {
        boolean result = false;
        if (checkInput()) {
            if (String.valueOf(mTextSchedule.getText()).contains("-")) {
                commitData();
                result = true;
            } else {
                new AlertDialog.Builder(mContext).setMessage("您未设置开放时间，用户将无法预约您。是否继续提交？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commitData();
                        dialog.dismiss();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
        return result;
    }

    private void commitData() {
        // The target soul id is set just before sending, with the same non-positive fallback to
        // the signed-in user.
        reqZone.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subzone",
                new TransToJson(reqZone), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            makeShortToast("保存成功");
                            // The intro state is persisted only after the server accepts the save,
                            // and then the activity closes; on refusal it stays open for another
                            // try.
                            AppConfig.OneWord.save(mContext);
                            finish();
                        } else {
                            makeShortToast("提交失败");
                        }
                    }
                });
    }

    /**
     * Checks run in a fixed order, and each is guarded by result, so only the first problem found
     * is toasted. At least one of "qt" or "zx" must be priced.
     */
    private boolean checkInput() {
        boolean result = true;
        if (result && TextUtils.isEmpty(reqZone.dnRealHeadImg)) {
            makeShortToast("请设置背景图片");
            result = false;
        }
        if (result && TextUtils.isEmpty(reqZone.dnLifePhoto)) {
            makeShortToast("请设置生活照");
            result = false;
        }
        if (result && (TextUtils.isEmpty(reqZone.dnIntroAudioUrl) && TextUtils.isEmpty(reqZone.dnIntroSentence))) {
            makeShortToast("请填写一句话简介");
            result = false;
        }
        if (result && (reqZone.dnServiceList.size() == 0 || (!reqZone.dnServiceList.containsKey("qt") && !reqZone.dnServiceList.containsKey("zx")))) {
            makeShortToast("请设置服务价格");
            result = false;
        }
        // When "mx" is not in the map, a default control stands in, so the address rule depends on
        // that control's isEnabled.
        ReqServicePriceControl mxControl;
        if (reqZone.dnServiceList.get("mx") != null) {
            mxControl = reqZone.dnServiceList.get("mx");
        } else {
            mxControl = new ReqServicePriceControl();
        }
        if (result && mxControl.isEnabled() && TextUtils.isEmpty(reqZone.dnServiceAddress)) {
            makeShortToast("请填写服务地址");
            result = false;
        }
        if (result && TextUtils.isEmpty(reqZone.dnPersonalIntroduction)) {
            makeShortToast("请填写个人介绍");
            result = false;
        }
        return result;
    }

    /**
     * Two steps: get an upload token for the local file, then upload it. The requestCode is passed
     * through both steps and chooses the slot the returned URL goes to: 1 background, 2 life
     * photo.
     */
    private void uploadImage(String path, int requestCode) {
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, path, requestCode), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                instance.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                        switch (requestCode) {
                            case 1:
                                ImageLoader.getInstance().displayImage(url, mUserBg);
                                mUserBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                mUserBgTip.setVisibility(View.GONE);
                                mUserBgTip1.setVisibility(View.GONE);
                                reqZone.dnRealHeadImg = url;
                                break;
                            case 2:
                                ImageLoader.getInstance().displayImage(url, mLifeImage);
                                mLifeImage.setVisibility(View.VISIBLE);
                                mLifeTip.setVisibility(View.GONE);
                                reqZone.dnLifePhoto = url;
                                break;
                        }
                        // The cached crop file is deleted after any successful upload, whatever
                        // the slot.
                        ImageFactory.delCacheFile();
                    }

                    @Override
                    public void onError(int requestCode) {
                        // On a failed upload the slot goes back to its placeholder look, because
                        // the preview may already have changed.
                        if (requestCode == 1) {
                            mUserBgTip.setVisibility(View.VISIBLE);
                            mUserBgTip1.setVisibility(View.VISIBLE);
                            mUserBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            mUserBg.setImageResource(R.mipmap.guider_home_bg);
                        } else if (requestCode == 2) {
                            mLifeImage.setVisibility(View.GONE);
                            mLifeTip.setVisibility(View.VISIBLE);
                        }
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
     * Gallery callback: the picked photo's code is stored in the activity field and each photo is
     * passed to ImageFactory.ImageCROP with 100, the code onActivityResult handles by uploading
     * ImageFactory.cacheFile.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // The crop result comes back under code 100, so the slot (1 or 2) must be remembered
            // here for uploadImage to use later.
            GuiderZoneActivity.this.requestCode = reqeustCode;

            if (resultList != null) {

                for (PhotoInfo photoInfo : resultList) {
                    ImageFactory.ImageCROP(GuiderZoneActivity.this, photoInfo.getPhotoPath(), 100);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(GuiderZoneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onClick(View v) {
        // One shared bundle; the city, address and intro branches open the same second-level
        // editor with a distinct type and request code that onActivityResult uses to route the
        // returned value.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.guider_home_layout_life:
                // Slot 2 (life photo) follows the same permission path as the background image.
                if (checkPermission(Manifest.permission.CAMERA)) {
                    GalleryFinal.openGallerySingle(2, mOnHandlerResultCallback);
                } else {
                    permissionGalleryCode = 2;
                    requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMEAER_PERMISSION);
                }
                break;
            case R.id.guider_home_layout_word:
                oneWordView.show();
                break;
            case R.id.guider_home_layout_city:
                bundle.putString("title", "城市");
                bundle.putInt("type", 2);
                openActivityForResult(GuiderZoneSecondActivity.class, 2, bundle);
                break;
            case R.id.guider_home_layout_services:
                serviceView.show();
                break;
            case R.id.guider_home_layout_schedule:
                // Opened without a result; the changed schedule is reloaded by onResume when this
                // activity returns to the front.
                openActivity(ScheduleCalendarActivity.class);
                break;
            case R.id.guider_home_layout_address:
                bundle.putString("title", "地址");
                bundle.putString("value", reqZone.dnServiceAddress);
                bundle.putInt("type", 6);
                openActivityForResult(GuiderZoneSecondActivity.class, 6, bundle);
                break;
            case R.id.guider_home_layout_desc:
                bundle.putString("title", "个人介绍");
                bundle.putString("value", reqZone.dnPersonalIntroduction);
                bundle.putInt("type", 7);
                openActivityForResult(GuiderZoneSecondActivity.class, 7, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored; every other result is routed by request code, and unknown
        // codes go to the superclass.
        if (resultCode != RESULT_CANCELED) {
            String result;
            switch (requestCode) {
                case REQUEST_AUDIO:
                    result = data.getExtras().getString("value");
                    mTxtWord.setText(result);
                    break;
                case 2:
                    result = data.getExtras().getString("value");
                    // The city is only shown here and is not stored in reqZone.
                    mTxtCity.setText(result);
                    break;
                case 5:
                    break;
                case 6:
                    result = data.getExtras().getString("value");
                    mTxtAddress.setText(result);
                    // Address and intro are written to reqZone as well as to the view, so commit
                    // and checkInput see the edited values.
                    reqZone.dnServiceAddress = result;
                    break;
                case 7:
                    result = data.getExtras().getString("value");
                    mTextDesc.setText(result);
                    mTextDesc.setTextColor(getResources().getColor(R.color.bd_wallet_black));
                    reqZone.dnPersonalIntroduction = result;
                    break;
                case 100:
                    // The path comes from the shared ImageFactory.cacheFile rather than from the
                    // result intent; nothing is uploaded when it is null.
                    if (ImageFactory.cacheFile != null) {
                        String imagePath = ImageFactory.cacheFile.getAbsolutePath();
                        Log.d(TAG, "裁剪后的图片地址==" + imagePath);
                        // upload with the gallery request code saved in onHanlderSuccess
                        uploadImage(imagePath, this.requestCode);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Fills the four service rows. A row appears only when its price list in reqZone is not empty,
     * and it shows either the saved price from the map or the fallback text when that key is
     * absent. The "wd" row also needs bean.isLeader().
     */
    private void updateServiceDetail(ReqSubZone bean) {
        if (bean != null && bean.dnServiceList != null) {
            mTxtServices.setVisibility(View.GONE);

            String price = "";
            String title = "";
            if (!reqZone.mData1.isEmpty()) {
                mLayoutServicesDetail.setVisibility(View.VISIBLE);
                if (bean.dnServiceList.get("qt") != null) {
                    price = bean.dnServiceList.get("qt").showPrice() + "\n\n";
                } else {
                    price = "关闭";
                }
                title = UserInfo.getServiceString("qt") + "\n\n";
                mLayoutServicesDetailTitle.setText(title.trim());
                mLayoutServicesDetailPrice.setText(price.trim());
            }
            if (!reqZone.mData2.isEmpty()) {
                mLayoutServicesDetailzixun.setVisibility(View.VISIBLE);
                if (bean.dnServiceList.get("zx") != null) {
                    price = bean.dnServiceList.get("zx").showPrice() + "\n\n";
                } else {
                    price = "关闭";
                }
                title = UserInfo.getServiceString("zx")+ "\n\n";
                mLayoutServicesDetailTitlezixun.setText(title.trim());
                mLayoutServicesDetailPricezixun.setText(price.trim());
            }
            if (!reqZone.mData3.isEmpty()) {
                mLayoutServicesDetailmian.setVisibility(View.VISIBLE);
                if (bean.dnServiceList.get("mx") != null) {
                    price = bean.dnServiceList.get("mx").showPrice()+ "\n\n";
                } else {
                    price = "关闭";
                }
                title = UserInfo.getServiceString("mx")+ "\n\n";
                mLayoutServicesDetailTitlemian.setText(title.trim());
                mLayoutServicesDetailPricemian.setText(price.trim());
            }
            if (!reqZone.mData4.isEmpty() && bean.isLeader()) {
                mLayoutServicesDetailwenda.setVisibility(View.VISIBLE);
                if (bean.dnServiceList.get("wd") != null) {
                    price = bean.dnServiceList.get("wd").showPrice()+ "\n\n";
                } else {
                    price = "关闭";
                }
                title = UserInfo.getServiceString("wd")+ "\n\n";
                mLayoutServicesDetailTitlewenda.setText(title.trim());
                mLayoutServicesDetailPricewenda.setText(price.trim());
                // The map is copied back into reqZone only in the "wd" branch; the other branches
                // only display.
                reqZone.dnServiceList = bean.dnServiceList;
            }
        } else {
            mTxtServices.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup consumes the back key first; only when neither popup handles it does the
        // activity react.
        if (oneWordView.onBackPressed() || serviceView.onBackPressed()) {
            return;
        }
        if (notAllowClose) {
            makeShortToast("资料完善前不允许退出");
        } else {
            exit();
        }
    }

    private void exit() {
        // A new dialog is built only when none is showing, so repeated back presses cannot stack
        // dialogs. It cannot be dismissed by touch: the user must pick save, which runs commit and
        // closes only on success, or quit.
        if (mExitDialog == null || !mExitDialog.isShowing()) {
            mExitDialog = new AlertDialog.Builder(mContext)
                    .setMessage("您填写的信息提交后才能生效，是否保存？")
                    .setCancelable(false)
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            commit();
                        }
                    })
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
            // Shrinks the title text; the support dialog's title id is tried first and the
            // platform id second, and nothing is changed when neither is found.
            TextView title = (TextView) mExitDialog.findViewById(R.id.alertTitle);
            if (title == null) {
                title = (TextView) mExitDialog.findViewById(android.R.id.title);
            }
            if (title != null) {
                title.setTextSize(14);
            }
            mExitDialog.show();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the schedule text each time the activity comes to the front, for example after
        // returning from the schedule calendar.
        initSchedule(); //update schedule
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases any player still playing so that it does not outlive the activity.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Pushes the loaded leader flag, address and service map into the price popup; this requires
     * reqZone to be complete, which the Handler check and state 1 ensure.
     */
    private void updateServiceView() {
        serviceView.isLeader = reqZone.isLeader();
        serviceView.setServiceAddress(reqZone.dnServiceAddress);
        serviceView.initData(reqZone.dnServiceList);
    }
	    
    /**
     * Camera permission request code (2); it is checked apart from REQUEST_AUDIO (1) in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMEAER_PERMISSION = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // A grant reopens the gallery with the code of the tap that asked for the permission:
        // 1 for the background image, 2 for the life photo.
        if (requestCode == REQUEST_CAMEAER_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //表示同意权限申请
                GalleryFinal.openGallerySingle(permissionGalleryCode, mOnHandlerResultCallback);
            } else {
                //表示拒绝了权限申请
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        // An audio grant starts recording in the intro popup; a denial shows the shared permission
        // dialog.
        if (requestCode == REQUEST_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //表示同意权限申请
                oneWordView.startAudio();
            } else {
                //表示拒绝了权限申请
                UpdatePermissionUtils.showPermissionDialog((GuiderZoneActivity) mContext);
            }
        }
    }

    /**
     * Upload result handler keyed by request code: on success it stores dnFileUrl in the matching
     * reqZone field (1 background, 2 life photo); on failure it resets that slot's placeholder and
     * shows the server's error message.
     */
    private class UploadStringCallback extends StringCallback {
        UploadStringCallback(int requestCode) {
            super(requestCode);
        }

        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (trans.isOk()) {
                UploadBean bean = trans.toJavaObj(UploadBean.class);
                if (requestCode == 1) {
                    reqZone.dnRealHeadImg = bean.dnFileUrl;
                } else if (requestCode == 2) {
                    reqZone.dnLifePhoto = bean.dnFileUrl;
                }
            } else {
                if (requestCode == 1) {
                    mUserBgTip.setVisibility(View.VISIBLE);
                    mUserBgTip1.setVisibility(View.VISIBLE);
                    mUserBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mUserBg.setImageResource(R.mipmap.guider_home_bg);
                } else if (requestCode == 2) {
                    mLifeImage.setVisibility(View.GONE);
                    mLifeTip.setVisibility(View.VISIBLE);
                }
                makeShortToast(trans.errMsg);
            }
        }
    }
}
