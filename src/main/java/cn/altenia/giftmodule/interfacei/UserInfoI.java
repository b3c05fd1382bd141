/*
 * Supplies a user's id, name and face string, and draws that user's avatar, background, mood ring
 * and level into caller-given views.
 */
package cn.altenia.giftmodule.interfacei;

import android.content.Context;
import android.widget.ImageView;

import com.gardeno.weight.MoodRing;

public interface UserInfoI {

    String getUserId();

    String getName();

    String getFace();

    void displayAvatar(ImageView face, Context context);

    void displayAvatarBg(ImageView faceBg);

    void displayMoodRing(MoodRing moodRing);

    void displayLevel(ImageView levelImageView);
}
