/*
 * Binds a ListView of live sessions. Each row shows a cover, a status badge, a tag type, a title,
 * a time and an audience count. The badge's visibility follows getLiveStatus, while its text and
 * background come from getLiveStatusColor, so the two getters must agree on an entry's status.
 * setData replaces the list and addData appends to whichever list is current. A private Handler
 * can also trigger a full refresh when it receives message 1.
 */
package com.quanomex.Quanomex.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表
 */

public class LiveListAdapter extends BaseAdapter {
    private Context context;
    private List<RespMyLiveList.DnTVlistBean> livelist;

    public LiveListAdapter(Context context) {
        this.context = context;
        livelist = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return livelist.size();
    }

    @Override
    public Object getItem(int position) {
        return livelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_live_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RespMyLiveList.DnTVlistBean liveListBean = livelist.get(position);
        // An empty status hides the badge, but its text and colour are still written below so a
        // recycled row is refreshed.
        if (TextUtils.isEmpty(liveListBean.getLiveStatus())) {
            holder.mTv_wait_live.setVisibility(View.GONE);
        } else {
            holder.mTv_wait_live.setVisibility(View.VISIBLE);
        }
        // Concatenating an empty string turns the value into text through String.valueOf, so a
        // null status shows as the word null.
        holder.mTv_wait_live.setText(liveListBean.getLiveStatusColor().liveStatus + "");
        // The background is only set when a colour string is present; Color.parseColor expects
        // forms such as #RRGGBB and throws on anything it cannot read.
        if (!TextUtils.isEmpty(liveListBean.getLiveStatusColor().color)) {
            holder.mTv_wait_live.setBackgroundColor(Color.parseColor(liveListBean.getLiveStatusColor().color));
        }
        holder.mTv_live_type.setText(liveListBean.getTagType() + "");
        holder.mTv_title.setText(liveListBean.dnCourseTitle);
        holder.mTv_live_time.setText(liveListBean.getLiveTime() + "");
        holder.mTv_see_number.setText(liveListBean.dnAudience + "");

        // Without a cover URL the default image is set, which also clears the cover a recycled row
        // showed before.
        if (!TextUtils.isEmpty(liveListBean.dnCourseImg)) {
            Glide.with(context).load(liveListBean.dnCourseImg).into(holder.mIv_live_cover);
        } else {
            holder.mIv_live_cover.setImageResource(R.mipmap.img_wk_default_pic);
        }

        return convertView;
    }

    public void setData(List<RespMyLiveList.DnTVlistBean> dnLiveList) {
        livelist = dnLiveList;
        // Notified at once, so the list never lays out a changed count before it hears of it.
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list, which after setData is the caller's own list.
     */
    public void addData(List<RespMyLiveList.DnTVlistBean> dnLiveList) {
        livelist.addAll(dnLiveList);
        notifyDataSetChanged();
    }


    /**
     * 通过消息刷新列表
     */
    private Handler handler = new Handler() {
        // Built with the no-argument Handler constructor, so messages are handled on the looper of
        // the thread that creates the adapter.
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 causes a redraw; any other code is ignored.
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
            }
        }
    };


    class ViewHolder {
        private ImageView mIv_live_cover;
        private TextView mTv_wait_live;
        private TextView mTv_title;
        private TextView mTv_live_type;
        private TextView mTv_live_time;
        private TextView mTv_see_number;


        public ViewHolder(View itemView) {
            mIv_live_cover = (ImageView) itemView.findViewById(R.id.iv_live_cover);
            mTv_wait_live = (TextView) itemView.findViewById(R.id.tv_wait_live);
            mTv_title = (TextView) itemView.findViewById(R.id.tv_title);
            mTv_live_type = (TextView) itemView.findViewById(R.id.tv_live_type);
            mTv_live_time = (TextView) itemView.findViewById(R.id.tv_live_time);
            mTv_see_number = (TextView) itemView.findViewById(R.id.tv_see_number);
        }

    }
}
