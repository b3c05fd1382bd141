/*
 * Binds each user found by a message-box search to a list row. The search key is shown in red
 * within the nickname and the ID text, and the avatar, avatar background, mood ring, level badge
 * and follow icon are filled in from the UserBean.
 */
package com.quanomex.Quanomex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.chat.MessageBoxSearchActivity;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;

import java.util.List;

/**
 * convert casts mContext to MessageBoxSearchActivity, and every constructor
 * assigns mContext.
 */
public class MessageBoxSearchAdapter extends CommonAdapter<UserBean> {

    private Context mContext;
    /**
     * Last non-empty key read from the activity; it starts null and keeps its old value when the
     * activity's key becomes empty.
     */
    private String key;

    public MessageBoxSearchAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public MessageBoxSearchAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mContext = context;
    }

    public MessageBoxSearchAdapter(Context context, int layoutId, List<UserBean> items) {
        super(context, layoutId, items);
        mContext = context;
    }

    @Override
    protected void convert(ViewHolder holder, int position, UserBean user) {
        if (TextUtils.isNotEmpty((((MessageBoxSearchActivity) mContext).getKey()))) {
            key = ((MessageBoxSearchActivity) mContext).getKey();
        }
        // The nickname uses the cached key, so an empty search still highlights the previous key
        // here, while the ID line below reads the activity's current key each time. The same role
        // 1 and type 1 check chooses both the name and the avatar.
        holder.setText(R.id.chat_msg_box_item_nickname, TextUtils.setKeyWordColor(user.getUserName(user.dnRole == 1 && user.dnWbType == 1), key, Color.parseColor("#ff0000")));
        holder.setText(R.id.tv_userid, TextUtils.setKeyWordColor("ID " + user.dnUserId, ((MessageBoxSearchActivity) mContext).getKey(), Color.parseColor("#ff0000")));
        user.displayAvatar(((ImageView) holder.getView(R.id.chat_msg_box_item_avatar)), mContext, user.dnRole == 1 && user.dnWbType == 1);
        user.displayAvatarBg((ImageView) holder.getView(R.id.chat_msg_box_item_avatar_bg));
        user.displayMoodRing((MoodRing) holder.getView(R.id.chat_msg_box_item_mood));
        user.displayLevel((ImageView) holder.getView(R.id.chat_msg_box_item_avatar_level));
        holder.setImageResource(R.id.follow, user.followType == 1 ? R.mipmap.study_follow_s : R.mipmap.study_follow);
    }

}
