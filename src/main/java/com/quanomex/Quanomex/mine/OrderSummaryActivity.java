/*
 * Lets a user write a text summary for the order passed in as the "bean" extra, attach up to nine
 * pictures, and send both to the server. The picture grid is driven by mReportDatas, where each
 * entry is a URL, a local file path or an empty string marking the add slot. updateReportView
 * rebuilds the FlowLayout from that list, reusing cached slot views. Pictures from the camera or
 * the gallery are collected in chooseImgList and merged into the grid. On commit those local
 * pictures are uploaded one after another, and only after the last result does commit send the
 * request, with uploaded URLs in place of the local paths.
 */
package com.quanomex.Quanomex.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.photo.ui.BigImageActivity;
import com.quanomex.Quanomex.photo.ui.PhotoDialog;
import com.quanomex.Quanomex.photo.ui.PickImgDirActivity;
import com.quanomex.Quanomex.photo.utils.CameraPhoto;
import com.quanomex.Quanomex.photo.utils.Contants;
import com.quanomex.Quanomex.studyhall.HTBaseLoadingProgressDialog;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.weight.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Serves as the click listener for the photo dialog's cancel, take and choose buttons, since
 * onCreate passes itself to PhotoDialog.
 */
public class OrderSummaryActivity extends BaseActivity implements View.OnClickListener{
    private View mImageDelete1, mImageDelete2, mImageDelete3;
    private View mImageLayout1, mImageLayout2, mImageLayout3;
    private ImageView mImage1, mImage2, mImage3;

    private EditText mText;
    private TextView mCommit;
    private OrderBean mOrderBean;
    private PhotoDialog mPhotoDialog;

    /**
     * Filled only by uploadImg, one URL per finished upload; its size also tells uploadImg which
     * Contants.catchList entry to send next.
     */
    private List<String> mImageList;//上传到服务器的进度图片列表

    /**
     * Permission request codes; code 2 is also the only request code uploadSuccess acts on.
     */
    private static final int REQUEST_IMAGE_PERMISSION = 1;
    private static final int REQUEST_CAMEAER_PERMISSION = 2;
    /**
     * Image view of the add slot tapped last; its tag holds that slot's index in mReportDatas,
     * which uploadSuccess reads.
     */
    private View mCurrentReport;

