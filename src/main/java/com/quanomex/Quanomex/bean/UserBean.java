/*
 * Holds one user's profile as public fields and adds helpers that store it, derive status flags
 * and show it in Android views. getValues builds the row that saveToDB, updateDB and
 * deleteAndSaveToDB write to the "user" table, and the Cursor constructor reads those columns back
 * by position. Most display methods return this, so calls can be chained. displayBlackRoomName,
 * displayPlay, displayPlayIcon and displayStealth read the logged-in user from AppConfig.userBean,
 * so it must be set before they run. registerPush binds the user's id and role tag to JPush.
 */
package com.quanomex.Quanomex.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.ImageLoadRoundUtils;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.user.CustomTag;
import com.quanomex.Quanomex.user.Topic;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserBean implements Serializable, IRespDataTransPacket {

    /**
     * Values of dnRole. isGuider and isUser compare against these, so a role other than 0 or 1 is
     * neither.
     */
    public static final int role_user = 0;
    public static final int role_guider = 1;

    public static final int LOGIN_APP = 0;
    public static final int LOGIN_WX = 1;
    public static final int LOGIN_QQ = 2;


    /**
     * Values of dnBaseinfoStatus. baseInfoCompleted is true only for OK.
     */
    public static final int DNBASEINFOSTATUS_NO = 0;
    public static final int DNBASEINFOSTATUS_OK = 1;
    /**
     * Values of dnSoulinfoStatus. soulInfoCompleted needs Through, while soulInfoCommited accepts
     * any value above NotSubmit.
     */
    public static final int SoulinfoStatusTypeNotSubmit = 0;
    public static final int SoulinfoStatusTypeChecking = 1;
    public static final int SoulinfoStatusTypeThrough = 2;
    public static final int SoulinfoStatusTypeNotThrough = 3;
    public int dnSoulinfoStatus;
    public int dnBaseinfoStatus;

    public String dnHeartAudio;
    public int dnHeartSwitch;

    public int loginType;
    /**
     * Static, so one phone number is shared by every UserBean instance, and setting it through any
     * bean changes it for all.
     */
    public static String dnTele;

    public int dnLoginRole;
    /**
     * Not read anywhere in this class.
     */
    @Deprecated
    public boolean dnCompleted;
    public String dnServiceAddress;

    public String dnArea;
    public String dnCity;

    public int dnWbType;

    public int dnCountAmount;
    public int dnCrtTp;
    public int dnFollowCount;
    public long dnTime;

    public String dnToken;
    public String dnAccessToken;

    public int dnImSwitch;

    /**
     * Values of dnImSwitch. displayStealth compares the logged-in user's switch with OPEN.
     */
    public static final int IM_SWITCH_OPEN = 1;
    public static final int IM_SWITCH_CLOSE = 0;

    public String dnPhotoIdStr;
    public String dnExtrKv;
    public double dnDiscount;

    public String dnIp;
    public int dnPort;

    public int dnOrganId;
    public int dnExpr;

    public long dnAmount;

    public int dnMatchPer;


    /**
     * 0 is normal, 1 blocks login and 2 is read-only, going by notAllowLogin, isReadOnly and
     * isAccountExcep.
     */
    public int dnFreeze;


    public String dnMbtiRt;
    public String dnMbtiStr;

    /**
     * With the -1 defaults isEffective stays false until both ids are given positive values.
     */
    public int dnAccountId = -1;
    public int dnUserId = -1;
    public String dnPhotoUrl = "";
    public String dnRealHeadImg = "";

    /**
     * Nested profile copy. updateFromInfo copies fields from it and getServicePrice reads its
     * price map.
     */
    public UserBean dnInfo;

    public int dnSex;
    public String dnOpenId;
    /**
     * Default nickname, kept until a parsed or stored value replaces it.
     */
    public String dnNickName = "无名氏";
    public String dnRealName = "";
    public int followType;
    public int dnAge;

    public int dnHeadImg;
    public int dnEmotion;
    public int dnRole;
    public int dnDoctorType;
    public String dnSkill;

    public String dnSentiment;

    public String dnFeeling;
    public String dnHeart;

    public int dnAptitudeType;
    public int dnLevel;

    public String dnSeat;
    public String dnJob;
    public String dnTopic;
    public String dnPurpose;
    public String dnLifePhoto;

    public String dnPersonalIntroduction;

    public int dnHeadSwitch;

    /**
     * Values of dnHeadSwitch: 1 shows the uploaded photo, 0 shows a bundled avatar chosen by
     * UserInfo.
     */
    public  final int dnAvatarSwitch_real = 1;
    public  final int dnAvatarSwitch_virtual = 0;


    public String lifePhoto;



    public int dnDistance;
    /**
     * getServicePrice reads the copy on dnInfo, not this field.
     */
    public Map<String, Integer> dnPrice;


    public String dnQQAccessToken;

    public String dnSkillDetail;

    /**
     * Inserts a new row built from getValues into the "user" table.
     */
    @JSONField(serialize = false)
    public void saveToDB() {
        ContentValues cv = getValues();
        SQLiteUtil.getInstance().execInsert("user",
                cv);
    }

    /**
     * Rewrites the row for dnUserId with every column getValues produces.
     */
    @JSONField(serialize = false)
    public void updateDB() {
        ContentValues cv = getValues();
        SQLiteUtil.getInstance().execUpdate("user",
                cv, dnUserId);
    }

    /**
     * Adds this bean to UserCache first. It then deletes any row with this id before inserting, so
     * the stored row matches this object whether or not one existed.
     */
    @JSONField(serialize = false)
    public void deleteAndSaveToDB() {
        UserCache.getInstance().addUser(this);
        ContentValues cv = getValues();
        SQLiteUtil.getInstance().execDeleteRow(
                "user", "id",
                TextUtils.StringValueOf(dnUserId));
        SQLiteUtil.getInstance().execInsert("user",
                cv);
    }

    /**
     * openId and skill are written as "" when TextUtils reports them empty. Other strings go in as
     * they are. The Cursor constructor reads columns 1 to 18 in the same order these puts are made
     * after id.
     */
    @JSONField(serialize = false)
    private ContentValues getValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", dnUserId);
        cv.put("accountId", dnAccountId);
        cv.put("avatar", dnHeadImg);
        cv.put("avatarUrl", dnPhotoUrl);
        cv.put("nickName", dnNickName);
        cv.put("sex", dnSex);
        if (TextUtils.isEmpty(dnOpenId))
            cv.put("openId", "");
        else
            cv.put("openId", dnOpenId);
        cv.put("age", dnAge);
        cv.put("emotion", dnEmotion);
        cv.put("role", dnRole);
        cv.put("certificated", dnAptitudeType);
        if (TextUtils.isNotEmpty(dnSkill))
            cv.put("skill", dnSkill);
        else
            cv.put("skill", "");
        cv.put("expr", dnExpr);
        cv.put("level", dnLevel);
        cv.put("type", dnDoctorType);
        cv.put("followType", followType);
        cv.put("realName", dnRealName);
        cv.put("skillDetail", dnSkillDetail);
        cv.put("headSwitch", dnHeadSwitch);
        return cv;
    }

    @Override
    @JSONField(serialize = false)
    public String toString() {
        // Uses fastjson, so the text lists the bean's serializable fields rather than a fixed
        // format.
        return JSON.toJSONString(this);
    }

    public boolean isGuider() {
        return dnRole == role_guider;
    }

    public boolean isUser() {
        return dnRole == role_user;
    }

    /**
     * followType 1 means followed. It is stored in the user row and read back from column 15.
     */
    public boolean isFollowing() { return followType == 1; }

    // Ordinary users always show the virtual avatar
    public boolean isRealSwitch(){
        // Side effect: an ordinary user's dnHeadSwitch is forced to 0 here. getValues then stores
        // it, so such a user never reports a real avatar.
        if (isUser()) {
            dnHeadSwitch = dnAvatarSwitch_virtual;
        }
        return dnHeadSwitch == dnAvatarSwitch_real;
    }
    public boolean baseInfoCompleted() {
        return dnBaseinfoStatus == DNBASEINFOSTATUS_OK;
    }
    public boolean soulInfoCompleted() {
        return dnSoulinfoStatus == SoulinfoStatusTypeThrough;
    }

    /**
     * Any status above 0 counts as submitted, so checking, approved and rejected all return true.
     */
    public boolean soulInfoCommited() {
        return dnSoulinfoStatus > SoulinfoStatusTypeNotSubmit;
    }

    public UserBean displayFollowCount(TextView view) {
        view.setText(dnFollowCount + "");
        return this;
    }

    // Masks the middle digits of the phone number
    public String getDisplayPhone(){
        // Expects at least 11 characters, for example 13812345678 gives 138****5678. substring
        // throws on a shorter non-empty number.
        return TextUtils.isEmpty(dnTele)? "" : dnTele.substring(0,3) + "****" + dnTele.substring(7,11);
    }

    public void displayAvatar(ImageView imageView) {
        displayAvatar(imageView, null);
    }

    /**
     * The photo URL is used only when it is non-empty and either enforce is set or the real-avatar
     * switch is on. Otherwise a bundled drawable chosen by UserInfo is used. A null context loads
     * with the loader's defaults. A context adds rounded options with avatar_default as
     * placeholder.
     */
    public void displayAvatar(ImageView imageView, Context context, boolean enforce) {
        String uri;
        if ((enforce || dnHeadSwitch == dnAvatarSwitch_real) && TextUtils.isNotEmpty(dnPhotoUrl)) {
            uri = dnPhotoUrl;
        }else{
            uri = "drawable://" + UserInfo.getInstance().getTransUserAvatar(this);
        }
        if (context == null) {
            ImageLoader.getInstance().displayImage(uri, imageView);
        } else {
            ImageLoader.getInstance()
                    .displayImage(
                            uri,
                            imageView,
                            ImageLoadRoundUtils.getDisplayImageOptions(context, R.mipmap.avatar_default, 200));
        }
    }

    public void displayAvatar(ImageView imageView, Context context) {
        displayAvatar(imageView, context, false);
    }
    
    /**
     * Always uses a bundled drawable from UserInfo and ignores dnPhotoUrl.
     */
    public void displayBigAvatar(ImageView imageView, Context context) {
        String uri = "drawable://" + UserInfo.getInstance().getBigAvatar(this);
        if (context == null) {
            ImageLoader.getInstance().displayImage(uri, imageView);
        } else {
            ImageLoader.getInstance()
                    .displayImage(
                            uri,
                            imageView,
                            ImageLoadRoundUtils.getDisplayImageOptions(context, R.mipmap.avatar_default, 200));
        }
    }

    public UserBean displayAvatarBg(ImageView imageView) {
        int userAvatarBgResId = UserInfo.getInstance().getUserAvatarBg(this);
        // A resource id of 0 or less means no background, so the view is hidden.
        if (userAvatarBgResId > 0) {
            imageView.setImageResource(userAvatarBgResId);
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
        }
        return this;
    }


    public String getUserAvatarBgColor() {
        return UserInfo.getInstance().getUserAvatarBgColor(this);
    }

    public UserBean displayLevel(ImageView imageView) {
        // Only guiders get a badge. dnDoctorType 1 to 4 picks a colour, and any other type keeps
        // the type-1 badge.
        if (this.isGuider()) {
            imageView.setVisibility(View.VISIBLE);
            int resId = R.mipmap.chat_user_lv_g;
            switch (dnDoctorType){
                case 1:
                    resId = R.mipmap.chat_user_lv_g;
                    break;
                case 2:
                    resId = R.mipmap.chat_user_lv_b;
                    break;
                case 3:
                    resId = R.mipmap.chat_user_lv_r;
                    break;
                case 4:
                    resId = R.mipmap.chat_user_lv_y;
                    break;
            }
            imageView.setImageResource(resId);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return this;
    }

    public UserBean displayMoodRing(MoodRing moodRing) {
        String [] ringArray;
        // Guiders are coloured by their skill string, other users by their emotion number turned
        // into text.
        if (isGuider()) {
            ringArray = UserInfo.getInstance().getUserMoodColor(dnSkill);
        }else{
            ringArray = UserInfo.getInstance().getUserMoodColor(dnEmotion +"");
        }
        moodRing.setRingArray(ringArray);
        return this;
    }

    @Deprecated
    public void displayNickName(TextView view) {
        view.setText(dnNickName);
    }
    public void displayUserName(TextView view, boolean teaching) {
        // teaching shows the real name for every role, unlike getUserName, which uses it only for
        // guiders.
        if (teaching) {
            view.setText(dnRealName);
        } else {
            view.setText(dnNickName);
        }
    }

    public String getUserName(boolean teaching) {
        if (teaching && isGuider()) {
            return dnRealName;
        }else{
            return dnNickName;
        }
    }

    public void displayUserName(TextView view) {
        displayUserName(view, false);
    }


    public Map<String, Integer> getServicePrice(){
        // Returns the nested map itself, or a new empty map when dnInfo or its prices are absent,
        // so the result is never null.
        if(dnInfo != null && dnInfo.dnPrice != null)
            return dnInfo.dnPrice;
        else
            return new HashMap<String, Integer>();
    }

    public UserBean displayCertificated(ImageView imageView) {
        // The badge is visible only for guiders, but the image is set for everyone. The mapping is
        // not in order: 0 and 1 share lv_1, 4 to 7 use lv_6 to lv_9, 8 and 9 use lv_4 and lv_5,
        // and unknown types keep lv_1.
        imageView.setVisibility(this.isGuider() ?  View.VISIBLE :  View.GONE);
        int resId = R.mipmap.chat_user_job_lv_1;
        switch (dnAptitudeType){
            case 0:
                resId = R.mipmap.chat_user_job_lv_1;
                break;
            case 1:
                resId = R.mipmap.chat_user_job_lv_1;
                break;
            case 2:
                resId = R.mipmap.chat_user_job_lv_2;
                break;
            case 3:
                resId = R.mipmap.chat_user_job_lv_3;
                break;
            case 4:
                resId = R.mipmap.chat_user_job_lv_6;
                break;
            case 5:
                resId = R.mipmap.chat_user_job_lv_7;
                break;
            case 6:
                resId = R.mipmap.chat_user_job_lv_8;
                break;
            case 7:
                resId = R.mipmap.chat_user_job_lv_9;
                break;
            case 8:
                resId = R.mipmap.chat_user_job_lv_4;
                break;
            case 9:
                resId = R.mipmap.chat_user_job_lv_5;
                break;
        }
        imageView.setImageResource(resId);
        return this;
    }


    public void updateLoginRole(){
        // Logs in as a guider only when the profile role is guider and the app-wide
        // MyApplication.isGuider flag is also set.
        if ( dnRole == role_guider && MyApplication.isGuider) {
            dnLoginRole = role_guider;
        }else{
            dnLoginRole = role_user;
        }
    }

    public boolean isEffective(){
        // Both ids must be positive, so the -1 defaults or a zero fail.
        if(dnUserId > 0 && dnAccountId > 0)
            return  true;
        else
            return false;
    }

    // Fills in fields from the nested info object; text fields only when still empty
    public UserBean updateFromInfo(){
        // Does nothing when dnInfo is null. The numeric and switch fields are overwritten even
        // when the nested value is 0. The text fields are filled only when empty here.
        if(dnInfo != null){
            dnDoctorType = dnInfo.dnDoctorType;
            dnFollowCount = dnInfo.dnFollowCount;
            dnAptitudeType = dnInfo.dnAptitudeType;
            dnSoulinfoStatus = dnInfo.dnSoulinfoStatus;
            dnBaseinfoStatus = dnInfo.dnBaseinfoStatus;
            dnHeadSwitch = dnInfo.dnHeadSwitch;
            if(TextUtils.isEmpty(dnRealName))
                dnRealName = dnInfo.dnRealName;
            if(TextUtils.isEmpty(dnArea))
                dnArea = dnInfo.dnArea;
            if(TextUtils.isEmpty(dnPhotoUrl))
                dnPhotoUrl = dnInfo.dnPhotoUrl;
            if(TextUtils.isEmpty(dnRealHeadImg))
                dnRealHeadImg = dnInfo.dnRealHeadImg;
        }
        return this;
    }

    public String getStudyDisplayName(){
        // An empty real name falls back to the nickname, for example "" and "Tom" give "Tom".
        if(TextUtils.isNotEmpty(dnRealName))
            return dnRealName;
        else
            return dnNickName;
    }

    public void displayBlackRoomName(TextView view){
        // Needs AppConfig.userBean to be set. A self marker is appended when this bean is the
        // logged-in user.
        if(dnUserId == AppConfig.userBean.dnUserId){
            view.setText(replaceBlank(dnNickName) + "(我)");
        }else{
            view.setText(replaceBlank(dnNickName));
        }
    }

    /**
     * Returns its argument unchanged, including null.
     */
    public static String replaceBlank(String str){
        return str;
    }

    public UserBean() {
        // Starts the introduction as "" rather than null.
        dnPersonalIntroduction = "";
    }

    public UserBean(Cursor cursor) {
        // Reads by position starting at column 1, so dnUserId is not set here and keeps its -1
        // default. A negative stored avatar index is clamped to 0.
        dnAccountId = cursor.getInt(1);
        dnHeadImg = cursor.getInt(2);
        dnHeadImg = dnHeadImg < 0? 0 : dnHeadImg;
        dnPhotoUrl = cursor.getString(3);
        dnNickName = cursor.getString(4);
        dnSex = cursor.getInt(5);
        dnOpenId = cursor.getString(6);
        dnAge = cursor.getInt(7);
        dnEmotion = cursor.getInt(8);
        dnRole = cursor.getInt(9);
        dnAptitudeType = cursor.getInt(10);
        dnSkill = cursor.getString(11);
        dnExpr = cursor.getInt(12);
        dnLevel = cursor.getInt(13);
        dnDoctorType = cursor.getInt(14);
        followType = cursor.getInt(15);
        dnRealName = cursor.getString(16);
        dnSkillDetail = cursor.getString(17);
        dnHeadSwitch = cursor.getInt(18);
    }

    public UserBean displayCity(TextView view){
       return  displayCity(view,false);
    }
    public UserBean displayCity(TextView view,boolean isLocation){
        // isLocation only adds a leading space before the city.
        if(isLocation){
            view.setText(" "+dnCity);
        }else{
            view.setText(dnCity);
        }

        return this;
    }

    public UserBean displayDistance(TextView view){
        // Integer division truncates: 999 gives "999m", 1500 gives "1km" and 2999 gives "2km".
        if(dnDistance < 1000){
            view.setText(dnDistance+"m");
        }else{
            view.setText(dnDistance/1000+"km");
        }
        return this;
    }

    public UserBean displayMajiaAvatar(ImageView imageView, Context context,int type) {
        String uri;
        // Type 1 shows a guider's photo when it exists. Otherwise isRealSwitch decides, which also
        // forces ordinary users onto the bundled avatar as a side effect.
        if (type == 1 && isGuider() && TextUtils.isNotEmpty(dnPhotoUrl)) {
            uri = dnPhotoUrl;
        }else{
            if (isRealSwitch()) {
                uri = dnPhotoUrl;
            }else {
                uri = "drawable://" + UserInfo.getInstance().getTransUserAvatar(this);
            }
        }
        if (context == null) {
            ImageLoader.getInstance().displayImage(uri, imageView);
        } else {
            ImageLoader.getInstance()
                    .displayImage(
                            uri,
                            imageView,
                            ImageLoadRoundUtils.getDisplayImageOptions(context, R.mipmap.avatar_default, 200));
        }
        return this;
    }

    public UserBean displayMajiaName(TextView textView,int type) {
        // Type 1 shows a guider's real name. Every other case shows the nickname.
        if (type == 1 && isGuider()  ) {
            textView.setText(dnRealName);
        }else{
            textView.setText(dnNickName);}
        return this;
    }

    /**
     * dnSkillDetail is parsed as a JSON object whose values are string lists. All lists are joined
     * in the map's iteration order and the keys are dropped. Empty text gives an empty list.
     */
    public List<String> getSkillDetail(){
        List<String> detailList = new ArrayList();
        if(TextUtils.isNotEmpty(dnSkillDetail)){
            Map<Integer,List<String>> map = (Map) JSON.parse(dnSkillDetail);
            Iterator<List<String>> iterator = map.values().iterator();
            while (iterator.hasNext()){
                List<String> value = iterator.next();
                detailList.addAll(value);
            }
        }
        return detailList;
    }


    public UserBean displayDesc(TextView view){
        if(isGuider()){
            // Both roles show the same dnHeart text.
            view.setText(dnHeart);
        }else{
            view.setText(dnHeart);
        }
        return this;
    }

    /**
     * For example, user id 42 gives the alias "dn_42".
     */
    private String getAliasName() {
        return "dn_" + dnUserId;
    }

    /**
     * Always exactly one tag: "dn_user" for role 0 and "dn_doctor" for any other role.
     */
    private Set<String> getTags() {
        Set<String> tags = new HashSet<>();

        String roleTag;
        if (isUser()) {
            roleTag = "dn_user";
        } else {
            roleTag = "dn_doctor";
        }
        tags.add(roleTag);



        return tags;
    }

    /**
     * Alias and tags are sent as two separate JPush calls. Both results are only logged, so a
     * failure is not retried or reported to the caller.
     */
    public void registerPush(final Context context) {
        JPushInterface.setAlias(context, getAliasName(), new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.i("registerPush", "gotResult: i" + i + "\n s" + s + "\n set" + set);
            }
        });
        JPushInterface.setTags(context, getTags(), new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.i("registerPush", "gotResult: i" + i + "\n s" + s + "\n set" + set);
            }
        });
    }

    public boolean isReadOnly(){
        return  dnFreeze == 2;
    }

    public boolean notAllowLogin(){
        return  dnFreeze == 1;
    }

    /**
     * Any nonzero freeze state counts, which covers both blocked login and read-only.
     */
    public boolean isAccountExcep(){
        return dnFreeze != 0;
    }

    public void displayPlay(ImageView ivPlay,UserBean chatUserBean){
        // When chatUserBean is the logged-in user, only the logged-in user's switch matters. For
        // anyone else, this bean needs the switch on and a non-empty audio value.
        if(chatUserBean.dnUserId == AppConfig.userBean.dnUserId){
            if(AppConfig.userBean.dnHeartSwitch == 0)
                ivPlay.setVisibility(View.GONE);
            else
                ivPlay.setVisibility(View.VISIBLE);
        }else{
            if(dnHeartSwitch==0 || TextUtils.isEmpty(dnHeartAudio)){
                ivPlay.setVisibility(View.GONE);
            }else{
                ivPlay.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Ignores this bean and follows only the logged-in user's switch.
     */
    public void displayPlayIcon(ImageView ivPlay){
        if(AppConfig.userBean.dnHeartSwitch == 1){
            ivPlay.setVisibility(View.VISIBLE);
        }else{
            ivPlay.setVisibility(View.GONE);
        }

    }
    /**
     * Ignores this bean. The stealth row is shown only when the logged-in user's IM switch is
     * open.
     */
    public void displayStealth(RelativeLayout rlStealth){
        if(AppConfig.userBean.dnImSwitch == IM_SWITCH_OPEN){
            rlStealth.setVisibility(View.VISIBLE);

        }else{
            rlStealth.setVisibility(View.GONE);
        }
    }


    /**
     * Each extra key-value entry becomes one CustomTag, in the key set's iteration order. Values
     * are cast to String, so a non-string JSON value throws ClassCastException.
     */
    public List<CustomTag> getUserCustomTag() {
        Map<String ,Object> customMap = getExtrKvMap();
        List<CustomTag> customTags = new ArrayList<>();
        if(customMap!=null && customMap.size()>0){
            Set<String> stringSet = customMap.keySet();
            Object [] keyArray = stringSet.toArray();
            for (int i = 0; i < customMap.size(); i++) {
                CustomTag customTag = new CustomTag();
                customTag.key = (String) keyArray[i];
                customTag.value = (String) customMap.get(keyArray[i]);
                customTags.add(customTag);
            }
        }
        return customTags;
    }
    public Map<String ,Object> getExtrKvMap (){
        // The parsed map goes back unchanged. getUserCustomTag checks it for null and empty.
        Map<String ,Object> customMap = JSON.parseObject(dnExtrKv,Map.class);
        return customMap;
    }
      public List<Topic> getUserPurpose(){
          List<Topic> topicList = new ArrayList<>();
          // The empty list is replaced by the parse result, so callers get whatever parseArray
          // returns for dnPurpose.
          topicList = JSON.parseArray(dnPurpose,Topic.class);
          return topicList;
      }
    public List<Topic> getUserTopic(){
        List<Topic> topicList = new ArrayList<>();
        // As with getUserPurpose, the result of parsing dnTopic is returned as is.
        topicList = JSON.parseArray(dnTopic,Topic.class);
        return topicList;
    }

}
