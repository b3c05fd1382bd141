/*
 * Collects a guider's work history, supervision and case experience, consultation hours, up to
 * three school affiliations and case-report images, then posts them as a verification request.
 * onCreate builds the school adapter, and initView creates the first job, experience and report
 * rows; onCreate then starts the school-list request and sets up the month picker. When the school
 * list arrives, initCacheData refills the form from the job bean held in
 * MyApplication.guiderVerifyBean. Each repeating section keeps a list of row views and rebuilds
 * its container from that list after every add or delete. Picked images go through GalleryFinal
 * and are uploaded one at a time to Qiniu, with request code 1 for a job proof photo and 2 for
 * case reports. submit reads every row back into a VerifyGuiderJobBean, stores it in the
 * application state and posts it; success finishes with RESULT_OK, while back navigation returns
 * result code 10.
 */
package com.quanomex.Quanomex.verify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqGuiderVerifyBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.SectBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.RespSect;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.verify.GuiderBookBean;
import com.quanomex.Quanomex.bean.verify.GuiderDirectHistoryBean;
import com.quanomex.Quanomex.bean.verify.GuiderExperienceBean;
import com.quanomex.Quanomex.bean.verify.GuiderJobHistoryBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderJobBean;
import com.quanomex.Quanomex.pickerview.view.CustomTimerPickerView;
import com.quanomex.Quanomex.pickerview.view.OptionsPickerView;
import com.quanomex.Quanomex.utils.ImageFactory;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.FlowLayout;
import com.gardeno.weight.TagsGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

/**
 * 实名认证（个人经历）
 */

public class VerifyJobActivity extends BaseActivity  implements View.OnClickListener{

    private Button submit_btn;

    //学科学校
    private TagsGridView schoolGrid;
    private CommonAdapter adapter;
    private List<SectBean> schoolData;
    private List<SectBean> schoolSelectData;

    //工作经验
    private LinearLayout layoutJob;
    /**
     * This is created on a submit, reused until it is stored in the application state, and its
     * lists are cleared each time.
     */
    private VerifyGuiderJobBean jobBean;
    /**
     * Job bean taken from MyApplication.guiderVerifyBean in onCreate; initCacheData copies it into
     * the rows once the school list has loaded, and does nothing when it is null.
     */
    private VerifyGuiderJobBean cacheJobBean;
    private TextView btnJobAdd;
    /**
     * Row views of the work section in display order; updateJobView rebuilds layoutJob from this
     * list, and submit reads the rows in the same order.
     */
    private List<View> jobView;

    //督导经验
    private LinearLayout layoutDirect;
    private TextView btnDirectAdd;
    private List<View> directView;

    //个案督导类型
    private ArrayList<String> dirAndExpList;
    private OptionsPickerView pvOptions;

    //个案经验
    private LinearLayout layoutExp;
    private TextView btnExpAdd;
    private List<View> expView;

    //时间选择器
    private TextView targetTextView;
    /**
     * Type label in a supervision or experience row that the pvOptions listener writes;
     * normalPickerShow sets it just before the picker opens.
     */
    private TextView targetNormalTextView;
    /**
     * Month picker shared by every start and end date field; it writes into whichever TextView a
     * date click last stored in targetTextView.
     */
    private CustomTimerPickerView pvTimerOptions;
    /**
     * Year wheel values, filled from 1970 up to the current year; because index 0 is 1970,
     * setPickerSelect turns a year into a wheel index by subtracting year.get(0).
     */
    private ArrayList<Integer> year = new ArrayList<>();
    /**
     * Month wheel values 1 to 12; setPickerSelect subtracts mon.get(0) to turn a calendar month
     * into a wheel index.
     */
    private ArrayList<Integer> mon = new ArrayList<>();

    //个案报告
    private FlowLayout mLayoutReport; //个案报告区域
    /**
     * Kept one to one with the tiles shown; an empty string marks the trailing add tile and is
     * skipped by submit.
     */
    private List<String> mReportDatas; //个案报告Url数据
    private List<View> mReportView; //个案报告项
    private View mCurrentReport;//当前个案报告参考项

    //工作经验参考证明
    private RelativeLayout upload_aptitude_btn;
    /**
     * These upload widgets point at one job row at a time: updateJobView leaves them on the last
     * row, onClick re-points them at the row whose button was tapped, and uploadSuccess with
     * request code 1 writes to whichever row they point at.
     */
    private TextView submit_btn_txt;
    private ImageView show_img;
    private ImageView submit_icon;
    private ImageView cancel_upload;
    /**
     * Local paths from the latest gallery pick, replaced on each successful pick; uploadimage
     * walks it by index.
     */
    List<String> chooseImgList = new ArrayList<String>();

    //个案督导小时数
    private EditText countSingleHours;
    private EditText countTeamHours;
    private FunctionConfig functionConfig;
    int tag = 0;