    private FlowLayout mLayoutReport;
    /**
     * Content of each grid slot in display order; updateReportView caps it at ten entries, which
     * is nine pictures plus the add slot.
     */
    private List<String> mReportDatas;
    /**
     * Inflated slot views reused by index across rebuilds; entries are only ever added to it,
     * never removed.
     */
    private List<View> mReportView;
    private TextView fontsize_txt;
    /**
     * Character limit shared by the counter text and the trimming in the text watcher.
     */
    private int num = 1000;
    boolean file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        // A missing extra closes the screen at once; all setup below relies on mOrderBean being
        // set.
        mOrderBean = (OrderBean)getIntent().getSerializableExtra("bean");
        if(mOrderBean == null){
            makeShortToast("获取信息失败，请稍后再试");
            finish();
        }else {
            // Both lists must exist before initView, because initView calls addReportView, which
            // appends to mReportView.
            mImageList = new ArrayList<String>();
            mReportView = new ArrayList<>();
            initView();
            initData();
            functionConfig = new FunctionConfig.Builder()
                    .setMutiSelectMaxSize(9)
                    .setEnableCrop(true)
                    .setEnableRotate(false)
                    .setEnableCamera(true)
                    .setCropSquare(false)
                    .setEnablePreview(true)
                    .build();
            mPhotoDialog = new PhotoDialog(this,this);
        }
    }

    private void initData() {
        // Only a non-zero dnOver loads a saved summary; otherwise the form starts with empty text
        // and a single add slot.
        if(mOrderBean.dnOver!=0) {
            ReqOrderSummaryDetail req=new ReqOrderSummaryDetail(mOrderBean.dnOrderId);
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "summaryget",
                    new TransToJson(req), new StringCallback() {
                        @Override
                        public void onSuccessL(String body, RespTrans trans, int requestCode, Response response) {
                            if(trans.isOk()){
                                // The reply is read into the same type used for committing, so
                                // dnContent and dnImgUrls fill the form; a reply that is not ok
                                // leaves the form unchanged.
                                updateSummary(trans.toJavaObj(ReqCommitOrderSummary.class));
                            }
                        }
                    });
        }
    }

    @Override
    protected void initView() {
        mText = (EditText)findViewById(R.id.order_summary_content);
        mCommit = (TextView)findViewById(R.id.activity_commit);
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty summary is refused, even when pictures are attached.
                if(TextUtils.isEmpty(mText.getText())){
                    makeShortToast("请输入小结内容");
                }
                else {
                    // The loading dialog stays up until commit gets an ok reply, which dismisses
                    // it and closes the screen.
                    dialog = new HTBaseLoadingProgressDialog(OrderSummaryActivity.this);
                    dialog.setMessage("正在发文中...");
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    uploadImage();
                }
            }
        });

        mLayoutReport = (FlowLayout) findViewById(R.id.verify_job_report);
        mReportDatas = new ArrayList<>();
        // Starts the grid with one empty add slot.
        addReportView();

        fontsize_txt=(TextView) findViewById(R.id.fontsize_txt);

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置监听
        mText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                temp = s;

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter shows the current length, so 37 characters give "37/1000字".
                fontsize_txt.setText(s.length()+ "/"+num+"字");
                selectionStart = mText.getSelectionStart();
                selectionEnd = mText.getSelectionEnd();
                // Past the limit, the character just before the cursor is removed: typing a 1001st
                // character at position 500 leaves both selection ends at 501, so range 500 to 501
                // is deleted and the length is back to 1000. setText then re-enters this watcher,
                // which finds the length within the limit.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    mText.setText(s);
                    // setText moves the cursor, so it is put back at the old end position.
                    mText.setSelection(tempSelection);
                }
            }

        });
    }

    /**
     * Appends an empty entry, which updateReportView draws as an add slot, and adds one more
     * inflated view to the cache.
     */
    private void addReportView() {
        View newReportView = LayoutInflater.from(this).inflate(R.layout.verify_job_report_upload, mLayoutReport, false);
        mReportView.add(newReportView);
        mReportDatas.add("");
        updateReportView();
    }

    private void updateReportView() {
        mLayoutReport.removeAllViews();
        // Drops every entry from index 10 on; with ten pictures plus the add slot, eleven entries
        // become ten and the add slot is the one lost.
        for(int j = mReportDatas.size()-1 ;j>=10;j--){
            mReportDatas.remove(j);
        }
        for (int i = 0; i < mReportDatas.size(); i++) {
            View newReportView ;
            // A new view is inflated only when the cache is exactly one short of this index;
            // otherwise the cached view is reused and its listeners are replaced.
            if (i == mReportView.size()) {
                newReportView = LayoutInflater.from(this).inflate(R.layout.verify_job_report_upload, mLayoutReport, false);
                mReportView.add(newReportView);
            }
            else {
                newReportView = mReportView.get(i);
            }
            mLayoutReport.addView(newReportView);
            View delete = newReportView.findViewById(R.id.verify_job_report_upload_delete);
            ImageView image = (ImageView) newReportView.findViewById(R.id.verify_job_report_upload_image);
            String url = mReportDatas.get(i);
            // An empty entry is drawn as the add button with its delete mark hidden.
            if (com.gardeno.tool.TextUtils.isEmpty(url)) {
                delete.setVisibility(View.GONE);
                image.setTag(i);
                image.setImageResource(R.mipmap.btn_sh_add);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentReport = v;
                        // Ten entries mean nine pictures plus this slot, so no more are offered.
                        if (mReportDatas.size()<10)mPhotoDialog.show();
                        else
                            Toast.makeText(OrderSummaryActivity.this,"最多上传9张",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
                delete.setVisibility(View.VISIBLE);
                // The delete mark carries its entry's index so the click knows what to remove.
                delete.setTag(i);
                image.setImageResource(R.mipmap.btn_sh_add);
                image.setTag(url);
                String Url = url.startsWith("http") ? url : "file://" + url;
                ImageLoader.getInstance().displayImage(Url, image);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        // Removing by index returns the entry, which is then also removed from
                        // chooseImgList so it is neither uploaded nor merged back in; a URL that
                        // is not in chooseImgList only leaves mReportDatas.
                        chooseImgList.remove(mReportDatas.remove(position));
                        updateReportView();
                        Log.i(TAG, "mReportDatas: "+ JSON.toJSONString(mReportDatas));
                    }
                });
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = (String) v.getTag();
                        prewPhoto(path.startsWith("http") ? path : "file://" + path);
                    }
                });
            }
        }
    }

    private HTBaseLoadingProgressDialog dialog;

    /**
     * Resets the results of any earlier attempt, then sends the local pictures from a background
     * thread starting at index 0; with no local pictures the summary is committed at once.
     */
    private void uploadImage() {
        uploadCount1 = 0;
        uploadSuccess1.clear();
        if(chooseImgList != null && chooseImgList.size()>0){
            uploadImage_index = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadimage(uploadImage_index);
                }
            }).start();
        }else
            commit();
    }

    /**
     * uploadImage_index is the picture being sent; uploadCount1 counts finished uploads for the
     * current commit.
     */
    int uploadImage_index = 0;
    int uploadCount = 0, uploadCount1 = 0;
    /**
     * Uploads chooseImgList.get(index) through QiNiuUtils and, from its result callback, starts
     * the next index on a new thread, so uploads run one at a time. For three pictures, results 1
     * and 2 start indices 1 and 2, and result 3 calls commit.
     */
    private void uploadimage(int index) {
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, chooseImgList.get(index), 2), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                instance.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                        // URLs are kept in the order the uploads finish, which here follows
                        // chooseImgList.
                        uploadSuccess1.add(url);
                        uploadCount1++;
                        if(uploadCount1==chooseImgList.size()){
                            commit();
                        }else {
                            uploadImage_index++;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadimage(uploadImage_index);
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onError(int requestCode) {
                        // A failed upload or token request only shows a toast; no later picture is
                        // sent and commit is not called.
                        OrderSummaryActivity.this.makeShortToast("上传失败");
                    }
                });

            }

            @Override
            public void onTokenError() {
                OrderSummaryActivity.this.makeShortToast("上传失败");
            }
        });
    }

    /**
     * URLs returned for the current commit; commit adds them to the request in place of the local
     * paths.
     */
    List<String> uploadSuccess1 = new ArrayList<>();

    /**
     * For request code 2 only, writes the name into the slot at mCurrentReport's tag, then appends
     * a new add slot if the last entry is now filled, or just redraws.
     */
    private void uploadSuccess(String uploadImgName, int requestCode) {
        if (requestCode == REQUEST_CAMEAER_PERMISSION) {
            mReportDatas.set((int) mCurrentReport.getTag(), uploadImgName);
            if (com.gardeno.tool.TextUtils.isNotEmpty(mReportDatas.get(mReportDatas.size()-1))) {
                addReportView();
            }
            else {
                updateReportView();
            }
        }
    }

    private void commit() {
        ReqCommitOrderSummary bean = new ReqCommitOrderSummary(mOrderBean.dnOrderId);
        bean.dnContent= com.gardeno.tool.TextUtils.StringValueOf(mText.getText());
        // The grid's saved images are sent together with the uploaded addresses of pictures
        // picked here, without the empty add slot.
        bean.dnImgUrls=new ArrayList<>(mReportDatas);
        bean.dnImgUrls.removeAll(chooseImgList);
        bean.dnImgUrls.addAll(uploadSuccess1);
        // remove(Object) drops only the first empty string.
        bean.dnImgUrls.remove("");
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "summaryorder",
                new TransToJson(bean),new StringCallback() {
                    @Override
                    public void onSuccessL(String body, RespTrans trans, int requestCode, Response response) {
                        // Only an ok reply dismisses the loading dialog and closes the screen.
                        if(trans.isOk()){
                            dialog.dismiss();
                            makeShortToast("提交成功");
                            finish();
                        }
                    }
                });
    }

    /**
     * Fills the form from a saved summary: the saved image list replaces the grid, and an add slot
     * is appended when that list is empty or its last entry is non-empty.
     */
    private void updateSummary(ReqCommitOrderSummary bean){
        mText.setText(bean.dnContent);
        mReportDatas.clear();
        mReportDatas.addAll(bean.dnImgUrls);

        if(mReportDatas.size()<=0||com.gardeno.tool.TextUtils.isNotEmpty(mReportDatas.get(mReportDatas.size()-1))){
            mReportDatas.add("");
        }
        updateReportView();
    }

    /**
     * Opens BigImageActivity on a one-item list holding the given URI, with flag "2" and photoNum
     * 1.
     */
    private void prewPhoto(String imgPath) {
        ArrayList<String> arr = new ArrayList<String>();
        arr.add(imgPath);
        Intent startBigImg = new Intent(this, BigImageActivity.class);
        startBigImg.putExtra("flag", "2");
        startBigImg.putExtra("imageUrl", arr);
        startBigImg.putExtra("photoNum", 1);
        startActivity(startBigImg);
    }


    /**
     * Recreates the camera target file and starts the camera under request code 1, which
     * onActivityResult handles.
     */
    private void takePhoto() {
        CameraPhoto.deleteFile();
        CameraPhoto.CreateImageFile();
        CameraPhoto.launchCamera(OrderSummaryActivity.this ,1);
    }

    /**
     * Clears both pending picture lists and recreates the camera file, then opens
     * PickImgDirActivity allowing up to nine picks under request code 1003.
     */
    private void openPhotoes(){
        Contants.catchList.clear();
        chooseImgList.clear();
        CameraPhoto.deleteFile();
        CameraPhoto.CreateImageFile();
        Intent startPhoto = new Intent(this ,PickImgDirActivity.class);
        startPhoto.putExtra("intent_max_select_count", 9);//参数即为最多能选择的图片张数
        startActivityForResult(startPhoto, 1003);
    }

    @Override
    public void onClick(View v) {
        // Handles the photo dialog's buttons; each one closes the dialog first.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (mPhotoDialog!=null)
                    mPhotoDialog.dismiss();
                break;
            case R.id.btn_take:
                if (mPhotoDialog!=null)
                    mPhotoDialog.dismiss();
                // Only the camera permission is checked here, while camera and storage are both
                // requested; the answer arrives in onRequestPermissionsResult under code 2.
                if(checkPermission("android.permission.CAMERA")){
                    takePhoto();
                }else {
                    requestPermission(new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_CAMEAER_PERMISSION);
                }
                break;
            case R.id.btn_choose:
                if (mPhotoDialog!=null)
                    mPhotoDialog.dismiss();
                // The picker limit keeps the grid at nine pictures: with three pictures and the
                // add slot, 10 - 4 allows six more.
                GalleryFinal.openGalleryMuti(2, 10-mReportDatas.size(), mOnHandlerResultCallback);
                break;
            default:
                break;
        }
    }

    private FunctionConfig functionConfig;

    /**
     * Every picked path is added to chooseImgList before the grid is rebuilt; a failure shows the
     * library's message.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if(resultList!=null){
                for(PhotoInfo info:resultList){
                    chooseImgList.add(info.getPhotoPath());
                }
                GetCameraBitmap();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(OrderSummaryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void GetCameraBitmap() {
        // The grid keeps its saved images and is rebuilt with chooseImgList, which keeps every
        // path picked or shot so far, and an empty add slot is appended when the last entry holds a path.
        mReportDatas.removeAll(chooseImgList);
        mReportDatas.remove("");
        mReportDatas.addAll(chooseImgList);
        if (com.gardeno.tool.TextUtils.isNotEmpty(mReportDatas.get(mReportDatas.size()-1))) {
            mReportDatas.add("");
        }
        updateReportView();
    }

    /**
     * 相机拍照返回
     */
