/*
 * Lets the user compose either a new help question (with a chosen trouble tag) or, in reply mode,
 * an answer to an existing question, as text or as a voice recording. The intent extras decide the
 * mode and supply the question, and the views are built only once recording and storage
 * permissions are held. A send tap stops any audio activity, validates the input, and then either
 * posts text directly or uploads the recording first and posts the uploaded file name as the
 * content. A successful reply is written into the local chat records and the updated question is
 * returned to the caller as the activity result. The isSend flag blocks a second submission while
 * one is in flight.
 */
package com.quanomex.Quanomex.freehelp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.HorizitalTagAdapter;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.MoodBean;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.freehelp.bean.QuestionBean;
import com.quanomex.Quanomex.freehelp.bean.ReqSendMessage;
import com.quanomex.Quanomex.freehelp.bean.ReqSendReply;
import com.quanomex.Quanomex.utils.UUIDGenerator;
import com.quanomex.Quanomex.views.DNRecordTextLayout;
import com.gardeno.QiNiuUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * 免费咨询
 */
public class HelpLeaveMessageActivity extends BaseActivity implements View.OnClickListener {
    //回复
    public static final String INTENT_IS_REPLY = "intent_is_reply";
    //问题详情
    public static final String INTENT_QUESTION = "intent_question";

    /**
     * Holds both the text input and the recorder. It stays null until initView runs, which happens
     * only after permissions are granted, so doFinish checks it first.
     */
    private DNRecordTextLayout mDNRecordTextLayout;
    private RecyclerView tag_list;
    private HorizitalTagAdapter tagAdapter;
    private TextView tv_cancle;
    private TextView tv_send;
    private LinearLayout worry;

