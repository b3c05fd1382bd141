/*
 * Renders each row of a chat conversation list. It chooses a left or right layout from the message
 * type (mtp) and from whether the sender equals the peer id chatTo. Taps on audio, image, greeting
 * and reward bubbles are not handled here. They are forwarded as Message objects with fixed what
 * codes to the Handler passed to the constructor. Profile-card rows play a heart audio clip
 * through one shared MediaPlayer, whose position a polling thread pushes back through playHandler.
 * Voice-file rows fetch the file into an external cache directory, play it through VoiceManager
 * and record the playing row in curentPlayIndex. setChatTo loads the peer profile asynchronously;
 * until it arrives, getView falls back to the UserCache entry for chatTo.
 */
package com.quanomex.Quanomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.allaysorrow.MessageBoardBean;
import com.quanomex.Quanomex.bean.ChatVoiceFile;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.bean.socket.request.ReqMark;
import com.quanomex.Quanomex.bean.socket.request.ReqUserCard;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.chat.ChatModel;
import com.quanomex.Quanomex.chat.MessagePopupView;
import com.quanomex.Quanomex.user.Topic;
import com.quanomex.Quanomex.user.UserInfoActivity;
import com.quanomex.Quanomex.utils.ClickUtils;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.DnAnimationMananger;
import com.quanomex.Quanomex.utils.voice.VoiceManager;
import com.quanomex.Quanomex.views.PopupCopyWindow;
import com.quanomex.Quanomex.views.RingProgressBar;
import com.quanomex.Quanomex.views.linerlayout.CommLayoutAdapter;
import com.quanomex.Quanomex.views.linerlayout.DynamicLinearlayout;
import com.quanomex.Quanomex.web.GuiderActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.FileCallback;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.FlowLayout;
import com.gardeno.weight.MoodRing;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.weight.MaskImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * getView is overridden and builds every row itself, so the empty convert below carries no row
 * logic. Row state lives in the fields that follow, and click listeners created in getView read or
 * write them.
 */
public class ChatItemAdapter extends CommonAdapter {

