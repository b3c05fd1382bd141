/*
 * Lets the user fill in a live session's cover, title, introduction, tag, type and start time,
 * then sends it to the server, either as a new session or as an edit of the one passed in the
 * "LiveInfo" extra. Row taps and the buttons of the popups built with this activity as their
 * listener all arrive at onClick. onClick opens an editor activity, a popup or the time picker, or
 * writes the chosen value into a label and a field. A cover image goes from camera or gallery
 * through a crop step to an upload, and the returned URL is kept in coverUrl. confirm reads the
 * labels and fields back into a request.
 */
package com.quanomex.Quanomex.live;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.MoodBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.live.adapter.LiveTagAdapter;
import com.quanomex.Quanomex.live.req.ReqCreateNewLive;
import com.quanomex.Quanomex.live.req.ReqUpdateTv;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.quanomex.Quanomex.photo.utils.CameraPhoto;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.quanomex.Quanomex.worktile.PhotoPopupView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.ImageUtils;
import com.gardeno.tool.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

public class LiveSettingActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    /**
     * Request codes for AddLiveInfoActivity; onActivityResult uses them to tell a returned title
     * from a returned introduction.
     */
    private static final int TITLE = 10;
    private static final int INTRODUCE = 2;

    private LinearLayout mLl_live_cover;
    private ImageView mIv_live_cover;
    private LinearLayout mLl_live_title;
    private TextView mTv_live_title;
    private LinearLayout mLl_live_introduce;
    private TextView mTv_live_introduce;
    private LinearLayout mLl_live_type;
    private TextView mTv_live_type;
    private LinearLayout mLl_live_time;
    private TextView mTv_live_time;

    /**
     * Permission request codes matched in onRequestPermissionsResult, which then runs the camera
     * or gallery action that asked for them.
     */
    private static final int REQUEST_CAMEAER_PERMISSION = 3;
    private static final int REQUEST_IMAGE_PERMISSION = 4;

    private PhotoPopupView photoView;
    private LiveTypeView typeView;
    private LiveTimeView timeView;
    private TimePickerDialog mDialogAll;

    /**
     * Values for time_type. createNewLive posts to createtv only for LIVE_OTHER_TIME; any other
     * value, including the initial 0, takes the immediate-start branch.
     */
    private static final int LIVE_AT_ONCE = 111;
    private static final int LIVE_OTHER_TIME = 222;

    private RecyclerView mTaglist;
    private LiveTagAdapter tagAdapter;

    private List<MoodBean> beanList;
    /**
     * Stays null until an upload succeeds; checkNull rejects a new session without it, and
     * updateLive falls back to the existing image.
     */
    private String coverUrl;
    private int live_type = 0;                  // 1 视频  2 语音
    private int time_type = 0;                  // 111 立即直播  222 其他时间
    /**
     * Computed in long arithmetic because the first factor is 1000L: 1000*60*60*24*365*5 =
     * 157,680,000,000 ms, so the picker spans five 365-day years either side of now.
     */
    private long years = 1000L * 60 * 60 * 24 * 365 * 5;
    /**
     * -1 means no tag has been chosen and makes checkNull fail; otherwise it holds the chosen
     * MoodBean's id, not its list position.
     */
    private int cursorType = -1;

    /**
     * Non-null only when the launching intent carried "LiveInfo"; updateLive reads its image and
     * id from it.
     */
    private RespMyLiveList.DnTVlistBean liveInfo;
    private boolean revise = false;         // 当前页面的用途 false = 新建直播  true = 编辑直播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_setting);
        // initView binds the views, so it must run before initTag, which writes into them and
        // loads the edit data.
        initView();
        initTag();
        initListener();
    }

    private void initListener() {
        mLl_live_title.setOnClickListener(this);
        mLl_live_introduce.setOnClickListener(this);
        mLl_live_cover.setOnClickListener(this);
        mLl_live_type.setOnClickListener(this);
        mLl_live_time.setOnClickListener(this);
    }

    private void initTag() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTaglist.setLayoutManager(linearLayoutManager);
        // Sorts the list from UserInfo in place, so click positions and the saved course position
        // both index this sorted order.
        beanList = UserInfo.getInstance().moodBeanList();
        Collections.sort(beanList);
        tagAdapter = new LiveTagAdapter(this,beanList);
        mTaglist.setAdapter(tagAdapter);
        // Keeps exactly one tag selected by clearing every flag except the clicked index, then
        // pushes the list back to the adapter.
        tagAdapter.setOnItemClickListener(new LiveTagAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                for (int i = 0; i < beanList.size(); i++) {
                    if(i == position){
                        beanList.get(i).selected = true;
                    }else{
                        beanList.get(i).selected = false;
                    }
                }
                tagAdapter.setTags(beanList);
                cursorType = beanList.get(position).id;
            }
        });

        // Edit mode: a passed session prefills every label. Concatenating with "" turns a null
        // field into the text "null".
        liveInfo = (RespMyLiveList.DnTVlistBean) getIntent().getSerializableExtra("LiveInfo");
        if(liveInfo != null){
            revise = true;
            Glide.with(this).load(liveInfo.dnCourseImg).into(mIv_live_cover);
            mTv_live_title.setText(liveInfo.dnCourseTitle + "");
            mTv_live_introduce.setText(liveInfo.dnCourseIntroduce + "");
            mTv_live_time.setText(DateUtils.convertTime2yyyyMMddHHmm(liveInfo.dnTVTime));
            // A stored type of 2 gives the audio label and live_type 2; any other value is shown
            // and stored as type 1.
            if(liveInfo.dnTVType == 2){
                mTv_live_type.setText("语音");
                live_type = 2;
            }else{
                mTv_live_type.setText("视频");
                live_type = 1;
            }

            // coursePosition must be a valid index into the sorted tag list, or beanList.get
            // throws IndexOutOfBoundsException.
            int coursePosition = liveInfo.getCoursePosition();
            for (int i = 0; i < beanList.size(); i++) {
                if(i == coursePosition){
                    beanList.get(i).selected = true;
                }else{
                    beanList.get(i).selected = false;
                }
            }
            tagAdapter.setTags(beanList);
            cursorType = beanList.get(coursePosition).id;
        }

    }

    @Override
    protected void initView() {
        bindViews();
    }

    /**
     * Closes the screen without calling setResult.
     */
    public void goBack(View view){
        finish();
    }

    private void bindViews() {
        mLl_live_cover = (LinearLayout) findViewById(R.id.ll_live_cover);
        mIv_live_cover = (ImageView)findViewById(R.id.iv_live_cover);
        mLl_live_title = (LinearLayout) findViewById(R.id.ll_live_title);
        mTv_live_title = (TextView) findViewById(R.id.tv_live_title);
        mLl_live_introduce = (LinearLayout) findViewById(R.id.ll_live_introduce);
        mTv_live_introduce = (TextView) findViewById(R.id.tv_live_introduce);
        mTaglist = (RecyclerView) findViewById(R.id.taglist);
        mLl_live_type = (LinearLayout) findViewById(R.id.ll_live_type);
        mTv_live_type = (TextView) findViewById(R.id.tv_live_type);
        mLl_live_time = (LinearLayout) findViewById(R.id.ll_live_time);
        mTv_live_time = (TextView) findViewById(R.id.tv_live_time);
    }


    /**
     * Receives both the row taps and the popup buttons; popup buttons dismiss their popup before
     * acting.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_live_cover:                        // 直播封面
                photoView = new PhotoPopupView(this, this);
                photoView.show();
                break;
            case R.id.ll_live_title:                        // 直播标题
                Intent titleIntent = new Intent(this, AddLiveInfoActivity.class);
                titleIntent.putExtra("info_type", "title");
                titleIntent.putExtra("content", mTv_live_title.getText().toString());
                startActivityForResult(titleIntent, TITLE);
                break;
            case R.id.ll_live_introduce:                    // 课程简介
                Intent introIntent = new Intent(this, AddLiveInfoActivity.class);
                introIntent.putExtra("info_type", "introduce");
                introIntent.putExtra("content", mTv_live_introduce.getText().toString());
                startActivityForResult(introIntent, INTRODUCE);
                break;
            case R.id.ll_live_type:                         // 直播类型
                typeView = new LiveTypeView(this,this);
                typeView.show();
                break;
            case R.id.ll_live_time:
                // Tapping the time row goes straight to the picker and marks a scheduled start
                // before any date is picked.
                time_type = LIVE_OTHER_TIME;
                showTimePicker();
                break;

            case R.id.btn_cancel:
                if(photoView != null){photoView.dismiss();}
                break;
            // Shows the immediate-start label and sets LIVE_AT_ONCE, so createNewLive uses the
            // current time instead of the label text.
            case R.id.btn_live_atonce:
                mTv_live_time.setText("立即直播");
                time_type = LIVE_AT_ONCE;
                if(timeView != null){timeView.dismiss();}
                break;
            case R.id.btn_othertime:
                time_type = LIVE_OTHER_TIME;
                if(timeView != null){timeView.dismiss();}
                showTimePicker();
                break;
            case R.id.btn_cancel_time:
                if(timeView != null){timeView.dismiss();}
                break;
            // The two type buttons store 1 and 2, the values sent as dnTVType.
            case R.id.btn_video:
                if(typeView != null){typeView.dismiss();}
                mTv_live_type.setText("视频");
                live_type = 1;
                break;
            case R.id.btn_audio:
                if(typeView != null){typeView.dismiss();}
                mTv_live_type.setText("语音");
                live_type = 2;
                break;
            case R.id.btn_cancel_type:
                if(typeView != null){typeView.dismiss();}
                break;
            // If CAMERA is already granted, the camera opens; otherwise both permissions are
            // requested and the result handler resumes.
            case R.id.btn_take:
                if (photoView != null && photoView.isShowing()) {photoView.dismiss();}
                if (checkPermission(Manifest.permission.CAMERA)) {
                    takePhoto();
                } else {
                    requestPermission(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMEAER_PERMISSION);
                }
                break;
            // The gallery path depends on WRITE_EXTERNAL_STORAGE instead; it also retries from
            // onRequestPermissionsResult.
            case R.id.btn_choose:
                if (photoView != null && photoView.isShowing()) { photoView.dismiss();}
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openPhotoes();
                } else {
                    requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, REQUEST_IMAGE_PERMISSION);
                }
                break;
            default:break;
        }
    }

    /**
     * Also checked in onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE = 1;

    /**
     * CreateImageFile prepares CameraPhoto.pngFile, which onActivityResult reads for this request
     * code once the camera returns.
     */
    private void takePhoto() {
        CameraPhoto.CreateImageFile();
        CameraPhoto.launchCamera(this, REQUEST_CODE_TAKE);
    }

    /**
     * Opens the system image picker. The chosen image comes back as the result's data URI under
     * request code 3.
     */
    private void openPhotoes() {
        CameraPhoto.CreateImageFile();
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(CameraPhoto.pngFile.getAbsolutePath()));
        startActivityForResult(intent, 3);
    }

    /**
     * The cover flow chains results: camera (1) or gallery (3) feed Image43CROP with code 1003,
     * and the 1003 result uploads ImageFactory.cacheFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TITLE){
            if (resultCode == RESULT_OK) {
                // The editor returns its text in the "info" extra; a missing extra shows as the
                // text "null".
                String info = data.getStringExtra("info");
                mTv_live_title.setText(info + "");
            }
        }else if(requestCode == INTRODUCE){
            if (resultCode == RESULT_OK) {
                String info = data.getStringExtra("info");
                mTv_live_introduce.setText(info + "");
            }
        }else if(requestCode == REQUEST_CODE_TAKE){
            if (resultCode == RESULT_OK) {
                File file = CameraPhoto.pngFile;
                if (file != null){
                    ImageFactory.Image43CROP(LiveSettingActivity.this, file.getAbsolutePath(), 1003);
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // ImageUtils.getPath turns the picked content URI into a file path for the crop
                // step.
                Uri uri = data.getData();
                final String path = ImageUtils.getPath(this, uri);
                ImageFactory.Image43CROP(LiveSettingActivity.this, path, 1003);
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                // The cropped image is read from ImageFactory.cacheFile rather than from the
                // result intent.
                Uri uri = Uri.parse(ImageFactory.cacheFile.getAbsolutePath());
                upLoadToQiNiu(uri);
            }
        }
    }

    /**
     * Two callbacks run in order: the token request first, then the upload on the QiNiuUtils
     * instance the token callback hands back. A failure at either stage shows the same toast.
     */
    private void upLoadToQiNiu(Uri uri) {
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, uri.getPath()), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String info, QiNiuUtils qu) {
                qu.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean isOk, String url, int index, QiNiuUtils qu) {
                        // Keeping the URL here is what lets checkNull pass and lets the request
                        // carry the new cover.
                        coverUrl = url ;
                        Glide.with(LiveSettingActivity.this).load(url).into(mIv_live_cover);
                    }

                    @Override
                    public void onError(int index) {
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
     * Only the first grant result is checked, which is CAMERA or WRITE_EXTERNAL_STORAGE given the
     * request order above; a denial shows the permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMEAER_PERMISSION){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                takePhoto();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        if (requestCode == REQUEST_IMAGE_PERMISSION){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openPhotoes();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showTimePicker() {
        // Builds a year-to-minute picker starting at the current time and limited to now ± years.
        // A chosen value is delivered to onDateSet.
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确认")
                .setTitleStringId("")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis() - years)
                .setMaxMillseconds(System.currentTimeMillis() + years)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.chrome_color))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.chrome_color))
                .setWheelItemTextSize(12)
                .build();
        mDialogAll.show(getSupportFragmentManager(), "year_month_day");
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String live_time = DateUtils.convertTime2yyyyMMddHHmm(millseconds);
        // A time at or before now only shows a toast and leaves the label unchanged, so the label
        // never gets a past start from the picker.
        if(System.currentTimeMillis() >= millseconds){
            Toast.makeText(this,"开播时间需大于当前时间",Toast.LENGTH_SHORT).show();
        }else{
            mTv_live_time.setText(live_time+"");
        }
    }

    /**
     * Editing sends at once without checkNull; creation needs every field filled first.
     */
    public void confirm(View view){
        if(revise){
            updateLive();
        } else if(checkNull()){
            createNewLive();
        }else{
            makeShortToast("请填写完整信息");
        }

    }

    private void updateLive() {
        ReqUpdateTv reqUpdateTv = new ReqUpdateTv();
        reqUpdateTv.dnUserId = AppConfig.userBean.dnUserId;
        reqUpdateTv.dnToken = AppConfig.userBean.dnToken;
        // Keeps the existing cover unless a new upload has set coverUrl.
        reqUpdateTv.dnCourseImg = TextUtils.isEmpty(coverUrl) ? liveInfo.dnCourseImg : coverUrl;
        reqUpdateTv.dnCourseTitle = String.valueOf(mTv_live_title.getText());
        reqUpdateTv.dnCourseIntroduce = String.valueOf(mTv_live_introduce.getText());
        reqUpdateTv.dnCourseType = cursorType;
        // Appends ":00" to the minute-precision label so the time gains a seconds part; the label
        // comes from convertTime2yyyyMMddHHmm in onDateSet or initTag.
        reqUpdateTv.dnTVTime = String.valueOf(mTv_live_time.getText() + ":00");
        reqUpdateTv.dnTVType = live_type;
        reqUpdateTv.dnTVId = liveInfo.id;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "updatetv", new TransToJson(reqUpdateTv), new StringCallback() {
            @Override
            public void onSuccessL(String result, RespTrans respTrans, int id, Response response) {
                if(respTrans.isOk()){
                    makeShortToast("编辑直播成功");

                    // On success, returns the server's updated entry under "LiveInfo" when the
                    // response has one, otherwise an empty result intent, then closes.
                    Intent resultIntent = new Intent();
                    RespMyLiveList respMyLiveList = respTrans.toJavaObj(RespMyLiveList.class);
                    if(respMyLiveList != null && respMyLiveList.dnTv != null){
                        resultIntent.putExtra("LiveInfo", respMyLiveList.dnTv);
                    }
                    setResult(RESULT_OK, resultIntent);

                    finish();
                }else{
                    makeShortToast("编辑直播失败");
                }
            }

            @Override
            public void onErrorL(int id, Response response) {
                super.onErrorL(id, response);
                makeShortToast("编辑直播失败");
            }
        });

    }

    private void createNewLive(){
        // Both branches build the same request from the labels and fields; only the start time,
        // the endpoint and the success handling differ.
        if(time_type == LIVE_OTHER_TIME){
            ReqCreateNewLive reqCreateNewLive = new ReqCreateNewLive();
            reqCreateNewLive.dnUserId = AppConfig.userBean.dnUserId;
            reqCreateNewLive.dnToken = AppConfig.userBean.dnToken;
            reqCreateNewLive.dnCourseImg = coverUrl;
            reqCreateNewLive.dnCourseTitle = String.valueOf(mTv_live_title.getText());
            reqCreateNewLive.dnCourseIntroduce = String.valueOf(mTv_live_introduce.getText());
            reqCreateNewLive.dnCourseType = cursorType;
            reqCreateNewLive.dnTVTime = String.valueOf(mTv_live_time.getText() + ":00");
            reqCreateNewLive.dnTVType = live_type;

            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "createtv", new TransToJson(reqCreateNewLive), new StringCallback() {
                @Override
                public void onSuccessL(String result, RespTrans respTrans, int id, Response response) {
                    if(respTrans.isOk()){
                        makeShortToast("新建直播成功");
                        finish();
                    }else{
                        makeShortToast("新建直播失败");
                    }
                }

                @Override
                public void onErrorL(int id, Response response) {
                    super.onErrorL(id, response);
                    makeShortToast("新建直播失败");
                }
            });
        }else{
            ReqCreateNewLive reqCreateNewLive = new ReqCreateNewLive();
            reqCreateNewLive.dnUserId = AppConfig.userBean.dnUserId;
            reqCreateNewLive.dnToken = AppConfig.userBean.dnToken;
            reqCreateNewLive.dnCourseImg = coverUrl;
            reqCreateNewLive.dnCourseTitle = String.valueOf(mTv_live_title.getText());
            reqCreateNewLive.dnCourseIntroduce = String.valueOf(mTv_live_introduce.getText());
            reqCreateNewLive.dnCourseType = cursorType;
            // An immediate start sends the current time with seconds instead of the label text,
            // which may still hold the immediate-start wording.
            reqCreateNewLive.dnTVTime = DateUtils.convertTime2yyyyMMddHHmmssWithChar(System.currentTimeMillis());
            reqCreateNewLive.dnTVType = live_type;
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "/immediatelytv", new TransToJson(reqCreateNewLive), new StringCallback() {
                @Override
                public void onSuccessL(String result, RespTrans respTrans, int id, Response response) {
                    if(respTrans.isOk()){
                        // The server's new entry is passed to PrepareLiveActivity under
                        // "LiveInfo"; this screen then closes.
                        RespMyLiveList respMyLiveList = respTrans.toJavaObj(RespMyLiveList.class);
                        Intent intent;
                        intent = new Intent(LiveSettingActivity.this,PrepareLiveActivity.class);
                        intent.putExtra("LiveInfo", respMyLiveList.dnTv);
                        startActivity(intent);
                        finish();
                    }else{
                        makeShortToast("新建直播失败");
                    }
                }

                @Override
                public void onErrorL(int id, Response response) {
                    super.onErrorL(id, response);
                    makeShortToast("新建直播失败");
                }
            });
        }

    }

    /**
     * True only when the cover is uploaded, the title, introduction, type and time labels are all
     * non-empty, and a tag has been chosen.
     */
    private boolean checkNull() {
        return !TextUtils.isEmpty(coverUrl) && !TextUtils.isEmpty(String.valueOf(mTv_live_title.getText())) && !TextUtils.isEmpty(String.valueOf(mTv_live_introduce.getText())) &&
                !TextUtils.isEmpty(String.valueOf(mTv_live_type.getText())) && !TextUtils.isEmpty(String.valueOf(mTv_live_time.getText())) && cursorType != -1 ;

    }

}
