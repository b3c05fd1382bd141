/*
 * Lists the voice recordings the server returns for the current chat partner and lets the user
 * play them, delete them by swiping, and send the selected ones as chat messages. initView builds
 * the swipe menu and the row adapter, then getFileListForNet fills netFiles. Tapping a row's left
 * area plays the file from the local cache, downloading it first if it is not there, through the
 * VoiceManager from getInstance. curentPlayIndex and currentFile record which row is playing, and
 * convert reads them whenever rows are rebound. Tapping a row toggles it in selectFiles, matched
 * by id. Select-all fills selectFiles from filterFiles, and the send button turns each selected
 * file into a chat message.
 */
package com.quanomex.Quanomex.chat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ChatVoiceFile;
import com.quanomex.Quanomex.bean.ChatVoiceFileBean;
import com.quanomex.Quanomex.bean.ReqChatVoiceList;
import com.quanomex.Quanomex.bean.ReqDeleteVoiceFile;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.UUIDGenerator;
import com.quanomex.Quanomex.utils.voice.VoiceManager;
import com.quanomex.Quanomex.views.RingProgressBar;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.FileCallback;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.SizeUtil;
import com.gardeno.weight.swipemenulistview.SwipeMenu;
import com.gardeno.weight.swipemenulistview.SwipeMenuCreator;
import com.gardeno.weight.swipemenulistview.SwipeMenuItem;
import com.gardeno.weight.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * One instance handles every event wired in initView: the buttons, the select-all checkbox, the
 * swipe delete item and row taps.
 */
public class ChatVoiceFileActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener{

    private ImageView back;
    private TextView cancel;
    private TextView send;
    private CheckBox select_all;
    private SwipeMenuListView mMenuListView;
    /**
     * Files from the last server response. A successful delete removes entries from it. Swipe-menu
     * and row-click positions index into this list, so it must match what the adapter shows.
     */
    private List<ChatVoiceFile> netFiles = new ArrayList<>();
    /**
     * Files ticked for sending. isContains checks membership by id, and the send button's text
     * color follows whether the list is empty.
     */
    private List<ChatVoiceFile> selectFiles = new ArrayList<>();
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    private CommonAdapter<ChatVoiceFile> mAdapter;

