/*
 * Builds a dashboard screen whose tiles each open another screen, and keeps the tiles' badge
 * counts up to date from the server. The optional soulId and name extras decide whose dashboard is
 * shown. A positive soulId hides the organization, help and chat tiles and is forwarded to most
 * other tiles and to the count request. On every resume the user's id and token are posted to a
 * count endpoint, and the reply sets or hides each badge. The organization tile first asks the
 * server about the user's organization, and a flag blocks repeat requests until that reply
 * arrives.
 */
package com.quanomex.Quanomex.worktile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.chat.ChatMessageBoxActivity;
import com.quanomex.Quanomex.exactreservation.RobActivity;
import com.quanomex.Quanomex.freehelp.HelpQuestListActivity;
import com.quanomex.Quanomex.live.MyLiveActivity;
import com.quanomex.Quanomex.mine.GuiderScheduleActivity;
import com.quanomex.Quanomex.mine.GuiderZoneActivity;
import com.quanomex.Quanomex.mine.ScheduleCalendarActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import okhttp3.Response;

/**
 * 功能：工作台首页
 */
public class WorkTileActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout mFlRcgl, mFlTxsz, mFlYydd, mFlQd, mFlJggl, mFlJigougl, mFlLive;
    private TextView mTvYyUnreadCount, mTvQdUnreadCount, mTvRiUnread;
    private TextView mTvPrice;
    private FrameLayout fl_help;
    private TextView tv_help_unread_count;

    private FrameLayout fl_chat;
    private TextView tv_message_unread_count;
	
	/**
	 * Set when the organization check is sent and cleared in both callbacks, so repeated taps on
	 * the tile cannot start parallel requests.
	 */
	private boolean isJGGLPressed;
    /**
     * Read from the intent and 0 when the extra is absent; a value above 0 means the screen acts
     * for that id rather than the logged-in user.
     */
    private int soulId;
    private String relName;
    private TextView title;
    /**
     * Key for the name extra; the schedule tile forwards the name under the same literal key.
     */
    public static final String INTENT_RELNAME = "intent_relname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_tile);
        // initIntentData must run before initView, which reads relName and soulId; initListener
        // must come after initView, because the tile fields stay null until they are found.
        initIntentData();
        initView();
        initListener();
    }

    private void initIntentData() {
        this.soulId = getIntent().getIntExtra("intent_soulid", 0);
        this.relName = getIntent().getStringExtra(INTENT_RELNAME);
    }

    private void initListener() {
        mFlTxsz.setOnClickListener(this);
        mFlJigougl.setOnClickListener(this);
        mFlYydd.setOnClickListener(this);
        mFlQd.setOnClickListener(this);
        mFlRcgl.setOnClickListener(this);
        mFlJggl.setOnClickListener(this);
        mFlLive.setOnClickListener(this);
        fl_help.setOnClickListener(this);
        fl_chat.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.title);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        // With no name, both the title and the price label get their default text; with a name
        // only the title changes, e.g. "A" becomes "A" followed by the dashboard suffix, and the
        // price label keeps its layout text.
        if (TextUtils.isEmpty(relName)) {
            title.setText("工作台");
            mTvPrice.setText("价格管理");
        } else
            title.setText(relName + "的工作台");

        mFlYydd = (FrameLayout) findViewById(R.id.fl_yydd);
        mTvYyUnreadCount = (TextView) findViewById(R.id.tv_yy_unread_count);
        mFlQd = (FrameLayout) findViewById(R.id.fl_qd);
        mTvQdUnreadCount = (TextView) findViewById(R.id.tv_qd_unread_count);
        mFlRcgl = (FrameLayout) findViewById(R.id.fl_rcgl);
        mTvRiUnread = (TextView) findViewById(R.id.tv_ri_unread);
        mFlTxsz = (FrameLayout) findViewById(R.id.fl_txsz);
        mFlJggl = (FrameLayout) findViewById(R.id.fl_jggl);
        mFlJigougl = (FrameLayout) findViewById(R.id.fl_jigougl);

		fl_help = (FrameLayout) findViewById(R.id.fl_help);
        tv_help_unread_count = (TextView) findViewById(R.id.tv_help_unread_count);

        fl_chat = (FrameLayout) findViewById(R.id.fl_chat);
        tv_message_unread_count = (TextView) findViewById(R.id.tv_message_unread_count);

        mFlLive = (FrameLayout) findViewById(R.id.fl_live);

        // These three tiles act only for the logged-in user (help sends AppConfig's user id, chat
        // sends no id), so they are hidden when acting for another id.
        if (soulId > 0) {
            mFlJigougl.setVisibility(View.GONE);

            fl_help.setVisibility(View.GONE);
            fl_chat.setVisibility(View.GONE);
        } else {
            mFlJigougl.setVisibility(View.VISIBLE);

            fl_help.setVisibility(View.VISIBLE);
            fl_chat.setVisibility(View.VISIBLE);
        }
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_chat://聊天消息列表页
                Intent intent2 = new Intent(WorkTileActivity.this,ChatMessageBoxActivity.class);
                startActivity(intent2);
                break;
            case R.id.fl_yydd:
                // With a positive soulId the manager schedule opens for that id and name;
                // otherwise the guider's own schedule opens with no extras.
                if (soulId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_soulid", soulId);
                    bundle.putString("intent_relname", relName);
                    openActivity(ManagerScheduleActivity.class, bundle);
                } else {
                    openActivity(GuiderScheduleActivity.class);
                }
                break;
            case R.id.fl_rcgl:
                Bundle bundle = new Bundle();
                bundle.putInt("intent_soulid", soulId);
                openActivity(ScheduleCalendarActivity.class, bundle);
                break;
            case R.id.fl_help://免费求助列表页
                Intent intent1 = new Intent(WorkTileActivity.this, HelpQuestListActivity.class);
                // Sends the logged-in user's id, not soulId; the tile is only visible when soulId
                // is 0.
                intent1.putExtra("intent_soulid", AppConfig.userBean.dnUserId);
                startActivity(intent1);
                break;
            case R.id.fl_txsz:
                Intent set_intent = new Intent(WorkTileActivity.this, RemindSettingActivity.class);
                set_intent.putExtra("intent_soulid", soulId);
                startActivity(set_intent);
                break;
            case R.id.fl_jggl:
                Intent intent = new Intent(WorkTileActivity.this, GuiderZoneActivity.class);
                intent.putExtra("showPrice", true);
                intent.putExtra("intent_soulid", soulId);
                startActivity(intent);
                break;
            case R.id.fl_jigougl:
                // Only the first tap sends the request; later taps are ignored until a callback
                // resets the flag.
                if (!isJGGLPressed) {
                    checkOrganziation();
                    isJGGLPressed = true;
                }
                break;
            case R.id.fl_qd:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("intent_soulid", soulId);
                openActivity(RobActivity.class, bundle1);
                break;
            case R.id.fl_live:
                startActivity(new Intent(this, MyLiveActivity.class));
                break;
        }

    }

	private void checkOrganziation() {
        // The request carries only the logged-in user's id and token, so the check is for that
        // user whatever soulId is.
        final ReqBase reqBase = new ReqBase();
        reqBase.dnUserId = AppConfig.userBean.dnUserId;
        reqBase.dnToken = AppConfig.userBean.dnToken;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "judgeorganization", new TransToJson(reqBase), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int requestCode, Response response) {
                // Cleared before checking the result, so the tile works again after any reply,
                // including a non-ok one.
                isJGGLPressed = false;
                if (respTrans.isOk()) {
                    RespJudgeOrganization resp = respTrans.toJavaObj(RespJudgeOrganization.class);
                    // An organization id of 0 means the user has no organization, so a popup with
                    // a tip is shown instead. Otherwise only roles 1, 2 and 3 may enter, and any
                    // other role gets a toast.
                    if(resp.dnOrgDocInfo.id != 0){
                        if (resp.dnOrgDocInfo.dnRole == 1 || resp.dnOrgDocInfo.dnRole == 2 || resp.dnOrgDocInfo.dnRole == 3) {
                            Intent intent = new Intent(WorkTileActivity.this, OrganizationActivity.class);
                            // The whole response travels as an extra, so RespJudgeOrganization
                            // must be Serializable or Parcelable for putExtra to accept it.
                            intent.putExtra("organization", resp);
                            startActivity(intent);
                        } else {
                            makeShortToast("您还不是所属机构的管理员，不能进入机构");
                        }
                    } else {
                        new InputPopupWindow(WorkTileActivity.this)
                                .setTips("提示：加入机构后，您的收入将由此机构托管结算，无法个人提现。")
                                .show();
                    }

                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                isJGGLPressed = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so badges changed in a screen opened from here are refreshed on
        // return.
        ReqWorkTile reqWorkTile = new ReqWorkTile();
        reqWorkTile.dnUserId = AppConfig.userBean.dnUserId;
        reqWorkTile.dnToken = AppConfig.userBean.dnToken;
        // Counts are fetched for soulId when it is positive, else for the logged-in user, e.g.
        // soulId 0 and user 42 sends 42.
        reqWorkTile.dnSoulId = (soulId > 0 ? soulId : AppConfig.userBean.dnUserId);

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "count/orget", new TransToJson(reqWorkTile), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans respTrans, int requestCode, Response response) {
                if (respTrans.isOk()) {
                    RespWorkTile resp = respTrans.toJavaObj(RespWorkTile.class);
                    //设置价格的RedPoint
                    if(resp.dnSetPrice){
                        mTvRiUnread.setVisibility(View.GONE);
                    }else{
                        mTvRiUnread.setVisibility(View.VISIBLE);
                    }
                    // Each badge is shown with its number only when the count is above 0, e.g.
                    // dnRbCount 3 shows "3", while 0 or less hides it. A non-ok reply leaves all
                    // badges as they were.
                    if (resp.dnRbCount > 0) {
                        mTvQdUnreadCount.setVisibility(View.VISIBLE);
                        mTvQdUnreadCount.setText(String.valueOf(resp.dnRbCount));
                    } else {
                        mTvQdUnreadCount.setVisibility(View.GONE);
                    }
                    if (resp.dnVaCount > 0) {
                        mTvYyUnreadCount.setVisibility(View.VISIBLE);
                        mTvYyUnreadCount.setText(String.valueOf(resp.dnVaCount));
                    } else {
                        mTvYyUnreadCount.setVisibility(View.GONE);
                    }

                    if (resp.dnHelpCount > 0) {//表示有未查看的求助
                        tv_help_unread_count.setVisibility(View.VISIBLE);
                        tv_help_unread_count.setText(String.valueOf(resp.dnHelpCount));
                    } else {
                        tv_help_unread_count.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                // On a failed request only a toast appears, and the badges keep their previous
                // state.
                makeShortToast("请求服务器失败");
            }
        });
    }



}