List<String> chooseImgList = new ArrayList<String>();
    /**
     * Only request code 1, the camera, is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1 :
                if (resultCode == Activity.RESULT_OK) {
                    // The shot in temp.png is compressed into a new file named after the current
                    // time, and that file's path is what joins chooseImgList and the grid.
                    String fileName = System.currentTimeMillis() + "_camera";
                    int degree = CameraPhoto.readPictureDegree(CameraPhoto.uphandpath + "temp.png");
                    String convertFilename = CameraPhoto.compressPhoto(this, fileName, CameraPhoto.uphandpath + "temp.png");
                    if (degree!=0) CameraPhoto.rotaingImageView(degree, BitmapFactory.decodeFile(convertFilename));

                    chooseImgList.add(convertFilename);
                    GetCameraBitmap();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads one path, and from each result uploads the Contants.catchList entry whose index
     * equals the number of URLs gathered so far. With three entries, the first result sends entry
     * 1, the second sends entry 2, and the third stops the chain.
     */
    private void uploadImg(String path) {
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, path), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                instance.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                        mImageList.add(url);
                        if (mImageList.size() < Contants.catchList.size()) {
                            uploadImg(Contants.catchList.get(mImageList.size()));
                        }
                    }

                    @Override
                    public void onError(int requestCode) {
                        OrderSummaryActivity.this.makeShortToast("上传失败");
                    }
                });

            }

            @Override
            public void onTokenError() {
                OrderSummaryActivity.this.makeShortToast("上传失败");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only the first result, the camera permission, decides; a denial shows the permission
        // dialog instead of the camera.
        if(requestCode==REQUEST_CAMEAER_PERMISSION){
            if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                takePhoto();
            }else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
        // A granted storage request opens the picture picker; a denial shows the permission
        // dialog.
        if(requestCode==REQUEST_IMAGE_PERMISSION){
            if (grantResults[0]== PackageManager.PERMISSION_GRANTED){
                openPhotoes();
            }else {
                UpdatePermissionUtils.showPermissionDialog(this);
            }
        }
    }

}
