/*
 * Controller behind the guide verification form: it handles every click on the screen, picks
 * images through GalleryFinal, uploads them to Qiniu and submits the form as JSON. Request codes
 * 1, 2 and 3 (ID front, ID back, avatar) run through permission requests, picker results and
 * upload callbacks, so one code decides which URL field and view an image ends up in. The avatar
 * takes a detour through a square crop that the activity's onActivityResult sends back into
 * uploadImage. The uploadSuccess flag, shared between uploadImage and submit, blocks submission
 * while an upload is pending. A successful submit stores the data in
 * MyApplication.guiderVerifyBean and finishes the screen with RESULT_OK.
 */
package com.quanomex.Quanomex.verify;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqGuiderVerifyBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderVerifiedBean;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.gardeno.QiNiuUtils;
import com.gardeno.base.BaseModel;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.KeyboardUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

import okhttp3.Response;

public class VerifyGuiderVerifiedModel extends BaseModel implements View.OnFocusChangeListener,View.OnTouchListener{
    private VerifyGuiderVerifiedActivity activity;
    private KeyboardUtil keyboardUtil;
    private FunctionConfig functionConfig;
    private FunctionConfig functionAvatarConfig;
    /**
     * Starts true so the form can be submitted before any upload. uploadImage sets it false, and
     * each of its callbacks sets it back to true.
     */
    private boolean uploadSuccess=true;
    /**
     * Remote URLs of the uploaded images. They are set by the upload callbacks or by the
     * activity's prefill, and submission requires all three.
     */
    protected String avatarUrl;
    protected String IDZUrl;
    protected String IDFUrl;



