/*
 * Shows a list of guide profiles in a RecyclerView and lets the user play each profile's audio
 * intro and follow or unfollow the guide. onBindViewHolder fills each recycled row from the list
 * given to setData. It also wires the follow button to a server call that updates UserCache, and
 * the play button to setPlayerListener. A single adapter-wide MediaPlayer is shared by every row.
 * preImageView and preProgressBar remember the row that last started playing, so stopPlay, which
 * the host can also call, can reset that row's icon and progress. Each holder's play button is
 * tagged with the guide id, and that tag is used to tell rows apart and to check whether a
 * recycled row still shows the same guide.
 */
package com.quanomex.Quanomex.exactreservation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqMark;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.exactreservation.bean.resp.RespGuiderList;
import com.quanomex.Quanomex.utils.ImageUtils;
import com.quanomex.Quanomex.web.GuiderActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class MateReslutAdapter extends RecyclerView.Adapter{
    /**
     * Replaced by reference in setData rather than copied, so the caller's list backs the adapter.
     */
    private List<RespGuiderList.DoctorListBean> results = new ArrayList<>();
    private Context context;
    /**
     * The only player for the whole list; it is null whenever nothing is loaded, so every access
     * checks for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The progress bar and play icon of the row whose audio last reached onPrepared, used by
     * stopPlay to reset that row even after the user taps a different one.
     */
    private ProgressBar preProgressBar;
    private ImageView preImageView;
    /**
     * Not used by the rows themselves; it is forwarded to GuiderActivity when a row is tapped.
     */
    private int serviceType;
    public MateReslutAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mate_result, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Holders are recycled, so every view touched below is reset on each bind rather than only
        // set when a field is present.
        final RespGuiderList.DoctorListBean doctorListBean = results.get(position);// 获取data中的对象
        viewHolder.setListener(position);

        if (doctorListBean == null)
            return;

            // 头像
            Glide.with(context)
                    .load(doctorListBean.getDnLifePhoto()).asBitmap()
                    .placeholder(R.mipmap.im_skin_icon_imageload_default)//加载中显示
                    .error(R.mipmap.im_skin_icon_imageload_failed)//加载失败显示
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            // Corners are rounded on the loaded bitmap (radius 10) before it is
                            // shown, so the custom target sets the image itself instead of letting
                            // Glide draw into the view.
                            Bitmap bmp= ImageUtils.getRoundedCornerBitmap(resource, 10f);

                            viewHolder.ivMateResultAvater.setImageBitmap(bmp);
                        }
                    });

            // 用户昵称
            viewHolder.tvMateResultName.setText(doctorListBean.getDnRealName() + "");
            // 城市距离
            viewHolder.tvMateResultCity.setText(doctorListBean.getDnCity() + "");

            // The location string is a distance in km; an empty value shows "0m". Under 1 it is
            // scaled to metres, for example "0.5" gives 0.5*1000 = "500.0m", while "2.5" stays
            // "2.5km".
            if (TextUtils.isEmpty(doctorListBean.getDnLocation())) {
                viewHolder.tvMateResultDistance.setText("0m");
            } else {
                viewHolder.tvMateResultDistance.setText(Double.parseDouble(doctorListBean.getDnLocation()) < 1 ? (Double.parseDouble(doctorListBean.getDnLocation())*1000 + "m") : (Double.parseDouble(doctorListBean.getDnLocation()) + "km"));
            }

        // 关注状态
        viewHolder.ivFollow.setImageResource((UserCache.getInstance().getFollowStatus(doctorListBean.getId()) == 1) ? R.mipmap.icon_heart_click : R.mipmap.icon_heart_normal);

            // 在线状态
            viewHolder.ivMateResultStatus.setImageResource(doctorListBean.getDnOnlineStatus() == 1 ? R.drawable.img_icon_green : R.drawable.img_icon_gray);

            // 在线时间
            viewHolder.tvMateResultTime.setText(doctorListBean.getDnHours() + "小时");

            // 心境
           String skill = doctorListBean.getDnSkill();
           // Each returned string goes through Color.parseColor and becomes one equal-width colour
           // strip (width 0, weight 1). For example, three colours each fill a third of the row.
           String[] moodColor = UserInfo.getInstance().getUserMoodColor(skill);
            // The guide id is stored as a tag on the play button. Play clicks compare it with the
            // previous row, and follow callbacks use it to detect whether the holder has been
            // rebound to another guide.
            viewHolder.ivMateResultPlay.setTag(doctorListBean.getId());
            // 先清空
            viewHolder.llMateResultSkill.removeAllViews();
           for (int i = 0; i < moodColor.length; i++) {
               String color = moodColor[i];
               View view = new View(context);
               view.setBackgroundColor(Color.parseColor(color));
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
               view.setLayoutParams(params);
               ((ViewHolder) holder).llMateResultSkill.addView(view);
           }


            // Value 1 shows the audio player and hides the text; 0 shows the intro sentence
            // instead. Any other value keeps whatever visibility the recycled row had.
            if (doctorListBean.getDnIntroPointer() == 1) {
                ((ViewHolder) holder).llMateResultPlay.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvMateResultHeart.setVisibility(View.GONE);

                setPlayerListener(doctorListBean, viewHolder);


            } else if (doctorListBean.getDnIntroPointer() == 0) {
                ((ViewHolder) holder).tvMateResultHeart.setText(doctorListBean.getDnIntroSentence() + "");
                ((ViewHolder) holder).tvMateResultHeart.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).llMateResultPlay.setVisibility(View.GONE);
            }

            viewHolder.ivFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReqMark req = new ReqMark(doctorListBean.getId());

                    // The same endpoint is called for both follow and unfollow. The client works
                    // out which one happened from the cached user's followType before the call.
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/follow", new TransToJson(req), new StringCallback(doctorListBean.getId()) {
                        @Override
                        public void onSuccessL(String json, RespTrans t, int requestCode, Response response) {
                            if (t.isOk()) {
                                // requestCode is treated as the guide's id for the cache lookup
                                // and for the holder tag comparison below.
                                UserBean userBean = UserCache.getInstance().getUser(requestCode);
                                if (userBean.followType == 1) {
                                    // 取消关注成功
                                    userBean.followType = 0;
                                    // Decrementing is clamped at 0 so a stale cached count cannot
                                    // go negative.
                                    userBean.dnFollowCount--;
                                    if (userBean.dnFollowCount < 0)
                                        userBean.dnFollowCount = 0;

                                    Toast.makeText(context,"关注已取消", Toast.LENGTH_SHORT).show();
                                    // The request may finish after the holder has been recycled
                                    // for another guide, so the heart icon is only changed if the
                                    // tag still holds this guide's id.
                                    if (Integer.valueOf(requestCode).equals(((ViewHolder) holder).ivMateResultPlay.getTag()))
                                        ((ViewHolder) holder).ivFollow.setImageResource(R.mipmap.icon_heart_normal);

                                    UserCache.getInstance().deleteFollow(requestCode);
                                } else {
                                    // 关注成功
                                    userBean.followType = 1;
                                    userBean.dnFollowCount++;
                                    Toast.makeText(context,"关注成功", Toast.LENGTH_SHORT).show();

                                    if (Integer.valueOf(requestCode).equals(((ViewHolder) holder).ivMateResultPlay.getTag()))
                                        ((ViewHolder) holder).ivFollow.setImageResource(R.mipmap.icon_heart_click);

                                    UserCache.getInstance().addFollow(requestCode);
                                }

                                // Persists the changed followType and count, so they survive
                                // beyond the in-memory cache.
                                userBean.deleteAndSaveToDB();
                            } else {
                                Toast.makeText(context, t.errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onErrorL(int requestCode, Response response) {
                            super.onErrorL(requestCode, response);
                        }
                    });
                }
            });
        
    }

    /**
     * 简介语音播放
     * @param doctorListBean
     * @param viewHolder
     */
    private void setPlayerListener(final RespGuiderList.DoctorListBean doctorListBean, final ViewHolder viewHolder) {
        viewHolder.ivMateResultPlay.setOnClickListener(new View.OnClickListener() {
            // Created on the main thread, so progress values posted from the polling thread are
            // applied to the ProgressBar on the UI thread. Updates stop once the shared player is
            // cleared.
            private Handler playHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (mediaPlayer != null)
                        viewHolder.pbMateResultPlay.setProgress(msg.what);
                }
            };
            @Override
            public void onClick(final View v) {
                // A tap on a different row than the one last played always starts this row, and
                // play() stops the other row first. A tap on the same row toggles between stop and
                // play.
                if (preImageView != null && !v.getTag().equals(preImageView.getTag())) {
                    play((ImageView)v);
                } else {
                    // 判断是播放还是停止播放
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        stopPlay();
                    } else { // 无播放
                        play((ImageView)v);
                    }

                }
            }

            private void play(final ImageView v) {
                // Stops and releases any current player first, so at most one audio plays across
                // the list.
                stopPlay();

                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(doctorListBean.getDnIntroAudioUrl());// 播放音频路径
                    mediaPlayer.setVolume(1, 1);
                    // Preparation is asynchronous, so the listeners set after this call still
                    // apply; start happens in onPrepared.
                    mediaPlayer.prepareAsync();// 准备 就绪

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // If another play started while this one was preparing, mediaPlayer
                            // now points to the newer player. This stale one is released and must
                            // not start.
                            if (mp != mediaPlayer) {
                                mp.release();
                                return;
                            }
                            // 开始播放
                            mediaPlayer.start();

                            preProgressBar = viewHolder.pbMateResultPlay;
                            preImageView = v;


                            v.setImageResource(R.mipmap.icon_xq_pause);

                            // The maximum is the duration in milliseconds, matching the
                            // getCurrentPosition values the polling thread sends.
                            viewHolder.pbMateResultPlay.setMax(mediaPlayer.getDuration());

                            // 更新播放进度
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        // Polls continuously while audio plays and stops when the
                                        // player is stopped or cleared; any exception from a
                                        // released player ends the loop.
                                        while (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            Message message = Message.obtain();
                                            message.what = mediaPlayer.getCurrentPosition();
                                            playHandler.sendMessage(message);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    });

                    // 播放结束监听
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Natural end of audio: the player is released and cleared, then this
                            // row's progress and icon are reset the same way stopPlay does it.
                            mediaPlayer.seekTo(0);
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;

                            viewHolder.pbMateResultPlay.setProgress(0);
                            v.setImageResource(R.mipmap.icon_xq_play);
                        }
                    });

                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled, so the completion
                            // listener is not called for it. The row UI is reset only if the
                            // failing player is still the current one.
                            mp.release();
                            if (mp == mediaPlayer) {
                                mediaPlayer = null;
                                viewHolder.pbMateResultPlay.setProgress(0);
                                v.setImageResource(R.mipmap.icon_xq_play);
                            }
                            return true;
                        }
                    });

                } catch (Exception e) {
                    // Reached when the data source is rejected. The new player is released and
                    // cleared so isPLaying and stopPlay see no player.
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return results.size();
    }



    /**
     * Redraws all rows. The previous list is dropped, not merged.
     */
    public void setData(List<RespGuiderList.DoctorListBean> doctorList) {
        results = doctorList;
        notifyDataSetChanged();
    }

    public boolean isPLaying() {
        // False when no player exists.
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    public void stopPlay() {
        // Acts only while audio is actually playing; afterwards it clears the shared player and
        // resets the last started row's progress to 0 and icon to play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            if (preProgressBar != null)
                preProgressBar.setProgress(0);
            if (preImageView != null)
                preImageView.setImageResource(R.mipmap.icon_xq_play);


        }
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        ImageView ivMateResultAvater;
        ImageView ivMateResultStatus;
        TextView tvMateResultName;
        ImageView ivFollow;
        TextView tvMateResultHeart;

        TextView tvMateResultCity;
        TextView tvMateResultDistance;
        TextView tvMateResultTime;

        LinearLayout llMateResultSkill;

        LinearLayout llMateResultPlay;
        ImageView ivMateResultPlay;
        ProgressBar pbMateResultPlay;
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ivMateResultAvater = (ImageView)itemView.findViewById(R.id.iv_mate_result);
            ivMateResultStatus = (ImageView)itemView.findViewById(R.id.iv_status);
            tvMateResultName = (TextView)itemView.findViewById(R.id.tv_mate_result_name);
            tvMateResultHeart = (TextView)itemView.findViewById(R.id.tv_mate_result_heart);
            tvMateResultTime = (TextView)itemView.findViewById(R.id.tv_mate_result_time);
            llMateResultSkill = (LinearLayout)itemView.findViewById(R.id.ll_mate_result_skill);
            tvMateResultCity = (TextView)itemView.findViewById(R.id.tv_mate_result_city);
            tvMateResultDistance = (TextView)itemView.findViewById(R.id.tv_mate_result_distance);
            ivFollow = (ImageView)itemView.findViewById(R.id.iv_follow);
            llMateResultPlay = (LinearLayout)itemView.findViewById(R.id.ll_play);
            ivMateResultPlay = (ImageView)itemView.findViewById(R.id.iv_play);
            pbMateResultPlay = (ProgressBar)itemView.findViewById(R.id.pb_play);
         }

        /**
         * The position is captured at bind time and read from results when clicked. The tap opens
         * GuiderActivity with that guide's id, the "pipei" flag set to 1, and the adapter's
         * serviceType.
         */
        public void setListener(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 匹配向导界面
                    Intent intent= new Intent(context, GuiderActivity.class);
                    intent.putExtra("doctorId",results.get(position).getId());
                    intent.putExtra("pipei", 1);
                    intent.putExtra("serviceType", serviceType);
                    context.startActivity(intent);

                }
            });
        }


    }
}