    /**
     * Set once a send or reply has been posted or an audio upload has started, and cleared when the
     * server answers or the upload fails; while it is true, further taps on send are ignored.
     */
    private boolean isSend;
    /**
     * Only read in reply mode. Its id goes into the reply request, its fields are copied into the
     * local chat record, and it is handed back with dnReply set.
     */
    private QuestionBean question; //需要回复的问题
    /**
     * Chooses the maximum recording length, the screen texts, whether a trouble tag is required,
     * and which endpoint is posted to.
     */
    private boolean isReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_leave_msg);
        // Defaults to false when the extra is absent, so a launch without extras composes a new
        // question.
        isReply = getIntent().getBooleanExtra(INTENT_IS_REPLY, false);
        question = (QuestionBean) getIntent().getSerializableExtra(INTENT_QUESTION);
        // Both permissions must already be held to build the views now; otherwise initView runs
        // later from onRequestPermissionsResult after a grant.
        if (checkPermission(Manifest.permission.RECORD_AUDIO) && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            initView();
        else
            requestPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }


    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDNRecordTextLayout = (DNRecordTextLayout) findViewById(R.id.record_text_layout);
        //初始化录音最大时长
        if (isReply)
            mDNRecordTextLayout.initRecordUtil(5 * 60 * 1000);
        else
            mDNRecordTextLayout.initRecordUtil(2 * 60 * 1000);
        mDNRecordTextLayout.setRecordTipText(isReply ? "请用语音回复问题，至少10秒" : "请用语音描述您遇到的问题，至少10秒");
        mDNRecordTextLayout.setLeaveMessageHint(isReply ? "请说点什么支持TA" : "请描述您遇到的问题，至少20个字");
        mDNRecordTextLayout.setRecordTextColor(Color.parseColor("#bdbdbd"));
        mDNRecordTextLayout.setRecordTextSize(15);

        worry = (LinearLayout) findViewById(R.id.worry);
        // The trouble-type picker is hidden for replies because only the new-question path reads
        // the selected tag.
        worry.setVisibility(isReply ? View.GONE : View.VISIBLE);

        tag_list = (RecyclerView) findViewById(R.id.tag_list);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(this);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setText(isReply ? "回复" : "发送");
        tv_send.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(isReply ? "回复帮帮帮" : "烦恼留言");
        TextView tv1 = (TextView) findViewById(R.id.tip);
        tv1.setText(isReply ? "说明：您的回复将在双方消息盒子中展示，如有问题可以继续交流。" : "说明：咨询师给您的回复请在消息盒子中查看，如有问题可以继续交流。");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tag_list.setLayoutManager(linearLayoutManager);
        List<MoodBean> beanList = UserInfo.getInstance().moodBeanList();
        // Orders the mood list by MoodBean's natural ordering before the horizontal adapter shows
        // it.
        Collections.sort(beanList);
        tagAdapter = new HorizitalTagAdapter(this, beanList);
        tag_list.setAdapter(tagAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                doFinish();
                finish();
                break;
            case R.id.tv_send:
                // Playback and recording are stopped on every send tap, even one that is then
                // ignored because a send is already in progress.
                if (mDNRecordTextLayout.isPlaying())
                    mDNRecordTextLayout.stopPlaying();
                if (mDNRecordTextLayout.isRecord())
                    mDNRecordTextLayout.stopRecord();
                if (isSend)
                    return;

                //发送和回复有区别
                if (!isReply) {//发送

                    // A value of -1 means no tag was picked. A new question requires a tag, and
                    // its id is posted as dnTrouble.
                    int selectTagId = tagAdapter.getSelectTagId();
                    if (selectTagId == -1) {
                        makeShortToast("请选择你的烦恼类型");
                        return;
                    }
                    if (mDNRecordTextLayout.isAudio()) {
                        // A recording under 10 * 1000 is rejected, so 9500 fails and 10000 passes.
                        // On success isSend is set before the upload, and the early return skips
                        // the flag at the end because the upload callback posts the message.
                        if (mDNRecordTextLayout.getLength() < 10 * 1000) {
                            makeShortToast("录音至少10秒");
                            return;
                        }
                        isSend = true;
                        uploadAudio();
                        return;
                    } else {
                        // Text must be non-empty and at least 20 characters long: 19 characters
                        // are rejected and 20 are accepted.
                        if (TextUtils.isEmpty(mDNRecordTextLayout.getMessageText()) || mDNRecordTextLayout.getMessageText().length() < 20) {
                            makeShortToast("请输入至少20字的内容");
                            return;
                        }
                        sendMessage(mDNRecordTextLayout.getMessageText());
                    }
                    // Set only after sendMessage has queued the request. The response callback
                    // clears it again.
                    isSend = true;

                } else {//回复消息
                    // Uses the same audio and text rules as a new question, but no tag is
                    // required.
                    if (mDNRecordTextLayout.isAudio()) {
                        if (mDNRecordTextLayout.getLength() < 10 * 1000) {
                            makeShortToast("录音至少10秒");
                            return;
                        }
                        isSend = true;
                        uploadAudio();
                        return;
                    } else {
                        if (TextUtils.isEmpty(mDNRecordTextLayout.getMessageText()) || mDNRecordTextLayout.getMessageText().length() < 20) {
                            makeShortToast("请输入至少20字的内容");
                            return;
                        }
                        replyMessage(mDNRecordTextLayout.getMessageText());
                    }
                    isSend = true;
                }
                break;
        }
    }

    /**
     * Shared by cancel, onPause and back handling. It stops any recording or playback in progress.
     */
    private void doFinish() {
        //权限未授予时视图尚未初始化
        if (mDNRecordTextLayout == null)
            return;
        if (mDNRecordTextLayout.isRecord())
            mDNRecordTextLayout.stopRecord();
        if (mDNRecordTextLayout.isPlaying())
            mDNRecordTextLayout.stopPlaying();
    }

    //回复
    private void replyMessage(final String messageText) {
        ReqSendReply req = new ReqSendReply();
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        // Integer division truncates, so a length of 12800 is sent as 12.
        req.dnAudioLength = (int) (mDNRecordTextLayout.getLength() / 1000);
        // dnTp is 1 for audio and 0 for text. For audio, messageText is the file name returned by
        // the upload.
        req.dnTp = mDNRecordTextLayout.isAudio() ? 1 : 0;
        req.dnMsg = messageText;
        req.dnHelpId = question.id;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "msg/help/reply", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Cleared before the result is checked, so a rejected reply can be sent again.
                isSend = false;
                if (trans.isOk()) {
                    makeShortToast("回复成功");

                    // The first time a question is answered, the question itself is stored before
                    // the reply so the conversation starts with it. It is stored as sent from the
                    // asker to the current user, keeping its type, audio length and text.
                    if (!question.dnReply) {
                        //添加提问消息记录
                        //添加用户提问消息到数据库
                        ChatListBean message = new ChatListBean();
                        message.replyAgree = ChatListBean.REPLY_AGREE;
                        // A question dnTp of 1 maps to mtp 1, and any other value maps to 0.
                        message.mtp = question.dnTp == 1 ? 1 : 0;
                        message.dnMark = UUIDGenerator.getUUID();
                        message.myIdentity = 0;
                        message.otherIdentity = 0;
                        message.audioLength = question.dnAlen;
                        message.content = question.dnMsg;
                        message.sendTime = System.currentTimeMillis();
                        message.from = question.dnUserId;
                        message.to = AppConfig.userBean.dnUserId;
                        message.saveToDB(false);
                    }

                    // 添加自己消息到数据库
                    ChatListBean message = new ChatListBean();
                    // The user's own reply is stored as sent from the current user to the asker,
                    // with its length truncated to whole units like the request.
                    message.replyAgree = ChatListBean.REPLY_AGREE;
                    message.mtp = mDNRecordTextLayout.isAudio() ? 1 : 0;
                    message.dnMark = UUIDGenerator.getUUID();
                    message.myIdentity = 0;
                    message.otherIdentity = 0;
                    message.audioLength = (int) (mDNRecordTextLayout.getLength() / 1000);
                    message.content = messageText;
                    message.sendTime = System.currentTimeMillis();
                    message.from = AppConfig.userBean.dnUserId;
                    message.to = question.dnUserId;
                    message.saveToDB(true);

                    Intent intent = new Intent(HelpLeaveMessageActivity.this, HelpQuestListActivity.class);
                    // Marks the question as answered before returning it. HelpQuestListActivity
                    // swaps this copy into its list by matching id.
                    question.dnReply = true;
                    intent.putExtra(INTENT_QUESTION, question);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }

    //上传语音
    private void uploadAudio() {
        // Requests an upload token for the recorded file, then uploads it. The file name from the
        // upload result becomes the content for sendMessage or replyMessage, depending on the
        // mode. Both the upload error and the token error clear isSend so the user can retry.
        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, mDNRecordTextLayout.getFilePath()), new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils qiNiuUtils) {
                qiNiuUtils.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean result, String fileName, int requestCode, QiNiuUtils qn) {
                        if (!isReply)
                            sendMessage(fileName);
                        else
                            replyMessage(fileName);

                    }

                    @Override
                    public void onError(int requestCode) {
                        isSend = false;
                        makeShortToast("语音上传失败，请重试");
                    }

                });

            }

            @Override
            public void onTokenError() {
                isSend = false;
                makeShortToast("语音上传失败，请重试");
            }
        });
    }


    //停止录音和播放
    @Override
    protected void onPause() {
        super.onPause();
        // Stops recording and playback whenever the screen leaves the foreground.
        doFinish();
    }


    /**
     * 发送消息
     */
    private void sendMessage(String content) {
        // Posts a new question with the selected tag. The content is the typed text or the
        // uploaded file name, and dnTp and dnAudioLength follow the same rules as a reply.
        ReqSendMessage req = new ReqSendMessage();
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnTp = mDNRecordTextLayout.isAudio() ? 1 : 0;
        req.dnTrouble = tagAdapter.getSelectTagId();
        req.dnAudioLength = (int) (mDNRecordTextLayout.getLength() / 1000);
        req.dnMsg = content;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "msg/help", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Cleared before the result is checked. On success the screen closes without
                // setting a result.
                isSend = false;
                if (trans.isOk()) {
                    makeShortToast("发送成功");
                    finish();
                } else {
                    makeShortToast(trans.errMsg);
                }
            }
        });
    }

    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in onCreate. The decision reads grantResults[0], which
        // corresponds to RECORD_AUDIO, the first permission requested.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initView();
            } else {
                makeShortToast("请到APP设置页面开启录音权限");
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops recording and playback before the default back handling finishes the activity.
        doFinish();
        super.onBackPressed();
    }
}
