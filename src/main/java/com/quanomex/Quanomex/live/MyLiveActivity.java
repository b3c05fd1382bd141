/*
 * Lists the signed-in user's live rooms one page at a time from the mytv endpoint, inside a
 * pull-to-refresh list. page, loadMore and list are shared by the refresh, load-more, delete and
 * resume paths, and each response decides from loadMore whether to append or replace. Tapping an
 * item opens the prepare or playback screen depending on its status fields. A long press asks for
 * confirmation and deletes through deltv, then reloads page 1. onCreate does not load anything
 * itself; the first load comes from onResume, which also reloads every time the screen returns.
 */
package com.quanomex.Quanomex.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.live.adapter.LiveListAdapter;
import com.quanomex.Quanomex.live.req.ReqDeleteLiveRoom;
import com.quanomex.Quanomex.live.req.ReqMyLiveList;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.quanomex.Quanomex.photo.utils.CameraPhoto;
import com.quanomex.Quanomex.utils.UpdatePermissionUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

//我的直播间
public class MyLiveActivity extends BaseActivity implements View.OnClickListener {

    private ListView mRv_live_list;
    private TextView mTv_create;
    /**
     * Request codes 1 and 2 tell the two permission results apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMEAER_PERMISSION = 1;//相机权限
    private static final int REQUEST_IMAGE_PERMISSION = REQUEST_CAMEAER_PERMISSION + 1;//相册权限
    private LiveListAdapter liveListAdapter;
    private SmartRefreshLayout mSrl_my_live;
    /**
     * Item clicks and long presses index into this list, so it has to hold the same rows, in the
     * same order, as the adapter.
     */
    private List<RespMyLiveList.DnTVlistBean> list;
    /**
     * One-based page number sent with each request; it moves forward on load-more and moves back
     * when that page fails or comes back empty.
     */
    private int page = 1;
    /**
     * Set only by load-more and cleared after every response, success or error; it decides whether
     * results are appended or replace the list.
     */
    private boolean loadMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live);
        list = new ArrayList<RespMyLiveList.DnTVlistBean>();
        initView();
        initListener();
    }

    private void initListener() {
        mTv_create.setOnClickListener(this);
        //下拉刷新监听
        mSrl_my_live.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Sets page back to 1 but leaves loadMore alone, so the response replaces the
                // list.
                page = 1;
                initData();
            }
        });
        //加载更多监听
        mSrl_my_live.setOnLoadmoreListener(new OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore = true;
                // Advances before the request, so the server is asked for the next page; the
                // callbacks undo this if nothing usable comes back.
                page++;
                initData();
            }
        });

        mRv_live_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks run in order and only the first match applies: dnHotStatue 2, then
                // dnCourseStatue 0, then the status label from getLiveStatusColor. Items matching
                // none of them do nothing.
                if (list.get(position).dnHotStatue == 2) {
                    Intent intent = new Intent(MyLiveActivity.this, PrepareLiveActivity.class);
                    intent.putExtra("LiveInfo",list.get(position));
                    startActivity(intent);
                } else if (list.get(position).dnCourseStatue == 0) {//转到直播播放页
                    Intent intent = new Intent(MyLiveActivity.this, PlayVideoActivity.class);
                    intent.putExtra("LiveInfo",list.get(position));
                    startActivity(intent);
                } else if (list.get(position).getLiveStatusColor().liveStatus.equals("待直播")) {//待直播时转到直播准备页
                    Intent intent = new Intent(MyLiveActivity.this, PrepareLiveActivity.class);
                    intent.putExtra("LiveInfo",list.get(position));
                    startActivity(intent);
                }
            }
        });

        mRv_live_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The status check happens after the user confirms, so items with dnCourseStatue 0
                // or 2 get a toast instead of a delete request.
                AlertDialog alertDialog = new AlertDialog.Builder(MyLiveActivity.this).
                        setMessage("删除后将无法恢复，您确定要删除吗？").
                        setNegativeButton("否", null)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (list.get(position).dnCourseStatue == 0 || list.get(position).dnCourseStatue == 2) {
                                    Toast.makeText(MyLiveActivity.this, "已完成的直播无法删除", Toast.LENGTH_SHORT).show();
                                } else {
                                    deleteLiveRoom(list.get(position));
                                }
                            }
                        }).show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

    }

    //删除直播间，需要知道直播间的房间ID、token、用户ID
    private void deleteLiveRoom(RespMyLiveList.DnTVlistBean dnTVlistBean) {
        ReqDeleteLiveRoom reqDeleteLiveRoom = new ReqDeleteLiveRoom();
        // Reads the token and user id from AppConfig.userBean, which must already be set when this
        // runs.
        reqDeleteLiveRoom.dnToken = AppConfig.userBean.dnToken;
        reqDeleteLiveRoom.dnUserId = AppConfig.userBean.dnUserId;
        reqDeleteLiveRoom.dnTVId = dnTVlistBean.id;
        // Only success is handled here; when the server does not accept the delete, the list stays
        // as it is.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "deltv", new TransToJson(reqDeleteLiveRoom), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {//执行成功后刷新列表
                    // Reloads from page 1 with loadMore false, so the response replaces the list.
                    page = 1;
                    initData();
                }
            }
        });
    }

    //网络请求获取直播列表
    private void initData() {
        ReqMyLiveList reqMyLiveList = new ReqMyLiveList();
        reqMyLiveList.dnToken = AppConfig.userBean.dnToken;
        reqMyLiveList.dnUserId = AppConfig.userBean.dnUserId;
        // Sends the shared page value; onRefresh, onResume and a successful delete reset it to 1
        // first, and load-more increments it.
        reqMyLiveList.dnPage = page;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "mytv", new TransToJson(reqMyLiveList), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    RespMyLiveList respMyLiveList = trans.toJavaObj(RespMyLiveList.class);
                    // A null or empty page leaves the list unchanged on load-more; on a refresh it
                    // empties the list.
                    if (respMyLiveList != null && respMyLiveList.dnTVlist != null && respMyLiveList.dnTVlist.size() > 0) {
                        if (loadMore) {
                            // Appends to the same list object as before and tells the adapter its
                            // data changed.
                            list.addAll(respMyLiveList.dnTVlist);
                            liveListAdapter.notifyDataSetChanged();
                        }else{
                            liveListAdapter.setData(respMyLiveList.dnTVlist);
                            // The reference is replaced so that click positions index into the
                            // list the adapter was just given.
                            list = respMyLiveList.dnTVlist;
                        }
                    } else if (loadMore) {
                        // Example: a load-more for page 3 returns nothing, so page goes back to 2
                        // and the next load-more asks for page 3 again.
                        page--;
                    } else {
                        // On a refresh, an empty result clears both the list and the adapter.
                        list = new ArrayList<RespMyLiveList.DnTVlistBean>();
                        liveListAdapter.setData(list);
                    }
                } else if (loadMore) {
                    page--;
                }
                // Both indicators are finished whichever gesture started the request, because the
                // same callback serves refresh and load-more.
                mSrl_my_live.finishRefresh();
                mSrl_my_live.finishLoadmore();
                loadMore = false;
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                if (loadMore) {
                    // Undoes the increment made by load-more, so a failed page is requested again
                    // next time.
                    page--;
                }
                mSrl_my_live.finishRefresh();
                mSrl_my_live.finishLoadmore();
                loadMore = false;
            }
        });
    }

    @Override
    protected void initView() {
        bindViews();
        // The adapter is created after bindViews because it is attached to the list view found
        // there.
        liveListAdapter = new LiveListAdapter(this);
        mRv_live_list.setAdapter(liveListAdapter);
    }

    private void bindViews() {
        mTv_create = (TextView) findViewById(R.id.tv_create);
        mSrl_my_live = (SmartRefreshLayout) findViewById(R.id.srl_my_live);
        mRv_live_list = (ListView) findViewById(R.id.rv_live_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                // The list is refreshed through onResume when the user comes back from the create
                // screen.
                startActivity(new Intent(MyLiveActivity.this, LiveSettingActivity.class));
                break;
            default:
                break;
        }
    }

    //调起相机
    private void takePhoto() {
        // Creates the image file first, then launches the camera with request code 1.
        CameraPhoto.CreateImageFile();
        CameraPhoto.launchCamera(this, 1);
    }

    //打开相册
    private void openPhotoes() {
        CameraPhoto.CreateImageFile();
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Passes the path of the file just created as the output extra; the pick result arrives
        // with request code 3.
        intent.putExtra("output", Uri.parse(CameraPhoto.pngFile.getAbsolutePath()));
        startActivityForResult(intent, 3);
    }


    public void goBack(View v) {
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; an empty or denied result shows the permission
        // dialog instead.
        if (requestCode == REQUEST_CAMEAER_PERMISSION) {
            // Only the first result is checked. Any denial shows the permission dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                UpdatePermissionUtils.showPermissionDialog(MyLiveActivity.this);
            }
        }
        if (requestCode == REQUEST_IMAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPhotoes();
            } else {
                UpdatePermissionUtils.showPermissionDialog(MyLiveActivity.this);
            }
        }
        // The superclass is called after both checks, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //回到页面时刷新列表
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including the first start, reloads page 1 and replaces the
        // list.
        page = 1;
        initData();
    }
}
