/*
 * Bottom-anchored popup that lets the user take or pick an avatar photo, with an optional switch
 * for a virtual avatar. Button taps check CAMERA and READ_EXTERNAL_STORAGE through the hosting
 * UserInfoActivity, then either start capture or ask for the permissions, and results return to
 * that activity by request code. show() stores the picker limit and syncs the switch from
 * AppConfig.userBean. Each switch change greys or restores both photo buttons and posts the new
 * value to the server, which updates the shared user bean on success.
 */
package com.quanomex.Quanomex.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqUpdateUserInfo;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.photo.ui.PickImgDirActivity;
import com.quanomex.Quanomex.photo.utils.CameraPhoto;
import com.quanomex.Quanomex.photo.utils.Contants;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;

import okhttp3.Response;

public class UserInfoPhotoPopup extends PopupView implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private TextView btn_take, btn_choose,btn_cancel;
    private Context mContext;
    /**
     * Selection limit passed to PickImgDirActivity; it stays 0 until show() sets it.
     */
    private int maxCount;  //最大照片数
    /**
     * Row holding the virtual-avatar switch; show() shows or hides it.
     */
    private RelativeLayout mLayout;
    private Switch avatar_switch;
    public UserInfoPhotoPopup(Context context) {
        super(context);
        mContext = context;
        // params comes from PopupView; its gravity is set before inflating so the popup sits at
        // the bottom of the screen.
        params.gravity = Gravity.BOTTOM;

        inflate(R.layout.popup_userinfo_photo);

        mLayout = (RelativeLayout) findViewById(R.id.rl_avatar_switch);
        avatar_switch = (Switch) findViewById(R.id.avatar_switch);
        avatar_switch.setOnCheckedChangeListener(this);
        btn_take = (TextView) findViewById(R.id.btn_take);
        btn_take.setOnClickListener(this);

        btn_choose = (TextView) findViewById(R.id.btn_choose);
        btn_choose.setOnClickListener(this);

        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.btn_cancel:
               dismiss();
               break;
           case R.id.btn_take:
               // Only a UserInfoActivity host can check or request permissions here; with any
               // other Context the tap does nothing.
               if (mContext instanceof UserInfoActivity){
                   UserInfoActivity userInfoActivity = (UserInfoActivity)mContext;
                   // Both permissions must be granted. Otherwise they are requested with code 1
                   // here and code 2 for choosing, which keeps the two pending actions apart.
                   if (userInfoActivity.checkPermission(Manifest.permission.CAMERA) && userInfoActivity.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                       takePhoto();
                   else
                       userInfoActivity.requestPermission(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},1);
               }
               break;
           case R.id.btn_choose:
               if (mContext instanceof UserInfoActivity){
                   UserInfoActivity userInfoActivity = (UserInfoActivity)mContext;
                   if (userInfoActivity.checkPermission(Manifest.permission.CAMERA) && userInfoActivity.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                       openPhotoes();
                   else
                       userInfoActivity.requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},2);
               }
               break;
       }
    }

    /**
     * Both capture paths empty the shared Contants.catchList and create an image file before
     * handing off to another activity.
     */
    public void takePhoto(){
        Contants.catchList.clear();
        CameraPhoto.CreateImageFile();
        // The cast requires mContext to be an Activity; the camera result comes back to it with
        // request code 1.
        CameraPhoto.launchCamera((Activity) mContext, 1 );
    }

    public void openPhotoes(){
        Contants.catchList.clear();
        CameraPhoto.CreateImageFile();
        Intent intent = new Intent(mContext,PickImgDirActivity.class);
        // The picker is told the limit stored by show(), and its result reaches the host with
        // request code 1003.
        intent.putExtra("intent_max_select_count", maxCount);
        ((Activity)mContext).startActivityForResult(intent,1003);
    }

    /**
     * 需要新增虚拟头像的开关
     * @param showSwitch
     * @param max
     */
    public void show(boolean showSwitch, int max) {
        maxCount = max;
        if (showSwitch){
            mLayout.setVisibility(View.VISIBLE);
           // dnHeadSwitch 1 maps to unchecked and any other value to checked. setChecked fires
           // onCheckedChanged only when the state actually changes, and that listener also calls
           // submit.
           avatar_switch.setChecked(AppConfig.userBean.dnHeadSwitch == 1?false:true);
        }else {
            // Without the switch row the buttons are forced back to enabled and blue, since an
            // earlier checked state may have greyed them.
            mLayout.setVisibility(View.GONE);
            btn_choose.setTextColor(Color.parseColor("#50b4ff"));
            btn_choose.setEnabled(true);
            btn_take.setTextColor(Color.parseColor("#50b4ff"));
            btn_take.setEnabled(true);
        }
        super.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked (virtual avatar on) greys out and disables both photo buttons; unchecked
        // restores them.
        if (isChecked){
            btn_choose.setTextColor(Color.parseColor("#bdbdbd"));
            btn_choose.setEnabled(false);
            btn_take.setTextColor(Color.parseColor("#bdbdbd"));
            btn_take.setEnabled(false);
        }else {
            btn_choose.setTextColor(Color.parseColor("#50b4ff"));
            btn_choose.setEnabled(true);
            btn_take.setTextColor(Color.parseColor("#50b4ff"));
            btn_take.setEnabled(true);
        }

        // The button changes above are already applied when submit runs, including when submit
        // returns early.
        submit(isChecked);
    }
    /**
     * 开关请求
     */
    private void submit(final boolean isChecked){
        // Turning the switch off is refused locally when no real avatar URL exists: the toast
        // appears and no request is sent.
        if (!isChecked && TextUtils.isEmpty(AppConfig.userBean.dnPhotoUrl)){
            makeShortToast("请先上传头像再关闭使用虚拟头像");
            return;
        }

        final ReqUpdateUserInfo req = new ReqUpdateUserInfo();
        req.dnItem = "dnHeadSwitch";
        // Inverse of the mapping in show(): checked sends "0", unchecked sends "1".
        req.dnItemStr = isChecked?"0":"1";
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL+"user/subitem", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String response, RespTrans trans, int code, Response response1) {
                if(trans.isOk()){
                    // The shared bean changes only on a successful response. For example,
                    // unchecking sends "1" and stores dnHeadSwitch = 1; on failure the server's
                    // errMsg is shown and the bean keeps its old value.
                    AppConfig.userBean.dnHeadSwitch = Integer.valueOf(req.dnItemStr);
                    Log.i("dnAvatarSwitchPP",AppConfig.userBean.dnHeadSwitch+"111");

                }else{
                    UserInfoPhotoPopup.this.makeShortToast(trans.errMsg);
                }
            }
        });
    }
}