    private VoiceManager voiceManager;
    /**
     * Adapter position of the row whose audio was last started, or -1 before any playback. convert
     * compares it with each row's position to choose the play or pause icon.
     */
    private int curentPlayIndex = -1;
    /**
     * Set only when a download finishes. A file played from the cache leaves the previous value in
     * place.
     */
    private File currentFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_file);
        initView();
        // The list request started in initView does not use voiceManager. Row taps that need it
        // can only arrive after onCreate returns.
        voiceManager = VoiceManager.getInstance(this);
    }

    /**
     * Posts the chat partner's identity values and id from application state. On success it
     * replaces netFiles with the returned list and hands that list to the adapter.
     */
    private void getFileListForNet() {
        ReqChatVoiceList req = new ReqChatVoiceList();
        req.dnAg = MyApplication.getInstance().otherIdentity;
        req.dnMy = MyApplication.getInstance().myIdentity;
        req.dnConsumerId = MyApplication.chatTo;
        req.dnNeedFilter = 0;
        TransToJson transToJson = new TransToJson(req);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "recordlist", transToJson, new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                ChatVoiceFileBean bean = trans.toJavaObj(ChatVoiceFileBean.class);
                netFiles = bean.dnList;
                mAdapter.setItems(netFiles);
            }
        });
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        select_all = (CheckBox) findViewById(R.id.select_all);
        select_all.setOnCheckedChangeListener(this);
        mMenuListView = (SwipeMenuListView) findViewById(R.id.file_list);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);
        // Each row gets a single swipe item, a delete icon 68dp wide on a light background. Its
        // click arrives in onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(ChatVoiceFileActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f7f8f9")));
                deleteItem.setWidth(SizeUtil.dp2px(68));
                deleteItem.setIcon(R.mipmap.icon_chat_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        mMenuListView.setMenuCreator(creator);
        mMenuListView.setOnMenuItemClickListener(this);
        mMenuListView.setOnItemClickListener(this);
        mAdapter = new CommonAdapter<ChatVoiceFile>(this, R.layout.item_voice_file_list) {
            @Override
            protected void convert(ViewHolder holder, final int position, final ChatVoiceFile item) {
                holder.setText(R.id.file_name, item.dnAudioName);
                holder.setText(R.id.time, DateUtils.converTime2HHmmss(item.dnAudioLen));
                View v = holder.getView(R.id.left);
                final RingProgressBar mRingProgressBar = (RingProgressBar) holder.getView(R.id.play_progress);
                final ImageView playButton = (ImageView) holder.getView(R.id.play_img);
                final ProgressBar mProgressBar = (ProgressBar) holder.getView(R.id.loading);
                v.setTag(position);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row that is playing stops playback. Any other tap stops
                        // whatever is playing, shows this row's spinner, installs a listener bound
                        // to this row's views, and starts the download or playback.
                        if (curentPlayIndex == position && voiceManager.isPlaying()) {
                            if (voiceManager.isPlaying()) {
                                voiceManager.stopPlay();
                            } else {
                                voiceManager.stopPlay();
                                voiceManager.startPlay(currentFile.getAbsolutePath());
                            }
                        } else {
                            voiceManager.stopPlay();
                            mProgressBar.setVisibility(View.VISIBLE);
                            // The listener is replaced on every new play, so only the most
                            // recently tapped row receives progress. Each callback posts its view
                            // changes through runOnUiThread. isPlayfinish stops late progress
                            // updates from overwriting the reset that playFinish makes.
                            voiceManager.setVoicePlayListener(new VoiceManager.VoicePlayCallBack() {
                                boolean isPlayfinish = false;
                                @Override
                                public void voiceTotalLength(final long time, final String strTime) {
                                    Log.i("progress","progressMax--"+time);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The ring's maximum is the reported length as given.
                                            // playDoing casts its time to int before dividing by
                                            // 1000, so a time of 65400 sets the progress to 65.
                                            mRingProgressBar.setMax((int)time);
                                            // Clears the finish flag so the new playback's
                                            // progress is shown again. It also hides the spinner
                                            // once the length is known.
                                            isPlayfinish = false;
                                            mProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void playDoing(final long time, final String strTime) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isPlayfinish) {
                                                mRingProgressBar.setProgress((int) time / 1000);
                                                playButton.setImageResource(R.mipmap.icon_recordlist_pause);
                                                Log.i("progress","progress--"+(float)time);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void playPause() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playButton.setImageResource(R.mipmap.icon_recordlist_pause);
                                        }
                                    });
                                }

                                @Override
                                public void playStart() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }

                                @Override
                                public void playFinish() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the first finish after a start resets the ring
                                            // to 0 and restores the play icon. Later finish calls
                                            // are ignored until voiceTotalLength clears the flag
                                            // again.
                                            if (!isPlayfinish) {
                                                mRingProgressBar.setProgress(0);
                                                playButton.setImageResource(R.mipmap.icon_recordlist_play);
                                                mProgressBar.setVisibility(View.GONE);
                                                Log.i("progress","播放完成");
                                                isPlayfinish = true;
                                            }
                                        }
                                    });

                                }
                            });
                            downLoadAndPlay(item.dnUrl, item.dnAudioName, voiceManager, position, mProgressBar);
                        }
                    }
                });
                // Rows are rebound on every notifyDataSetChanged. The current row shows pause
                // while playing. Otherwise it shows the play icon without the spinner.
                if (curentPlayIndex == position) {
                    if (voiceManager.isPlaying()) {
                        mProgressBar.setVisibility(View.GONE);
                        playButton.setImageResource(R.mipmap.icon_recordlist_pause);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        playButton.setImageResource(R.mipmap.icon_recordlist_play);
                    }
                } else {
                    playButton.setImageResource(R.mipmap.icon_recordlist_play);
                    mRingProgressBar.setProgress(0);
                }
                // The tick icon comes from selectFiles. Every selection change calls
                // notifyDataSetChanged so this rebinding shows it.
                ImageView checkBox = (ImageView) holder.getView(R.id.file_check);
                checkBox.setImageResource(isContains(item) ? R.mipmap.icon_recordlist_select : R.mipmap.icon_recordlist_selectnormal);
            }
        };
        mMenuListView.setAdapter(mAdapter);
        // The request is made after the adapter is attached, because its success callback calls
        // mAdapter.setItems.
        getFileListForNet();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void downLoadAndPlay(String dnUrl, final String name, final VoiceManager voiceManager, final int position, final ProgressBar mProgressBar) {
        // Recordings are cached in a cache folder on external storage, each file named after the
        // server's dnAudioName.
        String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/";
        File file = new File(cacheDir + name);
        // The name comes from the server. A name such as "../x" would resolve outside cacheDir, so
        // such paths are refused: the spinner is hidden and nothing plays.
        if (!isInsideDir(new File(cacheDir), file)) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        // A cached file plays without any network request. curentPlayIndex is set before the
        // refresh so this row rebinds with the pause icon.
        if (file.exists()) {
            curentPlayIndex = position;
            voiceManager.startPlay(file.getAbsolutePath());
            mAdapter.notifyDataSetChanged();
        }else {
            // FileCallback saves the download as cacheDir plus name. That is the same path checked
            // above, so a second tap finds the file in the cache.
            OkHttpUtils.getInstance().dowloadFile(dnUrl, new FileCallback(cacheDir,name) {
                @Override
                public void onSuccessL(File t, int requestCode, Response response) {
                    voiceManager.startPlay(t.getAbsolutePath());
                    curentPlayIndex = position;
                    currentFile = t;
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Canonical paths resolve "..". With dir "/a/cache", the file "/a/cache/../x" becomes "/a/x",
     * which does not start with "/a/cache/", so the result is false. The trailing separator keeps
     * a sibling such as "/a/cache2/f" from matching. Any IOException also yields false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.cancel:
                // Clearing the selection leaves it empty, so the send text turns grey (#bdbdbd).
                // The dark color #474747 marks a non-empty selection here and elsewhere.
                selectFiles.clear();
                if (selectFiles.size() > 0) {
                    send.setTextColor(Color.parseColor("#474747"));
                } else {
                    send.setTextColor(Color.parseColor("#bdbdbd"));
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.send:
                // With nothing selected a toast appears, and sendFiles then does nothing because
                // it checks the size again.
                if (selectFiles.size() <= 0) {
                    makeShortToast("未选择发送的文件");
                }
                sendFiles();
                break;
            default:
                break;
        }
    }

    /**
     * Each selected file becomes a ChatListBean whose content is the file's JSON, with a fresh
     * UUID mark and the current time. orderId comes from the open chat activity's order, or 0 when
     * none is open. The message goes into the open chat model if there is one, is sent over the
     * socket as USER_CHAT, and is saved locally.
     */
    private void sendFiles() {
        if (selectFiles.size() > 0) {
            for (ChatVoiceFile f : selectFiles) {
                ChatListBean b = new ChatListBean();
                b.from = AppConfig.userBean.dnUserId;
                b.to = MyApplication.chatTo;
                b.content = f.toJSOnString();
                b.myIdentity = MyApplication.getInstance().myIdentity;
                b.otherIdentity = MyApplication.getInstance().otherIdentity;
                b.dnMark = UUIDGenerator.getUUID();
                b.replyAgree = 1;
                b.ephemerality = 0;
                b.status = 1;
                b.sendTime = System.currentTimeMillis();
                b.mtp = 22;
                b.orderId = MyApplication.chatActivity!=null?MyApplication.chatActivity.mTOrderBean.dnOrderId:0;
                if(MyApplication.chatModel!=null){
                    MyApplication.chatModel.updateChatData(b);
                }
                ChatUtils.sendMessage(b, SocketCommandType.USER_CHAT);
                b.saveToDB(true);
                // finish() only asks the activity to close. The loop still runs for every
                // remaining selected file.
                finish();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selection is cleared first. Unchecking therefore empties it, and checking replaces
        // it with the permitted files only.
        selectFiles.clear();
        if (isChecked) {
            List<ChatVoiceFile> rightFiles = filterFiles();
            // When some loaded files are not permitted, a toast says that the files left
            // unselected cannot be sent.
            if(rightFiles.size()<netFiles.size()){
                MyApplication.makeShortToast("未选中的文件，无发送权限！");
            }
            selectFiles.addAll(rightFiles);
        }
        if (selectFiles.size() > 0) {
            send.setTextColor(Color.parseColor("#474747"));
        } else {
            send.setTextColor(Color.parseColor("#bdbdbd"));
        }
        mAdapter.notifyDataSetChanged();
    }

    // When chatting with a user, only that user's own files may be sent
    private List<ChatVoiceFile> filterFiles() {
        List<ChatVoiceFile> files = new ArrayList<>();
        for (ChatVoiceFile f : netFiles) {
            if(MyApplication.chatToUser != null && MyApplication.chatToUser.isUser()){
                if(f.dnConsumerId == MyApplication.chatTo)
                    files.add(f);
            }else {
                files.add(f);
            }
        }
        return files;
    }

    /**
     * position indexes netFiles. The file disappears from the list only after the server confirms
     * the delete.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        deleteFile(netFiles.get(position));
        return false;
    }

    /**
     * Sends a request with the single id. On an ok response it shows the server's message, drops
     * the file from netFiles and refreshes the rows.
     */
    private void deleteFile(final ChatVoiceFile bean) {
        List<Long> ids = new ArrayList<>();
        ids.add(bean.id);
        ReqDeleteVoiceFile req = new ReqDeleteVoiceFile();
        req.dnAudioIds = ids;
        TransToJson transToJson = new TransToJson(req);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "deleteaudios", transToJson, new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    makeShortToast(trans.errMsg);
                    netFiles.remove(bean);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped file is added if its id is not selected and removed otherwise. The send color
        // is then recomputed from the new size.
        ChatVoiceFile file = netFiles.get(position);
        if (!isContains(file)) {
            selectFiles.add(file);
        } else {
            selectFiles.remove(file);
        }
        if (selectFiles.size() > 0) {
            send.setTextColor(Color.parseColor("#474747"));
        } else {
            send.setTextColor(Color.parseColor("#bdbdbd"));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan of selectFiles comparing ids. A null file, or an empty selection, gives false.
     */
    private boolean isContains(ChatVoiceFile file) {
        boolean isContains = false;
        if (file != null) {
            for(ChatVoiceFile f:selectFiles){
                if(f.id == file.id){
                    isContains = true;
                    break;
                }
            }
        }
        return isContains;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(voiceManager!=null){
            voiceManager.stopPlay();
            voiceManager = null;
        }
    }
}
