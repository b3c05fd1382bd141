/*
 * Collects a guide's education history, training history and specialty notes on one screen,
 * pre-filled from the verification data held in MyApplication, and posts them to the server.
 * Education and training entries are repeatable rows kept in two view lists. Each rebuild method
 * re-adds its rows to the container and rebinds their listeners, so the list and the layout stay
 * in step. One shared year-month picker serves every date field: a click records the target field
 * and its row's start/end pair in fields, and the picker callback checks date order against that
 * pair before writing. Education rows also carry a certificate photo picked with GalleryFinal and
 * uploaded with QiNiuUtils, and its URL is kept as the image view's tag. A successful submit
 * replaces the cached education data and finishes with RESULT_OK.
 */
package com.quanomex.Quanomex.verify;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqGuiderVerifyBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.UploadBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.verify.GuiderBookBean;
import com.quanomex.Quanomex.bean.verify.GuiderEducationHistoryBean;
import com.quanomex.Quanomex.bean.verify.GuiderTrainingHistoryBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderEduBean;
import com.quanomex.Quanomex.pickerview.view.CustomTimerPickerView;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

/**
 * Acts as the click listener for the upload and cancel-upload controls of every education row;
 * updateEduView registers this instance on each row.
 */
public class VerifyEducationActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout layoutEdu;
    private TextView eduAdd;
    private LinearLayout layoutEduTraining;
    private TextView eduTrainingAdd;
    private CheckBox eduTrainingChb;
    private EditText eduTrainingEdt;
    private CheckBox eduLanChb;
    private EditText eduLanEdt;
    private CheckBox eduOtherChb;
    private EditText eduOtherEdt;
    private Button submitBtn;

    /**
     * Education rows in display order. A row's index here is its upload request code, so
     * updateEduView must re-tag the rows after any add or removal.
     */
    private List<View> eduView;
    /**
     * Training rows in display order; updateTrainingView rebuilds the layout from this list.
     */
    private List<View> trainingView;
    /**
     * Read once in onCreate to pre-fill the form. It is not written back here; after a successful
     * submit MyApplication receives eduBean instead.
     */
    private VerifyGuiderEduBean cacheEduBean;
    /**
     * Fresh bean that submit fills. updateTrainingView also uses its training list as a scratch
     * copy of the row values. Its lists are cleared and refilled, never reassigned, so they must
     * be non-null from the constructor.
     */
    private VerifyGuiderEduBean eduBean;
    /**
     * Date field that opened the picker. Every date click sets it before the picker is shown, and
     * the picker callback writes the chosen month into it.
     */
    private TextView targetTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_education);
        // Must be read before initView, which fills the check boxes, texts and cached rows from
        // this bean.
        cacheEduBean = MyApplication.guiderVerifyBean.getEduBean();
        // eduBean and both row lists must exist before initView, because addCacheEduTrainingView
        // calls updateTrainingView, which clears eduBean.dnTrains.
        eduBean = new VerifyGuiderEduBean();
        eduView = new ArrayList<>();
        trainingView = new ArrayList<>();
        initView();
        // The picker is built after the rows. It is only needed once a date field is clicked.
        initCustomTimerPickerView();
    }

    @Override
    protected void initView() {
        layoutEdu = (LinearLayout) findViewById(R.id.verify_edu_layout);
        eduAdd = (TextView) findViewById(R.id.verify_edu_add);
        layoutEduTraining = (LinearLayout) findViewById(R.id.verify_training_layout);
        eduTrainingAdd = (TextView) findViewById(R.id.verify_training_add);
        eduTrainingChb = (CheckBox) findViewById(R.id.verify_edu_training_chb);
        eduTrainingEdt = (EditText) findViewById(R.id.verify_edu_training_edt);
        eduLanChb = (CheckBox) findViewById(R.id.verify_edu_lan_chb);
        eduLanEdt = (EditText) findViewById(R.id.verify_edu_lan_edt);
        eduOtherChb = (CheckBox) findViewById(R.id.verify_edu_other_chb);
        eduOtherEdt = (EditText) findViewById(R.id.verify_edu_other_edt);
        submitBtn = (Button) findViewById(R.id.submit_btn);


        // Adding a row is refused with a toast while the last row is incomplete.
        eduAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEduView();
            }
        });
        eduTrainingAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEduTrainingView();
            }
        });
        // Each specialty check box gates its edit text. Unchecking disables the field and wipes
        // its text, so a box that is ticked again starts empty.
        eduTrainingChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                eduTrainingEdt.setEnabled(isChecked);
                if (!isChecked){
                    eduTrainingEdt.setText("");
                }
            }
        });
        eduLanChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                eduLanEdt.setEnabled(isChecked);
                if (!isChecked){
                    eduLanEdt.setText("");
                }
            }
        });
        eduOtherChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                eduOtherEdt.setEnabled(isChecked);
                if (!isChecked){
                    eduOtherEdt.setText("");
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The boxes are set before the texts so that any clearing done by the listeners above
        // happens first and the cached text written below survives. A box is ticked only when its
        // cached text is non-empty.
        eduTrainingChb.setChecked(TextUtils.isNotEmpty(cacheEduBean.dnSpecialtyTraining));
        eduLanChb.setChecked(TextUtils.isNotEmpty(cacheEduBean.dnSpecialtyLanguage));
        eduOtherChb.setChecked(TextUtils.isNotEmpty(cacheEduBean.dnSpecialtyOther));
        eduTrainingEdt.setText(cacheEduBean.dnSpecialtyTraining);
        eduLanEdt.setText(cacheEduBean.dnSpecialtyLanguage);
        eduOtherEdt.setText(cacheEduBean.dnSpecialtyOther);
        // The toolbar back button and the system back key both finish with result code 10, so the
        // caller sees the same outcome for leaving without submitting.
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(10);
                finish();
            }
        });
        // Builds at least one education row and one training row, filled from the cache where
        // entries exist.
        addCacheEduView();
        addCacheEduTrainingView();
    }

    //自定义时间控件
    private CustomTimerPickerView pvTimerOptions;
    /**
     * Picker years: every year from 1970 through the current year, so a year's index is its value
     * minus 1970.
     */
    private ArrayList<Integer> year;
    /**
     * Months 1 to 12. The same list object is the month column for every past year.
     */
    private ArrayList<Integer> mon;
    /**
     * Builds the shared two-column year and month picker and its callback. In the month column,
     * the current year offers only months up to the current one. The callback still compares the
     * picked month with the clock, and checks it against the other date of the same row.
     */
    private void initCustomTimerPickerView() {
        year = new ArrayList<>();
        mon = new ArrayList<>();
        //时间选择器
        pvTimerOptions = new CustomTimerPickerView(this);
        pvTimerOptions.setOnoptionsSelectListener(new CustomTimerPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                //返回的分别是三个级别的选中位置
                String date = String.valueOf(year.get(options1)) + "年" + String.valueOf(mon.get(options2)) + "月";
                // If parsing fails the value stays 0, and the pick is treated as not in the
                // future.
                long dateLong = 0;
                // Parses a label such as 2015年5月 to midnight on the first of that month in local
                // time. SimpleDateFormat's numeric parsing accepts the one-digit month.
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                try {
                    dateLong = format.parse(date).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Compares the first instant of the picked month with now, so the current month
                // itself passes.
                if (dateLong > System.currentTimeMillis()){
                    makeShortToast("所选时间不能大于当前时间！");
                }else {
                    //开始日期判断
                    if (targetTextView.getId() == tvEnd.getId() && !TextUtils.isEmpty(String.valueOf(tvStart.getText())) && TextUtils.isEmpty(String.valueOf(tvEnd.getText()))){
                        // Picking an end date while only the start is filled: the start must not
                        // be later than the picked month, and equal months are allowed. If the
                        // start text does not parse, as with 至今, the exception is printed and the
                        // pick goes through.
                        try {
                            if (format.parse(String.valueOf(tvStart.getText())).getTime() > format.parse(String.valueOf(year.get(options1) + "年" + mon.get(options2)) + "月").getTime()){
                                makeShortToast("开始时间不能大于结束时间");
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    //截止日期判断
                    if (targetTextView.getId() == tvStart.getId() && !TextUtils.isEmpty(String.valueOf(tvEnd.getText())) && TextUtils.isEmpty(String.valueOf(tvStart.getText()))){
                        // Picking a start date while only the end is filled: the end must not be
                        // earlier than the picked month. For example, with end 2015年3月, picking
                        // 2015年5月 shows the toast and leaves the start empty.
                        try {
                            if (format.parse(String.valueOf(tvEnd.getText())).getTime() < format.parse(String.valueOf(year.get(options1) + "年" + mon.get(options2)) + "月").getTime()){
                                makeShortToast("开始时间不能大于结束时间");
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // With both fields filled, the same order rule applies to whichever field is
                    // being replaced. Together with the two checks above, the other field of the
                    // pair is checked whenever it holds text.
                    if (!TextUtils.isEmpty(String.valueOf(tvEnd.getText())) && !TextUtils.isEmpty(String.valueOf(tvStart.getText()))){
                        if (targetTextView.getId() == tvStart.getId()){
                            try {
                                if (format.parse(String.valueOf(tvEnd.getText())).getTime() < format.parse(String.valueOf(year.get(options1) + "年" + mon.get(options2)) + "月").getTime()){
                                    makeShortToast("开始时间不能大于结束时间");
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }else if (targetTextView.getId() == tvEnd.getId()){
                            try {
                                if (format.parse(String.valueOf(tvStart.getText())).getTime() > format.parse(String.valueOf(year.get(options1) + "年" + mon.get(options2)) + "月").getTime()){
                                    makeShortToast("开始时间不能大于结束时间");
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached only when every check that applies has passed. A rejected pick
                    // returns earlier or takes the future branch, and the field keeps its old
                    // text.
                    targetTextView.setText(String.valueOf(year.get(options1)) + "年" + String.valueOf(mon.get(options2)) + "月");
                }
            }

            // The 至今 button writes its label without any order check. The date click handlers
            // treat that label like an empty field and open the picker on the current month.
            @Override
            public void onHithertoClick() {
                targetTextView.setText("至今");
            }
        });
        //初始化数据
        for (int i = 1970; i <= Calendar.getInstance().get(Calendar.YEAR); i++) {
            year.add(i);
        }
        for (int i = 1; i < 13; i++) {
            mon.add(i);
        }
        // Month column per year index: entry i belongs to year 1970 + i. Each add-at-index call
        // appends, because the index always equals the current size.
        ArrayList<List<Integer>> secondOptions = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the loop below runs to currentMonth + 1. In March,
        // MONTH is 2, and the current year offers months 1, 2 and 3.
        int currentMonth = calendar.get(Calendar.MONTH);
        for (int i = 1970; i < currentYear; i++) {
            secondOptions.add(i - 1970, mon);
        }
        List<Integer> monthList = new ArrayList<>();
        //当前年份只能选到当前月份
        for (int i = 1; i < currentMonth + 2; i++) {
            monthList.add(i);
        }
        // Added last, at index currentYear - 1970, which matches the final entry of year.
        secondOptions.add(currentYear - 1970, monthList);
        pvTimerOptions.setPicker(year, secondOptions, null,false);
        pvTimerOptions.setTitle("年份","月份");
        pvTimerOptions.setCyclic(false, false, false);
        // The initial selection 0,0 is January 1970. Each date click moves it through
        // setPickerSelect.
        pvTimerOptions.setSelectOptions(0,0,0);
    }

    /**
     * Builds one education row per cached entry, or one empty row when the cached list is null or
     * empty. A cached entry that has a certificate URL is shown as uploaded: the image is visible,
     * the URL is kept as the image tag for submit, the upload button is disabled and the cancel
     * icon is shown.
     */
    private void addCacheEduView() {
        int count = 1;
        if (cacheEduBean.dnEducations != null && cacheEduBean.dnEducations.size() > 0){
            count = cacheEduBean.dnEducations.size();
        }
        for (int i = 0; i < count; i++) {
            // Inflated without attaching. updateEduView adds the rows to layoutEdu.
            View newEduView = LayoutInflater.from(this).inflate(R.layout.verify_edu_layout_more, layoutEdu,false);
            eduView.add(newEduView);
            if (cacheEduBean.dnEducations != null && i < cacheEduBean.dnEducations.size()) {
                GuiderEducationHistoryBean bean = cacheEduBean.dnEducations.get(i);
                ((TextView) newEduView.findViewById(R.id.verify_edu_start_date)).setText(bean.getStartDate());
                ((TextView) newEduView.findViewById(R.id.verify_edu_end_date)).setText(bean.getEndDate());
                ((EditText) newEduView.findViewById(R.id.verify_edu_school)).setText(bean.schoolName);
                ((EditText) newEduView.findViewById(R.id.verify_edu_profession)).setText(bean.professionName);
                ((EditText) newEduView.findViewById(R.id.verify_edu_degree)).setText(bean.degree);
                if (TextUtils.isNotEmpty(bean.url)){
                    ImageView showImg = (ImageView) newEduView.findViewById(R.id.show_img);
                    showImg.setTag(bean.url);
                    ImageLoader.getInstance().displayImage(bean.url, showImg);
                    final RelativeLayout uploadAptitudeBtn = (RelativeLayout) newEduView.findViewById(R.id.upload_aptitude_btn);
                    TextView submitBtnTxt = (TextView) newEduView.findViewById(R.id.submit_btn_txt);
                    ImageView submitIcon = (ImageView) newEduView.findViewById(R.id.submit_icon);
                    ImageView cancelUpload = (ImageView) newEduView.findViewById(R.id.cancel_upload);
                    showImg.setVisibility(View.VISIBLE);
                    submitIcon.setVisibility(View.VISIBLE);
                    cancelUpload.setVisibility(View.VISIBLE);
                    submitBtnTxt.setText("上传成功");
                    uploadAptitudeBtn.setEnabled(false);
                    uploadAptitudeBtn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg_normal);
                }
            }
        }
        // At this point the rows are only in the list. updateEduView attaches them and binds their
        // listeners.
        updateEduView();
    }
    /**
     * Appends an empty education row only when there are no rows, or when the last row has both
     * dates, a school, a profession, a degree and an uploaded certificate URL. Otherwise it shows
     * a toast and adds nothing.
     */
    private void addEduView() {
        boolean comp = true;
        if (eduView.size() > 0){
            View view = eduView.get(eduView.size() - 1);
            String startDate = TextUtils.StringValueOf(((TextView) view.findViewById(R.id.verify_edu_start_date)).getText());
            String endDate = TextUtils.StringValueOf(((TextView) view.findViewById(R.id.verify_edu_end_date)).getText());
            String schoolName = TextUtils.StringValueOf(((EditText) view.findViewById(R.id.verify_edu_school)).getText());
            String professionName = TextUtils.StringValueOf(((EditText) view.findViewById(R.id.verify_edu_profession)).getText());
            String degree = TextUtils.StringValueOf(((EditText) view.findViewById(R.id.verify_edu_degree)).getText());
            // The certificate URL lives in the show_img tag. It is set after an upload or from the
            // cache, and cancel-upload resets it to an empty string.
            String url = TextUtils.StringValueOf(view.findViewById(R.id.show_img).getTag());

            if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate) || TextUtils.isEmpty(schoolName) || TextUtils.isEmpty(professionName) || TextUtils.isEmpty(degree) || TextUtils.isEmpty(url)){
                comp = false;
            }
        }
        if (comp){
            View newEduView = LayoutInflater.from(this).inflate(R.layout.verify_edu_layout_more, layoutEdu,false);
            eduView.add(newEduView);
            updateEduView();
        }else {
            makeShortToast("请填写上一项内容再添加");
        }
    }
    /**
     * Start and end fields of the row whose date was clicked last; the picker callback compares
     * against these. The rebuild loops overwrite them with each row in turn, and every date click
     * handler points them back at its own row before showing the picker.
     */
    private TextView tvStart;
    private TextView tvEnd;
    /**
     * Re-attaches every education row in list order and rebinds its long-press delete, delete
     * hint, date pickers and upload controls. It runs after a row is added or removed. Removing
     * all views first keeps the layout in the same order as eduView.
     */
    private void updateEduView(){
        layoutEdu.removeAllViews();
        for (View newEduView : eduView) {
            layoutEdu.addView(newEduView);
            newEduView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press offers deletion only while more than one row exists, so the
                    // last education row cannot be removed this way. Returning false leaves the
                    // event unconsumed.
                    if (eduView.size() > 1){
                        dialog(v, 1);
                    }
                    return false;
                }
            });
            // The hint that a long press deletes the row is hidden when only one row is left.
            if (eduView.indexOf(newEduView) == 0 && eduView.size() == 1){
                newEduView.findViewById(R.id.more_del_tip).setVisibility(View.GONE);
            }else {
                newEduView.findViewById(R.id.more_del_tip).setVisibility(View.VISIBLE);
            }
            newEduView.findViewById(R.id.more_del_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeShortToast("长按删除此项");
                }
            });


            final TextView eduStart = (TextView) newEduView.findViewById(R.id.verify_edu_start_date);
            final TextView eduEnd = (TextView) newEduView.findViewById(R.id.verify_edu_end_date);
            // Points the shared fields at this row. After the loop they refer to the last row
            // until a date field is clicked.
            tvStart = eduStart;
            tvEnd = eduEnd;
            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the pair captured for this row, since another row may have been
                    // clicked or rebuilt since then.
                    targetTextView = (TextView) v;
                    tvStart = eduStart;
                    tvEnd = eduEnd;
                    // Hides the keyboard and moves focus off any edit text before the picker
                    // opens.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                    getWindow().getDecorView().requestFocus();
                    String date = TextUtils.StringValueOf(targetTextView.getText());
                    // An empty field or 至今 opens the picker on the current month. Otherwise the
                    // shown text is parsed with GuiderBookBean.dateFormat, and if parsing fails
                    // the picker keeps its previous position.
                    if (date.equals("至今") || TextUtils.isEmpty(date)){
                        setPickerSelect(System.currentTimeMillis());
                    }else {
                        try {
                            setPickerSelect(GuiderBookBean.dateFormat.parse(date).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    pvTimerOptions.show(false);
                }
            });
            tvEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    targetTextView = (TextView) v;
                    tvStart = eduStart;
                    tvEnd = eduEnd;
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                    getWindow().getDecorView().requestFocus();
                    String date = TextUtils.StringValueOf(targetTextView.getText());
                    if (date.equals("至今") || TextUtils.isEmpty(date)){
                        setPickerSelect(System.currentTimeMillis());
                    }else {
                        try {
                            setPickerSelect(GuiderBookBean.dateFormat.parse(date).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    pvTimerOptions.show(true);
                }
            });

            RelativeLayout uploadAptitudeBtn = (RelativeLayout) newEduView.findViewById(R.id.upload_aptitude_btn);
            // The row index becomes the gallery request code in onClick. It is refreshed on every
            // rebuild, so after a deletion the rows below it carry their new indices.
            uploadAptitudeBtn.setTag(eduView.indexOf(newEduView));
            ImageView cancelUpload = (ImageView) newEduView.findViewById(R.id.cancel_upload);
            // Both controls go to this activity's onClick, which tells them apart by view id.
            uploadAptitudeBtn.setOnClickListener(this);
            cancelUpload.setOnClickListener(this);

        }
    }

    /**
     * Works like addCacheEduView but for training rows, which have no photo. It builds one empty
     * row when there is no cached training.
     */
    private void addCacheEduTrainingView() {
        int count = 1;
        if (cacheEduBean.dnTrains != null && cacheEduBean.dnTrains.size() > 0){
            count = cacheEduBean.dnTrains.size();
        }
        for (int i = 0; i < count; i++) {
            View newTrainingView = LayoutInflater.from(this).inflate(R.layout.verify_edu_training_layout_more, layoutEduTraining, false);
            trainingView.add(newTrainingView);
            if (cacheEduBean.dnTrains != null && i < cacheEduBean.dnTrains.size()) {
                GuiderTrainingHistoryBean bean = cacheEduBean.dnTrains.get(i);
                ((TextView) newTrainingView.findViewById(R.id.verify_edu_training_start_date)).setText(bean.getStartDate());
                ((TextView) newTrainingView.findViewById(R.id.verify_edu_training_end_date)).setText(bean.getEndDate());
                ((EditText) newTrainingView.findViewById(R.id.verify_edu_training_course)).setText(bean.courseName);
                ((EditText) newTrainingView.findViewById(R.id.verify_edu_training_org)).setText(bean.organiser);
            }
        }
        updateTrainingView();
    }
    /**
     * Appends a training row only when there are no rows, or when the last row has both dates, a
     * course and an organiser filled.
     */
    private void addEduTrainingView() {
        boolean comp = true;
        if (trainingView.size() > 0){
            View view = trainingView.get(trainingView.size() - 1);
            String startDate = TextUtils.StringValueOf(((TextView) view.findViewById(R.id.verify_edu_training_start_date)).getText());
            String endDate = TextUtils.StringValueOf(((TextView) view.findViewById(R.id.verify_edu_training_end_date)).getText());
            String courseName = TextUtils.StringValueOf(((EditText) view.findViewById(R.id.verify_edu_training_course)).getText());
            String organiser = TextUtils.StringValueOf(((EditText) view.findViewById(R.id.verify_edu_training_org)).getText());
            if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate) || TextUtils.isEmpty(courseName) || TextUtils.isEmpty(organiser)){
                comp = false;
            }
        }
        if (comp){
            View newTrainingView = LayoutInflater.from(this).inflate(R.layout.verify_edu_training_layout_more, layoutEduTraining, false);
            trainingView.add(newTrainingView);
            updateTrainingView();
        }else {
            makeShortToast("请填写上一项内容再添加");
        }
    }
    /**
     * Rebuilds the training layout and rebinds each row. First it copies each row's dates, course
     * and organiser into eduBean.dnTrains. After re-adding the row, it writes the copy back into
     * that row by index. The copy is built in the same pass with one entry per row in list order,
     * so the indices line up.
     */
    private void updateTrainingView() {
        eduBean.dnTrains.clear();
        for (int i = 0; i < trainingView.size(); i++) {
            View newTrainingView = trainingView.get(i);
            GuiderTrainingHistoryBean bean = new GuiderTrainingHistoryBean();
            bean.setStartDate(TextUtils.StringValueOf(((TextView) newTrainingView.findViewById(R.id.verify_edu_training_start_date)).getText()));
            bean.setEndDate(TextUtils.StringValueOf(((TextView) newTrainingView.findViewById(R.id.verify_edu_training_end_date)).getText()));
            bean.courseName = TextUtils.StringValueOf(((TextView) newTrainingView.findViewById(R.id.verify_edu_training_course)).getText());
            bean.organiser = TextUtils.StringValueOf(((TextView) newTrainingView.findViewById(R.id.verify_edu_training_org)).getText());
            eduBean.dnTrains.add(bean);
        }
        layoutEduTraining.removeAllViews();
        for (int i = 0; i < trainingView.size(); i++) {
            View newTrainingView = trainingView.get(i);
            layoutEduTraining.addView(newTrainingView);
            newTrainingView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // As with education rows, the last remaining training row cannot be deleted by
                    // long press.
                    if (trainingView.size() > 1){
                        dialog(v, 2);
                    }
                    return false;
                }
            });
            if (trainingView.indexOf(newTrainingView) == 0 && trainingView.size() == 1){
                newTrainingView.findViewById(R.id.more_del_tip).setVisibility(View.GONE);
            }else {
                newTrainingView.findViewById(R.id.more_del_tip).setVisibility(View.VISIBLE);
            }
            newTrainingView.findViewById(R.id.more_del_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeShortToast("长按删除此项");
                }
            });
            // These locals shadow the tvStart and tvEnd fields, so the handlers below set the
            // fields through VerifyEducationActivity.this.
            final TextView tvStart = (TextView) newTrainingView.findViewById(R.id.verify_edu_training_start_date);
            final TextView tvEnd = (TextView) newTrainingView.findViewById(R.id.verify_edu_training_end_date);
            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    targetTextView = (TextView) v;
                    VerifyEducationActivity.this.tvStart = tvStart;
                    VerifyEducationActivity.this.tvEnd = tvEnd;
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                    getWindow().getDecorView().requestFocus();
                    String date = TextUtils.StringValueOf(targetTextView.getText());
                    // Same rule as the education rows: empty or 至今 opens the picker on now, and
                    // otherwise the text is parsed with GuiderBookBean.dateFormat.
                    if (date.equals("至今") || TextUtils.isEmpty(date)){
                        setPickerSelect(System.currentTimeMillis());
                    }else {
                        try {
                            setPickerSelect(GuiderBookBean.dateFormat.parse(date).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    pvTimerOptions.show(false);
                }
            });
            tvEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    targetTextView = (TextView) v;
                    VerifyEducationActivity.this.tvStart = tvStart;
                    VerifyEducationActivity.this.tvEnd = tvEnd;
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                    getWindow().getDecorView().requestFocus();
                    String date = TextUtils.StringValueOf(targetTextView.getText());
                    if (date.equals("至今") || TextUtils.isEmpty(date)){
                        setPickerSelect(System.currentTimeMillis());
                    }else {
                        try {
                            setPickerSelect(GuiderBookBean.dateFormat.parse(date).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    pvTimerOptions.show(true);
                }
            });
            // Writes back the values saved at the top of this method for row i. The dates pass
            // through the bean's start and end date accessors.
            if (eduBean.dnTrains != null && eduBean.dnTrains.size() > i){
                GuiderTrainingHistoryBean bean = eduBean.dnTrains.get(i);
                tvStart.setText(bean.getStartDate());
                tvEnd.setText(bean.getEndDate());
                ((TextView) newTrainingView.findViewById(R.id.verify_edu_training_course)).setText(bean.courseName);
                ((TextView) newTrainingView.findViewById(R.id.verify_edu_training_org)).setText(bean.organiser);
            }else {
                tvStart.setText("");
                tvEnd.setText("");
                ((TextView) newTrainingView.findViewById(R.id.verify_edu_training_course)).setText("");
                ((TextView) newTrainingView.findViewById(R.id.verify_edu_training_org)).setText("");
            }

        }
    }
    /**
     * Rebuilds eduBean from the rows and posts it. Any education row that fails its check stops
     * the whole submit with a toast. Training rows are handled more loosely: an incomplete row is
     * dropped, and the submit stops only when that row's check also reports a date error.
     * Specialty text is copied only for ticked boxes. The login check runs after the data is
     * collected, so with no login eduBean is refilled but nothing is sent.
     */
    private void submit() {
        // Cleared first so that a repeated submit, for example after a failed response, does not
        // duplicate entries.
        eduBean.dnEducations.clear();
        for (View newEduView : eduView) {
            GuiderEducationHistoryBean bean = new GuiderEducationHistoryBean();
            bean.setStartDate(TextUtils.StringValueOf(((TextView) newEduView.findViewById(R.id.verify_edu_start_date)).getText()));
            bean.setEndDate(TextUtils.StringValueOf(((TextView) newEduView.findViewById(R.id.verify_edu_end_date)).getText()));
            bean.schoolName = TextUtils.StringValueOf(((EditText) newEduView.findViewById(R.id.verify_edu_school)).getText());
            bean.professionName = TextUtils.StringValueOf(((EditText) newEduView.findViewById(R.id.verify_edu_profession)).getText());
            bean.degree = TextUtils.StringValueOf(((EditText) newEduView.findViewById(R.id.verify_edu_degree)).getText());
            // An empty tag fails the row's check, so each education row needs an uploaded
            // certificate.
            bean.url = TextUtils.StringValueOf(newEduView.findViewById(R.id.show_img).getTag());
            if (!bean.check()){
                makeShortToast("教育经历输入不完整");
                return;
            }
            eduBean.dnEducations.add(bean);
        }

        // Discards the copy that updateTrainingView left here, so that only rows passing the check
        // are sent.
        eduBean.dnTrains.clear();
        for (View newTrainView : trainingView) {
            GuiderTrainingHistoryBean bean = new GuiderTrainingHistoryBean();
            bean.setStartDate(TextUtils.StringValueOf(((TextView)newTrainView.findViewById(R.id.verify_edu_training_start_date)).getText()));
            bean.setEndDate(TextUtils.StringValueOf(((TextView)newTrainView.findViewById(R.id.verify_edu_training_end_date)).getText()));
            bean.courseName = TextUtils.StringValueOf(((EditText)newTrainView.findViewById(R.id.verify_edu_training_course)).getText());
            bean.organiser = TextUtils.StringValueOf(((EditText)newTrainView.findViewById(R.id.verify_edu_training_org)).getText());
            if (!bean.check()){
                if (bean.dateError()){
                    makeShortToast("培训经历结束时间需大于起始时间");
                    return;
                }
            }else {
                eduBean.dnTrains.add(bean);
            }
        }

        // An unticked box leaves the fresh bean's own value for that field in place.
        if (eduTrainingChb.isChecked()){
            eduBean.dnSpecialtyTraining = TextUtils.StringValueOf(eduTrainingEdt.getText());
        }
        if (eduLanChb.isChecked()){
            eduBean.dnSpecialtyLanguage = TextUtils.StringValueOf(eduLanEdt.getText());
        }
        if (eduOtherChb.isChecked()){
            eduBean.dnSpecialtyOther = TextUtils.StringValueOf(eduOtherEdt.getText());
        }
        // The request wraps eduBean and then receives the logged-in user's id and token.
        ReqGuiderVerifyBean reqBean = new ReqGuiderVerifyBean(eduBean);
        UserBean userBean = AppConfig.userBean;
        if (userBean == null){
            makeShortToast("未获取到登录信息");
            return;
        }
        reqBean.dnUserId = userBean.dnUserId;
        reqBean.dnToken = userBean.dnToken;
        // Posts the request as JSON to the subrealinfo endpoint; SubmitStringCallback handles the
        // reply.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subrealinfo", new TransToJson(reqBean), new SubmitStringCallback());
    }
    /**
     * On an OK response, stores the submitted eduBean in MyApplication so that the next visit is
     * pre-filled from it, then returns RESULT_OK. Otherwise it shows a toast and stays on the
     * screen.
     */
    private class SubmitStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (!trans.isOk()) {
                makeShortToast("提交失败");
                return;
            }
            MyApplication.guiderVerifyBean.setEduBean(eduBean);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_aptitude_btn:
                // The tag is the row index set in updateEduView. It is passed as the request code
                // so that the gallery result can find its row.
                GalleryFinal.openGallerySingle((Integer) v.getTag(), mOnHandlerResultCallback);
                break;
            case R.id.cancel_upload:
                ImageView cancelUpload = (ImageView) v;
                // Relies on the cancel icon, image, icon and label being inside the upload button
                // layout. The row returns to its not-uploaded state.
                RelativeLayout uploadAptitudeBtn = (RelativeLayout) v.getParent();
                TextView submitBtnTxt = (TextView) uploadAptitudeBtn.findViewById(R.id.submit_btn_txt);
                ImageView showImg = (ImageView) uploadAptitudeBtn.findViewById(R.id.show_img);
                ImageView submitIcon = (ImageView) uploadAptitudeBtn.findViewById(R.id.submit_icon);
                // An empty tag makes the row incomplete again for addEduView and for submit's
                // check.
                showImg.setTag("");
                showImg.setVisibility(View.GONE);
                submitIcon.setVisibility(View.GONE);
                cancelUpload.setVisibility(View.GONE);
                submitBtnTxt.setText("上传学历证书等证明照片");
                uploadAptitudeBtn.setEnabled(true);
                uploadAptitudeBtn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
                break;
        }
    }
    /**
     * Receives the picked photo. The row is resolved from the request code when the pick returns
     * and is held as a View, so later re-indexing cannot redirect the result. Each photo first
     * gets an upload token and is then uploaded. The returned URL becomes the row's image tag and
     * is displayed.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(final int reqeustCode, List<PhotoInfo> resultList) {
            // A code outside the list leaves uploadRow null. The list holds no nulls, so the
            // contains check below rejects it.
            final View uploadRow = reqeustCode < eduView.size() ? eduView.get(reqeustCode) : null;
            if (resultList != null) {
                for (PhotoInfo info : resultList) {
                    QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(0, info.getPhotoPath(), reqeustCode), new QiNiuUtils.OnTokenHandler() {
                        @Override
                        public void onResult(String token, QiNiuUtils instance) {
                            instance.upload(new QiNiuUtils.OnUploadHandler() {
                                @Override
                                public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                                    String uploadImgName = url;
                                    // The row may have been deleted while the upload ran. In that
                                    // case the result is ignored.
                                    if (eduView.contains(uploadRow)) {
                                        View newEduView = uploadRow;
                                        ImageView showImg = (ImageView) newEduView.findViewById(R.id.show_img);
                                        // Storing the URL as the tag is what submit and addEduView
                                        // later read as the certificate.
                                        showImg.setTag(uploadImgName);
                                        ImageLoader.getInstance().displayImage(uploadImgName, showImg);
                                        final RelativeLayout uploadAptitudeBtn = (RelativeLayout) newEduView.findViewById(R.id.upload_aptitude_btn);
                                        TextView submitBtnTxt = (TextView) newEduView.findViewById(R.id.submit_btn_txt);
                                        ImageView submitIcon = (ImageView) newEduView.findViewById(R.id.submit_icon);
                                        ImageView cancelUpload = (ImageView) newEduView.findViewById(R.id.cancel_upload);
                                        showImg.setVisibility(View.VISIBLE);
                                        submitIcon.setVisibility(View.VISIBLE);
                                        cancelUpload.setVisibility(View.VISIBLE);
                                        submitBtnTxt.setText("上传成功");
                                        // Disabling the button stops a second upload until
                                        // cancel-upload re-enables it.
                                        uploadAptitudeBtn.setEnabled(false);
                                        uploadAptitudeBtn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg_normal);
                                    }
                                }

                                @Override
                                public void onError(int requestCode) {
                                    makeShortToast("上传失败");
                                }
                            });//执行上传
                        }

                        @Override
                        public void onTokenError() {
                            // A failure to get a token and a failed upload show the same toast,
                            // and the row is left unchanged.
                            makeShortToast("上传失败");
                        }
                    });
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Gallery errors are shown with the message the gallery reports.
            makeLongToast(errorMsg);
        }
    };
    private void uploadSuccess(String body, RespTrans trans, int requestCode) {
        if (body != null){
            if (trans.isOk()){
                UploadBean bean = trans.toJavaObj(UploadBean.class);
                String uploadImgName = bean.dnFileUrl;
                if (requestCode < eduView.size()) {
                    View newEduView = eduView.get(requestCode);
                    ImageView showImg = (ImageView) newEduView.findViewById(R.id.show_img);
                    showImg.setTag(uploadImgName);
                    ImageLoader.getInstance().displayImage(uploadImgName, showImg);
                    final RelativeLayout uploadAptitudeBtn = (RelativeLayout) newEduView.findViewById(R.id.upload_aptitude_btn);
                    TextView submitBtnTxt = (TextView) newEduView.findViewById(R.id.submit_btn_txt);
                    ImageView submitIcon = (ImageView) newEduView.findViewById(R.id.submit_icon);
                    ImageView cancelUpload = (ImageView) newEduView.findViewById(R.id.cancel_upload);
                    showImg.setVisibility(View.VISIBLE);
                    submitIcon.setVisibility(View.VISIBLE);
                    cancelUpload.setVisibility(View.VISIBLE);
                    submitBtnTxt.setText("上传成功");
                    uploadAptitudeBtn.setEnabled(false);
                    uploadAptitudeBtn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg_normal);
                }
            }else {
                makeLongToast("上传失败");
            }
        }
    }
    /**
     * Moves the picker to the year and month of a millisecond time, and treats 0 as now. For May
     * 2015 the indices are 2015 - 1970 = 45 and 5 - 1 = 4.
     */
    private void setPickerSelect(long value) {
        if (value == 0){
            value = System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(value);
        int selectYear = calendar.get(Calendar.YEAR);
        int selectMonth = calendar.get(Calendar.MONTH) + 1;
        pvTimerOptions.setSelectOptions(selectYear - year.get(0),selectMonth - mon.get(0));
    }


    /**
     * Asks for confirmation before deleting a row. A from value of 1 removes an education row and
     * 2 removes a training row. The matching rebuild then runs, so the layout, the indices and the
     * listeners follow the list.
     */
    private void dialog(final View view, final int from) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (from){
                    case 1:
                        eduView.remove(view);
                        updateEduView();
                        break;
                    case 2:
                        trainingView.remove(view);
                        updateTrainingView();
                        break;
                }

            }
        });
        // Cancel has no listener; it only closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Set before super so that the result is already in place when the activity finishes.
        setResult(10);
        super.onBackPressed();
    }
}
