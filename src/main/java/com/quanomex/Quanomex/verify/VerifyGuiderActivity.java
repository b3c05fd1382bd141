/*
 * Runs the consultant onboarding checklist screen, where the user fills in five sections and
 * uploads a signed photo before submitting for review. Five menu entries are built and drawn into
 * a list. A detail request to the server marks which sections are already complete, and each
 * section screen updates its entry through onActivityResult. A photo picked with GalleryFinal is
 * uploaded through QiNiuUtils and posted as the sign data. Its URL is kept in the show_img tag,
 * which VerifyGuiderModel.submitGuider checks together with checkMenuItems. The model receives the
 * menu and submit clicks, so it must exist before the views are wired.
 */
package com.quanomex.Quanomex.verify;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.VerifyGuider;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqGuiderVerifyBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.ReqVerifyGuiderDetailBean;
import com.quanomex.Quanomex.bean.UploadBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.verify.GuiderVerifyBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderBaseinfoBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderEduBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderJobBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderOtherBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderSignBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderVerifiedBean;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.quanomex.Quanomex.web.WebActivity;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Acts as the view half of the screen: it owns the widgets, the menu state and the photo upload,
 * while VerifyGuiderModel handles section navigation and the final submission.
 */
public class VerifyGuiderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 记录页面提交状态,0未做任何操作,1有修改,2已提交
     */
    protected int status = 0;
    private LinearLayout menuLayout;
    protected ImageView show_img;
    private ImageView submit_icon, cancel_upload;
    private Button submit;

    private RelativeLayout upload_aptitude_btn;
    private TextView submit_btn_txt;

    /**
     * 检查所有项的选中项
     */
    protected List<MenuItem> checkMenuItems;

    /**
     * 所有的菜单项
     */
    protected List<MenuItem> menuItems;
    private AlertDialog mExitDialog;
    /**
     * For each picked photo, fetches an upload token keyed by the photo path and then uploads the
     * file. On success, the returned URL is stored, the preview is shown, the upload button is
     * disabled and the sign data is posted.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (PhotoInfo photo : resultList) {
                    QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, photo.getPhotoPath()), new QiNiuUtils.OnTokenHandler() {
                        @Override
                        public void onTokenError() {
                            makeShortToast("上传失败");
                        }

                        @Override
                        public void onResult(String token, QiNiuUtils instance) {
                            instance.upload(new QiNiuUtils.OnUploadHandler() {
                                @Override
                                public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                                    String uploadImgName = url;
                                    // The tag is the upload state: an empty string means no photo,
                                    // and submitGuider refuses to submit while it is empty or
                                    // null.
                                    show_img.setTag(uploadImgName);
                                    ImageLoader.getInstance().displayImage(uploadImgName, show_img);
                                    show_img.setVisibility(View.VISIBLE);
                                    submit_icon.setVisibility(View.VISIBLE);
                                    cancel_upload.setVisibility(View.VISIBLE);

                                    submit_btn_txt.setText("上传成功");
                                    upload_aptitude_btn.setEnabled(false);
                                    // Posts at once, so the server has the sign URL before the
                                    // final submission.
                                    submitSign(uploadImgName);
                                }

                                @Override
                                public void onError(int requestCode) {
                                    makeShortToast("上传失败");
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(VerifyGuiderActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quanomex.Quanomex.R.layout.activity_verify_guider);
        // Must come before initView, because initView and initMenuContent register model as the
        // click listener; creating it later would attach a null listener.
        model = new VerifyGuiderModel(this);
        checkMenuItems = new ArrayList<>();
        menuItems = new ArrayList<>();
        // Each id is also the entry's list position, its row view id and the request code the
        // model uses. onActivityResult relies on this by calling menuItems.get(requestCode).
        MenuItem menuItem = new MenuItem(0, "实名认证", false);
        menuItems.add(menuItem);
        // Only ids 0, 1 and 2 go into checkMenuItems, so education and other are optional for
        // submission. Both lists hold the same objects, so changing checked in one list shows in
        // the other.
        checkMenuItems.add(menuItem);
        menuItem = new MenuItem(1, "基本信息", false);
        menuItems.add(menuItem);
        checkMenuItems.add(menuItem);
        menuItem = new MenuItem(2, "职业信息", false);
        menuItems.add(menuItem);
        checkMenuItems.add(menuItem);
        menuItem = new MenuItem(3, "教育经历", false);
        menuItems.add(menuItem);
        menuItem = new MenuItem(4, "其他", false);
        menuItems.add(menuItem);
        initView();
        // initData runs after initView, because its async callback redraws rows into menuLayout,
        // which initView assigns.
        initData();
        model.uiCreated();
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        submit = ((Button) findViewById(R.id.verify_guider_submit));
        submit.setOnClickListener(model);
        TextView textview = (TextView) findViewById(R.id.verify_guider_top_tip);
        String txt = TextUtils.StringValueOf(textview.getText());
        // Finds the phrase in the layout text and spans it from ix to lg. For example, a phrase
        // starting at index 5 gives a span of 5 to 9, since the phrase is four characters long.
        int ix = txt.indexOf("入驻流程");
        int lg = ix + "入驻流程".length();
        SpannableStringBuilder style = new SpannableStringBuilder(txt);
        // Paints the first character of the tip red.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.chromeColor)), ix, lg, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span forwards taps to this activity's onClick with the TextView as the view, so the
        // switch there matches R.id.verify_guider_top_tip. LinkMovementMethod is needed for the
        // span to receive taps at all.
        style.setSpan(new ClickSpannable(this), ix, lg, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(style);

        textview = (TextView) findViewById(R.id.tip2);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        Spannable span = new SpannableString(textview.getText());
        span.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.setText(span);
        textview = (TextView) findViewById(R.id.tip3);
        txt = TextUtils.StringValueOf(textview.getText());
        ix = txt.indexOf("《咨询师入驻协议》");
        lg = ix + "《咨询师入驻协议》".length();
        style = new SpannableStringBuilder(txt);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.chromeColor)), ix, lg, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickSpannable(this), ix, lg, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(style);

        show_img = (ImageView) findViewById(R.id.show_img);

        upload_aptitude_btn = ((RelativeLayout) findViewById(R.id.upload_aptitude_btn));
        submit_btn_txt = ((TextView) findViewById(R.id.submit_btn_txt));
        submit_icon = ((ImageView) findViewById(R.id.submit_icon));
        cancel_upload = ((ImageView) findViewById(R.id.cancel_upload));

        // Starts in the no-photo state: the tag is empty, the preview is hidden and the upload
        // button is enabled.
        show_img.setTag("");
        show_img.setVisibility(View.GONE);
        submit_icon.setVisibility(View.GONE);
        cancel_upload.setVisibility(View.GONE);
        submit_btn_txt.setText("上传照片");
        upload_aptitude_btn.setEnabled(true);
        upload_aptitude_btn.setBackgroundResource(R.drawable.verify_upload_sign);
        upload_aptitude_btn.setOnClickListener(VerifyGuiderActivity.this);
        cancel_upload.setOnClickListener(VerifyGuiderActivity.this);
        menuLayout = (LinearLayout) findViewById(R.id.verify_guider_menu_item);
        initMenuContent();
    }

    /**
     * Rebuilds every row from menuItems on each call, so it is called again after any checked flag
     * changes. Each row's view id is set to the item id, so the model's onClick can switch on 0 to
     * 4.
     */
    private void initMenuContent() {
        menuLayout.removeAllViews();
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem menuItem = menuItems.get(i);
            View view = getLayoutInflater().inflate(R.layout.activity_verify_guider_menu_item, menuLayout, false);
            view.setTag(menuItem);
            view.setId(menuItem.id);
            view.setOnClickListener(model);
            TextView txtView = (TextView) view.findViewById(R.id.verify_guider_menu_item_label);
            txtView.setText(menuItem.name);
            ImageView imgView = (ImageView) view.findViewById(R.id.verify_guider_menu_item_check);
            // Maps the boolean checked flag to a check or uncheck drawable.
            imgView.setImageResource(VerifyGuider.menu.getChecked(menuItem.checked));
            menuLayout.addView(view);
        }
    }

    /**
     * Without a logged-in user no request is sent, and all entries stay unchecked.
     * MyApplication.fromUserZone chooses which detail endpoint is queried.
     */
    private void initData() {
        ReqVerifyGuiderDetailBean reqbean = new ReqVerifyGuiderDetailBean();
        if (AppConfig.userBean != null) {
            reqbean.dnDoctorId = AppConfig.userBean.dnUserId;
        } else return;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + (MyApplication.fromUserZone ? "doctortempdetail" : "doctordetail"), new TransToJson(reqbean), new DetailStringCallback());
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 10 from a section screen leaves every entry untouched. Otherwise,
        // RESULT_OK checks the entry and any other code, including cancel, unchecks it.
        if (resultCode != 10) {
            if (status == 0) status = 1;
            MenuItem item = menuItems.get(requestCode);
            item.checked = resultCode == RESULT_OK;
            initMenuContent();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The guard stops a second dialog from opening while one is showing. "Confirm exit" either
     * just finishes the screen (fromUserZone) or goes to login and clears the user data. "Submit"
     * runs the model's validation and upload.
     */
    private void exit() {
        if (mExitDialog == null || !mExitDialog.isShowing()) {
            mExitDialog = new AlertDialog.Builder(mContext).setMessage("您填写的信息提交审核后才能生效，是否放弃？")
                    .setCancelable(false)
                    .setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (MyApplication.fromUserZone) VerifyGuiderActivity.this.finish();
                            else {
                                jumpActivity(LoginActivity.class);
                                MyApplication.getInstance().clearUserData();
                            }
                        }
                    }).setPositiveButton("提交审核", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((VerifyGuiderModel) model).submitGuider();
                            dialog.cancel();
                        }
                    }).create();
            mExitDialog.show();
            // Sets the title text size to 14 on whichever title view is found: first the support
            // library id, then the platform id.
            final TextView msgView = (TextView) mExitDialog.findViewById(R.id.alertTitle);
            if (msgView != null) {
                msgView.setTextSize(14);
            } else {
                final TextView msgViewByS = (TextView) mExitDialog.findViewById(android.R.id.title);
                if (msgViewByS != null) msgViewByS.setTextSize(14);
            }
        }
    }

    /**
     * Handles the upload and cancel buttons, plus span taps forwarded by ClickSpannable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_aptitude_btn:
                // With camera access, the picker opens at once. Otherwise both permissions are
                // requested, and the picker opens from onRequestPermissionsResult.
                if (checkPermission(Manifest.permission.CAMERA)) {
                    GalleryFinal.openGallerySingle(1, mOnHanlderResultCallback);
                } else {
                    requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_CAMEAER_PERMISSION);
                }
                break;
            // Cancel only resets the local state: the empty tag makes submitGuider demand a new
            // photo. Nothing is sent to the server here.
            case R.id.cancel_upload:
                show_img.setTag("");
                show_img.setVisibility(View.GONE);
                submit_icon.setVisibility(View.GONE);
                cancel_upload.setVisibility(View.GONE);

                submit_btn_txt.setText("上传照片");
                upload_aptitude_btn.setEnabled(true);
                upload_aptitude_btn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);

                break;
            case R.id.verify_guider_top_tip:
                // Passes the page address to WebActivity under the "url" key.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.portal-site.example/standard.html");
                openActivity(WebActivity.class, bundle);
                break;
            case R.id.tip3:
                Bundle bundle_ = new Bundle();
                bundle_.putString("url", "http://www.portal-site.example/agreement-doctor.html");
                openActivity(WebActivity.class, bundle_);
                break;
            default:
                break;
        }
    }

    /**
     * Holds one checklist row. Its id is both its list index and its row view id, and checked is
     * changed in place by the callbacks.
     */
    class MenuItem {
        public String name;
        public int id;
        public boolean checked;

        public MenuItem(int id, String name, boolean checked) {
            this.name = name;
            this.id = id;
            this.checked = checked;
        }
    }

    /**
     * Parses an UploadBean and applies the same success steps as the QiNiuUtils upload path, using
     * dnFileUrl as the image URL.
     */
    private class UploadStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (trans.isOk()) {
                UploadBean uploadBean = trans.toJavaObj(UploadBean.class);
                String uploadImgName = uploadBean.dnFileUrl;
                show_img.setTag(uploadImgName);
                ImageLoader.getInstance().displayImage(uploadImgName, show_img);
                show_img.setVisibility(View.VISIBLE);
                submit_icon.setVisibility(View.VISIBLE);
                cancel_upload.setVisibility(View.VISIBLE);

                submit_btn_txt.setText("上传成功");
                upload_aptitude_btn.setEnabled(false);
                submitSign(uploadBean.dnFileUrl);
            } else {
                Toast.makeText(VerifyGuiderActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses the raw string s again rather than using trans. If any of the five section checks
     * passes, the server bean replaces MyApplication.guiderVerifyBean. If none pass, the bean
     * already stored on MyApplication is used instead, so progress saved there is kept.
     */
    private class DetailStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            RespTrans respTrans = JSON.parseObject(s, RespTrans.class);
            if (respTrans == null) return;
            GuiderVerifyBean guiderVerifyBean = respTrans.toJavaObj(GuiderVerifyBean.class);
            if (guiderVerifyBean == null) return;
            if (guiderVerifyBean.getVerifiedBean().check() || guiderVerifyBean.getBaseinfoBean().check() ||
                    guiderVerifyBean.getJobBean().check() || guiderVerifyBean.getEduBean().check() ||
                    guiderVerifyBean.getSignBean().check()) {
                MyApplication.guiderVerifyBean = guiderVerifyBean;
            } else {
                guiderVerifyBean = MyApplication.guiderVerifyBean;
            }
            //实名认证检测
            VerifyGuiderVerifiedBean verifiedBean = guiderVerifyBean.getVerifiedBean();
            MenuItem menuItem = menuItems.get(0);
            menuItem.checked = verifiedBean.check();
            //基本资料检测
            VerifyGuiderBaseinfoBean baseinfoBean = guiderVerifyBean.getBaseinfoBean();
            menuItem = menuItems.get(1);
            // Base info counts as complete only when dnAptitudeType is at least 1, the aptitude
            // URL, email and bound phone are all non-empty, and checkSkills returns false. For
            // example, dnAptitudeType 0 leaves the entry unchecked whatever the other fields hold.
            menuItem.checked = !(baseinfoBean.dnAptitudeType < 1 ||
                    TextUtils.isEmpty(baseinfoBean.dnAptitudeUrl) ||
                    TextUtils.isEmpty(baseinfoBean.dnEmail) ||
                    TextUtils.isEmpty(baseinfoBean.getDnBingPhone()) ||
                    checkSkills(baseinfoBean));
            VerifyGuiderJobBean jobBean = guiderVerifyBean.getJobBean();
            menuItem = menuItems.get(2);
            menuItem.checked = jobBean.check();
            //教育经历检测
            VerifyGuiderEduBean eduBean = guiderVerifyBean.getEduBean();
            menuItem = menuItems.get(3);
            menuItem.checked = eduBean.check();
            //其他检测
            VerifyGuiderOtherBean otherBean = guiderVerifyBean.getOtherBean();
            menuItem = menuItems.get(4);
            menuItem.checked = otherBean.check();

            initMenuContent();
        }

        @Override
        public void onErrorL(int requestCode, Response response) {
            super.onErrorL(requestCode, response);
        }
    }

    /**
     * Adapts a View.OnClickListener into a ClickableSpan, so part of a TextView can route taps to
     * the activity's onClick.
     */
    private class ClickSpannable extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener onClickListener;

        public ClickSpannable(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(View widget) {
            onClickListener.onClick(widget);
        }
    }

    /**
     * Returns true when skills are missing: a null or empty map, or any category whose list is
     * null or empty. For example, {a:[x], b:[]} gives true, while {a:[x]} gives false.
     */
    private boolean checkSkills(VerifyGuiderBaseinfoBean baseinfoBean) {
        if (baseinfoBean.dnSkillDetail != null && baseinfoBean.dnSkillDetail.size() != 0) {
            for (List<String> skills : baseinfoBean.dnSkillDetail.values())
                if (skills == null || skills.size() == 0)
                    return true;
            return false;
        }
        return true;
    }

    private void submitSign(String url) {
        // Writes the URL into the shared bean before reading its sign bean, so the request carries
        // the new URL. MyApplication.guiderVerifyBean must already be non-null here.
        MyApplication.guiderVerifyBean.dnWriting = url;
        VerifyGuiderSignBean signBean = MyApplication.guiderVerifyBean.getSignBean();
        ReqGuiderVerifyBean reqbean = new ReqGuiderVerifyBean(signBean);
        UserBean userBean = AppConfig.userBean;
        if (userBean == null) makeShortToast("未获取到登录信息");
        else {
            reqbean.dnUserId = userBean.dnUserId;
            reqbean.dnToken = userBean.dnToken;
            TransToJson transToJson = new TransToJson(reqbean);
            // Serializes to a JSON string first, unlike the other posts, which pass the
            // TransToJson object.
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subrealinfo", com.alibaba.fastjson.JSON.toJSONString(transToJson), new StringCallback() {
                @Override
                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                    // Success only moves status from 1 to 2. The response body is not checked.
                    if (status == 1) status = 2;
                }
            });
        }
    }

    /**
     * Request code that ties the permission request in onClick to its result here.
     */
    private static final int REQUEST_CAMEAER_PERMISSION = 0x02;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMEAER_PERMISSION:
                // Only grantResults[0], the camera result, is checked. On grant the picker opens
                // with request code 3; otherwise a permission dialog is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GalleryFinal.openGallerySingle(3, mOnHanlderResultCallback);
                } else {
                    UpdatePermissionUtils.showPermissionDialog(this);
                }
                break;
        }
    }
}
