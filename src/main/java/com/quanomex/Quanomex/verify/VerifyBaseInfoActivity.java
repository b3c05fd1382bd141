/*
 * A form screen collects the details for a guider verification: a qualification type and photo,
 * optional extra certificates (each a photo and a name), up to three skill areas with detail tags
 * for each, and a work phone and email. onCreate builds the views, fills the qualification and
 * skill choices, then restores any earlier submission from MyApplication.guiderVerifyBean. The
 * selection state lives in view tags and in goodSelectedList, and each change rebuilds the
 * affected layout from that state. Photos go through GalleryFinal and are uploaded to Qiniu, and
 * the resulting URL is stored in a view tag. Submitting validates everything, posts it as JSON,
 * caches the accepted bean and finishes with RESULT_OK.
 */
package com.quanomex.Quanomex.verify;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqGuiderVerifyBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.SkillDetailBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.verify.GuiderVerifyCertificateBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderBaseinfoBean;
import com.quanomex.Quanomex.mine.GuiderZoneSecondActivity;
import com.quanomex.Quanomex.pickerview.view.OptionsPickerView;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ValidateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every way of leaving except a successful submit sets result code 10, and a successful submit
 * sets RESULT_OK, so the caller can tell whether the base info was saved.
 */
public class VerifyBaseInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Value 2 serves as the permission request code and also as the gallery request code for
     * certificate photos, and the upload callbacks route code 2 to certificateView.
     */
    private static final int REQUEST_CAMEAER_PERMISSION = 2;

    /**
     * The total number of detail tags allowed across all skill areas, passed on as the remaining
     * "canAdd" budget; half of it (3) caps how many areas initCacheData restores.
     */
    public static final int SkillDetailMaxCount = 6;

    private final int num = 500;
    private Button submit_btn;
    private ImageView show_img, submit_icon;
    private ImageView cancel_upload;
    private LinearLayout aptitude_btn, mince_layout, certificate_layout, good_layout;
    private TextView certificate_img_add_btn, submit_btn_txt, aptitude_txt;
    private EditText certificate_edit;
    private RelativeLayout upload_aptitude_btn;

    /**
     * Holds one inflated item view per extra certificate, in display order. setCertificate re-adds
     * exactly these views to certificate_layout, so the list is the source of truth for the rows.
     */
    private List<View> certificateList = new ArrayList<View>();
    private LayoutInflater inflater;
    private OptionsPickerView pvOptions;
    private FunctionConfig functionConfig;

    /**
     * Skill area names; an area's key everywhere else is its 1-based position in this list, so
     * goodList.get(key - 1) gives its name.
     */
    private List<String> goodList = new ArrayList<>();
    /**
     * Qualification names for the picker; the selected position is kept as aptitude_txt's tag and
     * stored on save as position + 1.
     */
    private ArrayList<String> item1 = new ArrayList<String>();


    /**
     * uploadImgName mirrors show_img's tag after an upload, but checkInput reads the tag, not this
     * field.
     */
    private String uploadImgName = "", aptitude_value = "";
    /**
     * Gallery request code of the pending photo pick: 1 for the qualification photo, 2
     * (REQUEST_CAMEAER_PERMISSION) for a certificate photo.
     */
    private int requestCode = -1;

    /**
     * The certificate image clicked most recently; a code-2 upload writes its URL and image into
     * whatever view this points to when the upload finishes.
     */
    private ImageView certificateView;
    /**
     * baseInfoBean is built by checkInput(true, ...) and cached on a successful submit; cacheBean
     * is the earlier submission read back at startup.
     */
    private VerifyGuiderBaseinfoBean baseInfoBean;
    private VerifyGuiderBaseinfoBean cacheBean;

    /**
     * Maps a selected skill area key (1-based) to its chosen detail tags; an empty list means the
     * area is selected but has no details yet. The map's size is the number of selected areas.
     */
    private Map<Integer, List<SkillDetailBean>> goodSelectedList = new HashMap<>();

    /**
     * Key of the area whose details were sent to VerifyActivity, read back in onActivityResult for
     * request 10.
     */
    private int updateSkill = 0;
    private LinearLayout mLayoutPhone;
    private TextView mTxtPhone;

    private LinearLayout mLayoutEmail;
    private TextView mTxtEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_base_info);
        inflater = LayoutInflater.from(this);
        // The order matters: initData must fill item1, create the default certificate row and
        // build the skill rows before initCacheData looks them up and overrides them.
        initView();
        initData();
        initCacheData();
    }


    /**
     * Looks up the views and wires clicks to this activity's onClick, sets up the qualification
     * picker and the single-photo GalleryFinal config, and makes the back arrow finish with result
     * code 10.
     */
    @Override
    protected void initView() {
        aptitude_btn = (LinearLayout) findViewById(R.id.aptitude_btn);
        aptitude_btn.setOnClickListener(this);
        upload_aptitude_btn = (RelativeLayout) findViewById(R.id.upload_aptitude_btn);
        upload_aptitude_btn.setOnClickListener(this);
        certificate_img_add_btn = (TextView) findViewById(R.id.certificate_img_add_btn);
        certificate_img_add_btn.setOnClickListener(this);
        certificate_edit = (EditText) findViewById(R.id.certificate_edit);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);

        show_img = (ImageView) findViewById(R.id.show_img);
        submit_btn_txt = (TextView) findViewById(R.id.submit_btn_txt);
        submit_icon = (ImageView) findViewById(R.id.submit_icon);
        cancel_upload = (ImageView) findViewById(R.id.cancel_upload);
        cancel_upload.setOnClickListener(this);

        aptitude_txt = (TextView) findViewById(R.id.aptitude_txt);

        mince_layout = (LinearLayout) findViewById(R.id.mince_layout);
        certificate_layout = (LinearLayout) findViewById(R.id.certificate_layout);

        good_layout = (LinearLayout) findViewById(R.id.good_layout);

        pvOptions = new OptionsPickerView<String>(this);
        pvOptions.setTitle("选择资格证");
        // The picker reports a position in item1, and that position becomes aptitude_txt's tag;
        // checkInput treats a negative tag as "nothing chosen".
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                aptitude_value = item1.get(options1);
                aptitude_txt.setText(aptitude_value);
                aptitude_txt.setTag(options1);
            }
        });

        // Only one photo is picked at a time, with cropping on, so onHanlderSuccess normally gets
        // a single PhotoInfo per pick.
        functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(1)
                .setEnableCrop(true)
                .setEnableRotate(false)
                .setEnableCamera(true)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(10);
                finish();
            }
        });

        mLayoutPhone = (LinearLayout) findViewById(R.id.guider_home_layout_phone);
        mTxtPhone = (TextView) findViewById(R.id.guider_home_txt_phone);
        mLayoutEmail = (LinearLayout) findViewById(R.id.guider_home_layout_email);
        mTxtEmail = (TextView) findViewById(R.id.guider_home_txt_email);

        mLayoutPhone.setOnClickListener(this);
        mLayoutEmail.setOnClickListener(this);
    }


    private void initData() {
        // The sentinels -1 (no qualification) and "" (no photo) are what checkInput tests, so they
        // must be set before any validation runs.
        aptitude_txt.setTag(-1);
        show_img.setTag("");
        item1.add("国家一级心理咨询师");
        item1.add("国家二级心理咨询师");
        item1.add("国家三级心理咨询师");
        item1.add("初级心理治疗师");
        item1.add("中级心理治疗师");
        item1.add("学校心理咨询（初级）");
        item1.add("学校心理咨询（中级）");
        item1.add("海外资格证书");
        item1.add("其他资格证书");
        // setSelectOptions(0) only positions the wheel; nothing is chosen until the user confirms,
        // so the tag stays -1.
        pvOptions.setPicker(item1);
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);

        // Starts with one empty certificate row; initCacheData replaces it when a cached
        // submission exists.
        View view = inflater.inflate(R.layout.activity_verify_base_info_certificate_item, certificate_layout, false);
        certificateList.add(view);
        setCertificate();

        // setGood must run before updateSkillDetailLayout and initCacheData, because both look up
        // areas through goodList and good_layout's rows.
        goodList = UserInfo.getInstance().moodDetailList();
        setGood();

        updateSkillDetailLayout();
    }

    /**
     * Copies a cached earlier submission back into the form. It returns at once when none is
     * stored, which leaves the defaults from initData in place.
     */
    private void initCacheData() {
        cacheBean = MyApplication.guiderVerifyBean.getBaseinfoBean();
        if (cacheBean == null) {
            return;
        }
        // A stored type of 0 or less means none was chosen, because checkInput saves the picker
        // position plus one.
        if (cacheBean.dnAptitudeType > 0) {
            pvOptions.setSelectOptions(cacheBean.getAptitudeType());
            aptitude_value = item1.get(cacheBean.getAptitudeType());
            aptitude_txt.setText(aptitude_value);
            aptitude_txt.setTag(cacheBean.getAptitudeType());
        }

        // Puts the qualification photo area into the same "upload succeeded" state that a fresh
        // upload produces, including disabling the upload button until it is cancelled.
        if (TextUtils.isNotEmpty(cacheBean.dnAptitudeUrl)) {
            uploadImgName = cacheBean.dnAptitudeUrl;
            show_img.setTag(uploadImgName);
            ImageLoader.getInstance().displayImage(uploadImgName, show_img);
            show_img.setVisibility(View.VISIBLE);
            submit_icon.setVisibility(View.VISIBLE);
            cancel_upload.setVisibility(View.VISIBLE);
            submit_btn_txt.setText("上传成功");
            upload_aptitude_btn.setEnabled(false);
            upload_aptitude_btn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg_normal);
        }

        // Drops the default empty row so that only the cached certificates are shown; a cached
        // empty list leaves no rows at all.
        certificateList.clear();
        certificate_layout.removeAllViews();
        if (cacheBean.dnCertificateUrls != null) {
            for (int i = 0; i < cacheBean.dnCertificateUrls.size(); i++) {
                GuiderVerifyCertificateBean cerBean = cacheBean.dnCertificateUrls.get(i);
                View view = inflater.inflate(R.layout.activity_verify_base_info_certificate_item, certificate_layout, false);
                certificateList.add(view);
                // Storing the URL as the image's tag is what lets checkInput and the add-row check
                // treat this certificate as uploaded.
                if (TextUtils.isNotEmpty(cerBean.url)) {
                    ImageView iv = (ImageView) view.findViewById(R.id.img_add_btn);
                    iv.setTag(cerBean.url);
                    ImageLoader.getInstance().displayImage(cerBean.url, iv);
                }
                if (TextUtils.isNotEmpty(cerBean.disc)) {
                    ((EditText) view.findViewById(R.id.certificate_edit)).setText(cerBean.disc);
                }
            }
            // Reattaches the rebuilt rows and installs their click and long-click handlers.
            setCertificate();
        }

        if (cacheBean.dnSkillDetail != null) {
            for (String key : cacheBean.dnSkillDetail.keySet()) {
                TextView textview;
                // Cached keys are 1-based area positions stored as strings, so they map back to
                // the row and label that setGood created for them.
                int keyI = Integer.parseInt(key);
                // Each row in good_layout holds three areas, so key k sits in row (k - 1) / 3; for
                // example key 5 is in row 1.
                View view = good_layout.getChildAt((keyI - 1) / 3);
                // The column follows k % 3: 1 gives lable1, 2 gives lable2, 0 gives lable3. Key 5
                // gives 5 % 3 = 2, so lable2, which setGood tagged 5.
                switch (keyI % 3) {
                    case 0:
                        textview = (TextView) view.findViewById(R.id.lable3);
                        break;
                    case 1:
                        textview = (TextView) view.findViewById(R.id.lable1);
                        break;
                    case 2:
                        textview = (TextView) view.findViewById(R.id.lable2);
                        break;
                    default:
                        textview = (TextView) view.findViewById(R.id.lable1);
                        break;
                }

                // SkillDetailMaxCount / 2 = 3, the same cap of three selected areas that
                // skillButtOnclick enforces.
                if (goodSelectedList.size() < SkillDetailMaxCount / 2) {
                    textview.setTextColor(Color.parseColor("#50b4ff"));
                    textview.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
                    List<SkillDetailBean> list = new ArrayList<>();
                    // Each cached detail name becomes a SkillDetailBean bound to its area key, so
                    // the delete buttons can find the right list through dnAreaId.
                    for (String value : cacheBean.dnSkillDetail.get(TextUtils.StringValueOf(keyI))) {
                        list.add(new SkillDetailBean(keyI, value));
                    }
                    goodSelectedList.put(keyI, list);
                } else {
                    return;
                }
            }
        }
        //更新擅长领域
        updateSkillDetailLayout();

        mTxtEmail.setText(cacheBean.dnEmail);
        mTxtPhone.setText(cacheBean.getDnBingPhone());
    }

    /**
     * Rebuilds certificate_layout from certificateList and reinstalls the handlers on every row.
     * Call it after any change to the list.
     */
    private void setCertificate() {
        certificate_layout.removeAllViews();
        for (int i = 0; i < certificateList.size(); i++) {
            View view = certificateList.get(i);
            certificate_layout.addView(view);
            ImageView img_add_btn = (ImageView) view.findViewById(R.id.img_add_btn);
            // Makes sure every row's image tag is a non-null String, because checkInput and the
            // add-row check call getTag().toString() on it.
            if (img_add_btn.getTag() == null || TextUtils.isEmpty(TextUtils.StringValueOf(img_add_btn.getTag()))) {
                img_add_btn.setTag("");
            }
            img_add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remembers which row's image was tapped, so that the upload result for
                    // request code 2 lands in this row.
                    certificateView = (ImageView) view;
                    requestCode = REQUEST_CAMEAER_PERMISSION;
                    if (checkPermission(Manifest.permission.CAMERA)) {
                        GalleryFinal.openGallerySingle(requestCode, functionConfig, mOnHanlderResultCallback);
                    } else {
                        // Without camera permission only the permission request is made; the
                        // gallery is not opened in this branch.
                        requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMEAER_PERMISSION);
                    }
                }
            });
            img_add_btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Asks to delete the whole row; this relies on the image and the edit text
                    // sitting two levels below the row's root view, since the row is removed from
                    // certificateList by reference.
                    dialog((View) v.getParent().getParent());
                    return false;
                }
            });
            view.findViewById(R.id.certificate_edit).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog((View) v.getParent().getParent());
                    return false;
                }
            });
        }
    }

    /**
     * Confirms before deleting. On confirm it removes the given row view from certificateList and
     * rebuilds the layout; a view that is not in the list leaves it unchanged.
     */
    private void dialog(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VerifyBaseInfoActivity.this);
        builder.setMessage("确认要删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                certificateList.remove(view);
                setCertificate();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Lays out the skill areas three to a row, tagging each label with its 1-based position, which
     * becomes the key in goodSelectedList.
     */
    private void setGood() {
        good_layout.removeAllViews();
        // The row count is rounded up; for example 7 areas give ceil(7 / 3) = 3 rows, and the last
        // row fills only lable1, tagged 7.
        int step = (int) Math.ceil((float) goodList.size() / 3), count = goodList.size();

        for (int i = 0; i < step; i++) {
            View view = inflater.inflate(R.layout.activity_verify_base_info_good_item, good_layout, false);
            final TextView lable1 = (TextView) view.findViewById(R.id.lable1);
            final TextView lable2 = (TextView) view.findViewById(R.id.lable2);
            final TextView lable3 = (TextView) view.findViewById(R.id.lable3);
            lable1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skillButtOnclick(lable1);
                }
            });
            lable2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skillButtOnclick(lable2);
                }
            });
            lable3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skillButtOnclick(lable3);
                }
            });

            // Labels past the end of goodList get no tag or text and stay as the layout leaves
            // them.
            if (i * 3 < count) {
                lable1.setTag(i * 3 + 1);
                lable1.setText(goodList.get(i * 3));
                lable1.setVisibility(View.VISIBLE);
            }
            if (i * 3 + 1 < count) {
                lable2.setTag(i * 3 + 2);
                lable2.setText(goodList.get(i * 3 + 1));
                lable2.setVisibility(View.VISIBLE);
            }
            if (i * 3 + 2 < count) {
                lable3.setTag(i * 3 + 3);
                lable3.setText(goodList.get(i * 3 + 2));
                lable3.setVisibility(View.VISIBLE);
            }
            good_layout.addView(view);
        }
    }

    /**
     * Toggles one skill area. Deselecting drops its details too; selecting adds it with an empty
     * detail list, and once three areas are selected any further new selection is ignored.
     */
    private void skillButtOnclick(final TextView label) {
        // The tag is the area's 1-based position set by setGood and is used directly as the map
        // key.
        int index = (int) label.getTag();
        if (goodSelectedList.containsKey(index)) {
            label.setTextColor(Color.parseColor("#bdbdbd"));
            label.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
            goodSelectedList.remove(index);
        } else if (goodSelectedList.size() >= 3) {
            return;
        } else {
            label.setTextColor(Color.parseColor("#50b4ff"));
            label.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
            goodSelectedList.put(index, new ArrayList<SkillDetailBean>());
        }

        //更新擅长领域
        updateSkillDetailLayout();
    }

    private void updateSkillDetailLayout() {

        // Rebuilds the whole detail area from goodSelectedList on every change, so the views never
        // hold state of their own beyond their tags.
        mince_layout.removeAllViews();
        for (final Map.Entry<Integer, List<SkillDetailBean>> entry : goodSelectedList.entrySet()) {
            List<SkillDetailBean> beanList = entry.getValue();
            View viewLayout = inflater.inflate(R.layout.activity_verify_base_info_skill_detail_layout, mince_layout, false);
            View viewLayoutDefault = viewLayout.findViewById(R.id.base_info_skill_detail_layout_default);
            mince_layout.addView(viewLayout);

            // An area without details shows only its default row, and tapping it opens the detail
            // picker for that area.
            if (beanList.size() == 0) {
                TextView textView = (TextView) viewLayout.findViewById(R.id.base_info_skill_detail_text);
                textView.setText(goodList.get(entry.getKey()-1));

                viewLayoutDefault.setTag(entry.getKey());
                viewLayoutDefault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The area key comes back from the view's tag and is stored so that
                        // onActivityResult(10) knows which list to refill.
                        updateSkill = Integer.parseInt(TextUtils.StringValueOf(v.getTag()));
                        // The area's current list is shared through
                        // MyApplication.selectSkillDetail so the picker can start from the
                        // existing selection.
                        MyApplication.selectSkillDetail = goodSelectedList.get(updateSkill);
                        Bundle bundle = new Bundle();
                        bundle.putString("skills", TextUtils.StringValueOf(v.getTag()));
                        // "canAdd" is the remaining overall budget, SkillDetailMaxCount minus the
                        // detail tags already chosen in every area.
                        bundle.putInt("canAdd",SkillDetailMaxCount-getExistedCount());
                        openActivityForResult(VerifyActivity.class, 10, bundle);
                    }
                });
            } else {

                // An area with details hides the default row and shows a grid of detail tags
                // followed by one extra "add" cell.
                viewLayoutDefault.setVisibility(View.GONE);
                LinearLayout viewDetailLayout = (LinearLayout) viewLayout.findViewById(R.id.base_info_skill_detail_layout);
                TextView textView = (TextView) viewLayout.findViewById(R.id.base_info_skill_detail_layout_text);
                textView.setText(goodList.get(entry.getKey()-1));
                textView.setVisibility(View.VISIBLE);

                // One extra cell is added for the add button; for example 4 details give count 5
                // and step 2, so row 0 shows details 0 to 2, and row 1 shows detail 3 in lable1
                // and the add cell in lable2, while lable3 is left unset.
                int count = beanList.size() + 1, step = (int) Math.ceil((float) count / 3);
                for (int i = 0; i < step; i++) {
                    View view = inflater.inflate(R.layout.activity_verify_base_info_custom_item, viewDetailLayout, false);
                    viewDetailLayout.addView(view);
                    final RelativeLayout lable_relative1 = (RelativeLayout) view.findViewById(R.id.lable_relative1);
                    final RelativeLayout lable_relative2 = (RelativeLayout) view.findViewById(R.id.lable_relative2);
                    final RelativeLayout lable_relative3 = (RelativeLayout) view.findViewById(R.id.lable_relative3);
                    final TextView lable1 = (TextView) view.findViewById(R.id.lable1);
                    final TextView lable2 = (TextView) view.findViewById(R.id.lable2);
                    final TextView lable3 = (TextView) view.findViewById(R.id.lable3);
                    final ImageView delete1 = (ImageView) view.findViewById(R.id.delete1);
                    final ImageView delete2 = (ImageView) view.findViewById(R.id.delete2);
                    final ImageView delete3 = (ImageView) view.findViewById(R.id.delete3);

                    // Every cell carries the area key, which the add cell's click handler reads
                    // back.
                    lable_relative1.setTag(entry.getKey());
                    lable_relative2.setTag(entry.getKey());
                    lable_relative3.setTag(entry.getKey());
                    delete1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SkillDetailBean bean = (SkillDetailBean) view.getTag();
                            // The delete tag holds the SkillDetailBean, and its dnAreaId picks the
                            // area list to remove it from; deleting the last one empties the list,
                            // so the next rebuild shows the default row again.
                            goodSelectedList.get(bean.dnAreaId).remove(bean);
                            updateSkillDetailLayout();
                        }
                    });
                    delete2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SkillDetailBean bean = (SkillDetailBean) view.getTag();
                            goodSelectedList.get(bean.dnAreaId).remove(bean);
                            updateSkillDetailLayout();
                        }
                    });
                    delete3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SkillDetailBean bean = (SkillDetailBean) view.getTag();
                            goodSelectedList.get(bean.dnAreaId).remove(bean);
                            updateSkillDetailLayout();
                        }
                    });

                    // A cell is the add cell exactly when it is the last of count, that is when
                    // its 1-based position equals count; every earlier cell shows detail bean i *
                    // 3 + column.
                    if (i * 3 < count) {
                        if (i * 3 + 1 == count) {
                            lable1.setText("");
                            lable1.setBackgroundResource(R.mipmap.btn_sh_addtag);
                            delete1.setVisibility(View.GONE);
                            lable_relative1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    updateSkill = Integer.parseInt(TextUtils.StringValueOf(view.getTag()));
                                    MyApplication.selectSkillDetail = goodSelectedList.get(updateSkill);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("skills", TextUtils.StringValueOf(view.getTag()));
                                    bundle.putInt("canAdd",SkillDetailMaxCount-getExistedCount());
                                    openActivityForResult(VerifyActivity.class, 10, bundle);
                                }
                            });
                        } else {
                            lable1.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                            lable1.setText(beanList.get(i * 3).dnAreaElename);
                            delete1.setTag(beanList.get(i * 3));
                            delete1.setVisibility(View.VISIBLE);
                        }
                        lable_relative1.setVisibility(View.VISIBLE);
                    }
                    if (i * 3 + 1 < count) {
                        if (i * 3 + 2 == count) {
                            lable2.setText("");
                            lable2.setBackgroundResource(R.mipmap.btn_sh_addtag);
                            delete2.setVisibility(View.GONE);
                            lable_relative2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    updateSkill = Integer.parseInt(TextUtils.StringValueOf(view.getTag()));
                                    MyApplication.selectSkillDetail = goodSelectedList.get(updateSkill);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("skills", TextUtils.StringValueOf(view.getTag()));
                                    bundle.putInt("canAdd",SkillDetailMaxCount-getExistedCount());
                                    openActivityForResult(VerifyActivity.class, 10, bundle);
                                }
                            });
                        } else {
                            lable2.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                            lable2.setText(beanList.get(i * 3 + 1).dnAreaElename);
                            delete2.setTag(beanList.get(i * 3 + 1));
                            delete2.setVisibility(View.VISIBLE);
                        }
                        lable_relative2.setVisibility(View.VISIBLE);
                    }
                    if (i * 3 + 2 < count) {
                        if (i * 3 + 3 == count) {
                            lable3.setText("");
                            lable3.setBackgroundResource(R.mipmap.btn_sh_addtag);
                            delete3.setVisibility(View.GONE);
                            lable_relative3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    updateSkill = Integer.parseInt(TextUtils.StringValueOf(view.getTag()));
                                    MyApplication.selectSkillDetail = goodSelectedList.get(updateSkill);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("skills", TextUtils.StringValueOf(view.getTag()));
                                    bundle.putInt("canAdd",SkillDetailMaxCount-getExistedCount());
                                    openActivityForResult(VerifyActivity.class, 10, bundle);
                                }
                            });
                        } else {
                            lable3.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                            lable3.setText(beanList.get(i * 3 + 2).dnAreaElename);
                            delete3.setTag(beanList.get(i * 3 + 2));
                            delete3.setVisibility(View.VISIBLE);
                        }
                        lable_relative3.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Joins the selected area keys with a trailing comma, in the map's iteration order; for
     * example keys 2 and 5 give "2,5,".
     */
    private String getSelectSkills() {
        StringBuilder skills = new StringBuilder();
        for (Integer key : goodSelectedList.keySet()) {
            skills.append(key).append(",");
        }
        return skills.toString();
    }

    /**
     * Routes the clicks from initView. The shared bundle is only filled for the phone and email
     * screens.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.aptitude_btn:
                pvOptions.show();
                break;
            case R.id.submit_btn:
                checkSubmit();
                break;
            case R.id.upload_aptitude_btn:
                // Code 1 marks the pick as the qualification photo, and the upload callbacks use
                // it to update show_img.
                requestCode = 1;
                if (checkPermission(Manifest.permission.CAMERA)) {
                    GalleryFinal.openGallerySingle(requestCode, functionConfig, mOnHanlderResultCallback);
                } else {
                    requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMEAER_PERMISSION);
                }
                break;
            case R.id.cancel_upload:
                // Clearing show_img's tag is what makes checkInput ask for the qualification photo
                // again; uploadImgName is left as it was.
                show_img.setTag("");
                show_img.setVisibility(View.GONE);
                submit_icon.setVisibility(View.GONE);
                cancel_upload.setVisibility(View.GONE);
                submit_btn_txt.setText("上传资格证明照片");
                upload_aptitude_btn.setEnabled(true);
                upload_aptitude_btn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
                break;
            case R.id.certificate_img_add_btn:
                boolean comp = true;
                // A new certificate row is allowed only when the last row has both an uploaded
                // image URL and a name; with no rows, one is always added.
                if (certificateList.size() > 0) {
                    View view = certificateList.get(certificateList.size() - 1);
                    String url = view.findViewById(R.id.img_add_btn).getTag().toString();
                    String disc = ((EditText) view.findViewById(R.id.certificate_edit)).getText().toString();
                    comp = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(disc);
                }
                if (comp) {
                    View view = inflater.inflate(R.layout.activity_verify_base_info_certificate_item, certificate_layout, false);
                    certificateList.add(view);
                    setCertificate();
                } else {
                    makeShortToast("请填写上一项内容再添加");
                }
                break;
            case R.id.guider_home_layout_phone:

                // Hides the keyboard before leaving so that an open certificate name field does
                // not keep it on screen.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                v.requestFocus();

                bundle.putString("title", "手机");
                bundle.putString("value", TextUtils.StringValueOf(mTxtPhone.getText()));
                // Type 3 with request code 3 edits the phone number; the result comes back in
                // onActivityResult.
                bundle.putInt("type", 3);
                openActivityForResult(GuiderZoneSecondActivity.class, 3, bundle);
                break;
            case R.id.guider_home_layout_email:

                InputMethodManager imm2 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                v.requestFocus();

                bundle.putString("title", "电子邮件");
                bundle.putString("value", TextUtils.StringValueOf(mTxtEmail.getText()));
                bundle.putInt("type", 4);
                openActivityForResult(GuiderZoneSecondActivity.class, 4, bundle);
                break;
        }
    }


    /**
     * Validates without saving and without showing messages.
     */
    private boolean checkInput() {
        return checkInput(false, false);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing its toast only
     * when showToast is set. Only when save is set and every check passes does it build
     * baseInfoBean from the current form.
     */
    private boolean checkInput(boolean save, boolean showToast) {
        // The aptitude tag is an Integer set by initData, the picker or initCacheData; show_img's
        // tag is the uploaded URL or "".
        int aptitudeType = (int) aptitude_txt.getTag();
        String aptitudeUrl = show_img.getTag().toString(), dnBingPhone = (String) mTxtPhone.getText(), dnEmail = (String) mTxtEmail.getText();
        if (aptitudeType < 0) {
            if (showToast) {
                makeShortToast("请选择资格证");
            }
            return false;
        } else if (TextUtils.isEmpty(aptitudeUrl)) {
            if (showToast) {
                makeShortToast("请上传资格证照片");
            }
            return false;
        } else {
            List<GuiderVerifyCertificateBean> certificateUrls = new ArrayList<>();
            // Each certificate must have both a URL and a name; an empty row, such as the default
            // one, fails validation until it is filled or deleted.
            for (int i = 0; i < certificateList.size(); i++) {
                View view = certificateList.get(i);
                GuiderVerifyCertificateBean bean = new GuiderVerifyCertificateBean(i);
                bean.url = view.findViewById(R.id.img_add_btn).getTag().toString();
                bean.disc = ((EditText) view.findViewById(R.id.certificate_edit)).getText().toString();
                certificateUrls.add(bean);
                if (TextUtils.isEmpty(bean.url)) {
                    if (showToast) {
                        makeShortToast("请上传证书照片");
                    }
                    return false;
                } else if (TextUtils.isEmpty(bean.disc)) {
                    if (showToast) {
                        makeShortToast("请填写证书名称");
                    }
                    return false;
                }
            }

            // The joined string is only used to detect that no area is selected; it is not stored.
            StringBuilder skills = new StringBuilder();
            for (Integer key : goodSelectedList.keySet()) {
                skills.append(key - 1).append(",");
            }
            if (skills.length() > 0) {
                skills.deleteCharAt(skills.length() - 1);
            } else {
                if (showToast) {
                    makeShortToast("请选择擅长领域");
                }
                return false;
            }

            // every selected skill area needs at least one detail
            for (Integer key : goodSelectedList.keySet()) {
                List<SkillDetailBean> list = goodSelectedList.get(key);
                if (list.size() == 0) {
                    if (showToast) {
                        makeShortToast("请选择擅长细分");
                    }
                    return false;
                }
            }

            // The phone and email are read from the text views, which are only filled by the
            // cached bean or by GuiderZoneSecondActivity results.
            if (TextUtils.isEmpty(dnBingPhone)) {
                if (showToast) {
                    makeShortToast("请填写工作手机");
                }
                return false;
            } else if (!ValidateUtil.checkPhoneNumber(dnBingPhone)) {
                if (showToast) {
                    makeShortToast(R.string.register_validate_phone);
                }
                return false;
            }

            if (TextUtils.isEmpty(dnEmail)) {
                if (showToast) {
                    makeShortToast("请填写工作邮箱");
                }
                return false;
            } else if (!ValidateUtil.checkEmail(dnEmail)) {
                if (showToast) {
                    makeShortToast("请填写正确的邮箱");
                }
                return false;
            }

            if (save) {
                baseInfoBean = new VerifyGuiderBaseinfoBean();
                // The picker position is stored plus one, so the first qualification is saved as 1
                // and 0 can mean "none" in initCacheData.
                baseInfoBean.dnAptitudeType = aptitudeType + 1;
                baseInfoBean.dnAptitudeUrl = aptitudeUrl;
                baseInfoBean.dnCertificateUrls = certificateUrls;
                for (int key : goodSelectedList.keySet()) {
                    // Detail names are collected per area under the area key as a string, the form
                    // that initCacheData parses back with Integer.parseInt.
                    List<String> values = baseInfoBean.dnSkillDetail.get(key);
                    if (values == null) {
                        values = new ArrayList<>();
                        baseInfoBean.dnSkillDetail.put(TextUtils.StringValueOf(key), values);
                    }

                    for (SkillDetailBean detailBean : goodSelectedList.get(key)) {
                        values.add(detailBean.dnAreaElename);
                    }
                }

                baseInfoBean.setDnBingPhone(dnBingPhone);
                baseInfoBean.dnEmail = dnEmail;
            }
            return true;
        }
    }

    private void checkSubmit() {
        if (checkInput(true, true)) {
            // baseInfoBean was just rebuilt by checkInput(true, true), so the request reflects the
            // current form.
            ReqGuiderVerifyBean reqBean = new ReqGuiderVerifyBean(baseInfoBean);

            UserBean userBean = AppConfig.userBean;
            // Nothing is sent without a logged-in user in AppConfig.userBean.
            if (userBean == null) {
                makeShortToast("未获取到登录信息");
            } else {
                // Posts the request as JSON to the "subrealinfo" endpoint; SubmitStringCallback
                // handles the reply.
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subrealinfo", new TransToJson(reqBean), new SubmitStringCallback());
            }


        }
    }

    /**
     * Handles a server-side upload reply and routes the returned dnFileUrl by request code, the
     * same way as the Qiniu upload handler below.
     */
    private class UploadStringCallback extends StringCallback {

        public UploadStringCallback(int requestCode) {
            super(requestCode);
        }

        /**
         * A null body is ignored. A reply that trans does not accept only shows a toast, and a
         * JSON parse error is printed and otherwise ignored.
         */
        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (s != null) {
                try {
                    JSONObject ob = new JSONObject(s);
                    if (trans.isOk()) {
                        JSONObject dnData = ob.getJSONObject("dnData");
                        // Code 1 puts the qualification photo into its "uploaded" state; code 2
                        // stores the URL as the tag of the last tapped certificate image.
                        switch (requestCode) {
                            case 1:
                                uploadImgName = dnData.getString("dnFileUrl");
                                show_img.setTag(uploadImgName);
                                ImageLoader.getInstance().displayImage(uploadImgName, show_img);
                                show_img.setVisibility(View.VISIBLE);
                                submit_icon.setVisibility(View.VISIBLE);
                                cancel_upload.setVisibility(View.VISIBLE);
                                submit_btn_txt.setText("上传成功");
                                upload_aptitude_btn.setEnabled(false);
                                upload_aptitude_btn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg_normal);
                                break;
                            case 2:
                                certificateView.setTag(dnData.getString("dnFileUrl"));
                                ImageLoader.getInstance().displayImage(dnData.getString("dnFileUrl"), certificateView);
                                break;
                        }
                    } else {
                        Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Finishes the screen only after the server accepts the submission.
     */
    private class SubmitStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (!trans.isOk()) {
                makeShortToast("提交失败");
                return;
            }
            // Caching the submitted bean is what lets initCacheData restore this form the next
            // time it opens.
            MyApplication.guiderVerifyBean.setBaseinfoBean(baseInfoBean);
            VerifyBaseInfoActivity.this.setResult(RESULT_OK);
            VerifyBaseInfoActivity.this.finish();
        }
    }

    /**
     * Back uses the same result code 10 as the back arrow, so the caller sees no successful
     * submit.
     */
    @Override
    public void onBackPressed() {
        setResult(10);
        super.onBackPressed();
    }

    /**
     * Receives the picked photos, fetches a Qiniu upload token for each one, uploads it and
     * applies the returned URL by request code: 1 to the qualification photo, 2 to
     * certificateView.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (PhotoInfo photo : resultList) {
                    // The request code travels with the token request, and the upload handler's
                    // onResult branches on the requestCode it reports.
                    QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, photo.getPhotoPath(), reqeustCode), new QiNiuUtils.OnTokenHandler() {
                        @Override
                        public void onResult(String token, QiNiuUtils instance) {
                            instance.upload(new QiNiuUtils.OnUploadHandler() {
                                @Override
                                public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                                    // Both branches apply the URL whatever status reports; any
                                    // other request code changes nothing.
                                    switch (requestCode) {
                                        case 1:
                                            uploadImgName = url;
                                            show_img.setTag(uploadImgName);
                                            ImageLoader.getInstance().displayImage(uploadImgName, show_img);
                                            show_img.setVisibility(View.VISIBLE);
                                            submit_icon.setVisibility(View.VISIBLE);
                                            cancel_upload.setVisibility(View.VISIBLE);
                                            submit_btn_txt.setText("上传成功");
                                            upload_aptitude_btn.setEnabled(false);
                                            upload_aptitude_btn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg_normal);
                                            break;
                                        case 2:
                                            certificateView.setTag(url);
                                            ImageLoader.getInstance().displayImage(url, certificateView);
                                            break;
                                    }
                                }

                                @Override
                                public void onError(int requestCode) {
                                    // A failed token request or upload only shows a toast, so the
                                    // view keeps its previous tag and image.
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
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A gallery failure shows the library's own message.
            makeShortToast(errorMsg);
        }
    };

    /**
     * Applies results from the detail picker (10) and the phone (3) and email (4) editors, then
     * passes every result on to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result;
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    // Refills the edited area's list in place, so the map keeps the same list
                    // object, and the rebuild then shows the new details or, when none came back,
                    // the default row.
                    List<SkillDetailBean> list = goodSelectedList.get(updateSkill);
                    list.clear();
                    if (MyApplication.selectSkillDetail != null && MyApplication.selectSkillDetail.size() > 0) {
                        list.addAll(MyApplication.selectSkillDetail);
                    }
                    updateSkillDetailLayout();
                }

                break;
            case 3:
                // An empty returned value leaves the field unchanged; a missing intent or extras
                // only shows a toast and returns before the call to super.
                if (data != null && data.getExtras() != null) {
                    result = data.getExtras().getString("value");
                    if (TextUtils.isNotEmpty(result)) {
                        mTxtPhone.setText(result);
                    }
                } else {
                    makeShortToast("数据填写有误，请重新填写！");
                    return;
                }
                break;
            case 4:
                if (data != null && data.getExtras() != null) {
                    result = data.getExtras().getString("value");
                    if (TextUtils.isNotEmpty(result)) {
                        mTxtEmail.setText(result);
                    }
                } else {
                    makeShortToast("数据填写有误，请重新填写！");
                    return;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts the detail tags chosen across all areas; subtracting it from SkillDetailMaxCount
     * gives the "canAdd" budget sent to VerifyActivity.
     */
    private int getExistedCount(){
        int count = 0;
        for(Map.Entry<Integer, List<SkillDetailBean>> entry : goodSelectedList.entrySet()){
            count += entry.getValue().size();
        }
        return count;
    }
}