    /**
     * Order matters: the row lists and cacheJobBean must exist before initView adds the first
     * rows, the school lists must exist before the adapter binds or the school-list callback runs,
     * and the month picker is needed only once a date field is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_job);

        jobView = new ArrayList<>();
        directView = new ArrayList<>();
        expView = new ArrayList<>();
        mReportView = new ArrayList<>();

        cacheJobBean = MyApplication.guiderVerifyBean.getJobBean();
        // Binding keeps schoolSelectData in step with each bean's selected flag, adding the bean
        // when flagged and removing it otherwise; this is how flags set by initCacheData become
        // selections, since that method clears schoolSelectData before setting flags.
        adapter = new CommonAdapter<SectBean>(this,R.layout.verify_job_school_grid_item){
            @Override
            protected void convert(ViewHolder holder, int position, SectBean item) {
                SectBean bean = schoolData.get(position);
                holder.setText(R.id.verify_job_school_grid_item_text, bean.dnName);
                // The position stored as the tag lets the click listener find the bean; the
                // listener parses it back from the tag's string form.
                holder.setTag(R.id.verify_job_school_grid_item_text, position);
                TextView tag = (TextView) holder.findViewById(R.id.verify_job_school_grid_item_text);
                if (bean.selected) {
                    if (!schoolSelectData.contains(bean)) {
                        schoolSelectData.add(bean);
                    }
                    tag.setBackground(ContextCompat.getDrawable(
                            VerifyJobActivity.this,R.drawable.verify_job_grid_item_down_bg));
                    tag.setTextColor(ContextCompat.getColor(VerifyJobActivity.this,R.color.chromeColor));
                }else {
                    schoolSelectData.remove(bean);
                    tag.setBackground(ContextCompat.getDrawable(
                            VerifyJobActivity.this,R.drawable.verify_job_grid_item_bg));
                    tag.setTextColor(Color.parseColor("#CAC7C2"));
                }

                holder.setOnClickListener(R.id.verify_job_school_grid_item_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SectBean sectBean = schoolData.get(Integer.parseInt(v.getTag().toString()));
                        sectBean.selected = !sectBean.selected;
                        TextView tv = (TextView) v;
                        // A new selection is refused once three schools are already picked: with
                        // three in schoolSelectData the test 3 > 2 holds and the flag is flipped
                        // back, while with two the bean is added, giving three.
                        if (sectBean.selected) {
                            if (schoolSelectData.size() > 2){
                                sectBean.selected = false;
                            } else {
                                schoolSelectData.add(sectBean);
                                tv.setBackground(ContextCompat.getDrawable(
                                        VerifyJobActivity.this,R.drawable.verify_job_grid_item_down_bg));
                                tv.setTextColor(ContextCompat.getColor(VerifyJobActivity.this,R.color.chromeColor));
                            }
                        }else {
                            schoolSelectData.remove(sectBean);
                            tv.setBackground(ContextCompat.getDrawable(
                                    VerifyJobActivity.this,R.drawable.verify_job_grid_item_bg));
                            tv.setTextColor(Color.parseColor("#CAC7C2"));
                        }

                    }
                });
            }
        };
        //配置
        functionConfig =  new FunctionConfig.Builder().setMutiSelectMaxSize(12)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(false)
                .setEnableCamera(true)
                .setCropWidth(800)
                .setCropHeight(600)
                .setCropSquare(false)
                .setEnablePreview(true)
                .build();
        // The adapter's convert reads these fields at bind time, so it works on the lists created
        // here and on the list that initData later assigns to schoolData.
        schoolData = new ArrayList<>();
        schoolSelectData = new ArrayList<>();
        // initView must run before initData, because the school-list callback fills rows and hours
        // fields that initView creates.
        initView();
        initData();

        // Fills year and mon, which setPickerSelect needs whenever a date field is tapped.
        initCustomTimerPickerView();
    }

    /**
     * Binds the static widgets and creates the first job, experience and report rows; no
     * supervision row is added here, so that section gets rows only from initCacheData or its add
     * button.
     */
    @Override
    protected void initView() {
        schoolGrid = (TagsGridView) findViewById(R.id.verify_job_school);
        schoolGrid.setAdapter(adapter);

        layoutJob = (LinearLayout) findViewById(R.id.verify_job_layout);
        btnJobAdd = (TextView) findViewById(R.id.verify_job_add);
        btnJobAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addJobView();
            }
        });

        layoutDirect = (LinearLayout) findViewById(R.id.verify_direct_layout);
        btnDirectAdd = (TextView) findViewById(R.id.verify_direct_add);
        btnDirectAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDirectView();
            }
        });

        layoutExp = (LinearLayout) findViewById(R.id.verify_exp_layout);
        btnExpAdd = (TextView) findViewById(R.id.verify_exp_add);
        btnExpAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpView();
            }
        });

        mLayoutReport = (FlowLayout) findViewById(R.id.verify_job_report);
        mReportDatas = new ArrayList<>();
        addJobView();
        addExpView();
        addReportView();

        //提交
        submit_btn = (Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        //个案督导小时数
        countSingleHours = (EditText) findViewById(R.id.verify_job_count_single_hours);
        countTeamHours = (EditText) findViewById(R.id.verify_job_count_team_hours);

        //督导与体验类型
        dirAndExpList = new ArrayList<>();
        // Positions 0 and 1 of this list are the type codes stored in the aptitude_txt tag and
        // sent as directType or experienceType; initCacheData maps a cached code back to its label
        // through the same list.
        dirAndExpList.add("个人");
        dirAndExpList.add("团体");
        //选项选择器
        pvOptions = new OptionsPickerView(this);
        // 数据
        pvOptions.setPicker(dirAndExpList);//一级选择器
        pvOptions.setCyclic(false);
        //监听参数(点击返回数据)
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String select = dirAndExpList.get(options1);
                // The selected index goes into the label's tag, which addDirectView, addExpView
                // and submit read back as the type code; the label text itself is never read back.
                targetNormalTextView.setText(select);
                targetNormalTextView.setTag(options1);
            }
        });

        //返回按钮
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 10 is the same one onBackPressed uses, distinct from the RESULT_OK
                // that a successful submit returns.
                setResult(10);
                finish();
            }
        });
    }

    /**
     * 添加工作经验
     */
    private void addJobView() {
        // Used by the add button, so the previous row must be complete before another is appended.
        addJobView(true);
    }

    /**
     * 添加工作经验
     */
    private void addJobView(boolean checkFull) {
        // With checkFull, the last row must have start date, end date, organiser and post filled;
        // contact, contact info and proof photo are not checked here. initCacheData passes false
        // so rows can be appended while restoring cached data without this test or its toast.
        boolean comp = true;
        if (checkFull && jobView.size() > 0) {
            View view = jobView.get(jobView.size() - 1);

            String startDate = TextUtils.StringValueOf(
                    ((TextView) view.findViewById(R.id.verify_job_start_date)).getText());
            String endDate = TextUtils.StringValueOf(
                    ((TextView) view.findViewById(R.id.verify_job_end_date)).getText());
            Integer.parseInt(defaultValue(
                    ((EditText) view.findViewById(R.id.verify_job_hours)).getText(),"-1"));
            String organiser = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_organiser)).getText());
            String post = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_post)).getText());

            comp = !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)
                    && !TextUtils.isEmpty(organiser) && !TextUtils.isEmpty(post);
        }
        if (comp) {
            View newJobView = LayoutInflater.from(this)
                    .inflate(R.layout.verify_job_layout_more, layoutJob, false);
            // The row is inflated against layoutJob only for layout params; it becomes visible
            // when updateJobView re-adds all rows.
            jobView.add(newJobView);
            updateJobView();
        }else {
            makeShortToast("请填写上一项内容再添加");
        }
    }

    /**
     * Clears layoutJob and re-adds every row in list order, re-registering all listeners each
     * time; call it after any change to jobView, since rows no longer in the list stop being
     * shown.
     */
    private void updateJobView(){
        layoutJob.removeAllViews();
        for (int i = 0; i < jobView.size(); i++) {
            View newJobView = jobView.get(i);
            layoutJob.addView(newJobView);

            newJobView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletion is offered only while more than one row exists, so the section
                    // keeps at least one row; returning false leaves the long click unconsumed.
                    if (jobView.size()>1){
                        dialog(v,1);
                    }
                    return false;
                }
            });
            final TextView tvStart = (TextView) newJobView.findViewById(R.id.verify_job_start_date);
            TextView tvEnd = (TextView) newJobView.findViewById(R.id.verify_job_end_date);

            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked field becomes the picker's target; the keyboard is hidden and
                    // focus moved to the decor view so an EditText in the form does not keep input
                    // while the picker is open.
                    targetTextView = (TextView) v;
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    getWindow().getDecorView().requestFocus();
                    String date = TextUtils.StringValueOf(targetTextView.getText());
                    // An empty start date, or the marker that onHithertoClick writes, opens the
                    // picker at the current month; a date that GuiderBookBean.dateFormat cannot
                    // parse also falls back to now.
                    if (date.equals("至今") || TextUtils.isEmpty(date)){
                        setPickerSelect(System.currentTimeMillis());
                    }else {
                        try {
                            long millisHithertoDate = GuiderBookBean.dateFormat.parse(date).getTime();
                            setPickerSelect(millisHithertoDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            setPickerSelect(System.currentTimeMillis());
                        }
                    }
                    // The start and end pickers differ in the boolean passed to show; the end-date
                    // path below also keeps the picker's previous position when the field is empty
                    // or unparseable, instead of jumping to now.
                    pvTimerOptions.show(false);
                }
            });
            tvEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    targetTextView = (TextView) v;
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    getWindow().getDecorView().requestFocus();
                    String date = TextUtils.StringValueOf(targetTextView.getText());
                    if (TextUtils.isNotEmpty(date)){
                        if (date.equals("至今")){
                            setPickerSelect(System.currentTimeMillis());
                        }else {
                            try {
                                long millisHithertoDate = GuiderBookBean.dateFormat.parse(date).getTime();
                                setPickerSelect(millisHithertoDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    pvTimerOptions.show(true);
                }
            });

            // The tip is hidden only when this is the single row, matching the long-press rule
            // that the last remaining row can't be deleted.
            if (i == 0 && jobView.size() == 1) {
                newJobView.findViewById(R.id.more_del_tip).setVisibility(View.GONE);
            } else {
                newJobView.findViewById(R.id.more_del_tip).setVisibility(View.VISIBLE);
            }
            newJobView.findViewById(R.id.more_del_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeShortToast("长按删除此项");
                }
            });

            //初始化上传证明照片组件ID
            upload_aptitude_btn = (RelativeLayout) newJobView.findViewById(R.id.upload_aptitude_btn);
            submit_btn_txt = (TextView) newJobView.findViewById(R.id.submit_btn_txt);
            show_img = (ImageView) newJobView.findViewById(R.id.show_img);
            submit_icon = (ImageView) newJobView.findViewById(R.id.submit_icon);
            cancel_upload = (ImageView) newJobView.findViewById(R.id.cancel_upload);

            // The activity's own onClick handles both buttons and tells them apart by view id.
            upload_aptitude_btn.setOnClickListener(this);
            cancel_upload.setOnClickListener(this);
        }
    }


    /**
     * 添加督导经验
     */
    private void addDirectView() {
        // The last supervision row must have a name, a type chosen in the picker (its tag parsed
        // as 0 or more) and hours of 0 or more, with -1 given to defaultValue as the fallback for
        // both numbers; otherwise a toast asks the user to finish that row first.
        boolean comp = true;
        if (directView.size() > 0) {
            View view = directView.get(directView.size() - 1);

            String name = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_dir_name)).getText());
            int directType = Integer.parseInt(defaultValue(
                    view.findViewById(R.id.aptitude_txt).getTag(),"-1"));
            int countHours = Integer.parseInt(defaultValue(
                    ((EditText) view.findViewById(R.id.verify_job_dir_hours)).getText(),"-1"));

            comp = !TextUtils.isEmpty(name) && directType >= 0 && countHours >= 0;
        }
        if (comp) {
            View newDirectView = LayoutInflater.from(this)
                    .inflate(R.layout.verify_direct_layout_more, layoutDirect, false);
            directView.add(newDirectView);
            updateDirectView();
        }else {
            makeShortToast("请填写上一项内容再添加");
        }
    }

    /**
     * Mirrors updateJobView for supervision rows, with aptitude_btn opening the type picker in
     * mode 1.
     */
    private void updateDirectView(){
        layoutDirect.removeAllViews();
        for (int i = 0; i < directView.size(); i++) {
            View newDirectView = directView.get(i);
            layoutDirect.addView(newDirectView);

            //长按删除
            newDirectView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (directView.size()>1){
                        dialog(v,2);
                    }
                    return false;
                }
            });

            newDirectView.findViewById(R.id.aptitude_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalPickerShow(v, 1);
                }
            });

            if (i == 0 && directView.size() == 1) {
                newDirectView.findViewById(R.id.more_del_tip).setVisibility(View.GONE);
            } else {
                newDirectView.findViewById(R.id.more_del_tip).setVisibility(View.VISIBLE);
            }
            newDirectView.findViewById(R.id.more_del_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeShortToast("长按删除此项");
                }
            });
        }
    }

    /**
     * 添加个案经验
     */
    private void addExpView() {
        // Same completeness test as addDirectView but on the experience name, type and hours
        // fields; initCacheData also calls it, and there the row just filled from cache is the one
        // checked.
        boolean comp = true;
        if (expView.size() > 0) {
            View view = expView.get(expView.size() - 1);

            String name = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_exp_name)).getText());
            int experienceType = Integer.parseInt(defaultValue(
                    view.findViewById(R.id.aptitude_txt).getTag(),"-1"));
            int countHours = Integer.parseInt(defaultValue(
                    ((EditText) view.findViewById(R.id.verify_job_exp_hours)).getText(),"-1"));

            comp = !TextUtils.isEmpty(name) && experienceType >= 0 && countHours >= 0;
        }
        if (comp) {
            View newExpView = LayoutInflater.from(this)
                    .inflate(R.layout.verify_exp_layout_more, layoutExp, false);
            expView.add(newExpView);
            updateExpView();
        }else {
            makeShortToast("请填写上一项内容再添加");
        }
    }

    /**
     * Mirrors updateDirectView; the type picker opens in mode 2, which only changes its title.
     */
    private void updateExpView(){
        layoutExp.removeAllViews();
        for (int i = 0; i < expView.size(); i++) {
            View newExpView = expView.get(i);
            layoutExp.addView(newExpView);

            newExpView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (expView.size()>1){
                        dialog(v,3);
                    }
                    return false;
                }
            });

            newExpView.findViewById(R.id.aptitude_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalPickerShow(v, 2);
                }
            });

            if (i == 0 && expView.size() == 1) {
                newExpView.findViewById(R.id.more_del_tip).setVisibility(View.GONE);
            } else {
                newExpView.findViewById(R.id.more_del_tip).setVisibility(View.VISIBLE);
            }
            newExpView.findViewById(R.id.more_del_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeShortToast("长按删除此项");
                }
            });
        }
    }

    /**
     * Appends an add tile: the view and an empty string go in together so mReportDatas and
     * mReportView stay aligned by index.
     */
    private void addReportView() {
        View newReportView = LayoutInflater.from(this)
                .inflate(R.layout.verify_job_report_upload, mLayoutReport, false);
        mReportView.add(newReportView);
        mReportDatas.add("");
        updateReportView();
    }

    /**
     * Shows one tile per entry of mReportDatas. When the data list has grown past the view list,
     * the missing view is inflated on the spot; views left over after a delete stay in mReportView
     * but are not shown. Example: data [a, ''] with views [v0] shows v0 for a and a new v1 for the
     * add tile.
     */
    private void updateReportView() {
        mLayoutReport.removeAllViews();

        for (int i = 0; i < mReportDatas.size(); i++){
            View newReportView;
            if (i == mReportView.size()) {
                newReportView = LayoutInflater.from(this)
                        .inflate(R.layout.verify_job_report_upload, mLayoutReport, false);
                mReportView.add(newReportView);
            } else {
                newReportView = mReportView.get(i);
            }
            mLayoutReport.addView(newReportView);

            View delete = newReportView.findViewById(R.id.verify_job_report_upload_delete);
            ImageView image = (ImageView) newReportView.findViewById(R.id.verify_job_report_upload_image);

            String url = mReportDatas.get(i);
            // An empty url is the add tile: no delete button, and the placeholder image.
            if (TextUtils.isEmpty(url)) {
                delete.setVisibility(View.GONE);
                image.setTag(url);
                image.setImageResource(R.mipmap.btn_sh_add);
            } else {
                delete.setVisibility(View.VISIBLE);
                // The delete button carries its index, so removing an entry shifts later ones down
                // and the rebuild re-tags them; deleting index 0 of [a, b, ''] leaves [b, ''] on
                // the first two views.
                delete.setTag(i);
                // The placeholder is set first, and ImageLoader then loads the url into the same
                // view.
                image.setImageResource(R.mipmap.btn_sh_add);
                image.setTag(url);
                ImageLoader.getInstance().displayImage(url, image);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        mReportDatas.remove(position);
                        updateReportView();
                    }
                });
            }
            newReportView.setTag(i);
            newReportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentReport = v;
                    // Any tile, filled or not, opens a multi-pick of up to 12 images with request
                    // code 2; the uploaded urls are inserted into mReportDatas rather than
                    // replacing the tapped tile.
                    GalleryFinal.openGalleryMuti(2, 12, mOnHandlerResultCallback);
                }
            });
        }

    }

    /**
     * Converts epoch millis to wheel indexes, with 0 meaning now; for March 2020 the calendar
     * gives year 2020 and month 2+1=3, so the picker is set to indexes 2020-1970=50 and 3-1=2.
     */
    private void setPickerSelect(long value){
        long l = value == 0 ? System.currentTimeMillis() : value;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(l);
        int start_year = cal.get(Calendar.YEAR);
        int start_mon = cal.get(Calendar.MONTH)+1;
        pvTimerOptions.setSelectOptions(start_year - year.get(0), start_mon - mon.get(0));
    }

    /**
     * The label found under the tapped button becomes the picker's target; types 1 and 2 share one
     * pvOptions and differ only in the title, and any other type leaves the picker closed.
     */
    private void normalPickerShow(View view, int type){
        targetNormalTextView = (TextView) view.findViewById(R.id.aptitude_txt);
        switch (type) {
            case 1:
                pvOptions.setTitle("选择督导类型");
                pvOptions.show();
                break;
            case 2:
                pvOptions.setTitle("选择体验类型");
                pvOptions.show();
                break;
        }
    }

    /**
     * Builds the year wheel and one month list per year so no future month can be picked. Years
     * before the current one get the full 1 to 12 list; the current year gets 1 to MONTH+1 because
     * Calendar.MONTH counts from 0, so in May MONTH is 4 and the list is 1 to 5. The lists are
     * added in year order, so list index matches year index.
     */
    private void initCustomTimerPickerView(){
        //时间选择器
        pvTimerOptions = new CustomTimerPickerView(this);
        //选中时间不能晚于当前时间
        pvTimerOptions.setOnoptionsSelectListener(new CustomTimerPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                // The picked month is parsed back to millis only to compare with now; the field
                // gets the unpadded form, such as 2021年3月. For a month the wheel offers, its first
                // instant is not after now, and a parse failure leaves 0, which also passes.
                String date = year.get(options1)+"年"+mon.get(options2)+"月";
                long dateLong = 0;
                SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");
                try {
                    dateLong = df.parse(date).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (dateLong > System.currentTimeMillis()){
                    makeShortToast("所选时间不能大于当前时间！");
                }else {
                    targetTextView.setText(year.get(options1) + "年" + mon.get(options2) + "月");
                }
            }

            @Override
            public void onHithertoClick() {
                // Writes the marker that both date-click handlers treat as the current month.
                targetTextView.setText("至今");
            }
        });

        //为年赋值
        for (int i = 1970; i <= Calendar.getInstance().get(Calendar.YEAR); i++){
            year.add(i);
        }
        //为月赋值
        for (int i = 1; i < 13; i++){
            mon.add(i);
        }
        ArrayList<List<Integer>> secP = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        for (int i =1970; i < currentYear; i ++){
            // Every earlier year shares the same mon list object.
            secP.add(i-1970,mon);
        }
        //当前年份只能选到当前月份
        List<Integer> currentYearMon = new ArrayList<>();
        for (int i = 1; i < currentMonth+2; i ++){
            currentYearMon.add(i);
        }
        secP.add(currentYear-1970,currentYearMon);
        pvTimerOptions.setPicker(year,secP,null,false);
        pvTimerOptions.setTitle("年份","月份");
        pvTimerOptions.setCyclic(false,false,false);
        // Starts at index 0, January 1970, until setPickerSelect repositions it on each date
        // click.
        pvTimerOptions.setSelectOptions(0,0,0);
    }

    /**
     * Restores the form from cacheJobBean. It runs from the school-list callback, and only when
     * that list is non-empty, so school flags can be matched against loaded beans before the
     * adapter binds them.
     */
    private void initCacheData() {
        if (cacheJobBean != null) {
            if (cacheJobBean.dnWorks.size() > 0) {
                for (int i = 0; i < cacheJobBean.dnWorks.size(); i++) {
                    GuiderJobHistoryBean work = cacheJobBean.dnWorks.get(i);
                    // Rows are appended only when the list is one short, so the row from initView
                    // is reused for index 0; addJobView(false) skips the completeness check and
                    // its toast.
                    if (jobView.size() == i) {
                        addJobView(false);
                    }
                    View view = jobView.get(i);
                    ((TextView) view.findViewById(R.id.verify_job_start_date)).setText(work.getStartDate());
                    ((TextView) view.findViewById(R.id.verify_job_end_date)).setText(work.getEndDate());
                    ((EditText) view.findViewById(R.id.verify_job_hours)).setText("" + work.hours);
                    ((EditText) view.findViewById(R.id.verify_job_organiser)).setText(work.organiser);
                    ((EditText) view.findViewById(R.id.verify_job_post)).setText(work.post);
                    ((EditText) view.findViewById(R.id.verify_job_contact)).setText(work.contact);
                    ((EditText) view.findViewById(R.id.verify_job_contactInfo)).setText(work.contactInfo);
                    // A cached proof url is put back as the show_img tag, which is where submit
                    // reads the url, and the row is shown in its uploaded state with the button
                    // disabled until cancel_upload is tapped.
                    if (TextUtils.isNotEmpty(work.url)) {
                        ImageView show_img = (ImageView) view.findViewById(R.id.show_img);
                        show_img.setTag(work.url);
                        ImageLoader.getInstance().displayImage(work.url, show_img);
                        RelativeLayout upload_aptitude_btn = (RelativeLayout) view.findViewById(R.id.upload_aptitude_btn);
                        TextView submit_btn_txt = (TextView) view.findViewById(R.id.submit_btn_txt);
                        ImageView submit_icon = (ImageView) view.findViewById(R.id.submit_icon);
                        ImageView cancel_upload = (ImageView) view.findViewById(R.id.cancel_upload);
                        show_img.setVisibility(View.VISIBLE);
                        submit_icon.setVisibility(View.VISIBLE);
                        cancel_upload.setVisibility(View.VISIBLE);
                        submit_btn_txt.setText("上传成功");
                        upload_aptitude_btn.setEnabled(false);
                        upload_aptitude_btn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg_normal);//设置验证基本信息提交按钮背景
                    }
                }
            }
            if (TextUtils.isNotEmpty(cacheJobBean.dnSingleConsultationHours)) {
                countSingleHours.setText(cacheJobBean.dnSingleConsultationHours);
            }
            if (TextUtils.isNotEmpty(cacheJobBean.dnTeamConsultationHours)) {
                countTeamHours.setText(cacheJobBean.dnTeamConsultationHours);
            }

            // At least one supervision view is inflated even with no cached entries, so the
            // section does not end up without a row.
            int count = 1;
            if (cacheJobBean.dnDirects != null && cacheJobBean.dnDirects.size() > 0) {
                count = cacheJobBean.dnDirects.size();
            }
            View newDirectView = null;
            for (int i = 0; i < count; i++) {
                newDirectView = LayoutInflater.from(this)
                        .inflate(R.layout.verify_direct_layout_more, layoutDirect, false);

                if (cacheJobBean.dnDirects != null && i < cacheJobBean.dnDirects.size()) {
                    GuiderDirectHistoryBean bean = cacheJobBean.dnDirects.get(i);
                    // Only cached entries passing check get a row; directType indexes
                    // dirAndExpList, so codes must be 0 or 1.
                    if (bean.check()) {
                        ((EditText) newDirectView.findViewById(R.id.verify_job_dir_name)).setText(bean.name);
                        TextView aptitude_txt = (TextView) newDirectView.findViewById(R.id.aptitude_txt);
                        String select = dirAndExpList.get(bean.directType);
                        aptitude_txt.setTag(bean.directType);
                        aptitude_txt.setText(select);
                        ((EditText) newDirectView.findViewById(R.id.verify_job_dir_hours)).setText("" + bean.countHours);
                        directView.add(newDirectView);
                    }
                }
            }
            // If no cached entry was kept, the last inflated view, left blank, becomes the only
            // row.
            if (directView.size() == 0) {
                directView.add(newDirectView);
            }

            updateDirectView();

            if (cacheJobBean.dnExperiences.size() > 0) {
                for (int i = 0; i < cacheJobBean.dnExperiences.size(); i++) {
                    GuiderExperienceBean exp = cacheJobBean.dnExperiences.get(i);
                    // addExpView is the checking variant, so it appends only when the row filled
                    // in the previous iteration passes its completeness test.
                    if (expView.size() == i) {
                        addExpView();
                    }
                    View view = expView.get(i);
                    ((EditText) view.findViewById(R.id.verify_job_exp_name)).setText(exp.name);
                    TextView aptitude_txt = (TextView) view.findViewById(R.id.aptitude_txt);
                    String select = dirAndExpList.get(exp.experienceType);
                    aptitude_txt.setTag(exp.experienceType);
                    aptitude_txt.setText(select);
                    ((EditText) view.findViewById(R.id.verify_job_exp_hours)).setText("" + exp.countHours);
                }
            }

            if (cacheJobBean.dnCaseReport != null && cacheJobBean.dnCaseReport.size() > 0){
                // mReportDatas now refers to the cached list itself, so later report edits and the
                // blank entry appended below also change cacheJobBean.dnCaseReport.
                mReportDatas = cacheJobBean.dnCaseReport;
                // A trailing empty entry is ensured so the add tile appears after the restored
                // reports.
                if (TextUtils.isNotEmpty(mReportDatas.get(mReportDatas.size() - 1))) {
                    mReportDatas.add("");
                }
                updateReportView();
            }

            // Only flags are set here; the adapter's convert refills schoolSelectData when the
            // items are bound after this method returns.
            schoolSelectData.clear();
            if (TextUtils.isNotEmpty(cacheJobBean.dnSchools)){
                //将数据切割
                String[] selectArray = cacheJobBean.dnSchools.split(",");
                // dnSchools holds ids joined by commas, as submit builds it; each id flags the
                // first loaded bean whose id matches as text, and unknown ids are ignored.
                for (String s : selectArray) {
                    for (SectBean bean : schoolData) {
                        if (TextUtils.StringValueOf(bean.id).equals(s)) {
                            bean.selected = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every section back into jobBean, stopping at the first invalid work row or missing
     * hours figure; supervision, experience and report entries that fail their checks are dropped
     * without a message.
     */
    private void submit() {
        // A fresh bean is made when none exists yet or when its work list is the same list object
        // as the application state's; without this, the clear below would empty that stored list
        // in place.
        if (jobBean == null || jobBean.dnWorks == MyApplication.guiderVerifyBean.dnWorks) {
            jobBean = new VerifyGuiderJobBean();
        }

        jobBean.dnWorks.clear();
        int index = 0;
        for (View view : jobView) {
            GuiderJobHistoryBean bean = new GuiderJobHistoryBean();
            bean.setStartDate(TextUtils.StringValueOf(
                    ((TextView) view.findViewById(R.id.verify_job_start_date)).getText()));
            bean.setEndDate(TextUtils.StringValueOf(
                    ((TextView) view.findViewById(R.id.verify_job_end_date)).getText()));
            bean.hours = Integer.parseInt(defaultValue(
                    ((EditText) view.findViewById(R.id.verify_job_hours)).getText(),"0"));
            bean.organiser = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_organiser)).getText());
            bean.post = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_post)).getText());
            bean.contact = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_contact)).getText());
            bean.contactInfo = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_contactInfo)).getText());
            bean.url = TextUtils.StringValueOf(view.findViewById(R.id.show_img).getTag());

            index += 1;
            // The first work row must pass checkAll, later rows only check; a failure shows the
            // date-order message when dateError holds, else the incomplete message, and ends the
            // submit.
            if (index == 1) {
                if (bean.checkAll()) {
                    jobBean.dnWorks.add(bean);
                }else{
                    if (bean.dateError()) {
                        makeShortToast("结束时间需大于起始时间");
                    }else {
                        makeShortToast("工作经验不完整，请检查");
                    }
                    return;
                }
            }else {
                if (bean.check()) {
                    jobBean.dnWorks.add(bean);
                }else {
                    if (bean.dateError()) {
                        makeShortToast("结束时间需大于起始时间");
                    }else {
                        makeShortToast("工作经验不完整，请检查");
                    }
                    return;
                }
            }
        }
        // dnWorks can be empty here only when jobView has no rows, since every failing row returns
        // earlier; submit then stops without a message.
        if (jobBean.dnWorks.size() == 0) {
            return;
        }

        // -1 is the fallback handed to defaultValue, so a count that parses below 0 is rejected; a
        // valid figure is stored as the typed text, not the parsed number.
        int singleHours = Integer.parseInt(defaultValue(countSingleHours.getText(),"-1"));
        if (singleHours < 0) {
            makeShortToast("请输入个案咨询小时数");
            return;
        }
        jobBean.dnSingleConsultationHours = TextUtils.StringValueOf(countSingleHours.getText());

        int teamHours = Integer.parseInt(defaultValue(countTeamHours.getText(),"-1"));
        if (teamHours < 0) {
            makeShortToast("请输入团体咨询小时数");
            return;
        }
        jobBean.dnTeamConsultationHours = TextUtils.StringValueOf(countTeamHours.getText());

        jobBean.dnDirects.clear();
        for (View view : directView) {
            GuiderDirectHistoryBean bean = new GuiderDirectHistoryBean();
            bean.name = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_dir_name)).getText());
            // Type and hours fall back to 0 here rather than -1, so an untouched type counts as
            // code 0; check decides whether the row is kept.
            bean.directType = Integer.parseInt(defaultValue(
                    view.findViewById(R.id.aptitude_txt).getTag(),"0"));
            bean.countHours = Integer.parseInt(defaultValue(
                    ((EditText) view.findViewById(R.id.verify_job_dir_hours)).getText(),"0"));
            if (bean.check()) {
                jobBean.dnDirects.add(bean);
            }
        }

        jobBean.dnExperiences.clear();
        for (View view : expView) {
            GuiderExperienceBean bean = new GuiderExperienceBean();
            bean.name = TextUtils.StringValueOf(
                    ((EditText) view.findViewById(R.id.verify_job_exp_name)).getText());
            bean.experienceType = Integer.parseInt(defaultValue(
                    view.findViewById(R.id.aptitude_txt).getTag(),"0"));
            bean.countHours = Integer.parseInt(defaultValue(
                    ((EditText) view.findViewById(R.id.verify_job_exp_hours)).getText(),"0"));
            if (bean.check()) {
                jobBean.dnExperiences.add(bean);
            }
        }

        jobBean.dnCaseReport.clear();
        // Empty strings are the add tile and are left out.
        for (String url : mReportDatas) {
            if (TextUtils.isNotEmpty(url)) {
                jobBean.dnCaseReport.add(url);
            }
        }

        //构建字符串
        StringBuilder sb = new StringBuilder();
        // Selected school ids are joined with commas and the trailing comma removed, so ids 3 and
        // 7 give 3,7; with no selection dnSchools becomes empty.
        for (SectBean bean : schoolSelectData) {
            sb.append(bean.id+",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        jobBean.dnSchools = sb.toString();
        // The bean is saved to application state before the login check and the request, so a
        // later visit restores these entries even if the post does not go through.
        MyApplication.guiderVerifyBean.setJobBean(jobBean);
        ReqGuiderVerifyBean reqBean = new ReqGuiderVerifyBean(jobBean);

        UserBean userBean = AppConfig.userBean;
        if (userBean == null) {
            makeShortToast("未获取到登录信息");
            return;
        }
        // The request carries the user id and token of the logged-in user from AppConfig.
        reqBean.dnUserId = userBean.dnUserId;
        reqBean.dnToken = userBean.dnToken;// 用户Token

        TransToJson transToJson = new TransToJson(reqBean);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subrealinfo", transToJson,new SubmitStringCallback());
    }

    /**
     * Only a response whose trans reports ok closes the screen with RESULT_OK; any other result
     * keeps the form open for another try.
     */
    private class SubmitStringCallback extends StringCallback{
        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (!trans.isOk()) {
                makeShortToast("提交失败");
                return;
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * from selects the row list, 1 for work, 2 for supervision and 3 for experience; confirming
     * removes the view from that list and rebuilds the section, while cancel changes nothing.
     */
    private void dialog(View view,int from) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                switch (from){
                    case 1:
                        jobView.remove(view);
                        updateJobView();
                        break;
                    case 2:
                        directView.remove(view);
                        updateDirectView();
                        break;
                    case 3:
                        expView.remove(view);
                        updateExpView();
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Requests the school list with a bare ReqBase; an empty or missing list leaves the grid as it
     * is, and cached data is then not restored.
     */
    private void initData(){
        TransToJson transToJson = new TransToJson(new ReqBase());
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "schoollist", transToJson, new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                //通过fastjson进行数据转换
                RespSect resp = trans.toJavaObj(RespSect.class);
                if (resp.schoolList != null && resp.schoolList.size() > 0) {
                    // schoolData is replaced before initCacheData so cached school ids match the
                    // loaded beans, and before setItems so the adapter's convert reads the same
                    // list.
                    schoolData = resp.schoolList;
                    initCacheData();
                    adapter.setItems(schoolData);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Result code 10 marks leaving without submitting.
        setResult(10);
        super.onBackPressed();
    }

    /**
     * Handles the per-row upload and cancel buttons wired in updateJobView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //上传工作经验参考证明
            case R.id.upload_aptitude_btn:
                // The tapped row's widgets are copied into the shared fields before the gallery
                // opens, because uploadSuccess shows the result through those fields; the pick is
                // a single photo under request code 1.
                upload_aptitude_btn = (RelativeLayout) v;
                submit_btn_txt = (TextView) upload_aptitude_btn.findViewById(R.id.submit_btn_txt);
                show_img = (ImageView) upload_aptitude_btn.findViewById(R.id.show_img);
                submit_icon = (ImageView) upload_aptitude_btn.findViewById(R.id.submit_icon);
                cancel_upload = (ImageView) upload_aptitude_btn.findViewById(R.id.cancel_upload);

                GalleryFinal.openGallerySingle(1, mOnHandlerResultCallback);//打开相册
                break;
            case R.id.cancel_upload:
                // This relies on cancel_upload's parent being the upload RelativeLayout. Clearing
                // the show_img tag is what removes the url from the next submit, and the button is
                // re-enabled for a new pick.
                cancel_upload = (ImageView) v;
                upload_aptitude_btn = (RelativeLayout) cancel_upload.getParent();
                submit_btn_txt = (TextView) upload_aptitude_btn.findViewById(R.id.submit_btn_txt);
                show_img = (ImageView) upload_aptitude_btn.findViewById(R.id.show_img);
                submit_icon = (ImageView) upload_aptitude_btn.findViewById(R.id.submit_icon);

                show_img.setTag("");
                show_img.setVisibility(View.GONE);
                submit_icon.setVisibility(View.GONE);
                cancel_upload.setVisibility(View.GONE);
                submit_btn_txt.setText("上传名片、工卡等证明照片");
                upload_aptitude_btn.setEnabled(true);
                upload_aptitude_btn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);//设置验证基本信息提交按钮背景
                break;
        }
    }

    /**
     * 图片选择回调
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback(){
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A non-null result replaces the previous pick list; uploads then start from index 0
            // with uploadCount reset to match.
            if (resultList != null) {
                if (chooseImgList.size() > 0){
                    chooseImgList.clear();
                }
                for (PhotoInfo photoInfo : resultList) {
                    chooseImgList.add(photoInfo.getPhotoPath());
                }
                uploadCount = 0;
                uploadimage(0,reqeustCode);
            }
        }
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(VerifyJobActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    //已经上传的图片数量
    int uploadCount = 0;
    /**
     * 上传图片
     */
    private void uploadimage(final int position,final int requestCode){
        // Uploads the image at position: the file from ImageFactory gets a Qiniu token and is
        // uploaded, and each success starts the next index, so images go up one after another.
        // Example with two report images and mReportDatas ['']: the first url is inserted at 0
        // giving [a, ''], uploadCount becomes 1, and the second goes in at 1, giving [a, b, ''].
        // With one image uploadCount stays 0. A token or upload error shows a toast and ends the
        // chain.
        File compressFile = ImageFactory.getImageFile(chooseImgList.get(position));
        //获取七牛token
        ReqQiniuToken tokenBean = new ReqQiniuToken(0, compressFile.getAbsolutePath(),requestCode);
        QiNiuUtils.getInstance().getUploadToken(tokenBean, new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils instance) {
                //上传图片
                instance.upload(new QiNiuUtils.OnUploadHandler() {

                    @Override
                    public void onResult(boolean status, String uploadImgName, int requestCode, QiNiuUtils instance) {
                        // uploadCount is the index of the image this result belongs to; once it
                        // reaches the list size the chain is done and it is reset to 0.
                        if (uploadCount < chooseImgList.size()){
                            if (requestCode == 2) {
                                mReportDatas.add(uploadCount,uploadImgName);
                            }
                            uploadSuccess(uploadImgName,requestCode);
                            if (chooseImgList.size() > 1){
                                uploadCount +=1;
                                if (uploadCount >= chooseImgList.size()){
                                    uploadCount = 0;
                                }else {
                                    uploadimage(uploadCount,requestCode);
                                }
                            }
                        }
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

    /**
     * 上传图片成功
     */
    private void uploadSuccess(String uploadImgName, int requestCode) {
        // For code 1 the url goes into the tag of the show_img that onClick selected, where submit
        // will read it, and the button stays locked until cancel. For code 2 the url is already in
        // mReportDatas; a new add tile is appended only when the list no longer ends with an empty
        // entry, otherwise the tiles are just rebuilt.
        if (requestCode == 1) {//工作经验证明图片
            show_img.setTag(uploadImgName);
            ImageLoader.getInstance().displayImage(uploadImgName, show_img);
            show_img.setVisibility(View.VISIBLE);//显示缩略图
            submit_icon.setVisibility(View.VISIBLE);//显示标识ICON
            cancel_upload.setVisibility(View.VISIBLE);//显示取消按钮
            submit_btn_txt.setText("上传成功");
            upload_aptitude_btn.setEnabled(false);//禁止重复点击
            upload_aptitude_btn.setBackgroundResource(R.drawable.verfy_base_info_btn_bg_normal);//设置验证基本信息提交按钮背景
        } else if (requestCode == 2) { //报告图片
            if (TextUtils.isNotEmpty(mReportDatas.get(mReportDatas.size() - 1))) {
                addReportView();
            } else {
                updateReportView();
            }
        }
    }
}
