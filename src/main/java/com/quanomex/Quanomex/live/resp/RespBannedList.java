/*
 * Holds a live-room response whose dnJurlist carries user records, and lets views show each
 * record's avatar, avatar halo and mood ring. Field names mirror the keys of the sample response
 * in the comment above the fields, and keys that arrive null there are typed Object. dnTv reuses
 * RespMyLiveList.DnTVlistBean, so that class's audience and status helpers apply here too. Each
 * DnJurlistBean method reads only its own fields plus lookups on the UserInfo singleton, and
 * changes none of those fields, so the methods can be called in any order once the fields are
 * filled.
 */
package com.quanomex.Quanomex.live.resp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quanomex.Quanomex.Constants.ImageLoadRoundUtils;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RespBannedList {

    /**
     * dnLiveAudience : 0
     * gifylist : null
     * dnChannelKey : null
     * dnTvJurisdiction : null
     * dnUserTv : null
     * dnTv : null
     * dnOrderList : null
     * dnJurlist : [{"dnAge":0,"dnAmount":0,"dnAnonymousId":null,"dnAptitudeType":0,"dnArea":null,"dnAreaColors":null,"dnBaseinfoStatus":0,"dnCity":null,"dnCrtTp":0,"dnDiscount":0,"dnDistance":0,"dnDoctorType":0,"dnEmotion":0,"dnFollowCount":0,"dnFreeze":0,"dnHeadImg":0,"dnHeadSwitch":0,"dnHeart":null,"dnHeartAudio":null,"dnHeartSwitch":null,"dnLevel":0,"dnLifePhoto":null,"dnPhotoUrl":null,"dnPrice":null,"dnRealHeadImg":null,"dnRealName":null,"dnRepFzTime":0,"dnRole":0,"dnServiceAddress":null,"dnSex":0,"dnSkill":"","dnSoulinfoStatus":0,"dnSubSubzone":0,"dnUserId":3764,"dnWbType":0}]
     * dnTVlist : null
     */

    public int dnLiveAudience;
    public Object gifylist;
    public Object dnChannelKey;
    public Object dnTvJurisdiction;
    public Object dnUserTv;
    public RespMyLiveList.DnTVlistBean dnTv;
    public Object dnOrderList;
    public Object dnTVlist;
    /**
     * One entry per user; stays null unless the response fills it, so callers must check before
     * iterating.
     */
    public List<DnJurlistBean> dnJurlist;

    /**
     * One user record; only dnEmotion, dnHeadImg, dnPhotoUrl, dnRole and dnSkill feed the display
     * methods below.
     */
    public static class DnJurlistBean {
        /**
         * dnAge : 0
         * dnAmount : 0
         * dnAnonymousId : null
         * dnAptitudeType : 0
         * dnArea : null
         * dnAreaColors : null
         * dnBaseinfoStatus : 0
         * dnCity : null
         * dnCrtTp : 0
         * dnDiscount : 0
         * dnDistance : 0
         * dnDoctorType : 0
         * dnEmotion : 0
         * dnFollowCount : 0
         * dnFreeze : 0
         * dnHeadImg : 0
         * dnHeadSwitch : 0
         * dnHeart : null
         * dnHeartAudio : null
         * dnHeartSwitch : null
         * dnLevel : 0
         * dnLifePhoto : null
         * dnPhotoUrl : null
         * dnPrice : null
         * dnRealHeadImg : null
         * dnRealName : null
         * dnRepFzTime : 0
         * dnRole : 0
         * dnServiceAddress : null
         * dnSex : 0
         * dnSkill :
         * dnSoulinfoStatus : 0
         * dnSubSubzone : 0
         * dnUserId : 3764
         * dnWbType : 0
         */

        public int dnAge;
        public int dnAmount;
        public Object dnAnonymousId;
        public int dnAptitudeType;
        public Object dnArea;
        public Object dnAreaColors;
        public int dnBaseinfoStatus;
        public Object dnCity;
        public int dnCrtTp;
        public int dnDiscount;
        public int dnDistance;
        public int dnDoctorType;
        public int dnEmotion;
        public int dnFollowCount;
        public int dnFreeze;
        public int dnHeadImg;
        public int dnHeadSwitch;
        public Object dnHeart;
        public Object dnHeartAudio;
        public Object dnHeartSwitch;
        public int dnLevel;
        public Object dnLifePhoto;
        public String dnNickName;
        public String dnPhotoUrl;
        public Object dnPrice;
        public Object dnRealHeadImg;
        public Object dnRealName;
        public int dnRepFzTime;
        public int dnRole;
        public Object dnServiceAddress;
        public int dnSex;
        public String dnSkill;
        public int dnSoulinfoStatus;
        public int dnSubSubzone;
        public int dnUserId;
        public int dnWbType;

        /**
         * 获取头像
         *
         * @param showAvatar 是否优先显示图片头像
         */
        public void displayAvatar(ImageView ivAvatar, Context context, boolean showAvatar) {
            String uri;
            // A photo URL is used only when the caller asks for it and the URL is non-empty;
            // otherwise the built-in avatar chosen by dnHeadImg is shown.
            if (showAvatar && TextUtils.isNotEmpty(dnPhotoUrl)) {
                uri = dnPhotoUrl;
            } else {
                uri = "drawable://" + UserInfo.getInstance().getTransUserAvatar(dnHeadImg);
            }
            // Without a Context the rounded display options can't be built, so the image loads
            // with the loader's default options.
            if (context == null) {
                ImageLoader.getInstance().displayImage(uri, ivAvatar);
            } else {
                ImageLoader.getInstance().displayImage(uri, ivAvatar, ImageLoadRoundUtils.getDisplayImageOptions(context, R.mipmap.avatar_default, 200));
            }
        }

        /**
         * 获取头像背景光环
         */
        public void displayAvatarBg(ImageView ivAvatarBg) {
            int imgRes = UserInfo.getInstance().getUserAvatarBg(dnEmotion);
            // Resource ids are positive, so a result of 0 or less means no halo, and the view is
            // set to GONE so it takes no layout space.
            if (imgRes > 0) {
                ivAvatarBg.setImageResource(imgRes);
                ivAvatarBg.setVisibility(View.VISIBLE);
            } else {
                ivAvatarBg.setVisibility(View.GONE);
            }
        }

        public void displayMoodRing(MoodRing moodRing) {
            String[] ringArray;
            // Guiders colour the ring by their dnSkill string and everyone else by dnEmotion
            // turned into text; for example, emotion 3 becomes the key "3".
            if (isGuider()) {
                ringArray = UserInfo.getInstance().getUserMoodColor(dnSkill);
            } else {
                ringArray = UserInfo.getInstance().getUserMoodColor(dnEmotion + "");
            }
            moodRing.setRingArray(ringArray);
        }

        /**
         * True only when dnRole equals UserBean.role_guider; any other role takes the emotion path
         * in displayMoodRing.
         */
        private boolean isGuider() {
            return dnRole == UserBean.role_guider;
        }
    }
}
