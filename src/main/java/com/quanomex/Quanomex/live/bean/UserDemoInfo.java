/*
 * Adapts a UserBean to the gift module's UserInfoI. Name, id and face are read from the wrapped
 * bean, and each display call is handed to the bean's own method of the same name.
 */
package com.quanomex.Quanomex.live.bean;

import android.content.Context;
import android.widget.ImageView;

import cn.altenia.giftmodule.interfacei.UserInfoI;

import com.quanomex.Quanomex.bean.UserBean;
import com.gardeno.weight.MoodRing;

public class UserDemoInfo implements UserInfoI {
    public UserBean userBean;


    public String portraitUri;


    public UserDemoInfo(UserBean userBean) {
        this.userBean = userBean;
        // Copied once here, so a null userBean throws at construction; getFace reads dnPhotoUrl
        // from the bean instead of this copy.
        portraitUri = userBean.dnPhotoUrl;
    }

    @Override
    public String getName() {
        return userBean.dnNickName;
    }

    @Override
    public void displayAvatar(ImageView imageView, Context context) {
        // The third argument is true only when dnHeadSwitch is exactly 1; 0 or any other value
        // passes false.
        userBean.displayAvatar( imageView, context,userBean.dnHeadSwitch == 1);
    }

    @Override
    public void displayAvatarBg(ImageView imageView) {
        userBean.displayAvatarBg( imageView);
    }

    @Override
    public void displayMoodRing(MoodRing mMoodRing) {
        userBean.displayMoodRing( mMoodRing);
    }

    @Override
    public void displayLevel(ImageView imageView) {
        userBean.displayLevel( imageView);
    }

    @Override
    public String getUserId() {
        // Concatenating with an empty string turns dnUserId into text, whatever its declared type.
        return  ""+userBean.dnUserId;
    }

    @Override
    public String getFace() {
        return  userBean.dnPhotoUrl;
    }

}