    public VerifyGuiderVerifiedModel(VerifyGuiderVerifiedActivity context) {
        super(context);
        this.activity=context;
        functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(1)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(false)
                .setEnableCamera(true)
                .setCropWidth(600)
                .setCropHeight(600)
                .setCropSquare(true)
                .setForceCrop(true)
                .setForceCropEdit(false)
                .setEnablePreview(true)
                .build();
        functionAvatarConfig=new FunctionConfig.Builder()
                .setMutiSelectMaxSize(1)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(false)
                .setEnableCamera(true)
                .setCropWidth(800)
                .setCropHeight(800)
                .setCropSquare(true)
                .setEnablePreview(true)
                .build();
    }
    /**
     * The same values as the activity's constants, because the permission result arrives in the
     * activity.
     */
    private static final int REQUEST_CAMEAER_PERMISSION1 = 1;      // 申请相机权限
    private static final int REQUEST_CAMEAER_PERMISSION2 = 2;
    private static final int REQUEST_CAMEAER_PERMISSION3 = 3;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_back:
                // Backing out reports RESULT_OK only when checkInput passes. The screen closes
                // either way.
                if(this.checkInput()){
                    activity.setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case R.id.verify_guider_photo://头像
                // Only CAMERA is checked, but storage read access is requested along with it.
                // After a grant the activity calls the same takephoto method.
                if(activity.checkPermission(permission.CAMERA)){
                    takephoto3();
                }else {
                    activity.requestPermission(new String[]{permission.CAMERA,permission.READ_EXTERNAL_STORAGE},REQUEST_CAMEAER_PERMISSION3);
                }
                break;
            case R.id.verify_guider_idcard_z://身份证正面
                if(activity.checkPermission(permission.CAMERA)){
                    takephoto1();
                }else {
                    activity.requestPermission(new String[]{permission.CAMERA,permission.READ_EXTERNAL_STORAGE},REQUEST_CAMEAER_PERMISSION1);
                }
                break;
            case R.id.verify_guider_idcard_f://身份证反面
                if(activity.checkPermission(permission.CAMERA)){
                    takephoto2();
                }else {
                    activity.requestPermission(new String[]{permission.CAMERA,permission.READ_EXTERNAL_STORAGE},REQUEST_CAMEAER_PERMISSION2);
                }
                break;
            case R.id.verify_guider_idcard_submit:
                // Submission is refused while an upload is still pending, so a URL that is still
                // empty or stale is not sent.
                if(!uploadSuccess){
                    this.makeShortToast("请等待上传完成");
                    break;
                }
                //提交导游资料
                String name= activity.verifyGuiderName.getText().toString();
                String idCard=null;
                try {
                    // A non-empty return value is treated as the error message to show. The number
                    // is validated in lower case, but the value stored keeps its original case.
                    if(!IDCard.IDCardValidate(TextUtils.StringValueOf(activity.verifyGuideriIDCard.getText()).toLowerCase()).isEmpty()){
                        this.makeShortToast(IDCard.IDCardValidate(TextUtils.StringValueOf(activity.verifyGuideriIDCard.getText()).toLowerCase()));
                        break;
                    }else{
                        idCard=TextUtils.StringValueOf(activity.verifyGuideriIDCard.getText());
                    }
                } catch (ParseException e) {
                    // A parse failure during validation closes the whole screen, not just this
                    // submission.
                    this.makeShortToast("身份证有误!");
                    finish();
                    break;
                }
                // The checks run in this order: avatar, name, ID front, ID back. Only the first
                // missing item is reported.
                if(TextUtils.isEmpty(avatarUrl)){
                    this.makeShortToast("请上传职业照");
                    break;
                }
                if(TextUtils.isEmpty(name)){
                    this.makeShortToast("请输入您的真实姓名");
                    break;
                }
                if(TextUtils.isEmpty(IDZUrl)){
                    this.makeShortToast("请上传您的身份证正面");
                    break;
                }
                if(TextUtils.isEmpty(IDFUrl)){
                    this.makeShortToast("请上传您的身份证反面");
                    break;
                }
                // The shared bean is updated before the request is sent, so the entered values
                // stay even if the login check or the request fails.
                VerifyGuiderVerifiedBean bean=MyApplication.guiderVerifyBean.getVerifiedBean();
                bean.dnPhotoUrl=avatarUrl;
                bean.dnRealName=name;
                bean.dnIDCard=idCard;
                bean.dnIDCardSide1Url=IDZUrl;
                bean.dnIDCardSide2Url=IDFUrl;
                MyApplication.guiderVerifyBean.setVerifiedBean(bean);
                ReqGuiderVerifyBean reqBean=new ReqGuiderVerifyBean(bean);
                UserBean userBean= AppConfig.userBean;
                if(userBean==null){
                    this.makeShortToast("未获取到登录信息");
                    break;
                }
                reqBean.dnUserId=userBean.dnUserId;
                reqBean.dnToken=userBean.dnToken;
                // The POST goes to the "subrealinfo" endpoint. Its response is handled in
                // SubmitStringCallback.
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL+"subrealinfo",new TransToJson(reqBean),new SubmitStringCallback());
                break;
        }
    }

    /**
     * The request code passed here comes back in the picker callback and is then carried through
     * the upload, choosing the ID front (1), ID back (2) or avatar (3).
     */
    public void takephoto1(){
        GalleryFinal.openGallerySingle(1, mOnHanlderResultCallback);
    }

    public void takephoto2(){
        GalleryFinal.openGallerySingle(2, mOnHanlderResultCallback);
    }

    public void takephoto3(){
        GalleryFinal.openGallerySingle(3, mOnHanlderResultCallback);
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            String filePath = null;
            if(resultList != null) {
                filePath = resultList.get(0).getPhotoPath();
            }
            switch (reqeustCode){
                // 头像先裁剪，裁剪结果在 onActivityResult 中上传
                case 3:
                    // The avatar is not uploaded here. It is cropped under request code 100, and
                    // the activity's onActivityResult uploads the cropped file with code 3.
                    ImageFactory.ImageSquareCROP(activity,filePath,100);
                    break;
            }
            if(reqeustCode != 3){
                uploadImage(filePath, reqeustCode);
            }

        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            makeShortToast(errorMsg);
        }
    };

    @Override
    public void uiCreated() {
        // Needs the ID card field the activity finds in initView, so it is called after initView.
        // hideIDCardKeyboard and onFocusChange depend on this instance.
        keyboardUtil=new KeyboardUtil(mContext,activity, activity.verifyGuideriIDCard);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(activity.verifyGuideriIDCard.isFocused()){
            keyboardUtil.showKeyboard();
            activity.verifyGuideriIDCard.setSelection(activity.verifyGuideriIDCard.getText().length());

        }else{
            keyboardUtil.hideKeyboard();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.verifyGuideriIDCard.getWindowToken(), 0); //强制隐藏键盘
        activity.verifyGuideriIDCard.requestFocus();
        return true;
    }

    /**
     * Returns whether the custom keyboard was open before this call, which the activity uses to
     * decide whether back closes the screen.
     */
    public boolean hideIDCardKeyboard(){
        boolean result=keyboardUtil.keyboardVisibled();
        if(result)
            keyboardUtil.hideKeyboard();
        return result;
    }

    /**
     * A looser check than submit: a non-empty name, an ID number of exactly 15 or 18 characters
     * and both ID card URLs. For example, a 17-character number fails.
     */
    public boolean checkInput(){
        String name=activity.verifyGuiderName.getText().toString();
        String idCard= activity.verifyGuideriIDCard.getText().toString();
        String idCardZ= activity.idCardZ.getTag().toString();
        String idCardF= activity.idCardF.getTag().toString();
        if(TextUtils.isEmpty(name)||TextUtils.isEmpty(idCard)||(idCard.length()!=15&&idCard.length()!=18)||TextUtils.isEmpty(IDZUrl)||TextUtils.isEmpty(IDFUrl)){
            return false;
        }
        return true;
    }

    /**
     * First fetches an upload token, then uploads the file. The request code travels inside
     * ReqQiniuToken and comes back in the upload callback.
     */
    protected void uploadImage(String filePath, final int reqeustCode) {
        uploadSuccess=false;
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, filePath, reqeustCode), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                instance.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                        // The flag is reset on success, upload error and token error alike, so
                        // submission is unlocked again.
                        uploadSuccess=true;
                        if (status) {
                            switch (requestCode) {
                                case 1:
                                    IDZUrl=url;
                                    ImageLoader.getInstance().displayImage(url,activity.idCardZ);
                                    break;
                                case 2:
                                    IDFUrl=url;
                                    ImageLoader.getInstance().displayImage(url,activity.idCardF);
                                    break;
                                case 3:
                                    avatarUrl=url;
                                    ImageLoader.getInstance().displayImage(url,activity.mUploadAvatar);
                                    // The avatar came from the crop step, so the cropped cache
                                    // file is deleted once its URL is stored.
                                    ImageFactory.delCacheFile();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(int requestCode) {
                        // On failure the view goes back to its placeholder image, but the URL
                        // field keeps any earlier value.
                        uploadSuccess=true;
                        switch (requestCode){
                            case 1:
                                activity.idCardZ.setImageResource(R.mipmap.img_sh_rx);
                                break;
                            case 2:
                                activity.idCardF.setImageResource(R.mipmap.img_sh_gh);
                                break;
                            case 3:
                                activity.mUploadAvatar.setImageResource(R.mipmap.avatar_default);
                                break;
                        }
                        makeShortToast("上传出错，请重新选择");
                    }
                });
            }

            @Override
            public void onTokenError() {
                uploadSuccess=true;
            }
        });
    }
    /**
     * On a response the server marks as OK, the screen closes with RESULT_OK; otherwise it stays
     * open and a failure toast is shown.
     */
    private class SubmitStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String s, RespTrans trans,int requestCode,Response response) {
            if(!trans.isOk()){
                makeShortToast("提交失败");
                return;
            }
            activity.setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
