/*
 * Shows one organization's logo, name, introduction, manager list and member grid, taken from the
 * RespJudgeOrganization passed in the launching intent. It lets the viewer edit these details
 * depending on their role. onCreate binds the views, fills them from the intent object, and only
 * then attaches listeners, because the listeners read the viewer's role. Edits run through child
 * activities started for result, and onActivityResult routes each request code. Name and
 * introduction changes, and a cropped logo uploaded through QiNiuUtils, all end in
 * updateOragnization, while added managers or members trigger a full reload in checkOrganziation.
 * The organization object, the member list and the page counter are shared by the initial fill,
 * paging and reload.
 */
package com.quanomex.Quanomex.worktile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.photo.utils.CameraPhoto;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.quanomex.Quanomex.views.listviews.GridViewForScrollView;
import com.quanomex.Quanomex.views.listviews.ListViewForScrollView;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class OrganizationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Permission request codes are matched only in onRequestPermissionsResult, so they can share
     * values with the activity request codes (1, 3, 5 to 8, 1003) used in onActivityResult.
     */
    private static final int REQUEST_CAMEAER_PERMISSION = 2;
    private static final int REQUEST_IMAGE_PERMISSION = 1;

    private TextView mTvTitle;
    private LinearLayout mLlOriganziationLogo;
    private ImageView mIvOrganizationLogo;
    private LinearLayout mLlOriganziationName;
    private TextView mTvOrganizationName;
    private LinearLayout mLlOriganziationIntroduce;
    private TextView mTvOrganizationIntroduce;
    private TextView mTvNumberManager;
    private TextView mTvAddManager;
    private ListViewForScrollView mLvManager;
    private TextView mTvNumberMember;
    private TextView mTvAddMember;
    private GridViewForScrollView mGvMember;
    private TextView mTvLoadMore;

    /**
     * Popup whose take, choose and cancel buttons report to this activity's onClick.
     */
    private PhotoPopupView photoDialog;
    /**
     * Path of the cropped logo file: set when the crop result arrives and read by upLoadToQiNiu as
     * the file to upload.
     */
    private Uri uri;
    /**
     * Replaced by checkOrganziation when a reload returns a nonzero id; loadMoreMembers appends to
     * its dnUselist.
     */
    private RespJudgeOrganization organization;
    private List<RespJudgeOrganization.DnUselistBean> managers;
    private List<RespJudgeOrganization.DnUselistBean> members;
    private ManagerAdapter managerAdapter;
    /**
     * Organization id from dnOrgDocInfo, sent with every update and passed to the add screens.
     */
    private int id;
    /**
     * Next member page to request. It starts at 2 because the intent already supplies the first
     * page, grows only when a page returns members, and is reset to 2 after a reload.
     */
    private int page=2;
    private MemberAdapter memberAdapter;
    /**
     * Filled once in initData; later edits go to the text views, which updateOragnization reads
     * instead of these fields.
     */
    private String name;
    private String intro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        // initView must run first because initData writes into the views; initListener comes last
        // because it reads the role from organization.
        initView();
        initData();
        initListener();
    }

    private void initData() {
        // Role 1 shows both add buttons, role 2 only add member, and role 3 neither; any other
        // value leaves the title and visibility as the layout sets them.
        organization = (RespJudgeOrganization) getIntent().getSerializableExtra("organization");
        if(organization.dnOrgDocInfo.dnRole==1){
            mTvAddManager.setVisibility(View.VISIBLE);
            mTvAddMember.setVisibility(View.VISIBLE);
            mTvTitle.setText("机构管理(主管)");
        }else if(organization.dnOrgDocInfo.dnRole==2){
            mTvAddManager.setVisibility(View.GONE);
            mTvAddMember.setVisibility(View.VISIBLE);
            mTvTitle.setText("机构管理(管理员)");
        }else if(organization.dnOrgDocInfo.dnRole==3){
            mTvAddManager.setVisibility(View.GONE);
            mTvAddMember.setVisibility(View.GONE);
            mTvTitle.setText("机构管理(成员)");
        }

        // Concatenating with "" turns a null field into the text "null" instead of throwing.
        name = organization.dnOrgDocInfo.dnName+"";
        mTvOrganizationName.setText(name);
        intro = organization.dnOrgDocInfo.dnIntroduce+"";
        mTvOrganizationIntroduce.setText(intro);
        id = organization.dnOrgDocInfo.id;

        // Glide shows the placeholder while dnLogo loads and the error image if loading fails.
        Glide.with(this).load(organization.dnOrgDocInfo.dnLogo).error(R.mipmap.im_skin_icon_imageload_failed).placeholder(R.mipmap.im_skin_icon_imageload_default).into(mIvOrganizationLogo);
        initManagerList(organization);
        initMember(organization);
    }

    private void initMember(RespJudgeOrganization organization) {
        // members refers to the same list as organization.dnUselist, so items that loadMoreMembers
        // appends show through both, and grid positions stay in step with members.
        members = organization.dnUselist;
        // The header uses dnMemberCount rather than the list size, since the list holds only the
        // pages loaded so far.
        mTvNumberMember.setText("成员("+organization.dnMemberCount+"人)");

        memberAdapter = new MemberAdapter(this);
        mGvMember.setAdapter(memberAdapter);
        memberAdapter.setData(members);
    }

    private void initManagerList(RespJudgeOrganization organization) {
        managers = new ArrayList<>();
        managers = organization.dnDoclist;
        // The manager header counts the list itself; for example, three entries in dnDoclist
        // display a count of 3.
        mTvNumberManager.setText("管理员("+managers.size()+"人)");
        // The boolean is true only for role 1, together with the organization id.
        managerAdapter = new ManagerAdapter(this,organization.dnOrgDocInfo.dnRole==1, organization.dnOrgDocInfo.id);
        mLvManager.setAdapter(managerAdapter);
        managerAdapter.setData(managers);
    }

    private void initListener() {
        // Only roles 1 and 2 get listeners, so role 3 cannot edit, open a member or load more.
        if(organization.dnOrgDocInfo.dnRole==1||organization.dnOrgDocInfo.dnRole==2){
            mLlOriganziationLogo.setOnClickListener(this);
            mLlOriganziationName.setOnClickListener(this);
            mLlOriganziationIntroduce.setOnClickListener(this);
            mTvAddManager.setOnClickListener(this);
            mTvAddMember.setOnClickListener(this);

            mGvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(OrganizationActivity.this, WorkTileActivity.class);
                    // Opens WorkTileActivity for the tapped member, using that member's user id
                    // and real name.
                    intent.putExtra("intent_soulid", members.get(position).dnUserId);
                    intent.putExtra("intent_relname", members.get(position).dnRealName);
                    startActivity(intent);

                }
            });
            mTvLoadMore.setOnClickListener(this);
        }

    }

    @Override
    protected void initView() {
        // The popup is built before the views are bound, and this activity is its click listener.
        photoDialog = new PhotoPopupView(this, this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLlOriganziationLogo = (LinearLayout) findViewById(R.id.ll_origanziation_logo);
        mIvOrganizationLogo = (ImageView) findViewById(R.id.iv_organzation_logo);
        mLlOriganziationName = (LinearLayout) findViewById(R.id.ll_origanziation_name);
        mTvOrganizationName = (TextView) findViewById(R.id.tv_organization_name);
        mLlOriganziationIntroduce = (LinearLayout) findViewById(R.id.ll_origanziation_introduce);
        mTvOrganizationIntroduce = (TextView) findViewById(R.id.tv_organization_introduce);
        mTvNumberManager = (TextView) findViewById(R.id.tv_number_manager);
        mTvAddManager = (TextView) findViewById(R.id.tv_add_manager);
        mLvManager = (ListViewForScrollView) findViewById(R.id.lv_manager);
        mTvNumberMember = (TextView) findViewById(R.id.tv_number_member);
        mTvAddMember = (TextView) findViewById(R.id.tv_add_member);
        mGvMember = (GridViewForScrollView) findViewById(R.id.gv_member);
        mTvLoadMore = (TextView) findViewById(R.id.tv_loadmore);
    }


    public void goBack(View view) {
        finish();
    }


    @Override
    public void onClick(View v) {
        // One switch serves both the activity's rows and the popup's buttons.
        switch (v.getId()){
            case R.id.ll_origanziation_logo:
                photoDialog.show();
                break;

            case R.id.ll_origanziation_name:
                Intent nameIntent = new Intent(this, AddOrganizationActivity.class);
                // Sends the name currently shown; the edited value comes back under request code
                // 5.
                nameIntent.putExtra("name", String.valueOf(mTvOrganizationName.getText()));
                startActivityForResult(nameIntent, 5);
                break;
            case R.id.ll_origanziation_introduce:
                Intent introIntent = new Intent(this, AddOrganizationIntroActivity.class);
                introIntent.putExtra("intro", String.valueOf(mTvOrganizationIntroduce.getText()));
                startActivityForResult(introIntent, 6);
                break;
            case R.id.tv_add_manager:
                Intent managerIntent = new Intent(this, AddManagerAndMemberActivity.class);
                // One screen handles both cases, with "type" selecting manager or member. The
                // whole organization goes along, and results come back under 7 and 8.
                managerIntent.putExtra("type", "manager");
                managerIntent.putExtra("id", id);
                managerIntent.putExtra("organization", organization);
                startActivityForResult(managerIntent, 7);
                break;
            case R.id.tv_add_member:
                Intent memberIntent = new Intent(this, AddManagerAndMemberActivity.class);
                memberIntent.putExtra("type", "member");
                memberIntent.putExtra("id", id);
                memberIntent.putExtra("organization", organization);
                startActivityForResult(memberIntent, 8);
                break;

            case R.id.tv_loadmore:
                loadMoreMembers();
                break;
            case R.id.btn_cancel:
                // Dismiss only when showing; the same guard repeats for each popup button.
                if(photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                break;
            case R.id.btn_take:
                if(photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }

                // Only CAMERA is checked, but storage read is requested too;
                // onRequestPermissionsResult decides on the first result, which is CAMERA.
                if(checkPermission(Manifest.permission.CAMERA)){
                    takePhoto();
                }else {
                    requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMEAER_PERMISSION);
                }

                break;
            case R.id.btn_choose:
                if(photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }

                // The gallery path is gated on WRITE_EXTERNAL_STORAGE, and that same permission is
                // the first entry in the request.
                if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    openPhotoes();
                }else {
                    requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, REQUEST_IMAGE_PERMISSION);
                }


                break;
        }
    }

    private void loadMoreMembers() {
        ReqLoadMoreMember reqLoadMoreMember = new ReqLoadMoreMember();
        reqLoadMoreMember.dnToken = AppConfig.userBean.dnToken;
        reqLoadMoreMember.dnUserId = AppConfig.userBean.dnUserId;
        // For example, the first tap requests page 2 with 12 per page, and a non-empty reply moves
        // page to 3.
        reqLoadMoreMember.dnPage = page;
        reqLoadMoreMember.dnPageSize=12;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "memberpage",
                new TransToJson(reqLoadMoreMember), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if(trans.isOk()){
                            RespJudgeOrganization moreMember = trans.toJavaObj(RespJudgeOrganization.class);
                            // On a null or empty page the counter stays put, so the next tap asks
                            // for the same page again.
                            if(moreMember.dnUselist==null||moreMember.dnUselist.size()==0){
                                makeShortToast("没有更多了");
                            }else {
                                // Appends to the shared list and hands the whole list back to the
                                // adapter.
                                organization.dnUselist.addAll(moreMember.dnUselist);
                                memberAdapter.setData(organization.dnUselist);
                                page++;
                            }

                        }
                    }
                });

    }


    private void updateOragnization(String imageUrl) {
        ReqUpdateOrganization reqUpdateOrganization = new ReqUpdateOrganization();
        reqUpdateOrganization.dnUserId = AppConfig.userBean.dnUserId;
        reqUpdateOrganization.dnToken = AppConfig.userBean.dnToken;
        reqUpdateOrganization.id = id;
        // Both text views are sent as they stand, so a name edit also resends the current
        // introduction and vice versa. imageUrl is either a fresh upload URL or the stored logo.
        reqUpdateOrganization.dnIntroduce = String.valueOf(mTvOrganizationIntroduce.getText());
        reqUpdateOrganization.dnName = String.valueOf(mTvOrganizationName.getText());
        reqUpdateOrganization.dnLogo = imageUrl;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "updateorganization",
                new TransToJson(reqUpdateOrganization), new StringCallback() {

                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            RespJudgeOrganization organization = trans.toJavaObj(RespJudgeOrganization.class);
                            // Copies the returned logo from dnOrganization into dnOrgDocInfo, so
                            // later name or introduction updates resend the new logo. A reply that
                            // is not ok is ignored.
                            OrganizationActivity.this.organization.dnOrgDocInfo.dnLogo = organization.dnOrganization.dnLogo;
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        makeShortToast("连接服务器失败");
                    }
                });

    }

    private void upLoadToQiNiu() {
        // Two steps: a token is requested for the file at uri's path, then the upload runs, and
        // its returned url is sent on to updateOragnization. A failure at either step shows a
        // toast.
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, uri.getPath()), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                instance.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                        updateOragnization(url);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // For each code, a granted first result continues the action; otherwise
        // UpdatePermissionUtils shows its dialog. super is called afterwards in both cases.
        if(requestCode==REQUEST_CAMEAER_PERMISSION){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                takePhoto();
            }else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        if(requestCode==REQUEST_IMAGE_PERMISSION){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                openPhotoes();
            }else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void takePhoto() {
        // CreateImageFile prepares CameraPhoto.pngFile, which onActivityResult reads back when
        // request code 1 returns.
        CameraPhoto.CreateImageFile();
        CameraPhoto.launchCamera(this, 1);
    }

    private void openPhotoes() {
        CameraPhoto.CreateImageFile();
        Intent intent = new Intent("android.intent.action.PICK",
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Passes pngFile's path as the "output" extra; the picked image's uri comes back in the
        // result data under code 3.
        intent.putExtra("output", Uri.parse(CameraPhoto.pngFile.getAbsolutePath()));
        startActivityForResult(intent, 3);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo chain runs from camera (1) or gallery (3) to ImageSquareCROP with code 1003.
        // That step then previews ImageFactory.cacheFile and uploads it.
        if (requestCode == 1003) {//裁剪的图片
            if (resultCode == RESULT_OK) {
                uri = Uri.parse(ImageFactory.cacheFile.getAbsolutePath());
                Log.e("uri",uri.getPath());
                mIvOrganizationLogo.setImageURI(uri);
                upLoadToQiNiu();
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // Turns the picked content uri into a file path for the cropper.
                String path = ImageUtils.getPath(this, uri);
                ImageFactory.ImageSquareCROP(this, path, 1003);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                File pngFile = CameraPhoto.pngFile;
                // Cropping is skipped if no camera file was prepared.
                if (pngFile != null) {
                    ImageFactory.ImageSquareCROP(this, pngFile.getAbsolutePath(), 1003);
                }
            }

        } else if (requestCode == 5) {//名称
            if (resultCode == RESULT_OK) {
                // The new name goes into the text view, and the update resends the stored logo so
                // the logo stays the same.
                String name = data.getStringExtra("name");
                mTvOrganizationName.setText(name);
                updateOragnization(organization.dnOrgDocInfo.dnLogo);
            }
        } else if (requestCode == 6) {//简介
            if (resultCode == RESULT_OK) {
                String intro = data.getStringExtra("intro");
                mTvOrganizationIntroduce.setText(intro);
                updateOragnization(organization.dnOrgDocInfo.dnLogo);
            }
        }else if (requestCode==7){//添加管理员
            if (resultCode == RESULT_OK) {
                // Both add results reload the whole organization, since the add screen returns no
                // data here.
                checkOrganziation();
            }
        }else if (requestCode==8){//添加成员
            if (resultCode == RESULT_OK) {
                checkOrganziation();
            }
        }
    }

    private void checkOrganziation() {
        ReqBase reqBase = new ReqBase();
        reqBase.dnUserId = AppConfig.userBean.dnUserId;
        reqBase.dnToken = AppConfig.userBean.dnToken;
        // Only the user id and token are sent; the server's reply describes the user's
        // organization.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "judgeorganization", new TransToJson(reqBase), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    RespJudgeOrganization organization = trans.toJavaObj(RespJudgeOrganization.class);
                    // An id of 0 is treated as no organization, and the current screen is left
                    // unchanged.
                    if(organization.dnOrgDocInfo.id!=0){
                        OrganizationActivity.this.organization = organization;
                        managers = organization.dnDoclist;
                        members = organization.dnUselist;
                        // The reload brings back only the first member page, so paging restarts at
                        // 2.
                        page = 2;
                        mTvNumberManager.setText("管理员("+managers.size()+"人)");
                        mTvNumberMember.setText("成员("+organization.dnMemberCount+"人)");
                        managerAdapter.setData(organization.dnDoclist);
                        memberAdapter.setData(organization.dnUselist);
                    }
                }

            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
            }
        });
    }

}