    /**
     * Display options shared by every chat image. The same placeholder shows while loading, for an
     * empty URI and on failure, and results are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    /**
     * Used to inflate views and start activities. The voice-file callbacks cast it to Activity to
     * reach runOnUiThread, so type-22 rows need an Activity context.
     */
    private Context mContext;
    /**
     * The peer's profile. setChatTo fills it from the server, or getView fills it lazily from
     * UserCache. Left-side avatars and the type-13 card are drawn from it.
     */
    private UserBean user;
    /**
     * The owner's handler. Bubble taps arrive there as what codes 0, 1, 16, 17, 18 and 32, with
     * the tapped content or item in obj where one is needed.
     */
    private Handler mHandler;
    /**
     * Screen density read once in the constructor; the audio bubble width multiplies by it.
     */
    private float scale;
    private DnAnimationMananger mDnAnimationMananger;
    /**
     * Peer user id. A message whose from field equals it is drawn on the left with the peer's
     * avatar; every other message is drawn on the right with the logged-in user's avatar.
     */
    public int chatTo;
    /**
     * leftview, rightView and sayHelloView hold the animation image of the audio bubble tapped
     * last. Each click listener sets the one matching its side and clears others, and
     * startAnimation plays a frame animation on whichever is non-null.
     */
    private ImageView leftview;
    private ImageView rightView;
    private ImageView sayHelloView;
    private VoiceManager voiceManager;
    private UserBean userCard;
    /**
     * One player shared by every profile-card row. It is non-null from the tap that creates it
     * until stop, completion or a setup failure sets it back to null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Bar of the profile card that started playback last. It is assigned in the same click that
     * creates mediaPlayer, so it is non-null whenever mediaPlayer is.
     */
    ProgressBar progress;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the adapter. The polling thread sends the playback position in milliseconds as
     * what, and this sets it on the current bar.
     */
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                // Messages still queued after the player was stopped and set to null are dropped
                // here instead of moving a bar that was just reset to zero.
                if (mediaPlayer != null) {
                    progress.setProgress(msg.what);
                }
        };
    };
    /**
     * handler receives every bubble tap as a Message. The VoiceManager instance fetched here is
     * reused by all voice-file rows.
     */
    public ChatItemAdapter(Context context, Handler handler) {
        super(context);
        this.mHandler = handler;
        mContext = context;
        mDnAnimationMananger = new DnAnimationMananger(mContext);
        scale = context.getResources().getDisplayMetrics().density;
        options = new DisplayImageOptions.Builder() //
                .showImageForEmptyUri(R.mipmap.chat_img_load_default).showImageOnFail(R.mipmap.chat_img_load_default) //
                .showImageOnLoading(R.mipmap.chat_img_load_default).cacheInMemory(true)//
                .cacheOnDisk(true) //
                .build();
        voiceManager = VoiceManager.getInstance(mContext);
    }

    /**
     * chatTo is stored at once, so rows bound before the response already know which side is the
     * peer. The dngetotherinfo request then carries the id as otherUserId. When the response is
     * ok, it replaces user, and the rows rebind.
     */
    public void setChatTo(int to){
        this.chatTo = to;
        ReqUserCard card = new ReqUserCard();
        card.otherUserId = to;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo",
                new TransToJson(card), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int i, Response response) {
                        // A response that is not ok, or a failed request, leaves user as it was,
                        // so rows keep the cached profile, or stay null if none existed.
                        if (trans.isOk()) {
                            user = trans.toJavaObj(UserBean.class).updateFromInfo();
                            // Follow state comes from the local follow list, not from the
                            // response: if followList contains the peer's id, followType becomes
                            // 1, otherwise 0.
                            user.followType = UserCache.getInstance().followList.contains(user.dnUserId) ? 1 : 0;
                            // The fresh profile goes into the cache and the database, so a later
                            // getUser(chatTo) in getView or the follow callback sees it.
                            UserCache.getInstance().addUser(user).deleteAndSaveToDB();
                            // Rebinds every row so avatars and the type-13 card drawn from the
                            // older or missing profile pick up the new one.
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void convert(ViewHolder holder, int position, Object item) {
    }
    /**
     * mtp is returned unchanged as the view type, so recycled views are only reused among rows of
     * the same message type. ListView requires this value to stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        ChatListBean lis = (ChatListBean) getItem(position);
        return lis.mtp;
    }

    @Override
    public int getViewTypeCount() {
        // The highest mtp handled in getView is 62, and view types must lie in 0 to count minus
        // one, so 63 covers every handled type.
        return 63;
    }

    /**
     * Binds one row. mtp selects the case, and chatTo against chatItem.from selects the side.
     * holder is assigned only inside the matching case, and its convert view is returned.
     */
    @Override
    public View getView(final int n, View convertView, ViewGroup viewGroup) {
        final ChatListBean chatItem = (ChatListBean) getItem(n);
        ViewHolder holder = null;
        // A bind that runs before setChatTo's response uses the cached peer profile. Once the
        // response arrives, the field is already set and this lookup is skipped.
        if(user == null){
            user = UserCache.getInstance().getUser(chatTo);
        }
        // AppConfig.userBean is the logged-in user; updateAvatar compares against the same bean to
        // tell own avatars from the peer's.
        final UserBean userSelf = AppConfig.userBean;
        switch (chatItem.mtp) {
            // Types 0, 51, 21 and 53 share the plain text bubble and differ only in how content is
            // trimmed.
            case 0:
            case 51:
            case 21:
            case 53:
                // confirm from
                if (chatTo == chatItem.from) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_text_item_left);
                    updateAvatar(holder, user, true);
                } else {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_text_item_right);
                    updateAvatar(holder, userSelf, false);
                }
                // For 21 and 53 only the text before the first hyphen is shown, e.g. "hello-123"
                // becomes "hello". The trimmed value is written back into the item, so later binds
                // see it already cut.
                if(chatItem.mtp == 21 || chatItem.mtp == 53){
                    chatItem.content = chatItem.content.split("-")[0];
                }
                holder.setEmojiText(R.id.chat_text_item_content, chatItem.content);
                // A long press opens the copy popup and darkens the bubble: gray on the left, deep
                // blue on the right. showCopyPopup restores the light shade when the popup closes.
                // Returning true consumes the press.
                holder.getView(R.id.chat_text_item_content).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCopyPopup((TextView) view, viewGroup.getContext(), chatTo == chatItem.from);
                        if(chatTo == chatItem.from){
                            view.setBackgroundResource(R.drawable.img_chat_gray);
                        }else{
                            view.setBackgroundResource(R.drawable.img_chat_deepblue);
                        }
                        return true;
                    }
                });
                break;

            case 1: // 语音
                // confirm from
                if (chatTo == chatItem.from) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_audio_item_left);
                    updateAvatar(holder, user, true);
                } else {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_audio_item_right);
                    updateAvatar(holder, userSelf, false);
                }
                // The button's width grows with the clip length; its tag carries the content that
                // the click forwards.
                View audioButton = holder.getView(R.id.chat_item_play_audio);
                int audioLength = chatItem.audioLength;
                if (audioLength > 30) {
                    audioLength = 30;
                }
                // Lengths are clamped at 30, so bubbles stop growing at 30 seconds. The value is
                // multiplied by density once here. At 30 s and density 2: 1.6949 ×
                // 30 = 50.85, × 2 + 0.5 = 102 px, which is added to the
                // minimum width.
                int width = (int) (scale * (1.694915254237288 * audioLength) + 0.5);
                width = width + audioButton.getMinimumWidth();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) audioButton.getLayoutParams();
                // The test uses the unclamped length. Clips of 5 seconds or less keep the minimum
                // width. A 12-second clip at density 2 gets (int)(2 × 20.34 + 0.5) = 41 px added
                // to the minimum width.
                if (chatItem.audioLength > 5) {
                    lp.width = width;
                } else {
                    lp.width = audioButton.getMinimumWidth();
                }
                // Height is reset on every bind because the params object belongs to a possibly
                // recycled view.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                audioButton.setLayoutParams(lp);
                audioButton.setTag(chatItem.content);
                holder.setText(R.id.chat_item_play_audio_text, chatItem.audioLength + "\"");
                // A final copy is needed so the anonymous listener can read the holder of this
                // bind.
                final ViewHolder finalHolder = holder;
                audioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only the tapped bubble's animation view is kept and the other two are
                        // cleared, so startAnimation animates this bubble alone, using the
                        // drawable for its side.
                        if (chatTo == chatItem.from) {
                            leftview = (ImageView) finalHolder.getView(R.id.chat_item_animation);
                            rightView = null;
                        } else {
                            rightView = (ImageView) finalHolder.getView(R.id.chat_item_animation);
                            leftview = null;
                        }
                        sayHelloView = null;
                        // what 1 carries the audio content from the button's tag; the owner is
                        // expected to start playback and call startAnimation.
                        Message m = new Message();
                        m.what = 1;
                        m.obj = view.getTag();
                        mHandler.sendMessage(m);
                    }
                });

                break;

            // Video rows bind only the layout and the avatar; no content or click is attached
            // here.
            case 2: // 视频
                // confirm from
                if (chatTo == chatItem.from) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_video_item_left);
                    updateAvatar(holder, user, true);
                } else {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_video_item_right);
                    updateAvatar(holder, userSelf, false);
                }
                break;
            case 3: // 图片
                // confirm from
                int viewId = 0;
                if (chatTo == chatItem.from) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_image_item_left);
                    viewId = R.id.chat_img_item_image_left;
                    updateAvatar(holder, user, true);
                } else {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_image_item_right);
                    viewId = R.id.chat_img_item_image_right;
                    updateAvatar(holder, userSelf, false);
                }
                if (chatItem.content.contains("/storage")) {
                    chatItem.content = "file://" + chatItem.content;
                }
                // The placeholder size comes from the layout; once the bitmap arrives, the
                // listener resizes the view to the bitmap's aspect ratio.
                holder.setImageSrc(viewId, chatItem.content, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @RequiresApi(api = 19)
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The longer side is scaled to 170 dp and the other keeps the ratio. A
                        // 400×200 bitmap gets size 0.425, giving 170×85 dp, which is 340×170 px at
                        // density 2. Smaller images are scaled up the same way, so 100×50 also
                        // becomes 170×85 dp.
                        int ration = 170;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float size = 1;
                        if (width > height) {
                            size = (float) ration / width;
                        } else {
                            size = (float) ration / height;
                        }
                        float realWidth = width * size;// 实际宽度
                        float realheight = height * size;// 实际高度
                        int endWidth = dip2px(mContext, realWidth);
                        int endHeight = dip2px(mContext, realheight);
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.width = endWidth;
                        lp.height = endHeight;
                        ((MaskImageView) view).setLayoutParams(lp);
                        ((MaskImageView) view).setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                // what 0 carries the whole ChatListBean, not just the URL, so the receiver also
                // gets the sender and other fields.
                holder.setOnClickListener(viewId, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Message m = new Message();
                        m.what = 0;
                        m.obj = chatItem;
                        mHandler.sendMessage(m);
                    }
                });
                break;

            // Greeting text. On the left, replyAgree 2 means a reply is still pending and shows
            // the agree and refuse buttons. 1 and 0 show a tip that the two are already friends or
            // that the greeting was declined. Left rows do not call updateAvatar.
            case 5: // 打招呼文字互动
                // confirm from
                if (chatTo == chatItem.from) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_hello_text_item_left);
                    holder.setText(R.id.chat_hello_item_text, chatItem.content);

                    if (chatItem.replyAgree == 2) {
                        holder.setVisible(R.id.chat_item_hello, true);
                        holder.setVisible(R.id.chat_item_hello_tip, false);
                        holder.setOnClickListener(R.id.chat_item_hello_btn_agree, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // what 16 means agree and 17 means refuse. Neither carries obj, so
                                // the receiver must know the conversation from its own state.
                                Message m = new Message();
                                m.what = 16;
                                mHandler.sendMessage(m);
                            }
                        });

                        holder.setOnClickListener(R.id.chat_item_hello_btn_refuse, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message m = new Message();
                                m.what = 17;
                                mHandler.sendMessage(m);
                            }
                        });
                    } else {
                        holder.setVisible(R.id.chat_item_hello, false);
                        holder.setVisible(R.id.chat_item_hello_tip, true);
                        if (chatItem.replyAgree == 1) {
                            holder.setText(R.id.chat_item_hello_tip, "你们已经是好友了");
                        } else if (chatItem.replyAgree == 0) {
                            holder.setText(R.id.chat_item_hello_tip, "你拒绝了对方的打招呼申请");
                        } else if (chatItem.replyAgree == 2) {
                            holder.setText(R.id.chat_item_hello_tip, "请答复对方申请");
                        }
                    }

                } else {
                    // On the right, the sender's own greeting shows the peer's answer. 1 means
                    // friends, 0 means declined, and any other value shows a wait-for-reply tip.
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_hello_text_item_right);
                    updateAvatar(holder, userSelf, false);
                    if (chatItem.replyAgree == 1) {
                        holder.setText(R.id.chat_item_hello_tip, "你们已经是好友了");
                    } else if (chatItem.replyAgree == 0) {
                        holder.setText(R.id.chat_item_hello_tip, "对方拒绝了你的打招呼申请");
                    } else {
                        holder.setText(R.id.chat_item_hello_tip, "请等待对方同意");
                    }

                    holder.setText(R.id.chat_hello_item_text, chatItem.content);
                }
                break;
            // Greeting with a voice clip. The reply states match the text greeting, but the left
            // side's default tip covers every value other than 0, 1 and 2.
            case 6: // 打招呼语音互动
                // confirm from
                if (chatTo == chatItem.from) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_hello_audio_item_left);

                    if (chatItem.replyAgree == 2) {
                        holder.setVisible(R.id.chat_item_hello, true);
                        holder.setVisible(R.id.chat_item_hello_tip, false);
                        holder.setOnClickListener(R.id.chat_item_hello_btn_agree, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Message m = new Message();
                                m.what = 16;
                                mHandler.sendMessage(m);
                            }
                        });

                        holder.setOnClickListener(R.id.chat_item_hello_btn_refuse, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Message m = new Message();
                                m.what = 17;
                                mHandler.sendMessage(m);
                            }
                        });
                    } else {
                        holder.setVisible(R.id.chat_item_hello, false);
                        holder.setVisible(R.id.chat_item_hello_tip, true);
                        if (chatItem.replyAgree == 1) {
                            holder.setText(R.id.chat_item_hello_tip, "你们已经是好友了");
                        } else if (chatItem.replyAgree == 0) {
                            holder.setText(R.id.chat_item_hello_tip, "你拒绝了对方的打招呼申请");
                        } else {
                            holder.setText(R.id.chat_item_hello_tip, "请答复对方申请");
                        }
                    }
                    holder.setText(R.id.chat_item_play_audio_text, chatItem.audioLength + "s");
                } else {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_hello_audio_item_right);
                    updateAvatar(holder, userSelf, false);
                    // The sender's own voice greeting shows fixed text instead of its content.
                    holder.setText(R.id.chat_hello_item_text, "您发送了一条语音请求");
                    if (chatItem.replyAgree == 1) {
                        holder.setText(R.id.chat_item_hello_tip, "你们已经是好友了");
                    } else if (chatItem.replyAgree == 0) {
                        holder.setText(R.id.chat_item_hello_tip, "对方拒绝了你的打招呼申请");
                    } else {
                        holder.setText(R.id.chat_item_hello_tip, "请等待对方同意");
                    }
                }
                // Runs for both sides after the branch, so the label ends with ″ on left rows too,
                // e.g. 8″, replacing the value set above.
                holder.setText(R.id.chat_item_play_audio_text, chatItem.audioLength + "″");
                View helloAudioButton = holder.getView(R.id.chat_item_play_audio);
                helloAudioButton.setTag(chatItem.content);
                final ViewHolder finalHolder1 = holder;
                helloAudioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The left tap sets sayHelloView, which startAnimation plays with the left
                        // drawable. The right tap sets rightView and clears sayHelloView.
                        if (chatTo == chatItem.from) {
                            sayHelloView = (ImageView) finalHolder1.getView(R.id.chat_item_animation);
                        } else {
                            rightView = (ImageView) finalHolder1.getView(R.id.chat_item_animation);
                            sayHelloView = null;
                        }
                        // what 18 carries the clip from the button tag, so the owner can handle
                        // greeting audio apart from ordinary audio (what 1).
                        Message m = new Message();
                        m.what = 18;
                        m.obj = view.getTag();
                        mHandler.sendMessage(m);
                    }
                });
                break;
            // Reward bubble. Text and amount come from the item's getAwardContent and
            // getAwardAmount. The item is stored as the background's tag so the click can forward
            // it.
            case 7: // 打赏气泡
                // confirm from
                if (chatTo == chatItem.from) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_award_item_left);

                    updateAvatar(holder, user, true);
                    holder.setText(R.id.chat_item_award_user, chatItem.getAwardContent());
                } else {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_award_item_right);

                    updateAvatar(holder, userSelf, false);
                    holder.setText(R.id.chat_item_award_user, chatItem.getAwardContent());
                }

                holder.setText(R.id.chat_item_award_money, chatItem.getAwardAmount());
                holder.setTag(R.id.chat_img_item_bg, chatItem);
                holder.setOnClickListener(R.id.chat_img_item_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //打赏气泡点击回调
                        Message m = new Message();
                        // what 32 with the ChatListBean read back from the view's tag.
                        m.what = 32;
                        m.obj = view.getTag();
                        mHandler.sendMessage(m);
                    }
                });
                break;
            // Types 10, 20 and 8 share one centered tip layout that shows the content as plain
            // text.
            case 10:
            case 20:
            case 8: // 隐私保护条
                holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_privacy_item);
                holder.setText(R.id.chat_item_tip, chatItem.content);
                break;
            case 11:
                // 时间
                holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_time_tip_item);
                // Type 11 reuses the time-tip layout but hides the text, leaving only the layout's
                // spacing.
                holder.setVisible(R.id.chat_item_tip, false);
                break;
            case 12:
                holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_time_tip_item);
                holder.setText(R.id.chat_item_tip, chatItem.content);
                break;
            // The peer's profile card. It reads user directly and needs user to be non-null, from
            // setChatTo or UserCache, before this row binds.
            case 13: // 用户简介
                holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_user_item);

                // dnHeartSwitch 0 shows the text description. Any other value hides it and shows
                // the heart-audio player row instead.
                if (user.dnHeartSwitch == 0) {
                    holder.getView(R.id.chat_user_item_desc).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_play).setVisibility(View.GONE);
                    user.displayDesc((TextView) holder.getView(R.id.chat_user_item_desc));
                } else {
                    holder.getView(R.id.chat_user_item_desc).setVisibility(View.GONE);
                    holder.getView(R.id.ll_play).setVisibility(View.VISIBLE);
                }

                holder.setText(R.id.chat_user_item_nickname, user.dnNickName);
                holder.setImageResource(R.id.chat_user_item_sex, UserInfo.getInstance().getUserInfoSex(user));
                holder.setText(R.id.chat_user_item_age, UserInfo.getInstance().getUserAge(user.dnAge));
                // progress is a single field holding the bar of the card that started playback
                // last. Playback progress and stopPlay act on that bar.
                final ProgressBar userProgress = (ProgressBar) holder.getView(R.id.pb_play);
                // Each display call returns the bean, which lets the chain fill nickname, avatar
                // frame, level, certificate, mood ring, city and distance in one statement.
                user.displayMajiaName((TextView) holder.getView(R.id.chat_user_item_nickname), chatItem.otherIdentity)//
                        .displayAvatarBg((ImageView) holder.getView(R.id.common_avatar_bg))//
                        .displayLevel((ImageView) holder.getView(R.id.common_level))//
                        .displayCertificated((ImageView) holder.getView(R.id.chat_user_item_level))//
                        .displayMoodRing((MoodRing) holder.getView(R.id.common_mood_ring))//
                        .displayCity((TextView) holder.getView(R.id.location_city), true)//
                        .displayDistance((TextView) holder.getView(R.id.user_distance));
                user.displayAvatar((ImageView) holder.getView(R.id.common_avatar), mContext, user.dnHeadSwitch == 1);

                holder.setVisible(R.id.tv_role, user.isGuider());

                // The toast with the user id appears only when ClickUtils.isCaidan() returns true;
                // otherwise the tap does nothing.
                holder.getView(R.id.location_city).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isCaidan()) {
                            MyApplication.makeShortToast("" + user.dnUserId);
                        }
                    }
                });

                // The home button and the topic block are shown only when isUser() is true. The
                // home button opens UserInfoActivity with the peer id.
                holder.setVisible(R.id.btn_user_home, user.isUser());
                holder.setOnClickListener(R.id.btn_user_home, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserInfoActivity.class);
                        intent.putExtra("userId", user.dnUserId);
                        mContext.startActivity(intent);
                    }
                });

                holder.setVisible(R.id.ll_topic, user.isUser());
                DynamicLinearlayout dlTopic = (DynamicLinearlayout) holder.getView(R.id.dl_topic);
                // Topic views are built only for a non-empty list; for a null or empty list
                // setAdapter is not called.
                if (user.getUserTopic() != null && user.getUserTopic().size() > 0) {
                    CommLayoutAdapter<Topic> adapter = new CommLayoutAdapter<Topic>(user.getUserTopic()) {
                        @Override
                        public View getView(ViewGroup parent, int position, Topic topic) {
                            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_user_card_topic, null);
                            tv.setText(topic.content);
                            return tv;
                        }
                    };
                    dlTopic.setAdapter(adapter);
                }

                // Toggle for the heart clip. If the shared player is playing, it is stopped and
                // released, and the bar and icon are reset. Otherwise any existing player is
                // released, so another card's clip ends. A new player is then bound to this row's
                // bar and prepared asynchronously from dnHeartAudio.
                holder.getView(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            // progress is non-null here because it was set in the same tap that
                            // created the playing player.
                            progress.setProgress(0);
                            ((ImageView) v).setImageResource(R.mipmap.icon_xq_play);
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            // From now on playHandler and stopPlay move this row's bar, not the
                            // bar of a card started earlier.
                            progress = userProgress;
                            try {
                                mediaPlayer.setDataSource(user.dnHeartAudio);
                                mediaPlayer.setVolume(1.0f, 1.0f);
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Start happens only once preparation finishes. The bar's
                                        // maximum becomes the duration in milliseconds, matching
                                        // the positions the polling thread sends.
                                        mediaPlayer.start();
                                        ((ImageView) v).setImageResource(R.mipmap.icon_xq_pause);
                                        progress.setMax(mediaPlayer.getDuration());
                                        new Thread() {
                                            public void run() {
                                                super.run();
                                                try {
                                                    // Polls without delay for as long as the player
                                                    // exists and plays. Once another thread releases it,
                                                    // isPlaying throws IllegalStateException, which the
                                                    // catch absorbs and which ends the thread.
                                                    while (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                                        Message m = Message.obtain();
                                                        // The position in milliseconds travels as what. At
                                                        // 2500 ms of a 10000 ms clip the bar is a quarter
                                                        // full.
                                                        m.what = (mediaPlayer.getCurrentPosition());
                                                        playHandler.sendMessage(m);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }.start();
                                    }
                                });

                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // On natural completion the player is released and set to
                                        // null, which also ends the polling loop. The icon goes
                                        // back to play.
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                        ((ImageView) v).setImageResource(R.mipmap.icon_xq_play);
                                    }
                                });
                            } catch (Exception e) {
                                // setDataSource or prepareAsync failed, e.g. a null or unreadable
                                // URL. The player is released and set to null so the next tap
                                // starts fresh.
                                e.printStackTrace();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }

                        }
                    }
                });

                LinearLayout layout = (LinearLayout) holder.getView(R.id.chat_user_item_skill);
                // Views are cleared first because the layout may come from a recycled row that
                // already holds skill views.
                layout.removeAllViews();
                if (user.isUser()) {
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }

                if (user.isUser()) {
                    TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.chat_item_user_skill, layout, false);
                    textView.setText(UserInfo.getInstance().getUserMoodDetail(user));
                    layout.addView(textView);
                } else {
                    // A null dnSkill leaves the layout empty but visible.
                    if (user.dnSkill != null) {
                        // dnSkill is a comma-separated list of integer codes. Empty entries are
                        // skipped; a non-numeric entry makes parseInt throw NumberFormatException.
                        String[] mood = user.dnSkill.split(",");
                        for (String m : mood) {
                            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.chat_item_user_skill, layout, false);
                            if (TextUtils.isNotEmpty(m)) {
                                textView.setText(UserInfo.getInstance().getUserMoodDetail(Integer.parseInt(m)));
                                layout.addView(textView);
                            }
                        }
                    }
                }

                FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.chat_user_item_skill2);
                flowLayout.removeAllViews();
                // Only guiders show the skill tags. A guider's getSkillDetail() list must be
                // non-null for the loop.
                if (user.isGuider()) {
                    List<String> flowLayoutDatas = user.getSkillDetail();
                    for (String s : flowLayoutDatas) {
                        TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.chat_item_user_skill2, flowLayout, false);
                        view.setText(s);
                        flowLayout.addView(view);
                    }
                    flowLayout.setVisibility(View.VISIBLE);
                } else {
                    flowLayout.setVisibility(View.GONE);
                }

                user.displayFollowCount((TextView) holder.getView(R.id.follow_count));
                holder.setImageResource(R.id.follow_icon,
                        user.isFollowing() ? R.mipmap.study_follow_s : R.mipmap.study_follow);
                // The same endpoint handles follow and unfollow. Which one happened is inferred
                // from the cached followType before the call.
                holder.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReqMark req = new ReqMark(chatTo);
                        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/follow",
                                new TransToJson(req), new StringCallback(chatTo) {
                                    @Override
                                    public void onSuccessL(String s, RespTrans respTrans, int i, Response response) {
                                        if (respTrans.isOk()) {
                                            // The int handed back is the value given to the
                                            // StringCallback constructor, chatTo, so the cached
                                            // peer entry is updated.
                                            UserBean _user = UserCache.getInstance().getUser(i);
                                            // Toggling: 1 becomes 0 and the count drops, clamped
                                            // at 0, so a stale count of 0 stays 0. Otherwise
                                            // followType becomes 1 and the count rises by one. The
                                            // follow list is changed to match, and the entry is
                                            // saved.
                                            if (_user.followType == 1) {
                                                _user.followType = 0;
                                                _user.dnFollowCount--;
                                                _user.dnFollowCount = _user.dnFollowCount < 0 ? 0 : _user.dnFollowCount;
                                                Toast.makeText(mContext, "关注已取消", Toast.LENGTH_SHORT).show();
                                                UserCache.getInstance().deleteFollow(i);
                                            } else {
                                                _user.followType = 1;
                                                _user.dnFollowCount++;
                                                Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
                                                UserCache.getInstance().addFollow(i);
                                            }
                                            _user.deleteAndSaveToDB();
                                            notifyDataSetChanged();
                                        } else {
                                            // A rejected request only shows the server's message;
                                            // no local state changes.
                                            Toast.makeText(mContext, respTrans.errMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onErrorL(int i, Response response) {
                                        super.onErrorL(i, response);
                                    }
                                });
                    }
                });

                // A tap on the card opens GuiderActivity only for guiders, passing the user id as
                // doctorId; for others it does nothing.
                holder.setOnClickListener(R.id.content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.isGuider()) {
                            Intent intent = new Intent(mContext, GuiderActivity.class);
                            intent.putExtra("doctorId", user.dnUserId);
                            mContext.startActivity(intent);
                        }
                    }
                });

                break;
            case 61:
                // The content is JSON for a message-board post. msgTp 0 uses the free layout and
                // any other value the pay layout. Both are drawn on the left with the peer's
                // avatar.
                final MessageBoardBean boardBean = JSON.parseObject(chatItem.content, MessageBoardBean.class);
                if (boardBean.msgTp == 0) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_messageboard_free);
                    updateAvatar(holder, user, true);
                    holder.setOnClickListener(R.id.chat_img_item_image_left, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both layouts open the same popup with the parsed post, the sender id
                            // and the item's otherIdentity; only the layout differs.
                            MessagePopupView popupView = new MessagePopupView(mContext);
                            popupView.show(boardBean, chatItem.from, chatItem.otherIdentity);
                        }
                    });
                } else {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_messageboard_pay);
                    updateAvatar(holder, user, true);
                    holder.setOnClickListener(R.id.chat_img_item_image_left, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessagePopupView popupView = new MessagePopupView(mContext);
                            popupView.show(boardBean, chatItem.from, chatItem.otherIdentity);
                        }
                    });
                }
                break;
            case 62:
                // A shared profile card. It uses the same layout and binding as type 13, but the
                // user comes from this message's JSON content and the nickname identity is fixed
                // at 1. The local userCard hides the field of the same name.
                holder = getViewHolder(n, convertView, viewGroup, R.layout.activity_chat_user_item);
                final ViewHolder finalHolder2 = holder;
                final UserBean userCard = JSON.parseObject(chatItem.content, UserBean.class).updateFromInfo();

                if (userCard.dnHeartSwitch == 0) {
                    finalHolder2.getView(R.id.chat_user_item_desc).setVisibility(View.VISIBLE);
                    finalHolder2.getView(R.id.ll_play).setVisibility(View.GONE);
                    userCard.displayDesc((TextView) finalHolder2.getView(R.id.chat_user_item_desc));
                } else {
                    finalHolder2.getView(R.id.chat_user_item_desc).setVisibility(View.GONE);
                    finalHolder2.getView(R.id.ll_play).setVisibility(View.VISIBLE);
                }

                finalHolder2.setText(R.id.chat_user_item_nickname, userCard.dnNickName);
                finalHolder2.setImageResource(R.id.chat_user_item_sex, UserInfo.getInstance().getUserInfoSex(userCard));
                finalHolder2.setText(R.id.chat_user_item_age, UserInfo.getInstance().getUserAge(userCard.dnAge));
                // Captured so a tap can make this row's bar the shared progress target.
                final ProgressBar cardProgress = (ProgressBar) finalHolder2.getView(R.id.pb_play);
                userCard.displayMajiaName((TextView) finalHolder2.getView(R.id.chat_user_item_nickname), 1)//
                        .displayAvatarBg((ImageView) finalHolder2.getView(R.id.common_avatar_bg))//
                        .displayLevel((ImageView) finalHolder2.getView(R.id.common_level))//
                        .displayCertificated((ImageView) finalHolder2.getView(R.id.chat_user_item_level))//
                        .displayMoodRing((MoodRing) finalHolder2.getView(R.id.common_mood_ring))//
                        .displayCity((TextView) finalHolder2.getView(R.id.location_city), true)//
                        .displayDistance((TextView) finalHolder2.getView(R.id.user_distance));
                userCard.displayAvatar((ImageView) finalHolder2.getView(R.id.common_avatar), mContext, userCard.dnHeadSwitch == 1);

                finalHolder2.setVisible(R.id.tv_role, userCard.isGuider());

                finalHolder2.getView(R.id.location_city).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isCaidan()) {
                            MyApplication.makeShortToast("" + userCard.dnUserId);
                        }
                    }
                });

                holder.setVisible(R.id.btn_user_home, userCard.isUser());
                holder.setOnClickListener(R.id.btn_user_home, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserInfoActivity.class);
                        intent.putExtra("userId", userCard.dnUserId);
                        mContext.startActivity(intent);
                    }
                });

                holder.setVisible(R.id.ll_topic, userCard.isUser());
                DynamicLinearlayout dlTopic1 = (DynamicLinearlayout) holder.getView(R.id.dl_topic);
                if (userCard.getUserTopic() != null && userCard.getUserTopic().size() > 0) {
                    CommLayoutAdapter<Topic> adapter = new CommLayoutAdapter<Topic>(userCard.getUserTopic()) {
                        @Override
                        public View getView(ViewGroup parent, int position, Topic topic) {
                            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_user_card_topic, null);
                            tv.setText(topic.content);
                            return tv;
                        }
                    };
                    dlTopic1.setAdapter(adapter);
                }

                // Shares mediaPlayer and progress with the type-13 card. Starting any card's clip
                // releases the previous player, and only the last started bar receives positions.
                finalHolder2.getView(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            progress.setProgress(0);
                            ((ImageView) v).setImageResource(R.mipmap.icon_xq_play);
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            progress = cardProgress;
                            try {
                                mediaPlayer.setDataSource(userCard.dnHeartAudio);
                                mediaPlayer.setVolume(1.0f, 1.0f);
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        ((ImageView) v).setImageResource(R.mipmap.icon_xq_pause);
                                        progress.setMax(mediaPlayer.getDuration());
                                        new Thread() {
                                            public void run() {
                                                super.run();
                                                try {
                                                    while (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                                        Message m = Message.obtain();
                                                        m.what = mediaPlayer.getCurrentPosition();
                                                        playHandler.sendMessage(m);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }.start();
                                    }
                                });

                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                        ((ImageView) v).setImageResource(R.mipmap.icon_xq_play);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    }
                });

                LinearLayout layout1 = (LinearLayout) finalHolder2.getView(R.id.chat_user_item_skill);
                // As in type 13, old skill views are cleared before rebinding. Non-users get one
                // view per non-empty comma-separated code, and a non-numeric code makes parseInt
                // throw.
                layout1.removeAllViews();
                if (userCard.isUser()) {
                        layout1.setVisibility(View.GONE);
            } else {
                if (userCard.dnSkill != null) {
                    String[] mood = userCard.dnSkill.split(",");
                    for (String m : mood) {
                        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.chat_item_user_skill, layout1, false);
                        if (TextUtils.isNotEmpty(m)) {
                            textView.setText(UserInfo.getInstance().getUserMoodDetail(Integer.parseInt(m)));
                            layout1.addView(textView);
                        }
                    }
                }
            }

            FlowLayout flowLayout1 = (FlowLayout) finalHolder2.getView(R.id.chat_user_item_skill2);
            flowLayout1.removeAllViews();
            // Unlike type 13, empty skill strings are skipped here, so blank tags are not added.
            if (userCard.isGuider()) {
                List<String> flowLayoutDatas = userCard.getSkillDetail();
                for (String s : flowLayoutDatas) {
                    if (TextUtils.isNotEmpty(s)) {
                        TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.chat_item_user_skill2, flowLayout1, false);
                        view.setText(s);
                        flowLayout1.addView(view);
                    }
                }
                flowLayout1.setVisibility(View.VISIBLE);
            } else {
                flowLayout1.setVisibility(View.GONE);
            }

            userCard.displayFollowCount((TextView) finalHolder2.getView(R.id.follow_count));
            finalHolder2.setImageResource(R.id.follow_icon,
                    userCard.isFollowing() ? R.mipmap.study_follow_s : R.mipmap.study_follow);
            finalHolder2.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow request targets the card's user, and the callback updates that
                    // cached user.
                    ReqMark req = new ReqMark(userCard.dnUserId);
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/follow",
                            new TransToJson(req), new StringCallback(userCard.dnUserId) {
                                @Override
                                public void onSuccessL(String s, RespTrans respTrans, int i, Response response) {
                                    if (respTrans.isOk()) {
                                        UserBean _user = UserCache.getInstance().getUser(i);
                                        if (_user.followType == 1) {
                                            _user.followType = 0;
                                            _user.dnFollowCount--;
                                            _user.dnFollowCount = _user.dnFollowCount < 0 ? 0 : _user.dnFollowCount;
                                            Toast.makeText(mContext, "关注已取消", Toast.LENGTH_SHORT).show();
                                            UserCache.getInstance().deleteFollow(i);
                                        } else {
                                            _user.followType = 1;
                                            _user.dnFollowCount++;
                                            Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
                                            UserCache.getInstance().addFollow(i);
                                        }
                                        _user.deleteAndSaveToDB();
                                        notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(mContext, respTrans.errMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onErrorL(int i, Response response) {
                                    super.onErrorL(i, response);
                                }
                            });
                }
            });

            // Opens GuiderActivity for the card's user when that user is a guider.
            finalHolder2.setOnClickListener(R.id.content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userCard.isGuider()) {
                        Intent intent = new Intent(mContext, GuiderActivity.class);
                        intent.putExtra("doctorId", userCard.dnUserId);
                        mContext.startActivity(intent);
                    }
                }
            });
            break;
            // A voice file sent as a message. The content is JSON giving the display name, the
            // length and the download URL.
            case 22:// 语音文件
                // confirm from
                if (chatTo == chatItem.from) {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.item_chat_voice_file_left);
                    updateAvatar(holder, user, true);
                } else {
                    holder = getViewHolder(n, convertView, viewGroup, R.layout.item_chat_voice_file_right);
                    updateAvatar(holder, userSelf, false);
                }

                final ChatVoiceFile file = JSON.parseObject(chatItem.content, ChatVoiceFile.class);

                holder.setText(R.id.file_name, file.dnAudioName);
                holder.setText(R.id.time, DateUtils.converTime2HHmmss(file.dnAudioLen));

                final View playLayout = holder.getView(R.id.play);

                final RingProgressBar mRingProgressBar = (RingProgressBar) holder.getView(R.id.play_progress);
                final ImageView playButton = (ImageView) holder.getView(R.id.play_img);
                final ProgressBar loading = (ProgressBar) holder.getView(R.id.loading);
                // Captured as the list position. curentPlayIndex is compared with it both here and
                // on later binds to find the playing row.
                final int position = n;
                playLayout.setTag(file.dnUrl);
                playLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A tap on the row that is already playing stops it. Any other tap stops
                        // whatever is playing and starts this file, showing the spinner until
                        // playback reports its length or finishes.
                        if (curentPlayIndex == position && voiceManager.isPlaying()) {
                            if (voiceManager.isPlaying()) {// 正在播放
                                // 停止播放
                                voiceManager.stopPlay();
                            } else {// 播放停止
                                // 可以继续播放
                                voiceManager.stopPlay();
                                voiceManager.startPlay(currentFile.getAbsolutePath());
                            }
                        } else {// 播放新的一条
                            voiceManager.stopPlay();// 停止播放

                            loading.setVisibility(View.VISIBLE);

                            // A new listener replaces the previous row's, so later callbacks only
                            // touch the views of the row tapped last.
                            voiceManager.setVoicePlayListener(new VoiceManager.VoicePlayCallBack() {
                                // Set once playFinish has run. It keeps late playDoing calls from
                                // setting the pause icon and progress again, and voiceTotalLength
                                // clears it for the next play.
                                boolean isPlayfinish = false;
                                @Override
                                public void voiceTotalLength(final long progressMax, String strTime) {
                                    Log.i("progress", "progressMax--" + progressMax);
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRingProgressBar.setMax((int) progressMax);
                                            isPlayfinish = false;
                                            loading.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void playDoing(final long progressCount, String strTime) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isPlayfinish) {
                                                // The cast applies before the division, so the count
                                                // is truncated as an int and then divided: 4500
                                                // becomes 4.
                                                mRingProgressBar.setProgress((int) progressCount / 1000);
                                                playButton.setImageResource(R.mipmap.icon_recordlist_pause);
                                                Log.i("progress", "progress--" + (float) progressCount);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void playPause() {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playButton.setImageResource(R.mipmap.icon_recordlist_pause);
                                        }
                                    });
                                }

                                @Override
                                public void playStart() {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }

                                @Override
                                public void playFinish() {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs once per play: the ring resets to 0, the play
                                            // icon returns and the spinner hides.
                                            if (!isPlayfinish) {
                                                mRingProgressBar.setProgress(0);
                                                playButton.setImageResource(R.mipmap.icon_recordlist_play);
                                                loading.setVisibility(View.GONE);
                                                isPlayfinish = true;
                                            }
                                        }
                                    });
                                }
                            });

                            // Playback starts from the cache or after a download; curentPlayIndex
                            // is updated only once playback is requested.
                            downLoadAndPlay(file.dnUrl, file.dnAudioName, voiceManager, position, loading);

                        }
                    }
                });
                // On rebinding, the row recorded as playing shows the pause icon while the manager
                // plays and the play icon without the spinner otherwise. Every other row is reset, because a
                // recycled view may still carry another row's icon or progress.
                if (curentPlayIndex == position) {
                    if (voiceManager.isPlaying()) {
                        loading.setVisibility(View.GONE);
                        playButton.setImageResource(R.mipmap.icon_recordlist_pause);
                    } else {
                        loading.setVisibility(View.GONE);
                        playButton.setImageResource(R.mipmap.icon_recordlist_play);
                    }
                } else {
                    playButton.setImageResource(R.mipmap.icon_recordlist_play);
                    mRingProgressBar.setProgress(0);
                }
                break;
        }
        return holder.getConvertView();
    }

    /**
     * The file from the last finished download. It is not set when an already cached file is
     * played.
     */
    private File currentFile;
    /**
     * -1 means no voice-file row is playing. Because it stores a list position, inserting or
     * removing rows above changes which row is shown as playing.
     */
    private int curentPlayIndex = -1;

    /**
     * Files are kept under the cache folder of external storage, named by the message's file name.
     * A cached file plays at once and becomes the current row. Otherwise it is downloaded into
     * that folder and plays once the download succeeds.
     */
    private void downLoadAndPlay(String url, String fileName,
                                 final VoiceManager voiceManager,
                                 final int position, final ProgressBar loading) {
        String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/";
        File file1 = new File(cacheDir + fileName);
        // A name such as ../a.amr resolves outside the cache folder and is refused. The spinner is
        // hidden because no playback callback will arrive to hide it.
        if (!isInsideDir(file1, cacheDir)) {
            loading.setVisibility(View.GONE);
            return;
        }
        if (file1.exists()) {
            curentPlayIndex = position;
            voiceManager.startPlay(file1.getAbsolutePath());
        } else {
            // Play index and currentFile change only in the success callback, so after a failed
            // download the previously playing row stays current.
            OkHttpUtils.getInstance().dowloadFile(url, new FileCallback(cacheDir, fileName) {
                @Override
                public void onSuccessL(File file, int requestCode, Response response) {
                    voiceManager.startPlay(file.getAbsolutePath());
                    curentPlayIndex = position;
                    currentFile = file;
                }
            });
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links before comparing. The added separator keeps
     * /x/cache2/a from matching base /x/cache. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File file, String dir) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent, int layoutId) {
        // -1 is rejected before reaching ViewHolder.get, which receives the position and layout to
        // bind.
        if (layoutId == -1)
            throw new IllegalArgumentException("layoutId == -1");
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        return holder;
    }

    /**
     * Binds the avatar, frame, level and mood ring for one side. The identity flag comes from the
     * app's myIdentity when the user is the logged-in one and from otherIdentity otherwise. Either
     * it or dnHeadSwitch 1 sets the boolean passed to displayAvatar.
     */
    private void updateAvatar(ViewHolder holder, final UserBean user, final boolean isLeft) {
        boolean isMe = user.dnUserId == AppConfig.userBean.dnUserId;
        int identity = isMe ? MyApplication.getInstance().myIdentity : MyApplication.getInstance().otherIdentity;
        user.displayAvatar((ImageView) holder.getView(R.id.chat_item_avatar), mContext, user.dnHeadSwitch == 1 || identity == 1);
        user.displayAvatarBg((ImageView) holder.getView(R.id.chat_item_avatar_bg));
        user.displayLevel((ImageView) holder.getView(R.id.chat_item_avatar_level));
        user.displayMoodRing((MoodRing) holder.getView(R.id.chat_item_mood));
        // Only left avatars react to taps. A guider, while otherIdentity is 1, opens
        // GuiderActivity with pipei 0. Any other peer gets the profile card moved to the end of
        // the list.
        holder.getView(R.id.chat_item_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLeft) {
                    if (user.isGuider() && MyApplication.getInstance().otherIdentity == 1) {
                        Intent intent = new Intent(mContext, GuiderActivity.class);
                        intent.putExtra("doctorId", user.dnUserId);
                        intent.putExtra("pipei", 0);
                        mContext.startActivity(intent);
                    } else {
                        // Only the first type-13 item is removed, and the loop stops right after
                        // removing it so no index shifts mid-loop. A fresh, empty type-13 item is
                        // then appended and the list rebinds.
                        for (int i = 0; i < mItems.size(); i ++) {
                            if (((ChatListBean)mItems.get(i)).mtp == 13) {
                                mItems.remove(i);
                                break;
                            }
                        }
                        ChatListBean chatListBean = new ChatListBean();
                        chatListBean.mtp = 13;
                        mItems.add(chatListBean);
                        notifyDataSetChanged();
                        ChatModel.updateListPosition();
                    }
                }

            }
        });
    }

    /**
     * Each branch stops the running frame animation before starting one on its view. The left
     * bubble and greeting use the left drawable, and the right bubble uses the right one.
     */
    public void startAnimation() {
        if (null != leftview) {
            mDnAnimationMananger.stopFrameAnimation();
            mDnAnimationMananger.startFrameAnimation(leftview, R.drawable.audio_play_left);
        }
        if (null != rightView) {
            mDnAnimationMananger.stopFrameAnimation();
            mDnAnimationMananger.startFrameAnimation(rightView, R.drawable.audio_play_right);

        }
        if(null != sayHelloView){
            mDnAnimationMananger.stopFrameAnimation();
            mDnAnimationMananger.startFrameAnimation(sayHelloView, R.drawable.audio_play_left);
        }
    }

    public void stopAnimation() {
        mDnAnimationMananger.stopFrameAnimation();
    }

    /**
     * Rounds dp to the nearest pixel for positive values: 85 dp at density 2 gives 170.5,
     * truncated to 170.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The popup copies the trimmed bubble text. On dismiss the bubble gets its light shade back,
     * white on the left and blue on the right, undoing the darker shade set by the long press.
     */
    private void showCopyPopup(final TextView textView, final Context context, final boolean left) {
        PopupCopyWindow copyWindow = new PopupCopyWindow(context);
        copyWindow.showUp(textView, (textView).getText().toString().trim());
        copyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (left) {
                    textView.setBackgroundResource(R.drawable.img_chat_white);
                } else {
                    textView.setBackgroundResource(R.drawable.img_chat_blue);
                }
            }
        });
    }


    /**
     * Stops a profile-card clip from outside the list. Because progress is set whenever
     * mediaPlayer is created, the null check on the player also covers the bar, and the last
     * started bar is reset to 0.
     */
    public void stopPlay(){
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            progress.setProgress(0);
        }
    }
}
