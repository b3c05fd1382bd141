/*
 * Backs a search-result list of users, each row built from a StudyBlogBean. The name (real name
 * for role 1, nickname otherwise) is passed through TextUtils.setKeyWordColor with the search
 * string and a red color, and the entry's dnContent fills the second text field. Avatar, avatar
 * background, mood ring and level icon come from the entry's user bean, except that role-1 avatars
 * load directly from dnPhotoUrl. Rows are reused through a ViewHolder cached in the view's tag.
 * Tapping a row starts StudyDetailActivity with the entry's dnBlogId as a string extra.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.ImageLoadRoundUtils;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchDoctorAdapter extends BaseAdapter {

    private int type = 0;
    private Context ctx;
    private List<StudyBlogBean> usersList;
    private LayoutInflater inflater;
    /**
     * Search text handed to setKeyWordColor for every row's name; it is set only in the
     * constructor.
     */
    private String values;

    public SearchDoctorAdapter(Context ctx,int type, List<StudyBlogBean> usersList, String values) {
        this.ctx = ctx;
        this.usersList = usersList;
        this.type = type;
        this.inflater = LayoutInflater.from(ctx);
        this.values = values;
    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public Object getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        StudyBlogBean entry = usersList.get(position);
        // Without a recycled row the layout is inflated and its child views are cached in the tag;
        // recycled rows reuse the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.study_search_doctor_list_item, parent, false);
            holder.user_mood = (MoodRing) convertView.findViewById(R.id.common_mood_ring);
            holder.user_avatar = (ImageView) convertView.findViewById(R.id.common_avatar);
            holder.user_level = (ImageView) convertView.findViewById(R.id.common_level);
            holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
            holder.common_avatar_bg = (ImageView) convertView.findViewById(R.id.common_avatar_bg);
            holder.doctor_sex = (TextView) convertView.findViewById(R.id.doctor_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind so a recycled row does not keep a role-1 icon; only the role-1
        // branch below shows it again, before displayLevel runs on the same view.
        holder.user_level.setVisibility(View.GONE);

        // The name shown is the one passed to setKeyWordColor: real name for role 1, nickname for
        // any other role.
        if (entry.dnUserInfo.dnRole==1){
            holder.doctor_name.setText(TextUtils.setKeyWordColor(entry.dnUserInfo.dnRealName, values, ctx.getResources().getColor(R.color.cmbkb_font_red)));
            holder.user_level.setVisibility(View.VISIBLE);
        }else {
            holder.doctor_name.setText(TextUtils.setKeyWordColor(entry.dnUserInfo.dnNickName, values, ctx.getResources().getColor(R.color.cmbkb_font_red)));
        }

        // String concatenation turns a null dnContent into the text null instead of throwing.
        holder.doctor_sex.setText("" + entry.dnContent);

        // Role-1 avatars load directly from dnPhotoUrl with the default avatar and rounding
        // options; other roles use the user bean's avatar display.
        if (entry.dnUserInfo.dnRole==1){
            // 头像
            ImageLoader.getInstance().displayImage(entry.dnUserInfo.dnPhotoUrl, holder.user_avatar, ImageLoadRoundUtils.getDisplayImageOptions(ctx, R.mipmap.avatar_default,50));
        }else {
            //头像
            entry.getUserBean().displayAvatar(holder.user_avatar, ctx, true);
        }

        // 头像背景
        entry.getUserBean().displayAvatarBg(holder.common_avatar_bg);
        // 心情
        entry.getUserBean().displayMoodRing(holder.user_mood);
        // 级别
        entry.getUserBean().displayLevel(holder.user_level);

        // A fresh listener replaces the old one on each bind, and it re-reads the list at click
        // time, so a recycled row opens whatever entry is at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startStudyDetailActivity = new Intent(ctx, StudyDetailActivity.class);
                // The id is sent as a String under the key dnBlogId.
                startStudyDetailActivity.putExtra("dnBlogId", "" + usersList.get(position).dnBlogId);
                ctx.startActivity(startStudyDetailActivity);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so lookups happen only when the row is inflated; getView fills
     * and reads the fields directly.
     */
    public static class ViewHolder {
        ImageView common_avatar_bg;
        MoodRing user_mood;
        ImageView user_avatar;
        ImageView user_level;
        TextView doctor_name, doctor_sex;
    }
}
