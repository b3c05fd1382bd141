/*
 * Lets the user compose a post of up to 1000 characters, pick one category from a horizontal list,
 * attach either up to 9 images or one video, and optionally attach a link. The chosen files live
 * in the static Contants.catchList, and chooseImgList mirrors it for the preview strip. The field
 * type (-1 none, 0 images, 1 video) is set by the chooser buttons and then steers the permission
 * requests, the upload path and the request fields. On commit, uploadImage sends the media one
 * file at a time through QiNiuUtils and collects the returned URLs in uploadSuccess, and
 * realCommit then posts everything as JSON to the publishblog endpoint. Secondary tags come in
 * through the static tagArr, which onResume splits into tagsList each time the screen returns.
 */
package com.quanomex.Quanomex.studyhall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.MoodBean;
import com.quanomex.Quanomex.bean.ReqPublishBlog;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.levy.YWRecordVideoActivity;
import com.quanomex.Quanomex.main.fragment.MainStudyFragment;
import com.quanomex.Quanomex.photo.ui.PhotoDialog;
import com.quanomex.Quanomex.photo.ui.PickImgDirActivity;
import com.quanomex.Quanomex.photo.utils.CameraPhoto;
import com.quanomex.Quanomex.photo.utils.Contants;
import com.quanomex.Quanomex.utils.SensitivewordFilter;
import com.quanomex.Quanomex.utils.SpannableStringUtils;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.quanomex.Quanomex.views.HorizontalListView;
import com.quanomex.Quanomex.web.WebX5Activity;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;
import com.qiniu.android.storage.UpProgressHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onClick only when media is attached. Every upload and post callback dismisses it
     * and sets it to null, so the null checks there also cover the no-media case.
     */
    private HTBaseLoadingProgressDialog dialog;

    ImageView btn_chooseimg;
    ImageView btn_choosevideo;

    HorizontalListView chooseimg_view;

    /**
     * Copy of Contants.catchList shown in chooseimg_view. Its size also tells uploadImage_Photo
     * when the last image has been sent.
     */
    List<String> chooseImgList = new ArrayList<String>();

    StudyChooseImgAdapter chooseImgAdapter;

    PhotoDialog photoDialog;

    /**
     * When the from_type extra equals this, a successful post opens UserStudyActivity before this
     * screen finishes.
     */
    public static final int FROM_USERINFO = 1;
    private int fromType;

    EditText describe_edit;
    TextView fontsize_txt;

    /**
     * Character limit used by both the counter text and the text watcher.
     */
    int num = 1000;
    TextView goback;

    TextView commit;

    RelativeLayout gotag;
    RecyclerView taglist;

    /**
     * Comma-separated secondary tags. It is static, so onCreate clears it, and onResume reads it
     * each time the screen comes back to the front.
     */
    public static String tagArr = "";
    /**
     * The category currently highlighted. Its selected flag is cleared when another category is
     * tapped, so only one row shows as selected.
     */
    MoodBean currentTag;

    SearchTagAdapter studyTagAdapter;
    HorizontalListView tag_second_view;

    /**
     * Id of the chosen category. A value of 0 means none is chosen; commit needs at least 1, and
     * gotag needs a non-zero value.
     */
    private int tagId = 0;

    TextView tag_second_tip;

    String videoUri;
    String videoScreenshot;

    /**
     * These request codes route onRequestPermissionsResult back to the action that asked for the
     * permissions.
     */
    private static final int REQUEST_IMAGE_PERMISSION = 1;
    private static final int REQUEST_CAMEAER_PERMISSION = 2;
    private static final int REQUEST_VIDEO_PERMISSION = 3;
    private static final int REQUEST_TAKE_VIDEO_PERMISSION = 4;
    /**
     * -1 means no media, 0 means images and 1 means video. GetCameraBitmap sets it back to -1 when
     * the cache is empty, and realCommit treats -1 as 0.
     */
    private int type = -1;
    /**
     * Both are reset on every commit, so a retry after a failed upload starts counting from zero
     * again.
     */
    int uploadCount = 0;
    List<String> uploadSuccess = new ArrayList<>();
    /**
     * Backs studyTagAdapter, and realCommit copies it into the request tags.
     */
    List<String> tagsList = new ArrayList<>();

    private ProgressBar upload_progress;

    private TextView tv_link;

    /**
     * Position in Contants.catchList of the image now uploading. uploadImage sets it to 0 and each
     * successful image upload advances it.
     */
    private int uploadImage_index = 0;
    private ImageView btn_add_link;
    private ImageView link_del;
    /**
     * linkUrl and linkName are set by showAddLink and cleared by link_del. Both are sent with the
     * post and used to strip the link out of the body text.
     */
    private String linkUrl;
    private String linkName;

    /**
     * Reads the caller type (it defaults to 0, which is not FROM_USERINFO) before building the
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_input);

        fromType = getIntent().getIntExtra("from_type", 0);

        // Both values are static, so without this reset a previous composer's tags and media would
        // carry over into this one.
        tagArr = "";
        Contants.catchList.clear();

        initView();
    }

    @Override
    protected void initView() {
        CameraPhoto.deleteFile();
        // The dialog's btn_take, btn_choose and btn_cancel clicks come back to this activity's
        // onClick.
        photoDialog = new PhotoDialog(this, this);
        btn_chooseimg = (ImageView) this.findViewById(R.id.btn_chooseimg);
        btn_chooseimg.setOnClickListener(this);

        btn_choosevideo = (ImageView) this.findViewById(R.id.btn_choosevideo);
        btn_choosevideo.setOnClickListener(this);

        chooseimg_view = (HorizontalListView) this.findViewById(R.id.chooseimg_view);

        tag_second_view = (HorizontalListView) this.findViewById(R.id.tag_second_view);

        describe_edit = (EditText) this.findViewById(R.id.describe_edit);
        fontsize_txt = (TextView) this.findViewById(R.id.fontsize_txt);

        goback = (TextView) this.findViewById(R.id.goback);
        goback.setOnClickListener(this);

        commit = (TextView) this.findViewById(R.id.commit);
        commit.setOnClickListener(this);

        gotag = (RelativeLayout) this.findViewById(R.id.gotag);
        gotag.setOnClickListener(this);

        taglist = (RecyclerView) this.findViewById(R.id.taglist);

        tag_second_tip = (TextView) this.findViewById(R.id.tag_second_tip);

        upload_progress = (ProgressBar) this.findViewById(R.id.upload_progress);

        btn_add_link = (ImageView) this.findViewById(R.id.btn_add_link);
        btn_add_link.setOnClickListener(this);
        tv_link = (TextView) this.findViewById(R.id.tv_link);
        // Without LinkMovementMethod, taps on the ClickableSpan that showAddLink puts here would
        // not reach it.
        tv_link.setMovementMethod(LinkMovementMethod.getInstance());
        link_del = (ImageView) this.findViewById(R.id.link_del);
        link_del.setOnClickListener(this);

        // Keeps the counter in sync, for example 12/1000字. When the text grows past num, the
        // character just before the cursor is deleted and the text is set again.
        describe_edit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saved here so afterTextChanged can compare the new length against num.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                fontsize_txt.setText(s.length() + "/" + num + "字");
                selectionStart = describe_edit.getSelectionStart();
                selectionEnd = describe_edit.getSelectionEnd();
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    describe_edit.setText(s);
                    describe_edit.setSelection(tempSelection);
                }
            }
        });
        describe_edit.setMovementMethod(LinkMovementMethod.getInstance());

        studyTagAdapter = new SearchTagAdapter(this, tagsList);
        tag_second_view.setAdapter(studyTagAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        taglist.setLayoutManager(linearLayoutManager);

        List<MoodBean> beanList = UserInfo.getInstance().moodBeanList();
        // Sorts the categories by MoodBean's own ordering before they are shown.
        Collections.sort(beanList);

        // Stored in the tagAdapter field because each row's click handler refreshes the whole list
        // through it.
        tagAdapter = new HorizitalTagAdapter(beanList);
        taglist.setAdapter(tagAdapter);
    }


    /**
     * The Back key asks for confirmation first; returning true consumes the key so the screen does
     * not close without it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(StudyInputActivity.this)
                    .setMessage("退出此次编辑?")
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                // Order of the checks: text must not be empty, then a category must be chosen.
                // Only after both pass do the upload counters reset and the upload chain start.
                if (com.gardeno.tool.TextUtils.isEmpty(com.gardeno.tool.TextUtils.StringValueOf(describe_edit.getText()))) {
                    makeShortToast("请输入内容");
                } else if (tagId < 1) {
                    makeShortToast("请添加标签");
                } else {
                    uploadCount = 0;
                    uploadSuccess.clear();

                    // The blocking dialog is created for type 0 and 1. A video upload also shows
                    // upload_progress, and with type -1 nothing is shown.
                    if (type == 0 || type == 1) {
                        dialog = new HTBaseLoadingProgressDialog(this);
                        dialog.setMessage("正在发文中...");
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }

                    commit();
                }
                break;
            case R.id.goback:
                new AlertDialog.Builder(StudyInputActivity.this)
                        .setMessage("退出此次编辑?")
                        .setCancelable(false)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).create().show();
                break;
            case R.id.link_del:
                linkUrl = null;
                linkName = null;
                tv_link.setText("");
                tv_link.setVisibility(View.GONE);
                link_del.setVisibility(View.GONE);
                break;
            case R.id.btn_choosevideo:
                // Blocks mixing video with images that are already chosen. Because images and
                // video share Contants.catchList, any cached item also counts as the one allowed
                // video.
                if ((type == 0 && !chooseImgList.isEmpty())) {
                    makeShortToast("视频图片不能同时上传");
                } else if (Contants.catchList != null && Contants.catchList.size() >= 1) {
                    makeShortToast("最多上传1段视频");
                } else {
                    // Setting type before the dialog opens sends the dialog's take and choose
                    // buttons down the video branch.
                    type = 1;
                    photoDialog.show();
                    photoDialog.btn_choose.setText("选择视频");
                    photoDialog.btn_take.setText("拍视频");
                }
                break;
            case R.id.btn_chooseimg:
                // The limit of 9 images is checked against the shared cache rather than the
                // preview list.
                if (Contants.catchList != null && Contants.catchList.size() >= 9) {
                    makeShortToast("最多上传9张图片");
                } else if (type == 1 && !chooseImgList.isEmpty()) {
                    makeShortToast("视频图片不能同时上传");
                } else {
                    type = 0;
                    photoDialog.show();
                    photoDialog.btn_choose.setText("选择照片");
                    photoDialog.btn_take.setText("拍照");
                }
                break;
            case R.id.btn_add_link:
                showAddLink();
                break;
            case R.id.gotag:
                // The tag search screen needs the chosen category; it receives it as a string
                // extra, for example tagId 5 becomes "5".
                if (tagId == 0) {
                    makeShortToast("请选择分类");
                } else {
                    Intent startGoTag = new Intent(StudyInputActivity.this, SearchTagActivity.class);
                    startGoTag.putExtra("selectId", tagId + "");
                    startActivity(startGoTag);
                }
                break;
            case R.id.btn_cancel:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                break;
            case R.id.btn_take:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                // Only CAMERA is checked, but the request asks for the extra permissions too.
                // Recording also asks for RECORD_AUDIO.
                if (type == 1) {
                    if (checkPermission(android.Manifest.permission.CAMERA)) {
                        takeVideo();
                    } else {
                        requestPermission(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO}, REQUEST_TAKE_VIDEO_PERMISSION);
                    }
                } else {
                    if (checkPermission(android.Manifest.permission.CAMERA)) {
                        takePhoto();
                    } else {
                        requestPermission(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMEAER_PERMISSION);
                    }
                }
                break;
            case R.id.btn_choose:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                // Both the video and the image pickers depend on WRITE_EXTERNAL_STORAGE being
                // granted.
                if (type == 1) {
                    if (checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        selectVideo();
                    } else {
                        requestPermission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, REQUEST_VIDEO_PERMISSION);
                    }
                } else {
                    if (checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        openPhotoes();
                    } else {
                        requestPermission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, REQUEST_IMAGE_PERMISSION);
                    }
                }
                break;

        }
    }


    /**
     * The popup stays open until the URL is non-empty and passes isUrl. setCancelable(false) stops
     * it from being dismissed any other way.
     */
    private void showAddLink() {
        PopuAddLink popu = new PopuAddLink(this);
        popu.setCancelable(false);
        popu.setCallBack(new PopuAddLink.CallBack() {
            @Override
            public void result(PopupView popupView, String url, String urlName) {
                if (com.gardeno.tool.TextUtils.isEmpty(url)) {
                    makeShortToast("链接不能为空");
                } else if (!com.gardeno.tool.TextUtils.isUrl(url)) {
                    makeShortToast("链接地址不合法");
                } else {
                    // The single asterisk is only a placeholder; the 38x38 link icon ImageSpan
                    // draws over it.
                    String str = "*";
                    SpannableStringBuilder builder1 = new SpannableStringBuilder(str);
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_bluelink);
                    drawable.setBounds(0, 0, 38, 38);
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    builder1.setSpan(imageSpan, str.length() - 1, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // If no name is given, the default label is used both for the visible text and
                    // for the web page title.
                    SpannableStringBuilder builder2 = SpannableStringUtils.getBuilder(com.gardeno.tool.TextUtils.isEmpty(urlName) ? "网页链接" : urlName, StudyInputActivity.this)
                            .setForegroundColor(Color.parseColor("#4EABEB"))
                            .setClickSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(StudyInputActivity.this, WebX5Activity.class);
                                    intent.putExtra("intent_url", url);
                                    intent.putExtra("intent_from_type", 1);
                                    intent.putExtra("intent_title", com.gardeno.tool.TextUtils.isEmpty(urlName) ? "网页链接" : urlName);
                                    startActivity(intent);
                                }
                            })
                            .create();
                    tv_link.setVisibility(View.VISIBLE);
                    link_del.setVisibility(View.VISIBLE);
                    tv_link.setText(builder1.append(builder2));
                    // The values are stored only after a valid URL, so a rejected entry leaves any
                    // earlier link in place.
                    linkUrl = url;
                    linkName = urlName;
                    popupView.dismiss();
                }
            }
        });
        popu.show();
    }


    /**
     * The recorder result comes back under request code 100 with the path in the videoPath extra.
     */
    private void takeVideo() {
        chooseImgList.clear();

        Intent intent = new Intent(StudyInputActivity.this, YWRecordVideoActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * The picker is opened in video mode with a limit of one item. Its result is handled in case
     * 1003, the same case as the image picker.
     */
    private void selectVideo() {
        chooseImgList.clear();
        CameraPhoto.deleteFile();
        CameraPhoto.CreateImageFile();
        Intent startVideo = new Intent(this, PickImgDirActivity.class);
        startVideo.putExtra("fromFlag", "video");
        startVideo.putExtra("intent_max_select_count", 1);
        startActivityForResult(startVideo, 1003);
    }

    /**
     * onActivityResult case 1 reads the captured file from CameraPhoto.uphandpath plus temp.png.
     */
    private void takePhoto() {
        chooseImgList.clear();
        CameraPhoto.CreateImageFile();
        CameraPhoto.launchCamera(this, 1);
    }

    private void openPhotoes() {
        chooseImgList.clear();
        CameraPhoto.CreateImageFile();
        Intent startPhoto = new Intent(this, PickImgDirActivity.class);
        startActivityForResult(startPhoto, 1003);
    }

    /**
     * Each case adds to or reads from Contants.catchList and then rebuilds the preview with
     * GetCameraBitmap.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + JSON.toJSONString(data));
        switch (requestCode) {
            case 1:

                if (resultCode == Activity.RESULT_OK) {
                    String fileName = System.currentTimeMillis() + "_camera";
                    //判断拍照被旋转的角度
                    int degree = CameraPhoto.readPictureDegree(CameraPhoto.uphandpath + "temp.png");
                    String s = CameraPhoto.compressPhoto(this, fileName, CameraPhoto.uphandpath + "temp.png");
                    //把角度为0的直接跳过
                    if (degree != 0) {
                        CameraPhoto.rotaingImageView(degree, BitmapFactory.decodeFile(s));
                    }

                    // The compressed file path, not temp.png, is what goes into the cache and is
                    // uploaded later.
                    Contants.catchList.add(s);
                    GetCameraBitmap();
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    String videoPath = data.getStringExtra("videoPath");

                    Contants.catchList.add(videoPath);
                    GetCameraBitmap();
                }
                break;
            case 1003:
                // Case 1003 does not read the returned Intent. Any result code other than -2
                // rebuilds the preview from Contants.catchList as it stands.
                if (resultCode != -2) {
                    GetCameraBitmap();
                }
                break;
        }
    }

    /**
     * A new adapter is built each time so it gets the current type. An empty cache hides the strip
     * and sets type back to -1, which lets the user choose either media kind again.
     */
    public void GetCameraBitmap() {
        if (!Contants.catchList.isEmpty() && Contants.catchList.size() > 0) {
            chooseImgList.clear();
            chooseImgList.addAll(Contants.catchList);
            chooseimg_view.setVisibility(chooseImgList.size() > 0 ? View.VISIBLE : View.GONE);
            chooseImgAdapter = new StudyChooseImgAdapter(this, chooseImgList, type);
            chooseimg_view.setAdapter(chooseImgAdapter);
            chooseImgAdapter.notifyDataSetChanged();
        } else {
            chooseImgList.clear();
            chooseimg_view.setVisibility(View.GONE);
            type = -1;
        }
    }

    /**
     * Reads the file at the uploadImage_index field. Each success adds the URL and counts it, then
     * either uploads the next file or posts. For example, with 3 images the count reaches 1 and 2
     * and the next image is started each time; at 3 it equals the list size and realCommit runs
     * with 3 URLs.
     */
    private void uploadImage_Photo(int index) {
        String tempFilePath = Contants.catchList.get(uploadImage_index);
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, tempFilePath), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                instance.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                        uploadSuccess.add(url);
                        uploadCount++;
                        if (uploadCount < chooseImgList.size()) {
                            uploadImage_index++;
                            uploadImage_Photo(uploadImage_index);
                        } else {
                            realCommit();
                        }
                    }

                    @Override
                    public void onError(int requestCode) {
                        // An upload error shows a toast and stops the chain, and nothing is
                        // posted.
                        makeShortToast("上传失败");
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            }

            @Override
            public void onTokenError() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * The token request uses kind 1 here and 0 for images, matching the type values.
     */
    private void uploadImage_Video(String path) {
        upload_progress.setVisibility(View.VISIBLE);
        upload_progress.setMax(100);
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(1, path), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                instance.uploadForProgress(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean status, String url, int requestCode, final QiNiuUtils instance) {
                        uploadSuccess.add(url);
                        realCommit();
                    }

                    @Override
                    public void onError(int requestCode) {
                        makeShortToast("上传失败");
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Log.i("uploadVideo", "进度：" + percent);
                        // Qiniu reports percent as a fraction, so 0.37 becomes 37 on the 0 to 100
                        // bar.
                        upload_progress.setProgress((int) (percent * 100));
                    }
                });
            }

            @Override
            public void onTokenError() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }


    /**
     * A post with no media skips uploading and goes straight to realCommit.
     */
    private void uploadImage() {
        if (chooseImgList != null && chooseImgList.size() > 0) {
            if (type == 0) {
                uploadImage_index = 0;
                uploadImage_Photo(uploadImage_index);
            } else {
                uploadImage_index = 0;
                uploadImage_Video(Contants.catchList.get(0));
            }
        } else {
            realCommit();
        }
    }

    private void commit() {
        uploadImage();
    }

    /**
     * Builds the request from the collected state. Any exception while building it is only logged,
     * and the post is still sent with whatever fields were already set.
     */
    private void realCommit() {

        String url = Services.SERVER_URL + "publishblog";
        ReqPublishBlog req = new ReqPublishBlog();


        List<String> dnImageUrls = new ArrayList<>();
        List<String> dnTags = new ArrayList<>();

        try {


            // A post with no media is sent as an image post with an empty URL list.
            if (-1 == type) {
                type = 0;
            }
            if (type == 0) {
                if (uploadSuccess.size() > 0) {
                    for (String path : uploadSuccess) {
                        dnImageUrls.add(path);
                    }
                }
                req.dnImageUrls = dnImageUrls;
            } else {
                // Video posts carry just the one uploaded URL.
                req.dnVedioUrl = uploadSuccess.get(0);
            }

            req.dnArea = tagId;

            String des = String.valueOf(describe_edit.getText());
            // The link name is removed from the body when both are present; only when linkName is
            // empty is the URL removed instead. For example, with linkName Guide, the text "read
            // Guide now" becomes "read  now".
            if (com.gardeno.tool.TextUtils.isNotEmpty(des) && com.gardeno.tool.TextUtils.isNotEmpty(linkName)) {
                if (des.contains(linkName)) {
                    des = des.replace(linkName, "");
                }
            } else if (com.gardeno.tool.TextUtils.isNotEmpty(des) && com.gardeno.tool.TextUtils.isNotEmpty(linkUrl)) {
                des = des.replace(linkUrl, "");
            }

            String desfilter = SensitivewordFilter.getInstance().replaceSensitiveWord(des, 1, "*");

            // Falls back to the unfiltered text if the filter returns an empty result.
            if (com.gardeno.tool.TextUtils.isEmpty(desfilter)) {
                req.dnContent = des;
            } else {
                req.dnContent = desfilter;
            }

            if (tagsList != null && tagsList.size() > 0) {
                for (String tag : tagsList) {
                    dnTags.add(tag);
                }
            }


            req.dnTags = dnTags;
            req.dnLink = linkUrl;
            req.dnLinkName = linkName;
            req.dnUserId = AppConfig.userBean.dnUserId;
            req.dnToken = AppConfig.userBean.dnToken;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.getInstance().postJson(url, new TransToJson(req), new StringCallback() {

            @Override
            public void onSuccessL(String data, RespTrans trans, int requestCode, Response response) {

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                try {
                    JSONObject object = new JSONObject(data);
                    if (trans.isOk()) {
                        Toast.makeText(StudyInputActivity.this, "发文成功", Toast.LENGTH_SHORT).show();
                        // Sets the static refresh flag on MainStudyFragment before this screen
                        // closes.
                        MainStudyFragment.refresh = true;
                        if (fromType == FROM_USERINFO) {
                            Intent intent = new Intent(StudyInputActivity.this, UserStudyActivity.class);
                            intent.putExtra("userId", AppConfig.userBean.dnUserId);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                Toast.makeText(StudyInputActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Field for the category list adapter, used by the row click handler to redraw every row.
     */
    HorizitalTagAdapter tagAdapter;


    /**
     * Shows each category's moodDetail. Selected rows use chromeColor and the rest use a fixed
     * grey.
     */
    public class HorizitalTagAdapter extends RecyclerView.Adapter {
        private List<MoodBean> beanList;

        public HorizitalTagAdapter(List<MoodBean> beanList) {
            this.beanList = beanList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TagViewHolder viewHolder = new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.study_mood_tag, null));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The bean is stored as the view tag so the click handler reads the category of the
            // current row even after the view holder is recycled.
            MoodBean moodBean = beanList.get(position);
            ((TagViewHolder) holder).tvTag.setText(moodBean.moodDetail);
            ((TagViewHolder) holder).tvTag.setTag(moodBean);
            ((TagViewHolder) holder).tvTag.setTextColor(moodBean.selected ? ContextCompat.getColor(mContext, R.color.chromeColor) : Color.parseColor("#BDBDBD"));
        }

        @Override
        public int getItemCount() {
            return beanList.size();
        }


        class TagViewHolder extends RecyclerView.ViewHolder {

            TextView tvTag;

            public TagViewHolder(View itemView) {
                super(itemView);
                tvTag = (TextView) itemView.findViewById(R.id.tag_text);
                tvTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the old selection before marking the new one, then stores the id
                        // in tagId and redraws all rows so only the new one is coloured.
                        if (currentTag != null) {
                            currentTag.selected = false;
                        }
                        currentTag = (MoodBean) v.getTag();
                        currentTag.selected = true;
                        tagId = currentTag.id;
                        tagAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds tagsList from tagArr every time, for example "a,b" gives [a, b]. With tags, the tag
     * strip is shown and the tip is hidden; with none, it is the other way round.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tagsList.clear();
        if (tagArr != null && tagArr.length() > 0) {
            String[] temp = tagArr.split(",");
            for (int i = 0; i < temp.length; i++) {
                tagsList.add(temp[i]);
            }
            studyTagAdapter.notifyDataSetChanged();
            tag_second_view.setVisibility(View.VISIBLE);
            tag_second_tip.setVisibility(View.GONE);
        } else {
            tag_second_view.setVisibility(View.GONE);
            tag_second_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMEAER_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }

        if (requestCode == REQUEST_IMAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPhotoes();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }

        if (requestCode == REQUEST_VIDEO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectVideo();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }

        if (requestCode == REQUEST_TAKE_VIDEO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeVideo();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
