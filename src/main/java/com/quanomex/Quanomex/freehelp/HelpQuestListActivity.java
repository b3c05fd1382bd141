/*
 * Shows the paged list of help questions fetched from the server, plays voice questions, and opens
 * the reply screen for any item. Pull-to-refresh resets to page 1 and replaces the list, while
 * load-more advances the page and appends, stepping back when a later page fails or comes back
 * empty. Playback goes through the single shared VoiceManager: play installs a listener bound to
 * the tapped row's progress bar and icon, then downLoad plays a cached copy under external storage
 * "/cache/" or downloads it first. currentPlayIndex marks which row shows the pause icon. A reply
 * result from HelpLeaveMessageActivity replaces the matching item in place.
 */
package com.quanomex.Quanomex.freehelp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.freehelp.bean.QuestionBean;
import com.quanomex.Quanomex.freehelp.bean.ReqQuestionList;
import com.quanomex.Quanomex.freehelp.bean.RespQuestionList;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.voice.VoiceManager;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.FileCallback;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 提问列表
 * 录音使用单例，全局只有一个音频播放类对象
 * 播放录音时先查找本地缓存文件，没有则先下载
 */
public class HelpQuestListActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private CommonAdapter<QuestionBean> mCommonAdapter;
    private ListView mListView;
    private SmartRefreshLayout refreshLayout;
    /**
     * A one-based page number. Load-more increments it, refresh resets it to 1, and getData
     * decrements it when a later page fails or comes back empty.
     */
    private int page = 1;
    private int soulId; //自己的伤痕id
    private List<QuestionBean> datas = new ArrayList<>();

    public static final int REQUEST_REPLY = 100; //回复request code

    /**
     * Holds the list position whose audio is playing, or -1 for none. It is set when playback
     * starts, cleared in playFinish, and compared against each position in convert.
     */
    private int currentPlayIndex = -1; //正在播放的数据
    private File currentFile;
    /**
     * Once set, later progress updates are ignored, and the playFinish handling runs only once per
     * playback. It is reset when the total length is reported.
     */
    private boolean isPlayfinish;
    private VoiceManager mVoiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_question_list);
        mVoiceManager = VoiceManager.getInstance(this);
        initView();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Stopping playback and dropping the listener keeps callbacks from reaching the views of a
        // destroyed screen.
        mVoiceManager.stopPlay();
        mVoiceManager.setVoicePlayListener(null);
        super.onDestroy();
    }

    //获取数据
    private void getData() {
        ReqQuestionList req = new ReqQuestionList();
        req.dnPage = page;
        // Captures the page this request was made for, so the callback still knows whether it was
        // a first-page load if page has changed in the meantime.
        final int requestPage = page;
        req.dnPageSize = 10;
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnSoulId = AppConfig.userBean.dnUserId;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "msg/help/list", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Both indicators are finished, whichever gesture started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                if (trans.isOk()) {
                    RespQuestionList resp = trans.toJavaObj(RespQuestionList.class);
                    // A page-1 response replaces the list and later pages are appended. For
                    // example, a refresh followed by a load-more gives 10 + 10 items.
                    if (requestPage == 1)
                        datas.clear();
                    datas.addAll(resp.dnList);
                    mCommonAdapter.setItems(datas);
                    // An empty later page steps page back. If page 3 comes back empty, page
                    // returns to 2 and the next load-more asks for page 3 again.
                    if (page > 1 && resp.dnList.isEmpty())
                        page--;
                } else if (page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    protected void initView() {
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        mCommonAdapter = new CommonAdapter<QuestionBean>(this, R.layout.item_help_question) {
            @Override
            protected void convert(ViewHolder holder, final int position, final QuestionBean item) {
                final ImageView play = (ImageView) holder.getView(R.id.play);
                // dnTp 0 shows dnMsg as text. Any other value shows the audio control, and dnMsg
                // is then the audio URL used by downLoad.
                if (item.dnTp == 0) { //文本数据
                    holder.setVisible(R.id.audio, false);
                    holder.setVisible(R.id.content, true);
                    holder.setText(R.id.content, item.dnMsg);
                } else {
                    holder.setVisible(R.id.audio, true);
                    holder.setVisible(R.id.content, false);
                }
                final ProgressBar pb = (ProgressBar) holder.getView(R.id.pb);
                // Rows are recycled, so every non-playing row is reset to the play icon with zero
                // progress.
                if (currentPlayIndex == position) {
                    play.setImageResource(R.mipmap.icon_xq_pause);
                } else {
                    play.setImageResource(R.mipmap.icon_xq_play);
                    pb.setProgress(0);
                }
                TextView status = (TextView) holder.getView(R.id.status);
                status.setTextColor(item.dnReply ? Color.parseColor("#4EABEB") : Color.parseColor("#bdbdbd"));
                status.setText(item.dnReply ? "已回答" : "");
                // The trouble label is looked up from the question's dnTrouble id.
                holder.setText(R.id.type, UserInfo.getInstance().getUserMood(item.dnTrouble));
                holder.setText(R.id.time, DateUtils.getIntervalTimeString(item.dnPubTime));
                // Opens the compose screen in reply mode with this item. The result arrives in
                // onActivityResult under REQUEST_REPLY.
                holder.setOnClickListener(R.id.reply, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HelpQuestListActivity.this, HelpLeaveMessageActivity.class);
                        intent.putExtra("intent_soulid", soulId);
                        intent.putExtra(HelpLeaveMessageActivity.INTENT_IS_REPLY, true);
                        intent.putExtra(HelpLeaveMessageActivity.INTENT_QUESTION, item);
                        startActivityForResult(intent, REQUEST_REPLY);
                    }
                });
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //这里先判断一下 如果不是点击同一条消息则下载，如果是同一条消息则暂停或者播放
                        if (currentPlayIndex == position) {
                            if (mVoiceManager.isPlaying()) {
                                mVoiceManager.stopPlay();
                            } else {
                                play(pb, play, item, position);
                            }
                        } else {
                            play(pb, play, item, position); //监听主要用于更新ui
                        }
                    }
                });
            }
        };
        mListView.setAdapter(mCommonAdapter);
    }

    /**
     * 下载文件，本地已有则直接播放
     */
    private void downLoad(final QuestionBean item, final int position) {
        //先判断有没有
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/" + item.dnMsg.substring(item.dnMsg.lastIndexOf("/"))); //本地文件
        // A cached file plays immediately, and notifyDataSetChanged redraws the icons for the new
        // currentPlayIndex.
        if (file.exists()) {
            currentPlayIndex = position;
            mVoiceManager.startPlay(file.getAbsolutePath());
            mCommonAdapter.notifyDataSetChanged();
        } else { //则要下载文件
            // The download goes to the same directory and name, so the next tap on this item finds
            // the cached copy.
            OkHttpUtils.getInstance().dowloadFile(item.dnMsg, new FileCallback(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/", item.dnMsg.substring(item.dnMsg.lastIndexOf("/"))) {

                @Override
                public void onSuccessL(File file, int requestCode, Response response) {
                    mVoiceManager.startPlay(file.getAbsolutePath());
                    currentPlayIndex = position;
                    currentFile = file;
                    mCommonAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    //播放音频
    private void play(final ProgressBar pb, final ImageView play, final QuestionBean item, final int position) {
        // Stops any current audio and installs a listener tied to this row's views before downLoad
        // starts playback.
        mVoiceManager.stopPlay();
        mVoiceManager.setVoicePlayListener(new VoiceManager.VoicePlayCallBack() {
            @Override
            public void voiceTotalLength(final long time, String strTime) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reported total is multiplied by 1000 for the bar maximum, so 12
                        // gives 12000. playDoing passes its value straight to setProgress.
                        pb.setMax((int) time * 1000);
                        isPlayfinish = false;
                    }
                });

            }

            @Override
            public void playStart() {

            }

            @Override
            public void playDoing(final long time, String strTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress reported after the finish callback is ignored.
                        if (!isPlayfinish)
                            pb.setProgress((int) time);
                    }
                });


            }

            @Override
            public void playPause() {

            }

            @Override
            public void playFinish() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the bar and icon once. currentPlayIndex is cleared only if it
                        // still points to this row, so a stale finish cannot unmark a newer
                        // playback.
                        if (!isPlayfinish) {
                            pb.setProgress(0);
                            play.setImageResource(R.mipmap.btn_play);
                            isPlayfinish = true;
                            if (currentPlayIndex == position)
                                currentPlayIndex = -1;
                        }
                    }
                });
            }
        });
        downLoad(item, position);
    }

    /**
     * 刷新加载更多
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // getData undoes this increment if the page fails or is empty.
        page++;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Because page is 1, the response callback clears the list before adding.
        page = 1;
        getData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLY) { //回复的时候
            // Only a successful reply that came back with data updates the list.
            if (resultCode == RESULT_OK && data != null) {
                QuestionBean questionBean = (QuestionBean) data.getSerializableExtra(HelpLeaveMessageActivity.INTENT_QUESTION);
                updateList(questionBean);
            }
        }
    }

    //更新单条数据
    private void updateList(QuestionBean questionBean) {
        // Finds the item with the same id, replaces it at the same position, and scrolls to it. If
        // no item matches, index stays 0 and the list scrolls to the top.
        int index = 0;
        for (int i = 0; i < datas.size(); i++) {
            QuestionBean bean = datas.get(i);
            if (bean.id.equals(questionBean.id)) {
                datas.remove(i);
                datas.add(i, questionBean);
                index = i;
                break;
            }
        }
        mCommonAdapter.setItems(datas);
        mListView.setSelection(index);
    }
}
