/*
 * RecyclerView adapter that draws one row per UserBean. Each bean draws its own avatar background,
 * avatar, level and mood ring, and the match label is filled in here. update swaps in a new list
 * and redraws all rows. Every row opens CareActivity with the single dirUserId given to the
 * constructor, not the id of that row's user.
 */
package com.quanomex.Quanomex.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.gardeno.weight.MoodRing;

import java.util.ArrayList;
import java.util.List;

public class SwaMeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<UserBean> dataSet = new ArrayList<>();
    /**
     * Id passed to CareActivity from any row tap.
     */
    private int dirUserId;

    public SwaMeAdapter(Context mContext, List<UserBean> list, int userId) {
        this.mContext = mContext;
        dataSet = list;
        dirUserId = userId;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every row.
     */
    public void update(List<UserBean> list) {
        dataSet = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_swa_history, null);
        SwaViewHolder viewHolder = new SwaViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SwaViewHolder viewHolder = (SwaViewHolder) holder;
        UserBean userBean = dataSet.get(position);
        userBean.displayAvatarBg(viewHolder.avatar_bg);
        userBean.displayAvatar(viewHolder.avatar, mContext, userBean.dnHeadSwitch == 1);
        userBean.displayLevel(viewHolder.level);
        userBean.displayMoodRing(viewHolder.mood);
        // Zero or a negative value means there is no score. It is shown as unknown when isUser()
        // is true and as no match otherwise; a positive value such as 87 shows as 87%.
        if (userBean.dnMatchPer <= 0) {
            if (userBean.isUser()) {
                viewHolder.match.setText("未知");
            } else {
                viewHolder.match.setText("无匹配");
            }
        } else {
            viewHolder.match.setText(userBean.dnMatchPer + "%");
        }
        ((SwaViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CareActivity.class);
                intent.putExtra("dirUserId", dirUserId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    class SwaViewHolder extends RecyclerView.ViewHolder {

        View mView;
        ImageView avatar_bg, avatar, level;
        MoodRing mood;
        TextView match;

        public SwaViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            avatar_bg = itemView.findViewById(R.id.avatar_bg);
            avatar = itemView.findViewById(R.id.avatar);
            level = itemView.findViewById(R.id.level);
            mood = itemView.findViewById(R.id.mood);
            match = itemView.findViewById(R.id.match);
        }
    }
}
