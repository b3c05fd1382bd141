/*
 * Backs a ListView of users muted in a live room. getView reuses rows through a ViewHolder stored
 * as the row's tag. It fills the avatar, the avatar background and the MoodRing through the bean's
 * own display methods, then sets the nickname. Clicking the tv_jiejin text reports the row
 * position to an OnJiejinListener set by the caller. setData replaces the backing list, addData
 * appends to it, and both tell the view to redraw.
 */
package com.quanomex.Quanomex.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.resp.RespBannedList;
import com.gardeno.weight.MoodRing;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间禁言
 */

public class BannedListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty; after setData this field holds the caller's own list reference, so later
     * addData calls append into that caller-owned list.
     */
    private List<RespBannedList.DnJurlistBean> banneds;

    public BannedListAdapter(Context context) {
        this.context = context;
        banneds = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return banneds.size();
    }

    @Override
    public Object getItem(int position) {
        return banneds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RespBannedList.DnJurlistBean dnJurlistBean = banneds.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_banned, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dnJurlistBean.displayAvatar(holder.mCommon_avatar, context, false);
        dnJurlistBean.displayAvatarBg(holder.mCommon_avatar_bg);
        dnJurlistBean.displayMoodRing(holder.mCommon_mood_ring);
        holder.mTv_name.setText(dnJurlistBean.dnNickName);
        // A fresh listener is attached on every bind so a recycled row reports the position it now
        // shows, not the one it was first inflated for.
        holder.mTv_jiejin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setOnJiejinListener is called are dropped.
                if (onJiejinListener != null) {
                    onJiejinListener.onJiejin(position);
                }
            }
        });
        return convertView;
    }

    public void addData(List<RespBannedList.DnJurlistBean> dnJurlist) {
        banneds.addAll(dnJurlist);
        notifyDataSetChanged();
    }

    /**
     * Expects a non-null list, since getCount and getView call into it directly.
     */
    public void setData(List<RespBannedList.DnJurlistBean> dnJurlist) {
        banneds = dnJurlist;
        notifyDataSetChanged();
    }

    class ViewHolder {
        RelativeLayout mRl_avatar;
        MoodRing mCommon_mood_ring;
        ImageView mCommon_avatar_bg;
        ImageView mCommon_avatar;

        TextView mTv_name;
        TextView mTv_jiejin;

        public ViewHolder(View view) {
            mRl_avatar = (RelativeLayout) view.findViewById(R.id.rl_avatar);
            mCommon_mood_ring = (MoodRing) view.findViewById(R.id.common_mood_ring);
            mCommon_avatar_bg = (ImageView) view.findViewById(R.id.common_avatar_bg);
            mCommon_avatar = (ImageView) view.findViewById(R.id.common_avatar);

            mTv_name = (TextView) view.findViewById(R.id.tv_name);
            mTv_jiejin = (TextView) view.findViewById(R.id.tv_jiejin);
        }
    }

    public OnJiejinListener onJiejinListener;

    public interface OnJiejinListener {
        void onJiejin(int position);
    }

    public void setOnJiejinListener(OnJiejinListener onJiejinListener) {
        this.onJiejinListener = onJiejinListener;
    }
}
