/*
 * Screen where a guide enters a real name and ID card number and uploads a professional photo plus
 * both sides of the ID card. It creates a VerifyGuiderVerifiedModel that acts as click listener
 * for every button, and passes permission results and the avatar crop result on to that model. It
 * prefills fields and the model's URLs from MyApplication.guiderVerifyBean, so earlier data
 * reappears on the form. The order in onCreate matters: the model must exist before initView
 * registers it as listener, and uiCreated needs the ID card field that initView looks up.
 */
package com.quanomex.Quanomex.verify;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderVerifiedBean;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.gardeno.tool.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VerifyGuiderVerifiedActivity extends BaseActivity {
    protected ImageView mUploadAvatar;
    protected EditText verifyGuideriIDCard;
    protected EditText verifyGuiderName;

    private ImageView back;

    protected ImageView idCardZ;
    protected ImageView idCardF;
    public Button submit;
    /**
     * These codes must equal the model's own REQUEST_CAMEAER_PERMISSION constants: the model sends
     * the request and this activity receives the result.
     */
    private final static int REQUEST_CAMEAER_PERMISSION1 = 1;      // 申请相机权限
    private final static int REQUEST_CAMEAER_PERMISSION2 = 2;
    private final static int REQUEST_CAMEAER_PERMISSION3 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_guider_verified);
        // The model is built before initView because initView casts it and registers it as the
        // listener on each clickable view.
        this.model=new VerifyGuiderVerifiedModel(this);
        initView();
        model.uiCreated();
        initData();
    }

    @Override
    protected void initView() {
        mUploadAvatar=(ImageView) findViewById(R.id.verify_guider_photo);
        verifyGuideriIDCard=(EditText) findViewById(R.id.verify_guider_idcard);
        verifyGuiderName=(EditText) findViewById(R.id.verify_guider_name);
        back=(ImageView) findViewById(R.id.activity_back);
        idCardZ=(ImageView) findViewById(R.id.verify_guider_idcard_z);
        idCardF=(ImageView) findViewById(R.id.verify_guider_idcard_f);
        // The tags start as an empty string because the model's checkInput calls
        // getTag().toString() on both ID card views, which would throw on a null tag.
        idCardZ.setTag("");
        idCardF.setTag("");
        mUploadAvatar.setOnClickListener(((VerifyGuiderVerifiedModel)model));
        idCardZ.setOnClickListener(((VerifyGuiderVerifiedModel)model));
        idCardF.setOnClickListener(((VerifyGuiderVerifiedModel)model));
        back.setOnClickListener((VerifyGuiderVerifiedModel)model);
        submit=(Button) findViewById(R.id.verify_guider_idcard_submit);
        submit.setOnClickListener(((VerifyGuiderVerifiedModel)model));
    }

    private void initData(){
        // Prefill: only non-empty URLs are shown, set as tags and copied into the model. That lets
        // a resubmission pass the model's checks without uploading the same images again.
        VerifyGuiderVerifiedBean bean=MyApplication.guiderVerifyBean.getVerifiedBean();
        if(bean!=null){
            verifyGuiderName.setText(bean.dnRealName);
            verifyGuideriIDCard.setText(bean.dnIDCard);
            if(TextUtils.isNotEmpty(bean.dnPhotoUrl)){
                ImageLoader.getInstance().displayImage(bean.dnPhotoUrl,mUploadAvatar);
                mUploadAvatar.setTag(bean.dnPhotoUrl);
                ((VerifyGuiderVerifiedModel)model).avatarUrl=bean.dnPhotoUrl;
            }
            if(TextUtils.isNotEmpty(bean.dnIDCardSide1Url)){
                ImageLoader.getInstance().displayImage(bean.dnIDCardSide1Url,idCardZ);
                idCardZ.setTag(bean.dnIDCardSide1Url);
                ((VerifyGuiderVerifiedModel)model).IDZUrl=bean.dnIDCardSide1Url;
            }
            if(TextUtils.isNotEmpty(bean.dnIDCardSide2Url)){
                ImageLoader.getInstance().displayImage(bean.dnIDCardSide2Url,idCardF);
                idCardF.setTag(bean.dnIDCardSide2Url);
                ((VerifyGuiderVerifiedModel)model).IDFUrl=bean.dnIDCardSide2Url;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The result code 10 is set first, but the model's back handling may later replace it with
        // RESULT_OK.
        setResult(10);
        // If the custom ID card keyboard was open, this back press only closes it and the screen
        // stays.
        if(!((VerifyGuiderVerifiedModel)model).hideIDCardKeyboard()){
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the permission request was interrupted, so no photo flow
        // starts.
        if (grantResults.length == 0) {
            return;
        }
        // Each request code reopens the picker for the view that asked: 1 is the ID front, 2 the
        // ID back, 3 the avatar. A denial shows the permission dialog instead.
        if (requestCode == REQUEST_CAMEAER_PERMISSION2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ((VerifyGuiderVerifiedModel)model).takephoto2();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        if (requestCode == REQUEST_CAMEAER_PERMISSION1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((VerifyGuiderVerifiedModel)model).takephoto1();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        if (requestCode == REQUEST_CAMEAER_PERMISSION3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((VerifyGuiderVerifiedModel)model).takephoto3();
            } else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the square crop the model starts for the avatar. The cropped file in
        // ImageFactory.cacheFile is uploaded under code 3, which stores the result as the avatar
        // URL.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (ImageFactory.cacheFile == null) {
                return;
            }
            String imagePath = ImageFactory.cacheFile.getAbsolutePath();
            ((VerifyGuiderVerifiedModel) model).uploadImage(imagePath, 3);
        }
    }
}
