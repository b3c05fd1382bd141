/*
 * Backs a search-result list of study blog entries. Each row shows the poster's name, avatar,
 * avatar background, mood ring and level icon, plus the entry's content passed through
 * TextUtils.setKeyWordColor with the search string and a red color. Rows are inflated once and
 * reused through a ViewHolder kept in the view's tag. Tapping a row starts StudyDetailActivity
 * with that entry's dnBlogId as a string extra. The adapter keeps the caller's list reference
 * rather than a copy.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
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

public class SearchContentAdapter extends BaseAdapter {

    private Context ctx;
    private List<StudyBlogBean> blogsList;
    private LayoutInflater inflater;
    /**
     * Search text handed to setKeyWordColor for every row's content; it is set only in the
     * constructor.
     */
    private String values;

    public SearchContentAdapter(Context ctx, List<StudyBlogBean> blogsList, String values) {
        this.ctx = ctx;
        this.blogsList = blogsList;
        this.inflater = LayoutInflater.from(ctx);
        this.values = values;
    }

    @Override
    public int getCount() {
        return blogsList.size();
    }

    @Override
    public Object getItem(int position) {
        return blogsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        StudyBlogBean entry = blogsList.get(position);
        // A null convertView means there is no recycled row, so the layout is inflated, its child
        // views are looked up once and cached in the tag; recycled rows skip both steps.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.study_search_content_list_item, parent, false);
            holder.user_mood = (MoodRing) convertView.findViewById(R.id.common_mood_ring);
            holder.user_avatar = (ImageView) convertView.findViewById(R.id.common_avatar);
            holder.user_level = (ImageView) convertView.findViewById(R.id.common_level);
            holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            holder.content_name = (TextView) convertView.findViewById(R.id.content_name);
            holder.common_avatar_bg = (ImageView) convertView.findViewById(R.id.common_avatar_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Role 1 shows the real name, and any other role value shows the nickname.
        if (entry.dnUserInfo.dnRole==1){
            holder.content_name.setText(entry.dnUserInfo.dnRealName);
        }else{
            holder.content_name.setText(entry.dnUserInfo.dnNickName);
        }

        // Reset on every bind because a recycled row may still show the icon from an earlier
        // role-1 entry; only role 1 makes it visible again, before displayLevel runs on the same
        // view.
        holder.user_level.setVisibility(View.GONE);

        // Role-1 avatars load straight from dnPhotoUrl with the default avatar and rounding
        // options, while other roles go through the user bean's own avatar display.
        if (entry.dnUserInfo.dnRole==1){
            // 头像
            ImageLoader.getInstance().displayImage(entry.dnUserInfo.dnPhotoUrl, holder.user_avatar, ImageLoadRoundUtils.getDisplayImageOptions(ctx, R.mipmap.avatar_default,50));
            holder.user_level.setVisibility(View.VISIBLE);
        }else {
            //头像
            entry.getUserBean().displayAvatar(holder.user_avatar, ctx, true);
        }

        entry.getUserBean().displayAvatarBg(holder.common_avatar_bg);
        // 心情
        entry.getUserBean().displayMoodRing(holder.user_mood);
        // 级别
        entry.getUserBean().displayLevel(holder.user_level);
        holder.content_text.setText(TextUtils.setKeyWordColor(entry.dnContent, values, ctx.getResources().getColor(R.color.cmbkb_font_red)));
        // Each bind installs a new listener that replaces the old one, so a recycled row opens the
        // entry for its current position; the item is re-read from the list at click time, not
        // taken from the bound entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startStudyDetailActivity = new Intent(ctx, StudyDetailActivity.class);
                // The id goes in as a String under the key dnBlogId, so the receiving side has to
                // read it as a string extra.
                startStudyDetailActivity.putExtra("dnBlogId", "" + blogsList.get(position).dnBlogId);
                ctx.startActivity(startStudyDetailActivity);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated; getView
     * sets the fields directly.
     */
    public static class ViewHolder {
        ImageView common_avatar_bg;
        MoodRing user_mood;
        ImageView user_avatar;
        ImageView user_level;
        TextView content_text,content_name;
    }
}
