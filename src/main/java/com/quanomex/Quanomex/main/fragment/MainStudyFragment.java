/*
 * Shows a paged feed of posts filtered by a selected tag and a sort order, with a count badge and
 * a horizontal row of selectable tags above it. prepareData posts the current tagId, orderBy and
 * page index to the friendsblog endpoint and merges each reply into the shared list that
 * StudyHallAdapter displays. Refresh paths reset index to 1 and clear the list first, while
 * load-more only increments index. prepareDataEdit fills the badge, getCustomtabsList rebuilds
 * tagsList, and onClick handles taps from the toolbar and from the post, share and report dialogs.
 * A touch listener shows or hides the header by comparing where a touch went down with where it
 * came up.
 */
package com.quanomex.Quanomex.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqBlogList;
import com.quanomex.Quanomex.bean.ReqDofavorite;
import com.quanomex.Quanomex.bean.ReqMyNewRatenum;
import com.quanomex.Quanomex.bean.RespStudyList;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqCheckChatHi;
import com.quanomex.Quanomex.main.MainFragmentModel;
import com.quanomex.Quanomex.studyhall.CustomTagAdapter;
import com.quanomex.Quanomex.studyhall.CustomTagModelResult;
import com.quanomex.Quanomex.studyhall.HTBaseLoadingProgressDialog;
import com.quanomex.Quanomex.studyhall.ReportDialog;
import com.quanomex.Quanomex.studyhall.ReportModel;
import com.quanomex.Quanomex.studyhall.ReportModelResult;
import com.quanomex.Quanomex.studyhall.SecondTagActivity;
import com.quanomex.Quanomex.studyhall.SecondTagModel;
import com.quanomex.Quanomex.studyhall.ShareDialog;
import com.quanomex.Quanomex.studyhall.StudyAlertDialog;
import com.quanomex.Quanomex.studyhall.StudyDetailMineActivity;
import com.quanomex.Quanomex.studyhall.StudyHallAdapter;
import com.quanomex.Quanomex.studyhall.StudyInputActivity;
import com.quanomex.Quanomex.studyhall.StudySearchActivity;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.views.HorizontalListView;
import com.quanomex.Quanomex.views.listviews.VListView;
import com.google.gson.Gson;
import com.gardeno.base.BaseFragment;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainStudyFragment extends BaseFragment implements VListView.IXListViewListener, View.OnClickListener {
    /**
     * When any code sets this to true, the next onResume sets it back to false and reloads page 1
     * and the tag row.
     */
    public static boolean refresh = false;

    VListView listView;
    TextView edit_talk;
    StudyAlertDialog privatePhotoDialog;

    ShareDialog shareDialog;

    ReportDialog reportDialog;

    CustomTagAdapter studyTagAdapter;

    StudyHallAdapter adapter;

    ImageView hot_btn;
    ImageView edit_btn;
    ImageView btn_addtag;

    RelativeLayout search_btn;

    /**
     * Used as the message "what" code both when the delayed header message is posted and when it
     * is recognised; the two sides only need to agree.
     */
    private int touchEventId = -9000000;
    /**
     * Raw screen Y of the last ACTION_DOWN and ACTION_UP; both stay at -1 until the first touch.
     */
    private float beforeY = -1;
    private float lastY = -1;
    private HTBaseLoadingProgressDialog dialog;

    /**
     * Owned here and handed by reference to every StudyHallAdapter, so clearing or filling it and
     * then notifying the adapter is how the feed changes; a new adapter from resetAdapter keeps
     * showing the same list.
     */
    List<StudyBlogBean> list = new ArrayList<StudyBlogBean>();
    private List<ReportModel> reportList = new ArrayList<ReportModel>();

    /**
     * Handed by reference to CustomTagAdapter, so it is always cleared and refilled in place
     * rather than replaced.
     */
    private List<SecondTagModel> tagsList = new ArrayList<SecondTagModel>();
    List<SecondTagModel> temp;

    HorizontalListView tag_view;
    LinearLayout header;
    /**
     * 0 is also the area id of the first fixed tag, so 0 selects it; the second fixed tag uses -2.
     */
    private int tagId = 0;//标签id
    /**
     * Flipped between 0 and 1 by hot_btn.
     */
    private int orderBy = 0;//浏览顺序


    /**
     * One-based page number: onLoadMore increments it, every reload resets it to 1, and a failed
     * request steps it back.
     */
    private int index = 1; // 服务器传的参数 请求第一页
    /**
     * prepareData compares reply sizes with the literal 8 rather than this field when deciding
     * that the last page was reached.
     */
    private int pageNum = 8; // 服务器传的参数 请求的条数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_study_hall, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first, because the badge callback writes to edit_talk and adapter,
        // which only initView assigns.
        initView();
        prepareDataEdit();
    }

    /***
     * 获取我的新消息数并更新角标
     */
    private void prepareDataEdit() {
        // Posts the user's token and id; on success the reply's dnTotal becomes the badge value.
        ReqMyNewRatenum reqMyNewRatenum = new ReqMyNewRatenum();
        reqMyNewRatenum.dnToken = AppConfig.userBean.dnToken;
        reqMyNewRatenum.dnUserId = AppConfig.userBean.dnUserId;
        TransToJson transToJson = new TransToJson(reqMyNewRatenum);
        transToJson.dnPlatType = 0;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL
                + "mynewratenum", transToJson, new StringCallback(TAG) {

            @Override
            public void onSuccessL(String reqJSON, RespTrans trans, int failTime, Response response) {
                if (trans.isOk()) {
                    RespStudyList resp = trans.toJavaObj(RespStudyList.class);

                    // Badge rule, e.g. 0 shows "0" in grey on the grey circle, 42 shows "42" in
                    // red, and 150 is capped to "99".
                    int newRateNum = resp.dnTotal;
                    if (newRateNum == 0){
                        edit_talk.setText(newRateNum + "");
                        edit_talk.setTextColor(getActivity().getResources().getColor(R.color.ebpay_gray));
                        edit_talk.setBackgroundResource(R.mipmap.icon_graycycle);
                    }else if (newRateNum < 100){
                        edit_talk.setText(newRateNum + "");
                        edit_talk.setTextColor(Color.parseColor("#F96268"));
                        edit_talk.setBackgroundResource(R.mipmap.icon_message_number);
                    }else{
                        edit_talk.setText("99");
                        edit_talk.setTextColor(Color.parseColor("#F96268"));
                        edit_talk.setBackgroundResource(R.mipmap.icon_message_number);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorL(int failTime, Response response) {
                super.onErrorL(failTime, response);
                Toast.makeText(MyApplication.getInstance(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 准备数据
     */
    private void prepareData() {
        // Load-more is enabled before each request; the reply may switch it off again when it
        // proves to be the last page.
        listView.setPullLoadEnable(true);

        ReqBlogList req = new ReqBlogList();
        req.tabId = tagId;
        req.orderBy = orderBy;
        req.dnPage = index;
        // The page, tag and order are captured when the request is sent so the reply can be
        // compared with the fragment's state when it arrives.
        final int requestIndex = index;
        final int requestTag = tagId, requestOrder = orderBy;
        req.dnPageSize = pageNum;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL
                + "friendsblog", new TransToJson(req), new StringCallback(TAG) {

            @Override
            public void onSuccessL(String reqJSON, RespTrans trans, int failTime, Response response) {
                // onLoad runs before any early return, so the pull indicators stop even for a
                // reply that is dropped.
                onLoad();
                // A reply for the tag or order left behind, or a load-more reply that a refresh
                // overtook, is dropped.
                if (requestTag != tagId || requestOrder != orderBy || requestIndex > index) {
                    return;
                }
                if (trans.isOk()) {
                    RespStudyList resp = trans.toJavaObj(RespStudyList.class);
                    // An empty page turns off load-more; on page 1 it also empties the feed, so a
                    // tag with no posts shows nothing.
                    if (resp.dnBlogList.size() == 0){
                        if (requestIndex == 1) {
                            list.clear();
                        }
                        listView.setPullLoadEnable(false);
                        adapter.notifyDataSetChanged();
                    }else {
                        // A short page is the last one, e.g. 5 posts on page 3 are appended and
                        // load-more is switched off; exactly 8 leaves it on.
                        if (resp.dnBlogList.size() < 8){
                            listView.setPullLoadEnable(false);
                        }
                        // Page 1 replaces whatever the list holds when the reply lands, and later
                        // pages append to it.
                        if (requestIndex == 1) {
                            list.clear();
                        }
                        list.addAll(resp.dnBlogList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onErrorL(int failTime, Response response) {
                super.onErrorL(failTime, response);
                onLoad();
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again, e.g. a failed page 3 sets index to 2 and the retry requests 3; page
                // 1 stays 1.
                if (index < 2) {
                    index = 1;
                } else {
                    index--;
                }

                Toast.makeText(MyApplication.getInstance(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 初始化UI界面
     */
    private void initView() {
        // Both dialogs receive this fragment as their click listener, so their buttons reach
        // onClick; privatePhotoDialog must exist before resetAdapter passes it to the adapter.
        privatePhotoDialog = new StudyAlertDialog(getActivity(), this);
        shareDialog = new ShareDialog(getActivity(), this);
        // Views are looked up through the activity, which works here because onActivityCreated
        // runs after onCreateView has attached the inflated layout.
        btn_addtag = (ImageView)getActivity().findViewById(R.id.btn_addtag);
        btn_addtag.setOnClickListener(this);
        search_btn = (RelativeLayout) getActivity().findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);
        edit_btn = (ImageView) getActivity().findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(this);
        hot_btn = (ImageView) getActivity().findViewById(R.id.hot_btn);
        hot_btn.setOnClickListener(this);

        edit_talk = (TextView) getActivity().findViewById(R.id.edit_talk);
        edit_talk.setOnClickListener(this);

        header = (LinearLayout) getActivity().findViewById(R.id.header);

        listView = (VListView) getActivity().findViewById(R.id.vlistview);
        // Needs listView assigned above, since the new adapter is attached to it.
        resetAdapter();

        tag_view = (HorizontalListView)getActivity().findViewById(R.id.tag_view);
        studyTagAdapter = new CustomTagAdapter(getActivity(), tagsList);
        tag_view.setAdapter(studyTagAdapter);

        // Sets the badge from the value held in MainFragmentModel before any network reply
        // arrives, using the same 0, under-100 and 99-cap thresholds as prepareDataEdit.
        int newRateNum = MainFragmentModel.newRateNum;
        if (newRateNum == 0){
            edit_talk.setText(newRateNum + "");
            edit_talk.setTextColor(getActivity().getResources().getColor(R.color.ebpay_gray));
            edit_talk.setBackgroundResource(R.drawable.yuankuan);
        }else if (newRateNum < 100){
            edit_talk.setText(newRateNum + "");
            edit_talk.setTextColor(Color.parseColor("#F96268"));
            edit_talk.setBackgroundResource(R.mipmap.icon_message_number);
        }else{
            edit_talk.setText("99");
            edit_talk.setTextColor(Color.parseColor("#F96268"));
            edit_talk.setBackgroundResource(R.mipmap.icon_message_number);
        }

        tag_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap selects exactly one tag: all flags are cleared, the tapped one is set, its
                // area id becomes tagId, and the feed reloads from page 1.
                temp = new ArrayList<SecondTagModel>();
                for (int i = 0; i < tagsList.size(); i++) {
                    tagsList.get(i).setSelected(0);
                }
                tagsList.get(position).setSelected(1);
                tagId = tagsList.get(position).getDnAreaId();

                index = 1;
                // Copying out and back keeps tagsList as the same object that the tag adapter
                // holds.
                temp.addAll(tagsList);
                tagsList.clear();
                tagsList.addAll(temp);
                studyTagAdapter.notifyDataSetChanged();
                // The feed adapter is rebuilt over the same list, which also reapplies the
                // listener and both pull flags.
                adapter = null;
                resetAdapter();
                // Clearing before the request removes the previous tag's posts at once;
                // prepareData's tag check drops any reply still in flight for the old tag.
                list.clear();
                prepareData();
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            // 根据手指滑动方向显示或隐藏顶部栏
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == touchEventId) {
                        // Threshold example: down at 400 and up at 480 gives 80 > 50, so the
                        // header is shown; down at 480 and up at 400 hides it; moves of 50 px or
                        // less change nothing.
                        if (lastY - beforeY > 50) {
                            if (header.getVisibility() != View.VISIBLE)
                                header.setVisibility(View.VISIBLE);
                        }
                        if (beforeY - lastY > 50) {
                            if (header.getVisibility() == View.VISIBLE)
                                header.setVisibility(View.GONE);

                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        beforeY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        lastY = event.getRawY();
                        // Posted 5 ms later; the message carries beforeY, but the handler reads
                        // the fields directly.
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, beforeY), 5);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list view, so scrolling and the pull
                // gestures keep working.
                return false;
            }
        });

        prepareData();
        getCustomtabsList();
    }

    /**
     * 适配器适配
     */
    private void resetAdapter() {
        // Chat taps from list rows are routed to checkChat.
        adapter = new StudyHallAdapter(getActivity(), list, privatePhotoDialog);
        adapter.setUserClickListener(new StudyHallAdapter.OnClickUserListener() {
            @Override
            public void toChat(UserBean bean) {
                checkChat(bean);
            }
        });
        // The listener and both pull flags are set on every rebuild because each call attaches a
        // fresh adapter.
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page span that onPause ends.
        MobclickAgent.onPageStart(TAG);
        if (refresh) {
            refresh = false;
            index = 1;
            list.clear();
            prepareData();
            getCustomtabsList();
        }

        // The badge is refetched on every resume, whether or not the feed reloads.
        prepareDataEdit();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);

    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the feed from page 1 together with the badge and the tag row.
        index = 1;
        list.clear();

        prepareData();
        prepareDataEdit();
        getCustomtabsList();
        listView.setPullLoadEnable(true);

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; prepareData's error path decrements it again if the
        // request fails.
        index++;
        prepareData();
        listView.setPullRefreshEnable(true);

    }

    /**
     * Called from both the success and the error callbacks, so the indicators always stop, and the
     * current time is shown as the last refresh time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();

        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        listView.setRefreshTime(format.format(data));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                Intent startStudySearchActivity = new Intent(getActivity(), StudySearchActivity.class);
                getActivity().startActivity(startStudySearchActivity);
                break;
            case R.id.hot_btn:
                // Toggles between order 0 and 1 with a matching icon and toast, then reloads page
                // 1; replies for the previous order are dropped by the check in prepareData.
                if (orderBy == 0) {
                    orderBy = 1;
                    hot_btn.setImageResource(R.mipmap.study_hot_);
                    makeShortToast("已为您展示72小时内热门内容");
                }else {
                    orderBy = 0;
                    hot_btn.setImageResource(R.mipmap.study_hot);
                    makeShortToast("获取最新内容");
                }
                index = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                prepareData();
                break;
            case R.id.edit_talk:
                Intent intent = new Intent(getActivity(), StudyDetailMineActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.edit_btn:
                Intent startStudyInputActivity = new Intent(getActivity(), StudyInputActivity.class);
                getActivity().startActivity(startStudyInputActivity);
                break;
            case R.id.btn_addtag:
                Intent startSecondTag = new Intent(getActivity(), SecondTagActivity.class);
                getActivity().startActivity(startSecondTag);
                break;
            // The dialog button ids arrive here because each dialog was built with this fragment
            // as its listener.
            case R.id.btn_cancel://取消
                if (privatePhotoDialog != null && privatePhotoDialog.isShowing()) {
                    privatePhotoDialog.dismiss();
                }
                break;
            case R.id.btn_take://收藏
                if (privatePhotoDialog != null && privatePhotoDialog.isShowing()) {
                    privatePhotoDialog.dismiss();
                }
                // collect takes the post id from privatePhotoDialog, so it applies to the post
                // that dialog was opened for.
                collect();
                break;
            case R.id.btn_choose://举报
                if (privatePhotoDialog != null && privatePhotoDialog.isShowing()) {
                    privatePhotoDialog.dismiss();
                }
                // The report dialog is only shown after the report types have been fetched.
                getReportList();
                break;
            case R.id.btn_reportcancel://取消举报
                if (reportDialog != null && reportDialog.isShowing()) {
                    reportDialog.dismiss();
                }
                break;
            // The share platform buttons only close the share dialog.
            case R.id.btn_weixin:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.btn_pengyouquan:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.btn_qq:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.btn_weibo:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.btn_sharecancel:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
            case R.id.btn_share:
                if (privatePhotoDialog != null && privatePhotoDialog.isShowing()) {
                    privatePhotoDialog.dismiss();
                }
                // After showing the share dialog, control falls through to default, which only
                // breaks.
                shareDialog.show();
            default:
                break;
        }
    }
    /**
     * Posts the post id with the user's credentials and shows a toast for success, a rejection or
     * a connection failure.
     */
    private void collect(){
        ReqDofavorite reqDofavorite = new ReqDofavorite();
        reqDofavorite.dnBlogId = privatePhotoDialog.getDnBlogId();
        reqDofavorite.dnUserId = AppConfig.userBean.dnUserId;
        reqDofavorite.dnToken = AppConfig.userBean.dnToken;
        TransToJson transToJson = new TransToJson(reqDofavorite);
        transToJson.dnPlatType = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL
                + "dofavorite",transToJson , new StringCallback() {
            @Override
            public void onSuccessL(String reqJSON, RespTrans trans, int failTime, Response response) {
                if (trans.isOk()) {
                    Toast.makeText(MyApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(MyApplication.getInstance(), "收藏失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorL(int failTime, Response response) {
                super.onErrorL(failTime, response);
                Toast.makeText(MyApplication.getInstance(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fetches the report types and opens a new ReportDialog each time for the post held by
     * privatePhotoDialog.
     */
    private void getReportList() {
        ReqBase reqBase = new ReqBase();
        reqBase.dnToken = AppConfig.userBean.dnToken;
        reqBase.dnUserId = AppConfig.userBean.dnUserId;
        TransToJson transToJson = new TransToJson(reqBase);
        transToJson.dnPlatType = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL
                + "reqreporttypes", transToJson, new StringCallback(TAG) {

            @Override
            public void onSuccessL(String reqJSON, RespTrans trans, int failTime, Response response) {
                try {
                    // Cleared before parsing, so a rejected or unparsable reply leaves no stale
                    // types behind.
                    reportList.clear();
                    JSONObject ob = new JSONObject(reqJSON);
                    if (trans.isOk()) {
                        // getJSONObject throws JSONException when dnData is absent, which is
                        // caught below, so no dialog is shown in that case.
                        JSONObject dnData = ob.getJSONObject("dnData");
                        if (dnData != null) {
                            Gson gson = new Gson();

                            ReportModelResult result = gson.fromJson(ob.getJSONObject("dnData").toString(), ReportModelResult.class);
                            reportList.addAll(result.getDnReportTypes());
                            reportDialog = new ReportDialog(getActivity(), MainStudyFragment.this,reportList,privatePhotoDialog.getDnBlogId());
                            reportDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorL(int failTime, Response response) {
                super.onErrorL(failTime, response);
                Toast.makeText(getActivity(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the tag row from the server's custom tabs and keeps the current selection.
     */
    private void getCustomtabsList() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("dnToken", AppConfig.userBean.dnToken);
            ob.put("dnUserId", AppConfig.userBean.dnUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is built from ReqBase with the user's id and token.
        ReqBase reqBase = new ReqBase();
        reqBase.dnUserId = AppConfig.userBean.dnUserId;
        reqBase.dnToken = AppConfig.userBean.dnToken;
        TransToJson transToJson = new TransToJson(reqBase);
        transToJson.dnPlatType = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL+"customtabs",transToJson,new StringCallback(TAG) {

            @Override
            public void onSuccessL(String reqJSON, RespTrans trans, int failTime, Response response) {
                try {
                    // Cleared before parsing; the tag adapter is only notified on the success
                    // path.
                    tagsList.clear();
                    JSONObject ob = new JSONObject(reqJSON);
                    if (trans.isOk()) {
                        JSONObject dnData = ob.getJSONObject("dnData");
                        if (dnData != null) {
                            Gson gson = new Gson();
                            CustomTagModelResult result = gson.fromJson(dnData.toString(), CustomTagModelResult.class);
                            // Two fixed entries always come first, with area ids 0 and -2,
                            // followed by the server's tabs in reply order.
                            SecondTagModel zonghe = new SecondTagModel();
                            zonghe.setDnTabName("综合");
                            zonghe.setDnAreaId(0);
                            SecondTagModel follow = new SecondTagModel();
                            follow.setDnTabName("关注");
                            follow.setDnAreaId(-2);
                            tagsList.add(zonghe);
                            tagsList.add(follow);
                            tagsList.addAll(result.getTabs());

                            // Reselects the current tag after the rebuild, e.g. tagId 7 marks the
                            // entry with area id 7; if no entry matches, none is marked, and tagId
                            // 0 marks the first fixed entry.
                            if (tagId != 0){
                                for (int i = 0; i < tagsList.size(); i++) {
                                    SecondTagModel entry = new SecondTagModel();
                                    entry = tagsList.get(i);
                                    if (entry.getDnAreaId() == tagId) {
                                        tagsList.get(i).setSelected(1);
                                    }
                                }
                            }else{
                                zonghe.setSelected(1);
                            }
                            studyTagAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrorL(int failTime, Response response) {
                super.onErrorL(failTime, response);
                Toast.makeText(getActivity(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void scrollToTop() {

    }

    /**
     * Same reload as onRefresh, plus scrolling the feed back to its first row.
     */
    @Override
    public void refresh() {
        index = 1;
        list.clear();

        prepareData();
        prepareDataEdit();

        getCustomtabsList();

        listView.setPullLoadEnable(true);

        listView.setSelection(0);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unconsumed.
        return false;
    }

    /**
     * Sends a socket command naming the tapped user along with the two identities stored on the
     * application object.
     */
    private void checkChat(UserBean userBean) {
        ReqCheckChatHi req = new ReqCheckChatHi();
        req.dnDirUserId = userBean.dnUserId;
        req.dnMyIdentity = MyApplication.getInstance().myIdentity;
        req.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
        ChatUtils.sendMessage(req, SocketCommandType.CHAT_HI_NEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Applies to the last adapter assigned by resetAdapter, which initView always creates.
        adapter.unRegister();
    }
}
