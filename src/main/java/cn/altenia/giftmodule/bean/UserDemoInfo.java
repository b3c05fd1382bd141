/*
 * Stores a user's name, id and portrait URI in fields set through setters, and serves them through
 * the UserInfoI getters, with getFace returning the portrait URI.
 */
package cn.altenia.giftmodule.bean;

import android.content.Context;
import android.widget.ImageView;

import cn.altenia.giftmodule.interfacei.UserInfoI;

import com.gardeno.weight.MoodRing;

public class UserDemoInfo implements UserInfoI {
    /**
     * All three fields stay null until their setter runs, so the getters return null before that.
     */
    String name;
    String userId;
    String portraitUri;

    @Override
    public String getName() {
        return name;
    }

    /**
     * Leaves the given view unchanged, as the other display methods do.
     */
    @Override
    public void displayAvatar(ImageView face, Context context) {

    }

    @Override
    public void displayAvatarBg(ImageView faceBg) {

    }

    @Override
    public void displayMoodRing(MoodRing moodRing) {

    }

    @Override
    public void displayLevel(ImageView levelImageView) {

    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUserId(){
        return userId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getFace() {
        return portraitUri;
    }


    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }
}
