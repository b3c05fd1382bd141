/*
 * Lists either the members or the administrators of an organization passed in the intent, and lets
 * the user select entries and delete them on the server. onCreate runs initView before initData,
 * because initData attaches the adapter to the list view that initView found, and initListener
 * runs last. The toggle button switches edit mode, which shows selection icons in the inner
 * adapter. The delete button asks for confirmation, then deleteGuider joins the selected ids and
 * posts them to delorganpersion; a reply sets RESULT_OK and closes the screen. The adapter reads
 * the shared guiders list and edit flag directly and writes each selection into its bean.
 */
package com.quanomex.Quanomex.worktile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.util.List;

import okhttp3.Response;

public class ManageActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvManage;
    private ListView mLvManageGuider;
    private TextView mTvDeleteGuider;
    /**
     * True while selection icons are shown; the adapter reads it on every bind.
     */
    private boolean edit;
    private ManageGuiderAdapter adapter;
    private String delete_message;
    private String delete_guider;
    /**
     * Index of the administrator entry with dnRole 1, which initData removes from the list.
     */
    private int delete_position;
    private List<RespJudgeOrganization.DnUselistBean> guiders;
    private RespJudgeOrganization organization;
    /**
     * 0 shows members and 1 shows administrators; taken from the "type" extra, defaulting to 0.
     */
    private int role;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        initView();
        initData();
        initListener();
    }


    private void initListener() {
        mTvManage.setOnClickListener(this);
        mTvDeleteGuider.setOnClickListener(this);
    }

    private void initData() {
        role = getIntent().getIntExtra("type", 0);
        organization = (RespJudgeOrganization) getIntent().getSerializableExtra("organization");
        // The organization object must be in the intent, since both branches read its lists.
        if (role == 0) {
            //成员
            guiders = organization.dnUselist;
            delete_message = "是否删除此成员?";
        } else if (role == 1) {
            //管理员
            guiders = organization.dnDoclist;
            // The loop keeps the last index whose dnRole is 1; the removal then changes the
            // organization's own dnDoclist, because guiders refers to that same list.
            for (int i = 0; i < guiders.size(); i++) {
                if (guiders.get(i).dnRole == 1) {
                    delete_position = i;
                }
            }
            guiders.remove(delete_position);
            delete_message = "是否删除此管理员?";
        }

        adapter = new ManageGuiderAdapter();
        mLvManageGuider.setAdapter(adapter);

    }


    @Override
    protected void initView() {
        mTvManage = (TextView) findViewById(R.id.tv_manage);
        mLvManageGuider = (ListView) findViewById(R.id.lv_guider);
        mTvDeleteGuider = (TextView) findViewById(R.id.tv_delete_guider);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manage:
                // Each tap flips edit mode; leaving it clears every selection so the next edit
                // starts empty.
                edit = !edit;
                mTvManage.setText(edit ? "取消" : "选择");
                if (edit) {
                    mTvDeleteGuider.setVisibility(View.VISIBLE);
                } else {
                    mTvDeleteGuider.setVisibility(View.GONE);
                    for (int i = 0; i < guiders.size(); i++) {
                        guiders.get(i).selected = false;
                    }
                }
                // Redraw so rows show or hide their selection icons.
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete_guider:
                showConfigDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The positive button runs deleteGuider; cancelling does nothing and keeps the selection.
     */
    private void showConfigDialog() {
        new AlertDialog.Builder(this)
                .setMessage(delete_message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGuider();
                    }
                })
                .show();
    }

    /**
     * Joins the ids of selected entries with commas, so selected ids 7 and 12 give "7,12"; with
     * none selected, delete_guider stays null and dnOUId is null.
     */
    private void deleteGuider() {
        delete_guider = null;
        for (int i = 0; i < guiders.size(); i++) {
            if (guiders.get(i).selected) {
                if (TextUtils.isEmpty(delete_guider)) {
                    delete_guider = guiders.get(i).id + "";
                } else {
                    delete_guider = delete_guider + "," + guiders.get(i).id;
                }
            }
        }
        ReqDeleteGuider reqDelete = new ReqDeleteGuider();
        reqDelete.dnToken = AppConfig.userBean.dnToken;
        reqDelete.dnUserId = AppConfig.userBean.dnUserId;
        reqDelete.dnOUId = delete_guider;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "delorganpersion", new TransToJson(reqDelete), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Any reply that reaches onSuccessL sets RESULT_OK and closes the screen, without
                // checking trans.isOk().
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private class ManageGuiderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items come straight from guiders, so changes to that list appear after
            // notifyDataSetChanged.
            return guiders.size();
        }

        @Override
        public Object getItem(int position) {
            return guiders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RespJudgeOrganization.DnUselistBean guiderBean = guiders.get(position);
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in the tag instead of searching the view
            // tree again.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_manage_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvGuiderName.setText(guiderBean.dnRealName);
            // Icons are visible only in edit mode, red when selected and gray otherwise.
            if (edit) {
                holder.ivSelectState.setVisibility(View.VISIBLE);
                holder.ivSelectState.setImageResource(guiderBean.selected ? R.mipmap.icon_red_select : R.mipmap.icon_gray_select);
            } else {
                holder.ivSelectState.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind, so a recycled row toggles its current bean
            // rather than the one it showed before.
            holder.ivSelectState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guiderBean.selected = !guiderBean.selected;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds the name text and selection icon of one row.
         */
        class ViewHolder {
            TextView tvGuiderName;
            ImageView ivSelectState;

            public ViewHolder(View convertView) {
                this.tvGuiderName = ((TextView) convertView.findViewById(R.id.tv_name_guider));
                this.ivSelectState = ((ImageView) convertView.findViewById(R.id.iv_select_state));
            }
        }
    }

    public void goBack(View view) {
        finish();
    }


    //检查是否是个人机构
    private void checkOrganziation() {
        ReqBase reqBase = new ReqBase();
        reqBase.dnUserId = 1001431;
        reqBase.dnToken = AppConfig.userBean.dnToken;
        // Posts to judgeorganization and, on an ok reply with a nonzero dnOrgDocInfo id, points
        // guiders at the returned dnDoclist; the adapter is not notified here.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "judgeorganization",
                new TransToJson(reqBase), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            RespJudgeOrganization organization = trans.toJavaObj(RespJudgeOrganization.class);
                            if (organization.dnOrgDocInfo.id != 0) {//机构id为0代表不是个人机构
                                guiders = organization.dnDoclist;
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
